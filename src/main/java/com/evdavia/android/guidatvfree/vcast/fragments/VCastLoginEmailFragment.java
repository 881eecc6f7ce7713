/*
 * Email and password login screen. doLogin validates both fields, then POSTs them as form data.
 * The request subclass reads Set-Cookie response headers and records the jsessionid and
 * remember-me values in this fragment's fields. The response handler counts the login as
 * successful only when a session id was captured. On success the credentials are saved in
 * VCastManager and the base fragment rebuilds its content.
 */
package com.evdavia.android.guidatvfree.vcast.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.net.HttpRequest;
import com.evdavia.android.guidatvfree.vcast.data.VCastJSONHandler;
import com.evdavia.android.guidatvfree.vcast.data.VCastJSONLoader;
import com.evdavia.android.guidatvfree.vcast.utils.VCastManager;

import java.util.List;

import org.json.JSONObject;

public class VCastLoginEmailFragment extends VCastBaseInnerFragment implements View.OnClickListener {

    /**
     * Filled from response cookies in afterRequest, then read by handleData.
     */
    String sessionId = null;
    String rememberMe = null;

    void doLogin(){
        final String username = ((EditText) getView().findViewById(R.id.vcast_login_username)).getText().toString();
        final String password = ((EditText) getView().findViewById(R.id.vcast_login_password)).getText().toString();

        // An empty username or password shows a modal and sends no request.
        if(username.length() == 0 || password.length() == 0)
            showModalError(R.string.vcast_login_email_empty);
        else{
            showLoader();
            // Parameters are a flat key, value, key, value array.
            VCastJSONLoader jl = new VCastJSONLoader(getActivity(), "POST", "apiLogin?appId=YOUR_VCAST_APP_ID", new String[]{"username", username, "password", password, "remember-me", "true"}, new VCastJSONHandler() {
                @Override
                public void handleAuthenticationRequired() {
                    loginError("Auth required");
                }

                @Override
                public void handleData(JSONObject json) {
                    // Without a captured jsessionid cookie the response counts as a failed login
                    // even though data arrived.
                    if(sessionId != null){
                        VCastManager.getInstance(getActivity()).setCredentials(username, password, sessionId, rememberMe);
                        loginSucceeded();
                    }
                    else
                        loginError("Auth required");
                }

                @Override
                public void handleDataError(int statusCode, JSONObject json) {
                    // 409 is shown as the confirm-email message rather than a generic login error.
                    if(statusCode == 409) // not confirmed
                        showModalError(R.string.vcast_confirm_email);
                    else
                        loginError("Data error");
                }

                @Override
                public void handleError(Exception e) {
                    e.printStackTrace();
                    VCastLoginEmailFragment.this.showModalError(R.string.vcast_error_network);
                }

                @Override
                public void handleRedirect(String location) {
                }
            }, JSONLoader.MODE_OBJECT) {

                @Override
                protected void beforeRequest(HttpRequest req) {
                    super.beforeRequest(req);
                    // Response headers must be parsed or afterRequest has no Set-Cookie values to
                    // read.
                    req.ignoreNotFoundErrors = true;
                    req.parseResponseHeaders = true;
                }

                @Override
                protected void afterRequest(HttpRequest req) {
                    super.afterRequest(req);
                    if(req.responseHeaders.containsKey("Set-Cookie")){
                        List<String> cookies = req.responseHeaders.get("Set-Cookie");
                        for(int i=0; i < cookies.size(); i++){
                            // Splits each cookie on semicolons plus whitespace. For
                            // "JSESSIONID=abc; Path=/; HttpOnly", "HttpOnly" yields one piece and
                            // is skipped, and "Path=/" matches no name. A value that itself
                            // contains "=" splits into more than two pieces and is skipped too.
                            String[] parts = cookies.get(i).split(";\\s*");
                            for(int j=0; j < parts.length; j++){
                                String[] keyVal = parts[j].split("=");
                                if(keyVal.length == 2){
                                    // Cookie names are compared ignoring case.
                                    if(keyVal[0].equalsIgnoreCase("jsessionid"))
                                        VCastLoginEmailFragment.this.sessionId = keyVal[1];
                                    else if(keyVal[0].equalsIgnoreCase("remember-me"))
                                        VCastLoginEmailFragment.this.rememberMe = keyVal[1];
                                }
                            }
                        }
                    }

                }

            };
            // Matches the form-style key/value parameters passed above.
            jl.contentType = "application/x-www-form-urlencoded; charset=UTF-8";
            jl.start();
        }
    }

    void loginError(String reason){
        System.out.println("Login err: " + reason);
        showModalError(R.string.vcast_error_login);
    }

    void loginSucceeded(){
        // let the base fragment rebuild its content for the logged-in state
        getBaseFragment().resetContent();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by view id: forgot-password link, email login, or browser login through the
        // parent fragment.
        if(id == R.id.vcast_forgot_password_link)
            gotoFragment(new VCastForgotPasswordFragment());
        else if(id == R.id.vcast_login_button)
            doLogin();
        else if(id == R.id.vcast_login_facebook_button)
            ((VCastBaseFragment) getParentFragment()).startFbLogin("https://www.vcast.it/ws/rest/loginFb");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vcast_login_email, container, false);
        rootView.findViewById(R.id.vcast_login_button).setOnClickListener(this);
        rootView.findViewById(R.id.vcast_login_facebook_button).setOnClickListener(this);
        rootView.findViewById(R.id.vcast_forgot_password_link).setOnClickListener(this);

        ((EditText) rootView.findViewById(R.id.vcast_login_password)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                // The keyboard's Done action takes the same path as the login button; returning
                // true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }
}
