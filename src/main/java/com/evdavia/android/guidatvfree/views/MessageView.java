/*
 * A vertical layout with an info icon, a message string resource and an optional action button,
 * all inflated from one layout. When a handler is given, the button shows the action text and
 * forwards taps to the handler. With a null handler the button is removed from layout and
 * actionMessage is ignored.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.R;

public class MessageView extends LinearLayout {

    IMessageViewHandler handler = null;

    public MessageView(Context context, int message, int actionMessage, IMessageViewHandler handler) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        this.handler = handler;

        // Inflating with attach=true makes the layout's views children of this view, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.message_view, this, true);

        findViewById(R.id.message_icon).setBackgroundResource(android.R.drawable.ic_menu_info_details);
        ((TextView) findViewById(R.id.message_text)).setText(message);

        Button actionButton = (Button) findViewById(R.id.message_button);
        if (handler != null) {
            actionButton.setText(actionMessage);
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageView.this.handler.messageButtonClicked();
                }
            });
        }
        else {
            actionButton.setVisibility(View.GONE);
        }

    }
}
