/*
 * Runs the social login used before posting comments. showLoginDialog builds the choice dialog,
 * each button closes it and starts one provider, and every outcome, including cancelling the
 * dialog, ends in loginFailure. The singleton keeps the last context and handler, so getInstance
 * and setHandler must come before showLoginDialog, and only the most recently set handler hears
 * the result.
 */
package com.evdavia.android.guidatvfree.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.evdavia.android.guidatvfree.R;

/**
 * Social login for the comments: a dialog offers the Facebook login (FacebookManager) and the
 * Google sign-in (GoogleServicesManager, whose result the activity hands on), and the handler set
 * last is told how it ended.
 * The app's sign-in service, which would turn the Facebook or Google login into the session kept
 * by AuthUtils, is not part of this app, so no session can be had and every login ends in
 * userLoginFailure.
 */
public class UserManager {

	/**
	 * Created lazily on the first getInstance call and then kept for the life of the process.
	 */
	static UserManager instance = null;

	Context ctx = null;
	UserLoginHandler handler = null;

	/**
	 * One instance for the whole app; ctx is swapped on each call and must be an Activity when
	 * the login dialog is shown.
	 */
	public static UserManager getInstance(Context ctx) {
		if(instance == null)
			instance = new UserManager();
		// This is overwritten on every call, so the dialog and the Activity casts below use
		// whichever context last asked for the instance.
		instance.ctx = ctx;
		return instance;
	}

	public UserManager setHandler(UserLoginHandler handler) {
		this.handler = handler;
		return this;
	}

	public void showLoginDialog() {
		// The view is inflated without a parent because the dialog attaches it itself through
		// setView.
		View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_social_login, null);

		// Only a real cancel, such as the back key or a tap outside, reports failure here. The
		// buttons call dismiss, which does not fire the cancel listener, so choosing a provider
		// reports nothing until that provider answers.
		final AlertDialog dialog = ViewUtils.alertDialogBuilder(ctx)
				.setTitle(R.string.social_login_dialog_title)
				.setView(view)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						loginFailure();
					}
				})
				.create();

		view.findViewById(R.id.social_login_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Throws ClassCastException if the stored context is not an Activity.
				FacebookManager.getInstance(ctx).showLoginScreen((Activity) ctx, new IFacebookLoginHandler() {
					@Override
					public void facebookLoggedIn() {
						socialLoginDone();
					}
				});
			}
		});

		view.findViewById(R.id.social_login_google).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				GoogleServicesManager.getInstance(ctx).login((Activity) ctx, new GoogleServicesManager.GoogleSigninHandler() {
					@Override
					public void googleLoginSuccess() {
						socialLoginDone();
					}

					@Override
					public void googleLoginError() {
						loginFailure();
					}
				});
			}
		});

		dialog.show();
	}

	/**
	 * The Facebook or Google login succeeded. The session for AuthUtils would come from the sign-in
	 * service, which is not part of this app, so the login cannot complete.
	 */
	void socialLoginDone() {
		loginFailure();
	}

	void loginFailure() {
		// With no handler set, the outcome is dropped silently.
		if(handler != null)
			handler.userLoginFailure();
	}

	public interface UserLoginHandler {
		public void userLoginSuccess();
		public void userLoginFailure();
	}

	/**
	 * A clickable span that keeps the link target it replaces in text.
	 */
	public static abstract class URLClickableSpan extends ClickableSpan {
		public String text;

		public URLClickableSpan(String text) {
			this.text = text;
		}
	}
}
