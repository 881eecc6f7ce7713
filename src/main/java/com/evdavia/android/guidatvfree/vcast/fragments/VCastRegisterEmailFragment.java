/*
 * Registers an account by email. The register button validates the form, fetches the home page to
 * collect the session and XSRF cookies, then posts the user data with those values attached. The
 * asynchronous callbacks read the username, password and nickname fields stored on the click, so
 * these fields must be set before startRegistration runs. Two other buttons open the terms page in
 * a browser activity and pass a social login to the parent fragment, which must be a
 * VCastBaseFragment for the casts to succeed.
 */
package com.evdavia.android.guidatvfree.vcast.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.WebBrowserActivity;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.net.HttpRequest;
import com.evdavia.android.guidatvfree.vcast.data.VCastJSONLoader;

import java.util.List;

import org.json.JSONObject;

public class VCastRegisterEmailFragment extends VCastBaseInnerFragment implements
		View.OnClickListener {

	/**
	 * These are kept as fields rather than locals because startRegistration reads them after the
	 * asynchronous home page request completes.
	 */
	String username = null;
	String password = null;
	String nickname = null;

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.vcast_register_terms_button) {
			Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
			intent.putExtra("url",
					"http://www.vcast.it/Web/VCastBroker?azione=condizioni");
			startActivity(intent);
		} else if (view.getId() == R.id.vcast_register_button) {
			username = ((EditText) getView().findViewById(
					R.id.vcast_register_username)).getText().toString();
			password = ((EditText) getView().findViewById(
					R.id.vcast_register_password)).getText().toString();
			nickname = ((EditText) getView().findViewById(
					R.id.vcast_register_nickname)).getText().toString();
			String passwordConfirm = ((EditText) getView().findViewById(
					R.id.vcast_register_password_confirm)).getText().toString();

			// The checks run in order and only the first failure is shown. For example, a
			// seven-character password fails here even when the confirmation matches. The
			// confirmation comparison is exact and case-sensitive.
			if (username.length() == 0)
				showModalError(R.string.vcast_register_username_empty);
			else if (password.length() < 8)
				showModalError(R.string.vcast_register_password_empty);
			else if (nickname.length() < 4)
				showModalError(R.string.vcast_register_nickname_empty);
			else if (password.compareTo(passwordConfirm) != 0)
				showModalError(R.string.vcast_register_password_confirm_error);
			else {
				showLoader();

				// the home page sets the session and XSRF cookies needed for registration
				HttpRequest request = new HttpRequest().setURL(VCastJSONLoader
						.vcastURL("home/"));
				request.handleRequestObject = true;
				request.parseResponseHeaders = true;
				request.loadAsync(new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// The loader is hidden here, and startRegistration shows it again before
						// the second request.
						hideLoader();
						// The callback treats msg.obj as the finished HttpRequest and reads its
						// parsed headers, which depends on the two flags set above.
						HttpRequest request = (HttpRequest) msg.obj;
						System.out.println("HANDLING MESSAGE: " + request);

						String token = null;
						String sessionId = null;

						if (request.responseHeaders.containsKey("Set-Cookie")) {
							System.out.println("SETCOOKIE: "
									+ request.responseHeaders
											.get("Set-Cookie").size());
							List<String> cookies = request.responseHeaders
									.get("Set-Cookie");
							for (int i = 0; i < cookies.size(); i++) {
								// Each Set-Cookie value is split at semicolons plus any following
								// spaces, and each part at "=". Only parts with exactly two pieces
								// count, names match case-insensitively, and a later match
								// overwrites an earlier one. For example, "XSRF-TOKEN=abc; Path=/"
								// yields the token abc, while a part whose value contains "="
								// splits into three pieces and is skipped.
								String[] cookie = cookies.get(i).split(
										";\\s*");
								for (int j = 0; j < cookie.length; j++) {
									String[] kv = cookie[j].split("=");
									if (kv.length == 2) {
										if (kv[0].equalsIgnoreCase("XSRF-TOKEN"))
											token = kv[1];
										else if (kv[0]
												.equalsIgnoreCase("jsessionid"))
											sessionId = kv[1];
									}
								}
							}
						}

						// Both cookies are required. If either is missing, or startRegistration
						// throws, the user sees the generic registration error.
						if (token != null && sessionId != null)
							try {
								startRegistration(token, sessionId);
							} catch (Exception e) {
								showModalError(R.string.vcast_register_error);
							}
						else
							showModalError(R.string.vcast_register_error);
					}
				});
			}
		} else if (view.getId() == R.id.vcast_register_facebook_button) {
			((VCastBaseFragment) getParentFragment())
					.startFbLogin("http://www.vcast.it/ws/rest/registerFb");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.vcast_register_email, container,
				false);

		view.findViewById(R.id.vcast_register_button).setOnClickListener(this);
		view.findViewById(R.id.vcast_register_facebook_button)
				.setOnClickListener(this);
		view.findViewById(R.id.vcast_register_terms_button).setOnClickListener(
				this);

		return view;
	}

	private void startRegistration(final String regToken, final String sessionId) throws Exception {
		showLoader();

		// Posts the form to the user endpoint. The form's username is sent as email and the
		// nickname as username, with terms always accepted. Status 409 maps to the email-taken
		// message, 400 maps to the generic error, and other codes go to the parent handler.
		new VCastJSONLoader(getActivity(), "POST", "api/v1/user",
				VCastJSONLoader.formatJsonParams(new Object[]{"email", username, "password",
						password, "username", nickname, "termsAccepted",
						new Boolean(true)}),
				((VCastBaseFragment) getParentFragment())
						.new VCastJSONBasicHandler() {
					public void dataReceived(JSONObject object) {
						hideLoader();
						registerSucceeded();
					}

					protected int errorForStatusCode(int code) {
						if (code == 409)
							return R.string.vcast_register_email_taken;
						if (code == 400)
							return R.string.vcast_register_error;
						return super.errorForStatusCode(code);
					}
				}, JSONLoader.MODE_RAW) {
			// After the superclass setup, this adds the session id as a JSESSIONID cookie and
			// sends the token both as the X-XSRF-TOKEN header and as the XSRF-TOKEN cookie.
			@Override
			protected void beforeRequest(HttpRequest request) {
				super.beforeRequest(request);
				request.addCookie("JSESSIONID", sessionId);
				request.addHeader("X-XSRF-TOKEN", regToken);
				request.addCookie("XSRF-TOKEN", regToken);
			}
		}.start();
	}

	/**
	 * On success, the confirm-email notice is shown through the modal error dialog and the base
	 * fragment's content is reset.
	 */
	void registerSucceeded() {
		showModalError(R.string.vcast_confirm_email);
		getBaseFragment().resetContent();
	}

	void registerError(String error) {
		showModalError(R.string.vcast_error_login);
	}
}
