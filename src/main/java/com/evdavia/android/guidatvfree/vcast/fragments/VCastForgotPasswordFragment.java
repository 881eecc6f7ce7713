/*
 * Sends a password reset request for the email typed into the form. An empty email shows an error
 * dialog. Otherwise a loader appears and a POST with the email as JSON is started through the
 * parent's basic handler. On success a confirmation is shown and the fragment pops back.
 */
package com.evdavia.android.guidatvfree.vcast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.vcast.data.VCastJSONLoader;

import java.util.Objects;

import org.json.JSONObject;

public class VCastForgotPasswordFragment extends VCastBaseInnerFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.vcast_forgot_password, container, false);
        ret.findViewById(R.id.vcast_forgot_password_button).setOnClickListener(this);

        return ret;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.vcast_forgot_password_button) {
            // Read from getView() at click time; only emptiness is checked, not the address
            // format.
            String email = ((EditText) this.getView().findViewById(R.id.vcast_forgot_password_email)).getText().toString();

            // check if email is filled
            if (email.length() == 0) {
                this.showModalError(R.string.vcast_forgot_password_email_empty);
            } else {
                try {
                    // Hidden again by hideLoader on success, or by showModalError if building the
                    // request throws.
                    this.showLoader();

                    // formatJsonParams takes alternating key and value strings; here a single
                    // pair.
                    new VCastJSONLoader(this.getActivity(), "POST", "api/v1/forgot-password", VCastJSONLoader.formatJsonParams(new String[]{
                            "email", email
                    }), Objects.requireNonNull((VCastBaseFragment) this.getParentFragment()).new VCastJSONBasicHandler() {
                        @Override
                        public void dataReceived(JSONObject data) {
                            try {
                                // The loader is closed first so the confirmation dialog is not
                                // hidden behind it.
                                VCastForgotPasswordFragment.this.hideLoader();
                                ViewUtils.showInfo(VCastForgotPasswordFragment.this.getActivity(), R.string.app_name, R.string.vcast_forgot_password_ok);
                                VCastForgotPasswordFragment.this.gotoPreviousFragment();
                            } catch (Exception e) {
                                // manage unexpected data structure
                                handleDataError(0, null);
                            }
                        }

                        @Override
                        protected int errorForStatusCode(int statusCode) {
                            // Every error status code maps to the same failure message.
                            return R.string.vcast_forgot_password_ko;
                        }
                    }, JSONLoader.MODE_OBJECT).start();
                } catch (Exception e) {
                    this.showModalError(R.string.vcast_error_data);
                }
            }
        }
    }
}
