/*
 * Base for a page that lists recordings grouped under text headers. refreshGroups sorts the
 * recordings into error, pending and available groups by result status and flattens them into
 * listItems, where a String is a header and a VCastRecording is a row. The inner adapter reads
 * that list, drawing two row types and letting only recordings be clicked. Filter and sort
 * changes, and new recordings, all rebuild the list the same way. Subclasses supply the empty
 * state, and startPlayback opens a url directly or first asks the API for a link when the
 * recording is stored on "vcloud".
 */
package com.evdavia.android.guidatvfree.vcast.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.utils.UIUtils;
import com.evdavia.android.guidatvfree.vcast.data.VCastJSONLoader;
import com.evdavia.android.guidatvfree.vcast.fragments.VCastBaseFragment;
import com.evdavia.android.guidatvfree.vcast.fragments.VCastRecordingsInnerFragment;
import com.evdavia.android.guidatvfree.vcast.model.VCastRecording;
import com.evdavia.android.guidatvfree.vcast.model.VCastUserStorage;
import com.evdavia.android.guidatvfree.vcast.utils.VCastManager;
import com.evdavia.android.guidatvfree.views.BaseLoadingView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Objects;

import org.json.JSONObject;

public abstract class VCastBaseRecordingsView extends BaseLoadingView implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public static final int FILTER_ALL = 0;
	public static final int FILTER_SUCCESS = 1;

	public static final int SORT_BY_DATE = 0;
	public static final int SORT_BY_TITLE = 1;

	int currentSort = SORT_BY_DATE;
	int currentFilter = FILTER_ALL;

	AlertDialog currentDialog = null;

	protected ArrayList<VCastRecording> recordings = null;
	/**
	 * Maps a storage id to its storage and is used only for the storage name on each row. It is
	 * read from the current session's profile when the view is built, so a session must exist by
	 * then.
	 */
	private Hashtable<String, VCastUserStorage> storageMap = null;

	private ArrayList<Object> listItems = null; // header elm or recording elm
	int clickedIndex = -1;
	VCastRecordingsInnerFragment fragment = null;

	public VCastBaseRecordingsView(VCastRecordingsInnerFragment fragment) {
		super(fragment.getActivity());
		this.fragment = fragment;

		storageMap = VCastManager.getInstance(getContext()).getSession().profile.storageMap;

	}

	public void removeRecordingFromList(VCastRecording recording) {
		this.recordings.remove(recording);
		this.refreshGroups();
	}

	/**
	 * The index is into listItems, which includes headers: with ["Errori", a, "Disponibili", b],
	 * index 1 gives a and index 0 fails the cast.
	 */
	public VCastRecording getRecording(int index) { // ritorna la registrazione alla posizione indicata
		return (VCastRecording) listItems.get(index);
	}

	public void setRecordings(ArrayList<VCastRecording> recordings) {
		this.recordings = recordings;
		this.refreshGroups();
	}

	public void setFilter(int filter) {
		this.currentFilter = filter;
		this.refreshGroups();
	}

	public void setSort(int sort) {
		this.currentSort = sort;
		this.refreshGroups();
	}

	/**
	 * recordings must be set before this runs, because the loop reads it directly.
	 */
	public void refreshGroups() {
		ArrayList<VCastRecording> errorRecordings = new ArrayList<>();
		ArrayList<VCastRecording> pendingRecordings = new ArrayList<>();
		ArrayList<VCastRecording> availableRecordings = new ArrayList<>();

		for (VCastRecording recording : this.recordings) {
			// Any status other than success or error counts as pending.
			switch (recording.getResultStatus()) {
				case VCastRecording.STATE_SUCCESS:
					availableRecordings.add(recording);
					break;
				case VCastRecording.STATE_ERROR:
					errorRecordings.add(recording);
					break;
				default:
					pendingRecordings.add(recording);
					break;
			}
		}

		listItems = new ArrayList<>();

		// Error and pending groups are shown only under FILTER_ALL; FILTER_SUCCESS, or any other
		// value, leaves only available recordings.
		if (this.currentFilter == FILTER_ALL) {
			// Empty groups get no header. Example: two errors and one success under FILTER_ALL
			// give "Errori", e1, e2, "Disponibili", s1.
			if (errorRecordings.size() > 0) {
				listItems.add("Errori");
				listItems.addAll(errorRecordings);
			}

			if (pendingRecordings.size() > 0) {
				listItems.add("In attesa");
				listItems.addAll(pendingRecordings);
			}
		}

		if (availableRecordings.size() > 0) {
			listItems.add("Disponibili");
			listItems.addAll(availableRecordings);
		}

		this.refreshData();
	}

	void sortRecordings(ArrayList<VCastRecording> list) {
	}

	/**
	 * The empty state follows the whole recordings list rather than listItems, so a filter that
	 * hides every row still shows the list view.
	 */
	public void refreshData() {
		((BaseAdapter) ((ListView) getContentView()).getAdapter()).notifyDataSetChanged();

		// The content view is the ListView built by buildContentView, whose adapter reads
		// listItems.
		if (recordings.size() == 0) {
			showEmptyList();
		} else {
			showContentView();
		}
	}

	protected Fragment getParentFragment() {
		return fragment.getParentFragment();
	}

	protected abstract void showEmptyList();

	protected void showModalError(int resId) {
		fragment.showModalError(resId);
	}

	@Override
	public void retryButtonClicked() {
		// Retrying only shows the loader again.
		startLoading();
	}

	@Override
	public void startLoading() {
		showLoader();
	}

	@Override
	public View buildContentView(Context context, Object temp) {
		ListView listView = new ListView(context);
		VCastRecordingsAdapter adapter = new VCastRecordingsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		return listView;
	}

	protected void startPlayback(VCastRecording recording, String url, String title) {

		// Recordings on the "vcloud" storage need an API call to get a playable link. Any other
		// storage id, or none, opens url as it is.
		if (recording.storageId != null && recording.storageId.compareTo("vcloud") == 0) { // VCloud recording

			showLoader();
			// Removing the host leaves the path that is passed to VCastJSONLoader.
			String apiUrl = url.replace(VCastJSONLoader.vcastHost(), "");

			VCastJSONLoader loader = new VCastJSONLoader(getContext(), "GET", apiUrl, null, Objects.requireNonNull((VCastBaseFragment) getParentFragment()).new VCastJSONBasicHandler() {

				@Override
				public void dataReceived(@Nullable JSONObject data) {

					hideLoader();

					// Without a "link" field the loader is hidden and nothing opens.
					String playUrl = data.optString("link", null);
					if (playUrl != null) {
						getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl)));
					}
				}

			}, JSONLoader.MODE_OBJECT);
			loader.start();


		} else {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}

	}

	class VCastRecordingsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows until refreshGroups first builds listItems.
			return listItems != null ? listItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Recording rows are type 1 and headers type 0, within the two types declared above,
			// so a recycled convertView always comes from the matching layout.
			return listItems.get(position) instanceof VCastRecording ? 1 : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers are disabled, so clicks reach the listeners only for recordings.
			return (listItems.get(position) instanceof VCastRecording);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = listItems.get(position);

			if (item instanceof String) {
				String headerText = (String) item;
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_vcast_header, parent, false);
				}
				((TextView) convertView.findViewById(R.id.label_header)).setText(headerText);
			} else if (item instanceof VCastRecording) {

				VCastRecording recording = (VCastRecording) item;

				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_vcast_recording, parent, false);
				}

				ImageView coverImage = convertView.findViewById(R.id.image1);
				UIUtils.setChannelImage(getContext(), coverImage, recording.channel);

				// The time range shows only when both dates are known; otherwise the label is
				// cleared.
				String timeStr = (recording.startDate != null && recording.endDate != null) ?
						DateUtils.formatTime(recording.startDate) + " - " + DateUtils.formatTime(recording.endDate)
						: null;

				((TextView) convertView.findViewById(R.id.label_time)).setText(timeStr);
				((TextView) convertView.findViewById(R.id.label_date)).setText(recording.startDate != null ? DateUtils.formatShort(recording.startDate) : null);

				// An empty or missing description shows "Senza titolo".
				String nameStr = (recording.description != null && recording.description.length() > 0) ? recording.description : "Senza titolo";
				TextView nameLabel = convertView.findViewById(R.id.label_name);
				nameLabel.setText(nameStr);

				TextView infoLabel = convertView.findViewById(R.id.label_info);

				if (recording.getStatus() != null) {
					infoLabel.setText(recording.getStatusMessage());

					// Any status other than STATE_ERROR uses the OK colour, so pending rows show as OK too.
					int colorRes = (recording.getResultStatus() != VCastRecording.STATE_ERROR) ? R.color.vcast_ok : R.color.vcast_error;
					infoLabel.setTextColor(getResources().getColor(colorRes));
					infoLabel.setVisibility(View.VISIBLE);
				} else {
					infoLabel.setVisibility(View.GONE);
				}

				ArrayList<String> typeArray = new ArrayList<>();

				// A storage id missing from storageMap adds no name.
				if (recording.storageId != null) {
					if (storageMap.containsKey(recording.storageId)) {
						VCastUserStorage storage = storageMap.get(recording.storageId);
						typeArray.add(storage.name);
					}
				}

				typeArray.add("formato " + recording.format);

				// Example: a storage id not in storageMap, format mp4 and size 120 give "formato
				// mp4, 120 MB"; a size of 0 adds nothing.
				if (recording.size > 0) {
					typeArray.add(String.valueOf(recording.size) + " MB");
				}

				((TextView) convertView.findViewById(R.id.label_type)).setText(TextUtils.join(", ", typeArray));


			}

			return convertView;
		}
	}
}
