/*
 * Inner page with a single button asking the user to confirm the account email. The click does not
 * navigate by itself; it goes through the base fragment, which decides what follows once the
 * session is gone.
 */
package com.evdavia.android.guidatvfree.vcast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evdavia.android.guidatvfree.R;

/**
 * Shown when the session loader reports that the account email is not confirmed yet (errorCode
 * 3). Once the user has confirmed it, the button reloads the profile.
 */
public class VCastConfirmEmailFragment extends VCastBaseInnerFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.vcast_confirm_email, container, false);
        rootView.findViewById(R.id.vcast_confirm_email_button).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.vcast_confirm_email_button)
            // dropping the session makes the parent load the profile again with the saved session id
            getBaseFragment().resetSession();
    }
}
