/*
 * Shown when the VCast account has no cloud storage connected: it lists the storage providers as
 * buttons and starts a connection for the chosen one. Each onResume calls reloadStorages. That
 * method fetches the account, and if no providers are connected it fetches the provider names, and
 * refreshUI turns them into tagged buttons. If providers are now connected, it calls the base
 * fragment's resetSession instead. Tapping a provider posts a connect request, and the redirect it
 * returns opens WebBrowserActivity carrying the session cookie. The storages list is shared
 * between the loader callbacks and refreshUI.
 */
package com.evdavia.android.guidatvfree.vcast.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.WebBrowserActivity;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.vcast.data.VCastJSONLoader;
import com.evdavia.android.guidatvfree.vcast.model.VCastUserStorage;
import com.evdavia.android.guidatvfree.vcast.utils.VCastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VCastNoUserStoragesFragment extends VCastBaseInnerFragment implements View.OnClickListener {

    /**
     * Stays null until one of the loaders fills it; refreshUI requires it to be set.
     */
    ArrayList<VCastUserStorage> storages = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vcast_no_user_storages, container, false);
        rootView.findViewById(R.id.vcast_logout_button).setOnClickListener(this);
        rootView.findViewById(R.id.vcast_no_user_storages_help_link).setOnClickListener(this);
        return rootView;
    }

    /**
     * Fills the list with two fixed providers and redraws the buttons without any request.
     */
    void staticStorages() {
        storages = new ArrayList<>();
        storages.add(new VCastUserStorage("google", "Google Drive"));
        storages.add(new VCastUserStorage("live", "One Drive"));
        refreshUI();
    }

    void reloadStorages() {
        showLoader();
        VCastJSONLoader loader = new VCastJSONLoader(getActivity(), "GET", "api/v1/me", null, ((VCastBaseFragment)getParentFragment()).new VCastJSONBasicHandler() {
            @Override
            public void dataReceived(JSONObject data) {
                // A missing or null connectedProviders and an empty array both count as no storage
                // connected.
                if (data.isNull("connectedProviders") || data.optJSONArray("connectedProviders").length() == 0) {
                    VCastJSONLoader storageLoader = new VCastJSONLoader(getActivity(), "GET", "api/v1/provider/storage", null, ((VCastBaseFragment)getParentFragment()).new VCastJSONBasicHandler() {
                        @Override
                        public void dataReceived(JSONObject data) {
                            hideLoader();
                            try {
                                // Each array entry is a provider name used as both id and label;
                                // the id later becomes part of the "connect/" path.
                                JSONArray arr = data.getJSONArray("data");
                                storages = new ArrayList<>();
                                for (int i = 0; i < arr.length(); i++) {
                                    String providerName = arr.getString(i);
                                    VCastUserStorage usr = new VCastUserStorage();
                                    usr.id = providerName;
                                    usr.name = providerName;
                                    storages.add(usr);
                                }
                                refreshUI();
                            } catch (Exception ex) {
                                // Any parse failure is reported through handleDataError with code
                                // 0 and no data.
                                handleDataError(0, null);
                            }
                        }
                    }, JSONLoader.MODE_ARRAY);
                    storageLoader.start();
                } else {
                    // Once a provider is connected, this screen hands control back by resetting
                    // the session in the base fragment.
                    getBaseFragment().resetSession();
                }
            }
        }, JSONLoader.MODE_OBJECT);
        loader.start();
    }

    void refreshUI() {
        // Clearing the container first keeps repeated reloads from duplicating the buttons.
        ViewGroup storagesContainer = getView().findViewById(R.id.storages_container);
        storagesContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < storages.size(); i++) {
            View btn = inflater.inflate(R.layout.vcast_button, storagesContainer, false);
            btn.setOnClickListener(this);
            ((TextView) btn.findViewById(R.id.vcast_button_text)).setText(storages.get(i).name);
            // The tag carries the storage, so onClick can tell provider buttons apart from the
            // help link and logout buttons.
            btn.setTag(storages.get(i));
            storagesContainer.addView(btn);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("USER STORAGES RESUME");
        // Reloads on every resume, so returning from the browser after connecting a provider picks
        // up the new state.
        reloadStorages();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.vcast_no_user_storages_help_link) {
            ViewUtils.showInfo(getActivity(), 0, R.string.vcast_help_storage);
        } else if (viewId == R.id.vcast_logout_button) {
            doLogout();
        } else {
            Object tag = view.getTag();
            // Only views tagged with a VCastUserStorage start a connection; other untagged clicks
            // are ignored.
            if (tag instanceof VCastUserStorage) {
                VCastUserStorage st = (VCastUserStorage) tag;
                VCastJSONLoader loader = new VCastJSONLoader(getActivity(), "POST", "connect/"+st.id, null, ((VCastBaseFragment)getParentFragment()).new VCastJSONBasicHandler() {
                    @Override
                    public void handleRedirect(String url) {
                        System.out.println("REDIRECT TO URL: "+url);
                        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        intent.putExtra("cookie", "JSESSIONID="+VCastManager.getInstance(getActivity()).getSessionId());
                        intent.putExtra("urlSchemeForResult", "vcast");
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }

                    @Override
                    public void dataReceived(JSONObject data) {
                        System.out.println("DATA RECEIVED: "+data);
                        try {
                            // Only checks that a "response" key exists and ignores its value; a
                            // missing key shows the data error.
                            data.getString("response");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showModalError(R.string.vcast_error_data);
                        }
                    }
                }, JSONLoader.MODE_RAW);
                loader.start();
            }
        }
    }
}
