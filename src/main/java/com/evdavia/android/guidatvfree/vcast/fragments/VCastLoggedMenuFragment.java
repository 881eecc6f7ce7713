/*
 * Shows the logged-in account menu as a ListView built from six fixed rows followed by one row per
 * storage in the cached session profile. The fixed rows are: profile header, profile box,
 * password, settings, logout, storages header. Tapping a fixed row logs out, pushes the password
 * fragment or opens the account page in a browser. Tapping a storage either asks to disconnect it
 * and then reloads the session, or starts a connection whose redirect opens in WebBrowserActivity
 * with the session cookie. The offset of 6 is shared by onItemClick, getCount and getView, so all
 * three must change together.
 */
package com.evdavia.android.guidatvfree.vcast.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.WebBrowserActivity;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.vcast.data.VCastJSONLoader;
import com.evdavia.android.guidatvfree.vcast.data.VCastSessionLoader;
import com.evdavia.android.guidatvfree.vcast.model.VCastProfile;
import com.evdavia.android.guidatvfree.vcast.model.VCastUserStorage;
import com.evdavia.android.guidatvfree.vcast.utils.VCastManager;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

public class VCastLoggedMenuFragment extends VCastBaseInnerFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Copy of the profile's available storages, rebuilt by each refreshStorages call. Row position
     * p at 6 or above maps to index p - 6.
     */
    ArrayList<VCastUserStorage> storages = null;
    /**
     * Created in onCreateView and used as the fragment's whole view; refreshStorages sets a fresh
     * adapter on it.
     */
    ListView listView = null;
    /**
     * Index chosen when the remove dialog opens. The confirm callback reads it later to find which
     * storage to disconnect; -1 until a removal is requested.
     */
    int storageToRemoveIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain ListView is built in code instead of a layout, so all rows come from the
        // adapter.
        this.listView = new ListView(this.getActivity());
        this.listView.setOnItemClickListener(this);
        return this.listView;
    }

    /**
     * Handle click on list items
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // logout
        if (position == 4) {
            // Positions match the adapter's fixed rows: 2 is "Cambio password", 3 is "Altre
            // impostazioni", 4 is "Logout". Taps on 0, 1 and 5 fall through and do nothing.
            this.doLogout();
        } else if (position == 2) {
            this.gotoFragment(new VCastChangePasswordFragment());
        } else if (position == 3) {
            this.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(VCastJSONLoader.vcastURL("myvcast/"))));
        } else if (position >= 6) { // handle external storages (start of dynamic content)
            // With three storages, a tap at position 7 maps to storages index 1.
            int storageIndex = position - 6;
            VCastUserStorage storage = this.storages.get(storageIndex);

            // vcloud storage cannot be changed
            if (storage.id != null && storage.id.compareTo("vcloud") == 0) {
                // The storage with this fixed id is ignored on tap in both its connected and
                // disconnected states.
                return;
            }

            // if storage is connected: allow disconnection
            if (storage.enabled) {
                // store index of storage to be removed
                this.storageToRemoveIndex = storageIndex;

                // Removal happens only after the user confirms; the dialog's callback does the
                // request.
                ViewUtils.showConfirm(this.getActivity(), R.string.vcast_storage_remove_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looked up again through the stored index when the user confirms, rather
                        // than captured from the tap.
                        final VCastUserStorage selectedStorage = VCastLoggedMenuFragment.this.storages.get(storageToRemoveIndex);
                        VCastLoggedMenuFragment.this.showLoader();

                        // The delete is sent as a POST whose form fields carry _method=delete,
                        // which is why the content type is set to form-encoded below.
                        VCastJSONLoader client = new VCastJSONLoader(getActivity(), "POST", "connect/" + selectedStorage.id, new String[]{"_method", "delete"},
                                Objects.requireNonNull((VCastBaseFragment) VCastLoggedMenuFragment.this.getParentFragment()).new VCastJSONBasicHandler() {

                            /**
                             * Request accepted: reload storages
                             */
                            @Override
                            public void handleRedirect(String url) {
                                // A redirect reply is treated as the signal that the disconnect
                                // was accepted, so the storages are fetched again.
                                VCastLoggedMenuFragment.this.reloadStorages();
                            }

                            // Left empty: success here is signalled through handleRedirect, not a
                            // data body.
                            @Override
                            public void dataReceived(JSONObject data) {
                            }
                        }, JSONLoader.MODE_RAW);

                        // send the request as form data
                        client.contentType = "application/x-www-form-urlencoded";

                        // start request
                        client.start();
                    }
                });
            } else { // storage not connected: show external webview for login
                // Ids come from the provider list (VCastSessionLoader), which always names one.
                if (storage.id.compareTo("google") == 0) {
                    // For this storage id no request is made. An error dialog is shown, and
                    // dismissing it opens the account page in a browser.
                    ViewUtils.showError(this.getActivity(), R.string.vcast_connect_google, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VCastLoggedMenuFragment.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(VCastJSONLoader.vcastURL("myvcast/"))));
                        }
                    });
                } else {
                    // Starts a connect request for the chosen storage; the server's reply is
                    // expected as a redirect.
                    new VCastJSONLoader(this.getActivity(), "POST", "connect/" + storage.id, null,
                            Objects.requireNonNull((VCastBaseFragment) this.getParentFragment()).new VCastJSONBasicHandler() {
                        @Override
                        public void handleRedirect(String url) {
                            // open the redirect URL in the web browser activity
                            System.out.println("REDIRECT TO URL: " + url);
                            Intent intent = new Intent(VCastLoggedMenuFragment.this.getActivity(), WebBrowserActivity.class);
                            // Passes the current session id as a cookie so the browser page runs
                            // in the same logged-in session.
                            intent.putExtra("cookie", "JSESSIONID=" + VCastManager.getInstance(VCastLoggedMenuFragment.this.getActivity()).getSessionId());
                            // The extras carry the redirect target and a URL scheme that the
                            // browser activity receives along with it.
                            intent.putExtra("urlSchemeForResult", "vcast");
                            intent.putExtra("url", url);
                            VCastLoggedMenuFragment.this.startActivity(intent);
                        }

                        @Override
                        public void dataReceived(JSONObject data) {
                        }
                    }, JSONLoader.MODE_RAW).start();
                }
            }
        }
    }

    /**
     * Refresh storages on resume
     */
    @Override
    public void onResume() {
        // The list is first drawn from the cached session so it appears at once, then the session
        // is reloaded and the list redrawn when data arrives.
        super.onResume();
        this.refreshStorages();
        this.reloadStorages();
    }

    /**
     * Reload the session profile and storages from server
     */
    void reloadStorages() {
        // The loader is closed by refreshStorages when the session arrives.
        this.showLoader();
        // REFRESH_ALL asks the session loader to refresh the whole session before dataReceived is
        // called.
        new VCastSessionLoader(this.getActivity(), Objects.requireNonNull((VCastBaseFragment) this.getParentFragment())
                .new VCastJSONBasicHandler() {
            @Override
            public void dataReceived(JSONObject data) {
                // A screen left meanwhile has no list to refresh; onResume reloads it.
                if (VCastLoggedMenuFragment.this.getView() != null)
                    VCastLoggedMenuFragment.this.refreshStorages();
            }
        }, VCastSessionLoader.REFRESH_ALL).start();
    }

    /**
     * Update the list of user storages
     */
    void refreshStorages() {
        // Closes the loader opened by reloadStorages. Calling it from onResume's first refresh is
        // harmless, because the loader is opened again right after.
        this.hideLoader();
        // Reads the profile from the manager's current session.
        VCastProfile profile = VCastManager.getInstance(this.getActivity()).getSession().profile;

        // A new list is built on each call, so rows removed on the server disappear after a
        // reload.
        storages = new ArrayList<>();

        if (profile.availableStorages != null) {
            for (int i = 0; i < profile.availableStorages.size(); i++) {
                storages.add(profile.availableStorages.get(i));
            }
        }

        // force list reload
        this.listView.setAdapter(new VCastLoggedMenuAdapter());
    }

    /**
     * Logout button clicked: call remote logout
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.vcast_logout_button) {
            this.doLogout();
        }
    }

    /**
     * Maps row positions to four view types. Headers at 0 and 5 share type 0, 1 is the profile
     * box, 2 to 4 are text actions, and 6 onward are storages.
     */
    class VCastLoggedMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Six fixed rows plus one per storage; with no storages the list still shows the six
            // fixed rows.
            return storages.size() + 6;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data of their own: the position doubles as item and id, and getView
            // reads what it needs directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater;

            // The type decides which layout to inflate. ListView only hands back a recycled
            // convertView of the same type, so the ids looked up below exist in it.
            int type = this.getItemViewType(position);

            // Inflation happens only when there is no recycled view; otherwise the existing row is
            // reused and only its texts are reset.
            if (convertView == null) {
                inflater = LayoutInflater.from(VCastLoggedMenuFragment.this.getActivity());

                switch (type) {
                    case 0:
                        // create header
                        convertView = inflater.inflate(R.layout.listitem_vcast_header, parent, false);
                        break;
                    case 1:
                        // create profile box
                        convertView = inflater.inflate(R.layout.listitem_vcast_profile, parent, false);
                        break;
                    case 2:
                        // create item
                        convertView = inflater.inflate(R.layout.listitem_text, parent, false);
                        break;
                    case 3:
                        // create storage
                        convertView = inflater.inflate(R.layout.listitem_vcast_storage, parent, false);
                        break;
                    default:
                }
            }

            // Content depends on the exact position, while the layout depends on the type.
            // Positions 0 and 5 share the header layout and differ only in their text.
            switch (position) {
                case 0:
                    ((TextView) convertView.findViewById(R.id.label_header)).setText("Profilo");
                    break;
                case 1:
                    // Reads the profile from the manager each time the row is bound, so it shows
                    // the latest session data.
                    VCastProfile profile = VCastManager.getInstance(VCastLoggedMenuFragment.this.getActivity()).getSession().profile;

                    ((TextView) convertView.findViewById(R.id.vcast_profile_email)).setText(profile.user.email);
                    ((TextView) convertView.findViewById(R.id.vcast_profile_subscription)).setText(profile.user.subscription);
                    ((TextView) convertView.findViewById(R.id.vcast_profile_available_time)).setText(
                            DateUtils.formatDurationFromMinutes(profile.recordingInfo.recordingTime) + " disponibili"
                    );

                    ((TextView) convertView.findViewById(R.id.vcast_profile_subscription_expiration)).setText("Prossimo reset ore: " +
                            DateUtils.formatShortFull(profile.user.subscriptionExpiration));
                    break;
                case 2:
                    ((TextView) convertView.findViewById(R.id.listitem_label)).setText("Cambio password");
                    break;
                case 3:
                    ((TextView) convertView.findViewById(R.id.listitem_label)).setText("Altre impostazioni");
                    break;
                case 4:
                    ((TextView) convertView.findViewById(R.id.listitem_label)).setText("Logout");
                    break;
                case 5:
                    ((TextView) convertView.findViewById(R.id.label_header)).setText("Archivi cloud collegati");
                    break;
                default:
                    // Any position from 6 upward is a storage row. Its checkbox shows whether the
                    // storage is connected, matching the connect or disconnect choice in
                    // onItemClick.
                    VCastUserStorage storage = storages.get(position - 6);

                    ((TextView) convertView.findViewById(R.id.vcast_storage_label)).setText(storage.name);
                    ((CheckBox) convertView.findViewById(R.id.vcast_storage_checkbox)).setChecked(storage.enabled);
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values returned by getItemViewType, which is 0 to
            // 3.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Everything from 6 onward gets type 3, the storage layout.
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            } else if (position == 2 || position == 3 || position == 4) {
                return 2;
            } else if (position == 5) {
                return 0;
            }

            return 3;
        }
    }
}
