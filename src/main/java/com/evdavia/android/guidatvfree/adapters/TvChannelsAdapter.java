/*
 * Array adapter that shows TV channels: either those passing the channel manager's current filter,
 * or, for the favorites list, every given channel with a star checkbox. The full source list is
 * kept so that filter changes arriving through the manager callbacks can rebuild the displayed
 * items. After each build, the optional handler is told whether the list is empty. The favorites
 * list is never re-filtered.
 */
package com.evdavia.android.guidatvfree.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.data.IChannelsManagerHandler;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class TvChannelsAdapter extends ArrayAdapter<TvChannel> implements
        IChannelsManagerHandler {

    /**
     * Unfiltered source list; the adapter's own items are the filtered subset rebuilt from it.
     */
    List<TvChannel> channels = null;
    boolean isFavoritesList = false;
    public ITvChannelsAdapterHandler handler = null;
    /**
     * Filter in force at the last build, compared with the favorites filter when favorite state
     * changes.
     */
    int currentFilter = 0;

    public TvChannelsAdapter(Context context, List<TvChannel> channels) {
        this(context, channels, false, null);
    }

    public TvChannelsAdapter(Context context, List<TvChannel> channels,
            boolean isFavoritesList, ITvChannelsAdapterHandler handler) {
        // The items must be computed statically here because super runs before any field is set;
        // they use the filter the channel manager holds at this moment.
        super(context, R.layout.listitem_channel, android.R.id.text1,
                getFilteredChannels(channels, isFavoritesList));

        currentFilter = ChannelsManager.getInstance().getFilter();
        this.handler = handler;
        this.isFavoritesList = isFavoritesList;
        this.channels = channels;

        notifyHandler(getCount());
    }

    /**
     * Returns a new list in the original order; with isFavoriteList every channel is kept,
     * otherwise each one is tested against the manager's current filter.
     */
    public static List<TvChannel> getFilteredChannels(List<TvChannel> channels,
            boolean isFavoriteList) {
        ArrayList<TvChannel> resChannels = new ArrayList<>();

        ChannelsManager channelsManager = ChannelsManager.getInstance();
        int filter = channelsManager.getFilter();

        for (int i = 0, l = channels.size(); i < l; i++) {
            TvChannel tvChannel = channels.get(i);

            if (isFavoriteList
                    || channelsManager.testChannel(tvChannel, filter)) {
                resChannels.add(tvChannel);
            }
        }

        return resChannels;
    }

    public void applyFilter() {
        if (isFilterable()) {
            // Items are cleared and re-added from the full source list, so the rows reflect the
            // latest filter rather than narrowing the previous result.
            clear();
            currentFilter = ChannelsManager.getInstance().getFilter();

            List<TvChannel> filteredChannels = getFilteredChannels(channels,
                    isFavoritesList);

            for (int i = 0, l = filteredChannels.size(); i < l; i++) {
                add(filteredChannels.get(i));
            }
            notifyHandler(getCount());
        }
    }

    @Override
    public void channelsFilterUpdated(int i) {
        if (isFilterable()) {
            applyFilter();
        }
    }

    @Override
    public void favoriteChannelsUpdated() {
        // Only the favorites filter depends on favorite state, so other filters need no rebuild.
        if (currentFilter == ChannelsManager.FILTER_FAVORITES) {
            applyFilter();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TvChannel channel = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.listitem_channel, null);
        }
        // The tag holds the row's position as an Integer.
        convertView.setTag(Integer.valueOf(position));

        // A logo failure is swallowed, so the row still shows its name and number.
        try {
            UIUtils.setChannelImage(getContext(),
                    (ImageView) convertView.findViewById(R.id.image1), channel);
        } catch (Exception e1) {
        }

        ((TextView) convertView.findViewById(android.R.id.text1))
                .setText(channel.name);

        TextView lcnView = (TextView) convertView.findViewById(R.id.label_lcn);
        String channelNumber = channel.getNumberLabel();
        // The number label is hidden when empty, so the row reserves no space for it.
        if (channelNumber.length() > 0) {
            lcnView.setText(channelNumber);
            lcnView.setVisibility(View.VISIBLE);
        } else {
            lcnView.setVisibility(View.GONE);
        }

        // The star checkbox reflects the favorite flag only in the favorites list.
        if (isFavoritesList) {
            CheckBox checkImg = ((CheckBox) convertView
                    .findViewById(R.id.image_star));
            checkImg.setVisibility(View.VISIBLE);
            checkImg.setChecked(channel.favorite);
        }

        return convertView;
    }

    protected boolean isFilterable() {
        // The favorites list shows all channels, so filter callbacks leave it untouched.
        return !isFavoritesList;
    }

    void notifyHandler(int listSize) {
        if (handler != null) {
            // Empty is reported only under the favorites filter; an empty list under any other
            // filter still counts as non-empty.
            if (ChannelsManager.getInstance().getFilter() == ChannelsManager.FILTER_FAVORITES && listSize == 0) {
                handler.emptyChannelsListShown();
            } else {
                handler.nonEmptyChannelsListShown();
            }
        }
    }
}
