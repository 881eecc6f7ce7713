/*
 * A single focusable tab that shows either a text label or an icon, from one of two layouts, and
 * reports clicks to its handler with its own index. It takes an equal share of the row through
 * weight 1 and zero width. Its background is white while focused and 0xDDDDDDDD otherwise, which
 * is also the starting colour.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.R;

public class MultiViewTab extends LinearLayout {

    private boolean active = false;
    IMultiViewTabHandler handler;
    private int tabIndex;
    private int tabWidth;
    boolean iconTab;

    public MultiViewTab(Context context, IMultiViewTabHandler handler, int tabIndex, int tabWidth) {
        this(context, handler, tabIndex, tabWidth, false);
    }

    /**
     * Only records the flag; nothing in this class changes the tab's look when it changes.
     */
    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
        }
    }

    /**
     * For icon tabs the id is used as a background drawable, otherwise as a string resource.
     */
    public void setLabel(int label) {
        if (iconTab) {
            ImageView image = (ImageView) findViewById(R.id.tab_icon);
            image.setBackgroundResource(label);
        }
        else {
            TextView text = (TextView) findViewById(R.id.tab_label);
            text.setText(label);
        }
    }

    public MultiViewTab(Context context, IMultiViewTabHandler handler, int tabIndex, int tabWidth, boolean iconTab) {
        super(context);
        this.handler = handler;
        this.tabIndex = tabIndex;
        this.tabWidth = tabWidth;
        this.iconTab = iconTab;

        setFocusable(true);
        // Focusable for key navigation, but not in touch mode, so a tap fires the click at once
        // instead of only taking focus.
        setFocusableInTouchMode(false);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                MultiViewTab.this.setBackgroundColor(hasFocus ? 0xFFFFFFFF : 0xDDDDDDDD);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiViewTab.this.handler.tabClicked(MultiViewTab.this.tabIndex);
            }
        });

        // Zero width with weight 1 makes tabs share the row equally; the tabWidth passed in does
        // not affect this layout.
        setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        LayoutInflater.from(context).inflate(iconTab ? R.layout.multi_view_icon_tab : R.layout.multi_view_tab, this, true);
        setBackgroundColor(0xDDDDDDDD);
    }
}
