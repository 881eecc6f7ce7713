/*
 * Validates a password change form and sends it to the server. On the button click the three
 * fields are read, and the first failed check shows an error dialog; otherwise a loader appears
 * and a PUT with both passwords as JSON is started through the parent fragment's basic handler. On
 * success the manager's stored password is replaced, a confirmation is shown and the back stack is
 * popped.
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
import com.evdavia.android.guidatvfree.vcast.utils.VCastManager;

import java.util.Objects;

import org.json.JSONObject;

public class VCastChangePasswordFragment extends VCastBaseInnerFragment implements View.OnClickListener {

    /**
     * Set on each click before validation and read later by the async success callback, which runs
     * after onClick has returned; null until the first click.
     */
    String password = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.vcast_change_password, container, false);
        // The fragment is its own listener, and onClick acts only on this button's id.
        ret.findViewById(R.id.vcast_change_password_button).setOnClickListener(this);

        return ret;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.vcast_change_password_button) {
            // Read through getView() at click time, so this needs the fragment's view to still
            // exist.
            String oldPassword = ((EditText) this.getView().findViewById(R.id.vcast_register_old_password)).getText().toString();

            this.password = ((EditText) this.getView().findViewById(R.id.vcast_register_password)).getText().toString();
            String confirm = ((EditText) this.getView().findViewById(R.id.vcast_register_password_confirm)).getText().toString();

            // check that the passwords are filled and the confirmation matches
            if (oldPassword.length() == 0) {
                // Checks run in order and only the first failure is reported: an empty old
                // password with mismatched new ones shows only the old-password error.
                // showModalError also hides the loader.
                this.showModalError(R.string.vcast_change_password_old_empty);
            } else if (this.password.length() == 0) {
                this.showModalError(R.string.vcast_change_password_new_empty);
            } else if (this.password.compareTo(confirm) != 0) {
                // compareTo is exact and case-sensitive, so "Abc" against "abc" counts as a
                // mismatch.
                this.showModalError(R.string.vcast_change_password_new_confirm_error);
            } else {
                this.showLoader();

                try {
                    // formatJsonParams takes alternating key and value strings, here two pairs. If
                    // building the request throws, the catch reports a data error.
                    new VCastJSONLoader(this.getActivity(), "PUT", "api/v1/password", VCastJSONLoader.formatJsonParams(new String[]{
                            "oldPassword", oldPassword, "newPassword", this.password
                    }), Objects.requireNonNull((VCastBaseFragment) this.getParentFragment()).new VCastJSONBasicHandler() {
                        @Override
                        public void dataReceived(JSONObject data) {
                            try {
                                // Reaching dataReceived counts as success whatever the raw
                                // response holds, so the loader is closed before the dialog and
                                // navigation.
                                VCastChangePasswordFragment.this.hideLoader();

                                // update stored password for renew session
                                VCastManager.getInstance(VCastChangePasswordFragment.this.getActivity()).updatePassword(VCastChangePasswordFragment.this.password);
                                ViewUtils.showInfo(VCastChangePasswordFragment.this.getActivity(), R.string.app_name, R.string.vcast_change_password_ok);
                                VCastChangePasswordFragment.this.gotoPreviousFragment();
                            } catch (Exception e) {
                                // manage unexpected data structure
                                handleDataError(0, null);
                            }
                        }

                        @Override
                        protected int errorForStatusCode(int statusCode) {
                            // Any error status maps to this one failure message, whatever its
                            // value.
                            return R.string.vcast_change_password_ko;
                        }
                    }, JSONLoader.MODE_RAW).start();
                } catch (Exception e) {
                    this.showModalError(R.string.vcast_error_data);
                }
            }
        }
    }
}
