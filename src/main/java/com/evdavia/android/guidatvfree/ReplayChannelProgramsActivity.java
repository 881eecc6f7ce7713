/*
 * Shows the replay programs of one TV channel, picked from a channel list carried by the launching
 * intent, and lets the user switch channel from an options submenu or a dialog list. onCreate
 * reads the list and the starting index from the intent extras and builds a single
 * ReplayChannelsProgramsListView for that channel. onCreateOptionsMenu fills the first menu item's
 * submenu with one entry per channel. onOptionsItemSelected and the dialog both turn a pick into
 * an index and point that same view at the new channel, so channelIndex always names the channel
 * on screen.
 */
package com.evdavia.android.guidatvfree;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdavia.android.guidatvfree.adapters.TvChannelsAdapter;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;
import com.evdavia.android.guidatvfree.utils.UIUtils;
import com.evdavia.android.guidatvfree.views.ReplayChannelsProgramsListView;

import java.util.List;

public class ReplayChannelProgramsActivity extends BaseMenuActivity {
	MenuItem channelItem;

	ReplayChannelsProgramsListView programsView = null;

	List<TvChannel> channels = null;
	AlertDialog channelsDialog = null;

	int channelIndex = 0;

	public static String EXTRA_CHANNEL_INDEX = "channel_index";
	public static String EXTRA_CHANNELS = "channels";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("PROGRAM REPLAY");
		setTitle("Replay TV");

		// Defaults to 0 when the extra is absent; the value must be a valid position in channels
		// or the get call below throws.
		channelIndex = getIntent().getIntExtra(EXTRA_CHANNEL_INDEX, 0);
		// The list is used right away without a check, so the launching intent has to carry it.
		channels = (List<TvChannel>) ParcelUtils.getParcelable(getIntent(),
				EXTRA_CHANNELS);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		programsView = new ReplayChannelsProgramsListView(this,
				channels.get(channelIndex));
		setContentView(programsView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.channel_menu, menu);
		// update dinamico
		try {
			if (menu == null)
				return super.onCreateOptionsMenu(menu);
			channelItem = menu.getItem(0);
			if (channelItem == null)
				return super.onCreateOptionsMenu(menu);
			Menu channelsMenu = channelItem.getSubMenu();
			if (channelsMenu == null)
				return super.onCreateOptionsMenu(menu);
			channelsMenu.clear();
			if (channels != null) {
				for (int n = 0; n < channels.size(); ++n) {
					// Each item id is the channel position plus 300, so channel 0 gets id 300 and
					// channel 5 gets id 305; onOptionsItemSelected reverses this offset.
					channelsMenu.addSubMenu(0, n + 300, n, channels.get(n).name);
				}
				UIUtils.setChannelImage(this, channelItem,
						channels.get(channelIndex));
			}
		} catch (Exception e) {
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();

		// The base class gets the item first, so its own items take precedence over channel ids.
		if (super.onOptionsItemSelected(item))
			return true;
		else if (menuItemId >= 300 && menuItemId < 1000) {
			// Undoes the +300 offset, so id 305 gives index 5; only ids from 300 to 999 are
			// treated as channels.
			channelIndex = menuItemId - 300;

			TvChannel channel = channels.get(channelIndex);
			UIUtils.setChannelImage(this, channelItem, channel);
			getSupportActionBar().setSubtitle(channel.name);

			// aggiorno il titolo e il contenuto con i programmi del canale
			// selezionato
			programsView.setChannel(channel);
			return true;
		}

		// False tells the framework the item was not handled here.
		return false;
	}

	/**
	 * Each tap looks up the channel in channels by the tapped item's own index field, so that
	 * field must equal its position in the list.
	 */
	void showChannelsDialog() {
		ListView v = new ListView(this);
		v.setCacheColorHint(Color.WHITE);
		v.setBackgroundColor(Color.WHITE);
		v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TvChannelsAdapter adapter = (TvChannelsAdapter) parent
						.getAdapter();
				TvChannel channel = (TvChannel) adapter.getItem(position);
				channelIndex = channel.index;
				channel = channels.get(channelIndex);

				programsView.setChannel(channel);
				// hide keeps the dialog object, but every call to showChannelsDialog builds and
				// assigns a new one.
				channelsDialog.hide();
			}
		});

		TvChannelsAdapter adapter = new TvChannelsAdapter(this, channels, false,
				null);
		v.setAdapter(adapter);

		// dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.channels_dialog_title).setView(v);
		channelsDialog = builder.create();
		channelsDialog.show();
	}
}
