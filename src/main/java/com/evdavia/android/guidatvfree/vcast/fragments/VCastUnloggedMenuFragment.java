/*
 * Inner page offering three ways in: two buttons push a new inner fragment through gotoFragment,
 * and the third passes a web login address to the base fragment. Each click builds a fresh
 * fragment instance, so no state carries over between visits.
 */
package com.evdavia.android.guidatvfree.vcast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evdavia.android.guidatvfree.R;

/**
 * Menu shown when no VCast session exists: log in with email, register, or log in with Facebook
 * through the web flow of the parent fragment.
 */
public class VCastUnloggedMenuFragment extends VCastBaseInnerFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vcast_menu_unlogged, container, false);
        rootView.findViewById(R.id.vcast_login_button).setOnClickListener(this);
        rootView.findViewById(R.id.vcast_register_button).setOnClickListener(this);
        // All three buttons share this fragment as their listener, so onClick tells them apart by
        // view id.
        rootView.findViewById(R.id.vcast_login_facebook_button).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // A plain if-chain on the view id; a click from any other view does nothing.
        int id = v.getId();
        if(id == R.id.vcast_login_button)
            gotoFragment(new VCastLoginEmailFragment());
        else if(id == R.id.vcast_register_button)
            gotoFragment(new VCastRegisterEmailFragment());
        else if(id == R.id.vcast_login_facebook_button)
            // same web login as the email login page; the parent reads the session id back
            getBaseFragment().startFbLogin("https://www.vcast.it/ws/rest/loginFb");
    }
}
