/*
 * Shows a loader as soon as the view exists and asks VCastSessionLoader to refresh everything
 * (REFRESH_ALL). On success the parent base fragment resets its content; on failure an error with
 * a retry that reruns loadProfile replaces the loader.
 */
package com.evdavia.android.guidatvfree.vcast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.vcast.data.VCastSessionLoader;

import java.util.Objects;

import org.json.JSONObject;

public class VCastProfileLoaderFragment extends VCastBaseInnerFragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vcast_profile_loader, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadProfile();
    }

    void loadProfile() {
        showLoader();
        // The handler is an inner class of the parent fragment, so this fragment must sit inside a
        // VCastBaseFragment; a missing parent makes requireNonNull throw before any request
        // starts.
        VCastSessionLoader session = new VCastSessionLoader(getActivity(), Objects.requireNonNull((VCastBaseFragment) getParentFragment()).new VCastJSONBasicHandler() {
            @Override
            public void dataReceived(@NonNull JSONObject data) {
                // A screen left meanwhile has no content to reset, nor an error to show below.
                if (getView() != null)
                    getBaseFragment().resetContent();
            }

            @Override
            public void handleError(Exception error) {
                System.out.println("Profile error");
                // Without a view there is nowhere to show the error, so the failure is dropped.
                if (getView() == null)
                    return;
                showInfo(R.string.vcast_error_network, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A retry repeats the whole sequence with a fresh loader, showing the
                        // loader again first.
                        loadProfile();
                    }
                });
            }

        }, VCastSessionLoader.REFRESH_ALL);
        session.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
}
