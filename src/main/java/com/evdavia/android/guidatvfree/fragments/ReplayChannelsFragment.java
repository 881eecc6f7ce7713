/*
 * Lists the channels that offer replay, downloaded by ReplayChannelsLoader and parsed from XML
 * into the shared channels field. ReplayChannelsView is the fragment's view: it shows a spinner,
 * starts the loader, and on success redraws ReplayChannelsAdapter from that field. The target
 * chosen in newInstance picks the subtitle and, on tap, whether ReplayWeekActivity or
 * ReplayChannelProgramsActivity opens. Either way, the whole channel list and the tapped index are
 * passed on.
 */
package com.evdavia.android.guidatvfree.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.ReplayChannelProgramsActivity;
import com.evdavia.android.guidatvfree.ReplayWeekActivity;
import com.evdavia.android.guidatvfree.data.DataLoader;
import com.evdavia.android.guidatvfree.data.IDataLoaderHandler;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.utils.UIUtils;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.views.BaseLoadingView;

import java.io.StringReader;
import java.util.ArrayList;

import org.parceler.Parcels;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReplayChannelsFragment extends HomeFragment {

	/**
	 * TARGET_WEEK and TARGET_PROGRAMS select the week view or the all-programs view for the tapped
	 * channel.
	 */
	public static final int TARGET_WEEK = 0;
	public static final int TARGET_PROGRAMS = 1;
	
	DataLoader loader = null;
	ReplayChannelsView fragmentView = null;
	ArrayList<TvChannel> channels = null;
	int target = TARGET_WEEK;

	public static ReplayChannelsFragment newInstance(int target) {
		Bundle args = new Bundle();
		args.putInt("target", target);
		ReplayChannelsFragment home = new ReplayChannelsFragment();
		home.setArguments(args);
		return home;
	}

	@Override
	public String getTitle() {
		return "Replay";
	}

	@Override
	public String getSubtitle() {
		if (target == TARGET_WEEK) {
			return "La settimana";
		}
		return "Tutti i programmi";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments come from newInstance. If the key is missing, getInt yields 0, which is
		// TARGET_WEEK.
		target = getArguments().getInt("target");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return fragmentView = new ReplayChannelsView(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fragmentView.startLoading();
	}

	class ReplayChannelsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (channels != null)
				return channels.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return channels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			TvChannel curRow = channels.get(position);
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				v = inflater.inflate(R.layout.listitem_channel, arg2, false);
			}
			// The channel-number label is hidden in every row. A failure loading the logo is
			// swallowed, so the row still shows the channel name.
			v.findViewById(R.id.label_lcn).setVisibility(View.GONE);
			try {
				UIUtils.setChannelImage(getActivity(), (ImageView)v.findViewById(R.id.image1), curRow);
			} catch (Exception ignored) {}
			((TextView)v.findViewById(android.R.id.text1)).setText(curRow.name);
			return v;
		}

	}

	class ReplayChannelsView extends BaseLoadingView implements IDataLoaderHandler {

		public ReplayChannelsView(Context context) {
			super(context);
		}

		@Override
		public View buildContentView(Context context, Object rawData) {
			ListView listView = ViewUtils.buildBaseListView(context);
			listView.setAdapter(new ReplayChannelsAdapter());

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// start details activity
					Intent intent;
					if (target == TARGET_WEEK) {
						intent = new Intent(getActivity(), ReplayWeekActivity.class);
					} else {
						intent = new Intent(getActivity(), ReplayChannelProgramsActivity.class);
					}
					// Both activities receive the extras under ReplayWeekActivity's keys. They get
					// the full list wrapped with Parceler plus the row index, so index 3 means the
					// fourth channel of that list.
					intent.putExtra(ReplayWeekActivity.EXTRA_CHANNELS, Parcels.wrap(channels));
					intent.putExtra(ReplayWeekActivity.EXTRA_CHANNEL_INDEX, position);
					getActivity().startActivity(intent);
				}

			});

			return listView;
		}

		@Override
		public void dataLoaded(DataLoader sender) {
			channels = ((ReplayChannelsLoader)sender).data;
			hideLoader();
			((BaseAdapter)((ListView)getContentView()).getAdapter()).notifyDataSetChanged();
		}

		@Override
		public void dataError(DataLoader sender, Exception exception) {
			exception.printStackTrace();
			showError(R.string.error_network);
		}

		@Override
		public void retryButtonClicked() {
			startLoading();
		}

		/**
		 * Unlike the genre list, there is no argument shortcut: every call shows the spinner and
		 * starts a fresh loader, also on retry.
		 */
		@Override
		public void startLoading() {
			showLoader();
			if (loader != null)
				loader.stop();
			loader = new ReplayChannelsLoader(getActivity());
			loader.start(this);
		}

	}

	static class ReplayChannelsLoader extends DataLoader {

		ArrayList<TvChannel> data = null;

		public ReplayChannelsLoader(Context context) {
			super(UrlFactory.getReplayChannelsURL());
		}

		@Override
		protected void parseData(byte[] data) throws Exception {
			this.data = new ArrayList<TvChannel>();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(new String(data)));
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().compareTo("c") == 0) {
						TvChannel channel = new TvChannel();
						channel.id = xpp.getAttributeValue(null, "id");
						channel.name = xpp.getAttributeValue(null, "name");
						this.data.add(channel);
					}
				}

				eventType = xpp.next();
			}
		}

	}

}
