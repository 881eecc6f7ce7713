/*
 * Compound button that inflates an icon and a text view into a centered LinearLayout. The XML
 * constructor reads the text and icon attributes and hides whichever is missing; setIcon and
 * setText update them later.
 */
package com.evdavia.android.guidatvfree.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.R;

public class IconTextButton extends LinearLayout {
    public IconTextButton(Context context) {
        super(context);

        init(context);
    }

    public IconTextButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context);

        // read parameters from attribute set
        TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.IconTextButton, 0, 0);
        // A missing or empty text attribute hides the label instead of leaving blank space.
        String strText = a.getString(R.styleable.IconTextButton_text);
        if(strText != null && strText.length() > 0)
            ((TextView)findViewById(R.id.button_text)).setText(strText);
        else
            findViewById(R.id.button_text).setVisibility(View.GONE);

        int icon = a.getResourceId(R.styleable.IconTextButton_icon, 0);
        // The icon id is read before recycle; a missing attribute yields 0, which setIcon turns
        // into a hidden icon.
        a.recycle();
        setIcon(icon);
    }

    private void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.component_icontextbutton, this, true);
        setGravity(Gravity.CENTER);

    }

    public void setIcon(int iconResId) {
        ImageView iconView = (ImageView)findViewById(R.id.button_icon);
        // 0 means no icon: the image view is hidden and its image left unchanged.
        iconView.setVisibility(iconResId == 0 ? View.GONE : View.VISIBLE);
        if(iconResId != 0)
            iconView.setImageResource(iconResId);
    }

    /**
     * Only sets the text; a label hidden by the XML constructor stays GONE.
     */
    public void setText(String text) {
        ((TextView)findViewById(R.id.button_text)).setText(text);
    }
}
