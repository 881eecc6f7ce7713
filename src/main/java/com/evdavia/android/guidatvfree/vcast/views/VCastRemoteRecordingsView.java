/*
 * Shows the user's remote recordings as a list and decides what a tap does from each recording's
 * state: retry or change storage, play or download, or delete. Long presses offer deletion only.
 * Each server call builds a VCastJSONLoader with a handler created from the parent
 * VCastBaseFragment and runs it with start(), so results arrive later in callbacks. Rows are
 * resolved through clickedIndex, which is set before a menu opens and read again once an option is
 * chosen, and currentDialog holds the open menu so its option handler can dismiss it.
 */
package com.evdavia.android.guidatvfree.vcast.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.VCastNewRecordingActivity;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.fragments.VCastRecordingsFragment;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.vcast.data.VCastJSONLoader;
import com.evdavia.android.guidatvfree.vcast.fragments.VCastBaseFragment;
import com.evdavia.android.guidatvfree.vcast.fragments.VCastRecordingsInnerFragment;
import com.evdavia.android.guidatvfree.vcast.model.VCastRecording;
import com.evdavia.android.guidatvfree.vcast.model.VCastUserStorage;
import com.evdavia.android.guidatvfree.vcast.utils.VCastManager;

import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class VCastRemoteRecordingsView extends VCastBaseRecordingsView implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    String retryStorageId = null;

    /**
     * Caches access tokens by storage id. It is created on the first successful token fetch and
     * stays null until then.
     */
    Hashtable<Integer, String> accessTokens = null;

    /**
     * Calls the handler at once with a cached token if there is one. Otherwise it POSTs
     * getRefreshedToken for the storage and calls the handler only when the reply holds a token.
     * If the server asks for authentication or the token is absent, it shows an error and the
     * handler is never called. A second call for storage 3, for example, makes no request.
     */
    void loadAccessToken(final int storageId, final VCastRecordingsFragment.AccessTokenLoaderHandler handler) {

        if (accessTokens != null && accessTokens.containsKey(storageId)) {
            handler.accessTokenLoaded(accessTokens.get(storageId));
            return;
        }

        // requireNonNull throws if there is no parent fragment, and the cast needs that parent to
        // be a VCastBaseFragment.
        VCastJSONLoader j = new VCastJSONLoader(getContext(), "POST", "getRefreshedToken", new String[] {
                "storageId", String.valueOf(storageId)
        }, Objects.requireNonNull((VCastBaseFragment)getParentFragment()).new VCastJSONBasicHandler() {

            @Override
            public void handleAuthenticationRequired() {
                showModalError(R.string.vcast_storage_token_404);
            }

            @Override
            public void dataReceived(JSONObject result) {
                // The null fallback turns a missing access_token key into null, so the else branch
                // shows a data error instead of caching a token.
                String token = result.optString("access_token", null);
                if (token != null) {
                    if (accessTokens == null) {
                        accessTokens = new Hashtable<>();
                    }
                    accessTokens.put(storageId, token);
                    handler.accessTokenLoaded(token);
                }
                else {
                    showModalError(R.string.vcast_error_data);
                }
            }
        }, JSONLoader.MODE_OBJECT);
        j.start();
    }

    public VCastRemoteRecordingsView(VCastRecordingsInnerFragment f) {
        super(f);
    }

    @Override
    protected void showEmptyList() {
        // Tapping the empty-state message asks the parent of this view's fragment to open the
        // new-recording screen. The cast needs that parent to be a VCastRecordingsFragment.
        showInfo(R.string.vcast_recordings_empty, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((VCastRecordingsFragment)VCastRemoteRecordingsView.this.fragment.getParentFragment()).showNewRecordingScreen();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the view with the empty-list id starts the new-recording activity. Clicks from any
        // other view are ignored.
        if (v.getId() == R.id.vcast_recordings_empty) {
            getContext().startActivity(new Intent(getContext(), VCastNewRecordingActivity.class));
        }
    }

    String recordingFilename(VCastRecording rec) {
        return rec.description;
    }

    /**
     * Returns true only for deletable recordings, so the long press is consumed. Other rows report
     * that the press was not handled.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        VCastRecording rec = getRecording(position);
        if (rec.canBeDeleted()) {
            promptDeleteRecording(position);
            return true;
        }
        return false;
    }

    /**
     * Stores the row in clickedIndex because deleteRecording reads it only after the user picks
     * the single menu entry. Picking it deletes at once, with no second confirmation step.
     */
    void promptDeleteRecording(int index) {
        clickedIndex = index;
        ListView popupView = new ListView(getContext());
        popupView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new String[] {
                "Elimina registrazione"
        }));
        popupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                deleteRecording(false);
            }

        });
        currentDialog = new AlertDialog.Builder(getContext()).setView(popupView).show();
    }

    /**
     * Resolves the recording through clickedIndex, so a caller must set that index before this
     * runs.
     */
    void deleteRecording(boolean confirm) {
        showLoader();
        deleteVCastRecording(getRecording(clickedIndex));
    }

    /**
     * Sends DELETE api/v1/rec/<id> in raw mode. On success it hides the loader, shows a toast and
     * removes the recording from the list. On a data error it hides the loader and shows a
     * message.
     */
    void deleteVCastRecording(VCastRecording rec) {
        VCastJSONLoader j = new VCastJSONLoader(getContext(), "DELETE", "api/v1/rec/" + rec.id, null, Objects.requireNonNull((VCastBaseFragment)getParentFragment()).new VCastJSONBasicHandler() {
            @Override
            public void dataReceived(JSONObject result) {
                hideLoader();
                Toast.makeText(getContext(), R.string.vcast_delete_recording_ok, Toast.LENGTH_SHORT).show();
                removeRecordingFromList(rec);
            }

            @Override
            public void handleDataError(int code, JSONObject data) {
                hideLoader();
                ViewUtils.showError(getContext(), "Impossibile eliminare la registrazione");
            }
        }, JSONLoader.MODE_RAW);
        // The contentType is cleared before start(), since it has to be set before the request is
        // sent and this request has no body.
        j.contentType = null;
        j.start();
    }

    /**
     * Chooses the explanation shown in the retry popup. A null error gives the storage-selection
     * prompt. Error codes are matched exactly, and case matters. Any unrecognized code gets the
     * same missing-storage text as MISSING_STORAGE.
     */
    private String retryPopupText(VCastRecording rec) {
        String ret = "Seleziona uno tra gli storage associati al tuo account.";
        if (rec.error == null) {

        }
        else {
            if (rec.error.compareTo("MISSING_STORAGE") == 0) {
                ret = "Impossibile consegnare la registrazione. Clicca su Riprova qui sotto e collega almeno un account di Cloud Storage.";
            }
            else if (rec.error.compareTo("MISSING_SPACE") == 0) {
                ret = "Impossibile consegnare la registrazione. Libera spazio sul tuo Cloud e poi clicca su Riprova qui sotto.";
            }
            else if (rec.error.compareTo("CLOUD_INVALID_CREDENTIAL") == 0) {
                ret = "Impossibile registrare: le credenziali del tuo cloud non sono aggiornate. Vai nelle tue impostazioni e aggiungi nuovamente l'archivio.";
            }
            else {
                ret = "Impossibile consegnare la registrazione. Clicca su Riprova qui sotto e collega almeno un account di Cloud Storage.";
            }
        }
        return ret;
    }

    private void retryRec(VCastRecording rec, String storageId) {
        // Sends a PATCH to api/v1/rec/<id> with retry=true and provider set to the chosen storage
        // id, passed as query parameters built from flat key/value pairs. On success the fragment
        // reloads the whole list.
        VCastJSONLoader j = new VCastJSONLoader(getContext(), "PATCH", "api/v1/rec/" + rec.id + "?" + VCastJSONLoader.formatParams(new String[] {
                "retry", "true",
                "provider", storageId
        }), null, Objects.requireNonNull((VCastBaseFragment)getParentFragment()).new VCastJSONBasicHandler() {
            @Override
            public void dataReceived(JSONObject result) {
                fragment.startLoad();
            }
        }, JSONLoader.MODE_RAW);
        j.contentType = null;
        j.start();
    }

    /**
     * Runs two dialogs for one recording. retryDialog shows the error text and the current
     * storage, and tapping the storage label opens storageDialog. Picking a storage there updates
     * selectedStorageId and the label, and the positive button retries with that id.
     */
    class RecRetryDialog implements AdapterView.OnItemClickListener, View.OnClickListener {

        VCastRecording rec = null;

        List<VCastUserStorage> storages = null;

        String selectedStorageId = null;

        AlertDialog storageDialog = null;

        AlertDialog retryDialog = null;

        /**
         * Preselects the recording's current storage. The list of choices comes from the signed-in
         * session's profile, so a session must exist.
         */
        public RecRetryDialog(VCastRecording rec) {
            this.rec = rec;
            this.selectedStorageId = rec.storageId;

            VCastManager vcastManager = VCastManager.getInstance(getContext());
            storages = vcastManager.getSession().profile.userStorages;
        }

        public void show() {
            View retryView = LayoutInflater.from(getContext()).inflate(R.layout.vcast_recording_retry_popup, null);
            ((TextView)retryView.findViewById(R.id.vcast_error_message)).setText(retryPopupText(rec));
            ((TextView)retryView.findViewById(R.id.vcast_rec_storage)).setText(rec.storageId);
            retryView.findViewById(R.id.vcast_rec_storage).setOnClickListener(this);
            // The positive label is Retry when the recording has an error and OK otherwise, but
            // both send the retry request. Cancel does nothing beyond the dismissal the dialog
            // buttons already perform.
            retryDialog = ViewUtils.buildAlertDialog(getContext(), R.string.app_name, retryView)
                    .setPositiveButton(rec.error != null ? R.string.retry : R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            retryRec(rec, selectedStorageId);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {}

                    })
                    .create();
            retryDialog.show();
        }

        @Override
        public void onClick(View v) {

            // The only view that registers this listener is the storage label, so only that id is
            // handled.
            switch (v.getId()) {
                case R.id.vcast_rec_storage:
                    showStoragesDialog();
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position indexes storages directly because the adapter was built from that same
            // list. retryDialog exists here because the storage list can only be opened from it.
            selectedStorageId = storages.get(position).id;
            ((TextView)retryDialog.findViewById(R.id.vcast_rec_storage)).setText(selectedStorageId);
            if (storageDialog != null) {
                storageDialog.dismiss();
                storageDialog = null;
            }
        }

        private void showStoragesDialog() {
            ListView list = new ListView(getContext());
            list.setOnItemClickListener(this);
            // Each row shows the storage's toString() text.
            list.setAdapter(new ArrayAdapter<VCastUserStorage>(getContext(), android.R.layout.simple_list_item_1, storages));
            storageDialog = ViewUtils.buildAlertDialog(getContext(), 0, list).create();
            storageDialog.show();
        }
    }

    /**
     * Routing order matters. If the storage can be chosen or the recording can be re-uploaded, the
     * retry dialog opens. Otherwise a successful recording gets a Play/Download menu, and
     * otherwise a deletable one gets the delete prompt. A recording that matches none of these
     * does nothing. A successful but deletable recording opens the play menu, not the delete
     * prompt.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

        clickedIndex = index;

        VCastRecording rec = getRecording(index);
        if (rec.canChooseStorage()) {
            new RecRetryDialog(rec).show();
            return;
        }
        if (rec.isReUploadable()) {
            new RecRetryDialog(rec).show();
        }
        else if (rec.isSuccess()) {

            // Recordings on pcloud stop here with an error, so neither Play nor Download is
            // offered for them.
            if (getRecording(index).storageId != null && getRecording(index).storageId.compareTo("pcloud") == 0) {
                showModalError(R.string.vcast_pcloud_play_unsupported);
                return;
            }

            ListView listView = new ListView(getContext());
            listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new String[] {
                    "Play", "Download"
            }));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    // Row 0 is Play and row 1 is Download, so position 0 selects playback.
                    getVideo(position == 0);
                }

            });

            currentDialog = new AlertDialog.Builder(getContext()).setView(listView).show();
        }
        else if (rec.canBeDeleted()) {
            promptDeleteRecording(index);
        }
    }

    /**
     * Reads the recording from the clickedIndex set by onItemClick. If the URL needed for the
     * chosen action is missing, it shows a data error instead.
     */
    void getVideo(boolean play) {

        VCastRecording rec = getRecording(clickedIndex);

        if (play) {
            if (rec.playerURL != null) {
                startPlayback(rec, rec.playerURL, null);
            }
            else {
                showModalError(R.string.vcast_error_data);
            }
        }
        else {
            if (rec.downloadURL != null) {
                startDownload(rec, rec.downloadURL, null);
            }
            else {
                showModalError(R.string.vcast_error_data);
            }
        }
    }

    void startDownload(VCastRecording rec, String url, String[] params) {

        // A vcloud URL is fetched through the loader and not opened directly, so the final
        // location comes from the server's redirect.
        if (rec.storageId != null && rec.storageId.compareTo("vcloud") == 0) {

            showLoader();

            // Removes the host part of the URL so the loader gets a path relative to the host. A
            // URL that begins with the host value becomes whatever follows it.
            String relativeUrl = url.replace(VCastJSONLoader.vcastHost(), "");
            VCastJSONLoader j = new VCastJSONLoader(getContext(), "GET", relativeUrl, null, ((VCastBaseFragment)getParentFragment()).new VCastJSONBasicHandler() {
                @Override
                public void handleRedirect(String url) {
                    // The loader is hidden only here, when the redirect target is received, and
                    // that target is opened in a viewer.
                    hideLoader();
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }

                @Override
                public void dataReceived(JSONObject result) {

                }
            }, JSONLoader.MODE_RAW);
            j.start();
        }
        else {
            // Recordings on any other storage open their URL directly with ACTION_VIEW.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
