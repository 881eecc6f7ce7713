/*
 * Builds a two-button alert dialog that cannot be dismissed with the back key, then lets callers
 * retitle the buttons and route both to one click listener. Call build, then finalizeAndShow, and
 * only then setPositiveNegativeButtons, because getButton typically returns null until the dialog
 * has been shown.
 */
package com.evdavia.android.guidatvfree.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.evdavia.android.guidatvfree.R;

public class DialogUtils {

	public static AlertDialog build (Context ctx) {		
		AlertDialog dialog = new AlertDialog.Builder(ctx)
			.setPositiveButton("Ok", null)
			.setNeutralButton("Cancel", null)
			.create();		
		
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	public static void finalizeAndShow(Context ctx, AlertDialog dialog) {		
		
		dialog.show();
	}
	
	/**
	 * Setting the listener on the Button replaces the dialog's own click handling, so a click no
	 * longer dismisses the dialog. The shared handler tells the two buttons apart by the ids set
	 * below and must dismiss the dialog itself.
	 */
	public static void setPositiveNegativeButtons(Context ctx, AlertDialog dialog, String okTitle, String cancelTitle, View.OnClickListener handler) {
		
		Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		okButton.setId(R.id.dialog_button_positive);
		okButton.setText(okTitle);
		okButton.setOnClickListener(handler);
		// the neutral button acts as the negative one
		Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		cancelButton.setId(R.id.dialog_button_negative);
		cancelButton.setText(cancelTitle);
		cancelButton.setOnClickListener(handler);		
	}	
}
