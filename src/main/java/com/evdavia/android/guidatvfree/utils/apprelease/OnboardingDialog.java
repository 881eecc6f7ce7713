/*
 * Holds one dialog that shows onboarding pages one at a time. The constructor only assembles the
 * view: an onboarding page layout inside the shared base dialog layout, with back-press and
 * outside-tap dismissal turned off. Each bind call shows the dialog, then fills the header, body,
 * optional icon and buttons, so one instance can be rebound page after page until dismiss closes
 * it.
 */
package com.evdavia.android.guidatvfree.utils.apprelease;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.utils.DialogUtils;

public class OnboardingDialog {

    AlertDialog dialog;

    public OnboardingDialog(Context ctx) {
        // create custom dialog view
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View dialogLayout = inflater.inflate(R.layout.base_dialog_view, null);

        // add section contents to the dialog view
        ViewGroup dialogContent = dialogLayout.findViewById(R.id.dialog_content);
        // This inner layout supplies the page_body and page_icon views that bind looks up later.
        dialogContent.addView(LayoutInflater.from(ctx).inflate(R.layout.onboarding_page, null));

        // build the dialog view
        dialog = DialogUtils.build(ctx);
        dialog.setView(dialogLayout);

        // non cancelable
        dialog.setCancelable(false);
    }

    private void show() {
        dialog.show();
    }

    /**
     * Bind an onboarding step to the dialog, using string resource ids
     */
    public void bind(Context ctx, int iconResourceId, int headerResId, int textResId, int positiveResId, int negativeResId, View.OnClickListener clickListener) {
        // Converts the resource ids to strings and hands off to the String overload; an unknown id
        // makes getString throw.
        Resources res = ctx.getResources();
        bind(ctx, iconResourceId, res.getString(headerResId), res.getString(textResId), res.getString(positiveResId), res.getString(negativeResId), clickListener);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public AlertDialog getAlertDialog() {
        return dialog;
    }

    public void bind(Context ctx, int iconResourceId, String header, String text, String positiveLabel, String negativeLabel, View.OnClickListener clickListener) {
        // Must run before the lookups below, because an AlertDialog attaches its setView content
        // only once show creates it; before that findViewById returns null.
        show();
        
        // AlertDialog view
        AlertDialog alertDialog = getAlertDialog();

        // dialog
        TextView headerTV = alertDialog.findViewById(R.id.dialog_header);
        headerTV.setText(header);
        TextView bodyTV = alertDialog.findViewById(R.id.page_body);
        bodyTV.setText(text);

        // icon
        ImageView iconIV = alertDialog.findViewById(R.id.page_icon);
        // Any id of zero or below hides the icon and skips setImageResource.
        iconIV.setVisibility(iconResourceId > 0 ? View.VISIBLE : View.GONE);
        if(iconResourceId > 0)
            iconIV.setImageResource(iconResourceId);

        // set the buttons
        DialogUtils.setPositiveNegativeButtons(ctx, alertDialog, positiveLabel, negativeLabel, clickListener);

        // show the dialog
        DialogUtils.finalizeAndShow(ctx, alertDialog);
    }

}
