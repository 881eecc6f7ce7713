/*
 * Builds and submits a form that schedules a manual VCast recording, prefilled from the TvProgram
 * in the arguments or from defaults when there is none. onCreateView reads the VCast channel list
 * and the session profile. initData then sets the working fields (title, channel, start and end,
 * storage, format, resolution), and initFields copies them into the views. Each form row opens one
 * dialog at a time, and the shared dialogId and currentDialogView tell the handlers which dialog
 * answered: list choices land in onItemClick, and date and time pickers land in confirmDialogValue
 * when OK is pressed. Both store the choice in the fields and call initFields to redraw the whole
 * form. The accept menu action runs saveNewRecording, which validates the input, builds the JSON
 * body and keeps at most one save request running through saveLoader.
 */
package com.evdavia.android.guidatvfree.vcast.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.adapters.TvChannelsAdapter;
import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.TvProgramEpisode;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.utils.UIUtils;
import com.evdavia.android.guidatvfree.vcast.data.VCastJSONLoader;
import com.evdavia.android.guidatvfree.vcast.data.VCastSessionLoader;
import com.evdavia.android.guidatvfree.vcast.model.VCastProfile;
import com.evdavia.android.guidatvfree.vcast.model.VCastRecordingFormat;
import com.evdavia.android.guidatvfree.vcast.model.VCastRecordingResolution;
import com.evdavia.android.guidatvfree.vcast.model.VCastUserStorage;
import com.evdavia.android.guidatvfree.vcast.utils.VCastManager;
import com.evdavia.android.guidatvfree.views.BaseLoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class VCastNewRecordingInnerFragment extends VCastBaseInnerFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Dialog ids are stored in dialogId. Date and time dialogs are applied by confirmDialogValue,
     * while channel, format, resolution, storage and repetitions are applied by onItemClick.
     */
    static final int DIALOG_CHANNEL = 1;
    static final int DIALOG_FORMAT = 2;
    static final int DIALOG_RESOLUTION = 3;
    static final int DIALOG_STORAGE = 4;
    static final int DIALOG_DATE = 5;
    static final int DIALOG_STARTTIME = 6;
    static final int DIALOG_ENDTIME = 7;
    static final int DIALOG_REPETITIONS = 8;

    /**
     * Non-null while a save request is running; saveNewRecording returns early while it is set,
     * and the success and error callbacks clear it.
     */
    VCastJSONLoader saveLoader = null;
    /**
     * The open dialog and the picker or list inside it; confirmDialogValue casts currentDialogView
     * according to dialogId.
     */
    AlertDialog currentDialog = null;
    View currentDialogView = null;
    int dialogId = 0;
    TvProgram program = null;
    /**
     * Monday first, so an index here matches the same index in repetitions and the row position in
     * the repetitions dialog.
     */
    String[] weekdays = new String[] { "Lunedì", "Martedì", "Mercoledì", "Giovedì", "Venerdì", "Sabato", "Domenica" };

    /**
     * Form state sent on save; title follows the text field through a TextWatcher and is read
     * again from the field just before saving.
     */
    String title = null;
    TvChannel channel = null;
    Date startTime = null;
    Date endTime = null;
    VCastUserStorage storage = null;
    VCastRecordingFormat format = null;
    VCastRecordingResolution resolution = null;
    /**
     * One flag per weekday, Monday first; all false means the recording happens once.
     */
    boolean[] repetitions = new boolean[] { false, false, false, false, false, false, false };

    ArrayList<TvChannel> vcastChannels = null;
    VCastProfile profile = null;

    /**
     * The program is wrapped with Parceler under the key "program", which onCreateView unwraps;
     * with no program, initData falls back to defaults.
     */
    public static Fragment newInstance(TvProgram program) {
        VCastNewRecordingInnerFragment f = new VCastNewRecordingInnerFragment();
        Bundle args = new Bundle();
        args.putParcelable("program", Parcels.wrap(program));
        f.setArguments(args);
        return f;
    }

    /**
     * Without a profile the label is left as it is, behind the authentication error.
     */
    void refreshAvailableTime(View rootView) {
        if (profile == null) return;
        TextView availableTime = rootView.findViewById(R.id.vcast_newrec_available_time);
        // The profile's recordingTime is formatted as a duration in minutes.
        availableTime.setText(DateUtils.formatDurationFromMinutes(profile.recordingInfo.recordingTime));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the session so the remaining recording time shown is current; the callback
        // writes into the fragment's view if it still has one when data arrives.
        VCastSessionLoader sessionLoader = new VCastSessionLoader(getActivity(), ((VCastBaseFragment)getParentFragment()).new VCastJSONBasicHandler() {
            @Override
            public void dataReceived(JSONObject data) {
                System.out.println("REC TIME LOADED");
                if (getView() != null) refreshAvailableTime(getView());
            }
        });
        // Limits this session refresh to the recording-time mode; the result only feeds
        // refreshAvailableTime.
        sessionLoader.refreshMode = VCastSessionLoader.REFRESH_RECORDING_TIME;
        sessionLoader.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.vcast_newrecording_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The home button closes the hosting activity without saving anything.
            getActivity().finish();
            return true;
        } else if (itemId == R.id.action_accept) {
            saveNewRecording();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The channels, the program and the profile must be loaded before initData and initFields
        // run below, because both read them.
        vcastChannels = ChannelsLoader.getInstance().getVCastChannels();
        this.program = Parcels.unwrap(getArguments().getParcelable("program"));
        profile = VCastManager.getInstance(getActivity()).getSession().profile;
        View rootView = inflater.inflate(R.layout.vcast_newrecording, container, false);
        // Row listeners are attached only when a profile exists; without one the rows stay inert
        // and only the authentication error is shown.
        if (profile != null) {
            ((EditText)rootView.findViewById(R.id.vcast_newrec_name)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps title current while typing, because initFields rewrites the name field
                    // from title after each dialog choice and would otherwise restore the old
                    // text.
                    title = s.toString();
                }
            });
            rootView.findViewById(R.id.vcast_newrec_format).setOnClickListener(this);
            rootView.findViewById(R.id.vcast_newrec_resolution).setOnClickListener(this);
            rootView.findViewById(R.id.vcast_newrec_storage).setOnClickListener(this);
            rootView.findViewById(R.id.vcast_newrec_date).setOnClickListener(this);
            rootView.findViewById(R.id.vcast_newrec_repetitions).setOnClickListener(this);
            rootView.findViewById(R.id.vcast_newrec_channel).setOnClickListener(this);
            rootView.findViewById(R.id.vcast_newrec_starttime).setOnClickListener(this);
            rootView.findViewById(R.id.vcast_newrec_endtime).setOnClickListener(this);
        } else {
            showModalError(R.string.vcast_error_authentication);
        }
        // initData and initFields run with a null profile as well; they then leave format,
        // resolution and the available time empty.
        initData();
        initFields(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    void initData() {
        VCastManager.getInstance(getActivity());
        if (program != null) {
            // A program passed in is expected to carry an episode with its channel, date and
            // times.
            TvProgramEpisode episode = program.episode;
            title = program.name;
            channel = episode.channel;
            System.out.println("Channel: " + channel.name + ", " + channel.vCastId);
            startTime = DateUtils.parseProgramDateTime(episode.date, episode.startTime);
            endTime = DateUtils.parseProgramDateTime(episode.date, episode.endTime);
            // Example: an episode from 23:30 to 00:30 parses both times on the same date, so the
            // end falls before the start; adding 86400000 ms (24 h) moves the end to the next day.
            if (endTime.getTime() < startTime.getTime()) {
                endTime = new Date(endTime.getTime()+86400000);
            }
        } else {
            title = "";
            // Without a program, the defaults are the first channel of the full channel list,
            // which must not be empty, and a one-hour slot (3600000 ms) starting now.
            channel = ChannelsLoader.getInstance().getChannels().get(0);
            startTime = new Date();
            endTime = new Date(startTime.getTime()+3600000);
        }
        // Picks the first storage when there is one; a null storage makes saveNewRecording leave
        // "provider" out of the request.
        if (profile != null && profile.userStorages != null && profile.userStorages.size() > 0) {
            storage = profile.userStorages.get(0);
        } else {
            storage = null;
        }
        // With a profile, recFormats and recResolutions must each have at least one entry, because
        // the first of each is taken as the default.
        format = profile != null ? profile.recFormats.get(0) : null;
        resolution = profile != null ? profile.recResolutions.get(0) : null;
    }

    void initFields(View rootView) {
        // Redraws every field from the current state, so it is safe to call after any single
        // change.
        refreshAvailableTime(rootView);
        ((TextView) rootView.findViewById(R.id.vcast_newrec_name)).setText(title);
        ((TextView) rootView.findViewById(R.id.vcast_newrec_channel)).setText(channel.name);
        UIUtils.setChannelImage(getActivity(), (ImageView) rootView.findViewById(R.id.vcast_newrec_channel_thumb), channel);
        ((TextView) rootView.findViewById(R.id.vcast_newrec_format)).setText(format != null ? format.name : "");
        ((TextView) rootView.findViewById(R.id.vcast_newrec_resolution)).setText(resolution != null ? resolution.name : "");
        ((TextView) rootView.findViewById(R.id.vcast_newrec_storage)).setText(storage != null ? storage.name : "");
        ((TextView) rootView.findViewById(R.id.vcast_newrec_date)).setText(DateUtils.formatLong(startTime));
        ((TextView) rootView.findViewById(R.id.vcast_newrec_starttime)).setText(DateUtils.formatTime(startTime));
        ((TextView) rootView.findViewById(R.id.vcast_newrec_endtime)).setText(DateUtils.formatTime(endTime));
        // Joins the selected days with ", " in Monday-first order; for example, flags at 0 and 4
        // give "Lunedì, Venerdì", and no flags give "Solo una volta".
        String s = "";
        boolean has = false;
        if (repetitions != null) {
            for (int i = 0; i < repetitions.length; i++) {
                if (repetitions[i]) {
                    s += (has ? ", " : "") + weekdays[i];
                    has = true;
                }
            }
        }
        if (!has) s = "Solo una volta";
        ((TextView) rootView.findViewById(R.id.vcast_newrec_repetitions)).setText(s);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A list dialog closes after one choice, except repetitions, which stays open so several
        // days can be toggled.
        boolean dismiss = true;
        switch (dialogId) {
            case DIALOG_CHANNEL:
                channel = vcastChannels.get(i);
                break;
            case DIALOG_FORMAT:
                format = profile.recFormats.get(i);
                break;
            case DIALOG_RESOLUTION:
                resolution = profile.recResolutions.get(i);
                break;
            case DIALOG_STORAGE:
                storage = profile.userStorages.get(i);
                break;
            case DIALOG_REPETITIONS:
                // In multiple-choice mode the ListView updates the row's checked state before
                // calling this listener, so isChecked already gives the new value.
                CheckedTextView ctv = (CheckedTextView) view;
                repetitions[i] = ctv.isChecked();
                dismiss = false;
                break;
        }
        if (dismiss && currentDialog != null) {
            currentDialogView = null;
            currentDialog.dismiss();
            currentDialog = null;
        }
        // Also redraws the repetitions label while that dialog is still open.
        initFields(getView());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        System.out.println("CLICK: " + view);
        if (id == R.id.vcast_newrec_channel) {
            // List dialogs apply a value on tap; the date and time pickers below get OK and Cancel
            // buttons instead.
            showListDialog(DIALOG_CHANNEL, "Scegli il canale", vcastChannels, false);
        } else if (id == R.id.vcast_newrec_format) {
            showListDialog(DIALOG_FORMAT, "Scegli il formato", profile.recFormats, false);
        } else if (id == R.id.vcast_newrec_storage) {
            // The storage list comes from the session's current profile rather than the profile
            // field read in onCreateView.
            showListDialog(DIALOG_STORAGE, "Scegli il cloud", VCastManager.getInstance(getActivity()).getSession().profile.userStorages, false);
        } else if (id == R.id.vcast_newrec_resolution) {
            showListDialog(DIALOG_RESOLUTION, "Scegli la risoluzione", profile.recResolutions, false);
        } else if (id == R.id.vcast_newrec_date) {
            showDialog(DIALOG_DATE, "Scegli la data", new DatePicker(getActivity()), true);
        } else if (id == R.id.vcast_newrec_starttime) {
            showDialog(DIALOG_STARTTIME, "Orario di inizio", new TimePicker(getActivity()), true);
        } else if (id == R.id.vcast_newrec_endtime) {
            showDialog(DIALOG_ENDTIME, "Orario di fine", new TimePicker(getActivity()), true);
        } else if (id == R.id.vcast_newrec_repetitions) {
            ListView lv = showListDialog(DIALOG_REPETITIONS, "Ripetizioni", Arrays.asList(weekdays), true);
            // Rows start checked from the stored flags, so reopening the dialog shows the earlier
            // choices.
            for (int i = 0; i < repetitions.length; i++) {
                System.out.println("CHECKED: " + i + ", " + repetitions[i]);
                lv.setItemChecked(i, repetitions[i]);
            }
        }
    }

    /**
     * Runs only from the OK button. It rebuilds the chosen Date from the picker and keeps the
     * parts of the date that the picker does not set.
     */
    private void confirmDialogValue() {
        switch (dialogId) {
            case DIALOG_DATE:
                DatePicker dp = (DatePicker) currentDialogView;
                // java.util.Date's deprecated constructor takes years counted from 1900, while
                // DatePicker.getYear returns the full year.
                startTime = new Date(dp.getYear() - 1900, dp.getMonth(), dp.getDayOfMonth(), startTime.getHours(), startTime.getMinutes());
                // The end keeps its time and moves to the new start date, then to the next day if
                // that puts it before the start, as in DIALOG_ENDTIME.
                endTime = new Date(startTime.getYear(), startTime.getMonth(), startTime.getDate(), endTime.getHours(), endTime.getMinutes());
                if (endTime.getTime() < startTime.getTime()) {
                    endTime = new Date(endTime.getTime()+86400000);
                }
                break;
            case DIALOG_STARTTIME:
                TimePicker tp = (TimePicker) currentDialogView;
                // Example: with a slot from 21:00 to 22:00, choosing a start of 23:00 leaves the
                // end before the start, so the end moves 24 h ahead to 22:00 the next day.
                startTime = new Date(startTime.getYear(), startTime.getMonth(), startTime.getDate(), tp.getCurrentHour(), tp.getCurrentMinute());
                if (endTime.getTime() < startTime.getTime()) {
                    endTime = new Date(endTime.getTime()+86400000);
                }
                break;
            case DIALOG_ENDTIME:
                tp = (TimePicker) currentDialogView;
                // The end is placed on the start's date; for example, a start of 21:00 and an end
                // of 20:00 give an end of 20:00 the next day.
                endTime = new Date(startTime.getYear(), startTime.getMonth(), startTime.getDate(), tp.getCurrentHour(), tp.getCurrentMinute());
                if (endTime.getTime() < startTime.getTime()) {
                    endTime = new Date(endTime.getTime()+86400000);
                }
                break;
        }
        initFields(getView());
    }

    /**
     * The channel dialog always lists vcastChannels through TvChannelsAdapter and ignores data;
     * the other dialogs show each item's toString through ArrayAdapter. The ListView is returned
     * so the caller can preset checked rows.
     */
    private <T> ListView showListDialog(int id, String title, List<T> data, boolean multipleChoice) {
        ListView listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);
        if (id == DIALOG_CHANNEL) {
            listView.setAdapter(new TvChannelsAdapter(getActivity(), vcastChannels) {
                @Override
                protected boolean isFilterable() {
                    return false;
                }
            });
        } else {
            listView.setAdapter(new ArrayAdapter<T>(getActivity(), multipleChoice ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, data));
        }
        if (multipleChoice) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        showDialog(id, title, listView);
        return listView;
    }

    /**
     * Shows a dialog without buttons; list dialogs are closed from onItemClick instead.
     */
    private void showDialog(int id, String title, View view) {
        showDialog(id, title, view, false);
    }

    private void showDialog(int id, String title, View view, boolean okCancel) {
        // Both are set before the dialog is shown, because the item and OK handlers read them to
        // know what to update.
        dialogId = id;
        currentDialogView = view;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.base_dialog_view, null);
        ((TextView)rootView.findViewById(R.id.dialog_header)).setText(title);
        ((ViewGroup)rootView.findViewById(R.id.dialog_content)).addView(view);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(rootView);
        if (okCancel) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmDialogValue();
                }
            });
            // Cancel has no listener, so it only closes the dialog and leaves the form state
            // unchanged.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        currentDialog = builder.show();
        // Views that load their own content start loading only once the dialog is on screen.
        if (view instanceof BaseLoadingView) {
            ((BaseLoadingView)view).startLoading();
        }
    }

    public void saveNewRecording() {
        try {
            ArrayList<Integer> days = new ArrayList<>();
            if (repetitions != null) {
                for (int i = 0; i < repetitions.length; i++) {
                    if (repetitions[i]) {
                        // Monday-first index mapped to 1 = Sunday ... 7 = Saturday
                        int day = ((i+1) % 7)+1;
                        days.add(day);
                    }
                }
            }
            // Reads the text from the field rather than relying on the watcher; an empty title
            // shows an error and sends nothing.
            title = ((EditText) getView().findViewById(R.id.vcast_newrec_name)).getText().toString();
            if (title.length() == 0) {
                showModalError(R.string.vcast_new_recording_empty_title);
                return;
            }
            // Without a profile there is no format or resolution to send.
            if (profile == null) {
                showModalError(R.string.vcast_error_authentication);
                return;
            }
            JSONObject obj = new JSONObject();
            obj.put("name", title);
            if (storage != null) {
                obj.put("provider", storage.id);
            }
            // The channel is identified by both its VCast number and its VCast id.
            obj.put("channelNumber", channel.vCastNumber);
            obj.put("channelId", channel.vCastId);
            // Start and end are sent as epoch milliseconds in string form, and manual is sent as
            // the string "true".
            obj.put("startDate", startTime.getTime()+"");
            obj.put("endDate", endTime.getTime()+"");
            obj.put("manual", "true");
            obj.put("format", format.name);
            obj.put("resolution", resolution.name);
            // Any selected day makes the recording recurrent, weekly on the days sent in days.
            obj.put("recurrent", days.size() > 0);
            if (days.size() > 0) {
                obj.put("days", days);
            }
            // This check comes after the body is built, so a second tap while a request is running
            // only validates the form and returns.
            if (saveLoader != null) return;
            showLoader();
            saveLoader = new VCastJSONLoader(getActivity(), "POST", "api/v1/rec", new String[] { obj.toString() }, ((VCastBaseFragment) getParentFragment()).new VCastJSONBasicHandler() {
                @Override
                public void dataReceived(JSONObject data) {
                    saveLoader = null;
                    Toast.makeText(getActivity(), R.string.vcast_new_recording_ok, Toast.LENGTH_SHORT).show();
                    System.out.println("OK");
                    // Returns RESULT_OK with the extra "url" set to "OK" to the calling activity,
                    // then closes it.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("url", "OK");
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getActivity().finish();
                }

                @Override
                public void handleError(Exception err) {
                    super.handleError(err);
                    saveLoader = null;
                }

                @Override
                public void handleDataError(int code, JSONObject data) {
                    super.handleDataError(code, data);
                    saveLoader = null;
                }

                @Override
                protected int errorForStatusCode(int code) {
                    return R.string.vcast_new_recording_ko;
                }
            }, JSONLoader.MODE_OBJECT);
            saveLoader.start();
        } catch (JSONException ex) {
            // Raised by JSONObject.put; shown as a generic data error, and no request is sent.
            showModalError(R.string.vcast_error_data);
        }
    }
}
