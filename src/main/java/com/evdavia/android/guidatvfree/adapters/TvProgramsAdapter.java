/*
 * Array adapter for TV program rows of several kinds: an optional filter-label row at position 0,
 * plain text rows for programs without an episode, channel headers, ordinary program rows, and
 * social comment rows with remote avatars. The full list is kept in programs. applyFilter builds
 * filteredPrograms from it using the channel manager's filter and re-adds them as the adapter's
 * items. Afterwards the optional handler learns whether anything besides the label row is shown.
 * getItem and getCount account for the label row, and getView reuses or re-inflates a layout by
 * item kind, using tags on recycled views.
 */
package com.evdavia.android.guidatvfree.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.data.IChannelsManagerHandler;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.TvProgramEpisode;
import com.evdavia.android.guidatvfree.net.ImageLoader;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.utils.ThemeManager;
import com.evdavia.android.guidatvfree.utils.UIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TvProgramsAdapter extends ArrayAdapter<TvProgram> implements
        IChannelsManagerHandler {

    /**
     * Unfiltered source list; filteredPrograms is the subset currently added to the adapter.
     */
    public List<TvProgram> programs = null;
    public List<TvProgram> filteredPrograms = null;

    boolean addChannelHeaders = false, filterable = true, social = false;
    private int currentFilter = 0;

    public boolean showDates = false, showEndTime = false;
    /**
     * filterLabel is a string resource id for the label row and counts as a row when positive;
     * hideFilterArrow -1 hides the previous arrow, 1 hides the next one.
     */
    public int filterLabel = 0, hideFilterArrow = 0;

    ITvProgramsAdapterHandler handler = null;

    /**
     * The tags record which kind of layout a recycled view holds. getView compares them by
     * reference, which works because only these same constants are ever set.
     */
    static final String tagFilter = "FILTER", tagHeader = "HEADER", tagText = "TEXT";
    boolean isHdpi = false;

    /**
     * Avatar bitmaps keyed by user id; a null value means the load is pending or has failed.
     */
    HashMap<String, Bitmap> fbUserImages;

    public TvProgramsAdapter(Context context, List<TvProgram> programs,
            boolean addChannelHeaders, boolean filterable, int focusIndex) {
        this(context, programs, addChannelHeaders, filterable, null);
        // Set after the chained constructor has finished, so the first filter build ran with
        // focusIndex still at -1.
        this.focusIndex = focusIndex;
    }

    public TvProgramsAdapter(Context context, List<TvProgram> programs,
            boolean addChannelHeaders, boolean filterable,
            ITvProgramsAdapterHandler handler) {
        this(context, programs, addChannelHeaders, filterable, handler, false);
    }

    public TvProgramsAdapter(Context context, List<TvProgram> programs,
            boolean addChannelHeaders, boolean filterable,
            ITvProgramsAdapterHandler handler, boolean social) {
        // With no program given, the layout depends only on social and addChannelHeaders.
        super(context, getListItemLayout(addChannelHeaders, null, social),
                android.R.id.text1);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics != null) {
            float den = metrics.densityDpi;
            // Scales density to a base of 50: 240 dpi gives 75, which is not HDPI, while 320 dpi
            // gives 100, which is. The result picks 100 or 50 pixel avatar requests.
            int dpi = (int) (den / 160f * 50f);
            isHdpi = (dpi > 75);
            System.out.println("IS HDPI: " + isHdpi + ", " + dpi);
        }

        this.fbUserImages = new HashMap<String, Bitmap>();
        this.social = social;
        this.handler = handler;
        this.addChannelHeaders = addChannelHeaders;
        this.filterable = filterable;
        setPrograms(programs);
    }

    /**
     * Checks run in order. Social lists always use the comment layout. Otherwise an episode-less
     * program gets the text layout and a header episode the header layout. Regular rows use the
     * thumbnail layout only when no channel headers are added.
     */
    static int getListItemLayout(boolean addChannelHeaders,
            TvProgram program, boolean social) {
        if (social) {
            return R.layout.listitem_program_social;
        } else if (program != null && program.episode == null) {
            return R.layout.listitem_text;
        } else if (program != null && program.episode.channelHeader) {
            return R.layout.listitem_program_header;
        } else if (addChannelHeaders) {
            return R.layout.listitem_program;
        } else {
            return R.layout.listitem_program_with_thumb;
        }
    }

    /**
     * Keeps the input order; a program with a channel passes only if that channel passes the given
     * filter.
     */
    public static List<TvProgram> getFilteredPrograms(
            List<TvProgram> programs, boolean filterable, int filter) {
        ArrayList<TvProgram> filteredPrograms = new ArrayList<TvProgram>();

        if (programs != null) {
            Log.i("TvChannelsAdapter", "apply filter: " + filter);
            ChannelsManager channelsManager = ChannelsManager.getInstance();

            // programs without a channel are always kept
            for (int i = 0, l = programs.size(); i < l; i++) {
                TvProgram program = programs.get(i);
                TvChannel channel = (program.episode != null) ? program.episode.channel : null;

                if (channel == null || channelsManager.testChannel(channel, filter)) {
                    filteredPrograms.add(program);
                }
            }
        }

        return filteredPrograms;
    }

    public int getCount() {
        // Adds one row for the filter label when filterLabel is positive; e.g. 12 programs plus a
        // label give 13.
        return super.getCount() + (filterLabel > 0 ? 1 : 0);
    }

    public List<TvProgram> getCurrentPrograms() {
        return filteredPrograms;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TvProgram tvProgram = getItem(position);

        // A fresh view is inflated unless the recycled one holds the same kind. Filter and text
        // views are never reused, and header views only for headers. Program rows carry an Integer
        // tag, which never equals the header tag.
        if (tvProgram == null
                || convertView == null
                || convertView.getTag() == tagFilter
                || convertView.getTag() == tagText
                || tvProgram.episode == null
                || tvProgram.episode.channelHeader != (convertView
                        .getTag() == tagHeader)) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    (tvProgram == null) ? R.layout.listitem_filter2
                            : getListItemLayout(addChannelHeaders,
                                    tvProgram, social), null);
        }

        // focusIndex is an adapter position, so it counts the label row; at -1 the backgrounds are
        // left as the layout set them.
        if (focusIndex >= 0) {
            if (position == focusIndex)
                convertView
                        .setBackgroundResource(R.drawable.listitem_bg1);
            else
                convertView
                        .setBackgroundResource(R.drawable.clickable_listitem_bg);
        }

        if (tvProgram == null) {
            // this is a filter element

            TextView labelTextView = (TextView) convertView
                    .findViewById(R.id.label_filter0); 
            labelTextView.setText(filterLabel);
            convertView.findViewById(R.id.label_prev).setVisibility(
                    (hideFilterArrow == -1) ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.label_next).setVisibility(
                    (hideFilterArrow == 1) ? View.GONE : View.VISIBLE);

            convertView.setTag(tagFilter);

            return convertView;
        }

        // check if plain text list
        if (tvProgram.episode == null) {
            ((TextView) convertView.findViewById(R.id.listitem_label))
                    .setText(tvProgram.name);
            convertView.setTag(tagText);
            return convertView;
        }

        // check if tvProgram is social
        if (social) {
            // The comment time is parsed as whole seconds and multiplied by 1000 for Date; a
            // non-numeric value throws NumberFormatException.
            String uid = tvProgram.fbCommentFrom;

            ((TextView) convertView
                    .findViewById(R.id.comment_date))
                    .setText(DateUtils.prettyDate(new Date(Long
                            .parseLong(tvProgram.fbCommentTime) * 1000)));

            ((TextView) convertView.findViewById(R.id.comment_user))
                    .setText(Html
                            .fromHtml("<font color='#062f48'>"
                                    + tvProgram.fbCommentName
                                    + "</font><font color='#aaaaaa'> &#10148; </font><font color='#993300'>"
                                    + tvProgram.name + "</font>:"));

            ((TextView) convertView
                    .findViewById(R.id.comment_message))
                    .setText(tvProgram.fbCommentText);

            if (fbUserImages.containsKey(uid)) {
                ((ImageView) convertView.findViewById(R.id.comment_thumb))
                        .setImageBitmap(fbUserImages.get(uid));
            } else {
                // A null entry is stored before the request, so later rows for the same user wait
                // for this load instead of starting another. FBImageHandler replaces the entry and
                // refreshes the list.
                fbUserImages.put(uid, null);

                ((ImageView) convertView.findViewById(R.id.comment_thumb))
                        .setImageBitmap(fbUserImages.get(uid));
                // The setting guidatv.graph.url points the avatars at another host (tests: the
                // backend replacement).
                ImageLoader.loadRemoteImage(
                        new FBImageHandler(uid),
                        System.getProperty("guidatv.graph.url", "https://graph.facebook.com/")
                                + uid
                                + "/picture?width="
                                + ((isHdpi) ? 100 : 50)
                                + "&height="
                                + ((isHdpi) ? 100 : 50));
            }

            return convertView;
        }

        if (tvProgram.episode.channelHeader) {
            // this is a channel header
            ((TextView) convertView.findViewById(R.id.label_channel))
                    .setText(tvProgram.episode.channel.name);
            ((TextView) convertView.findViewById(R.id.label_lcn))
                    .setText(tvProgram.episode.channel.getNumberLabel());

            ImageView channelImageView = (ImageView) convertView
                    .findViewById(R.id.image1);
            UIUtils.setChannelImage(getContext(), channelImageView,
                    tvProgram.episode.channel);

            convertView.setTag(tagHeader);
            return convertView;
        }

        TextView labelNameTextView = (TextView) convertView
                .findViewById(R.id.label_name);
        // Sizes come from the name label's pixel size using integer math: 40 px gives a 100 px
        // minimum row height, 36 px time text and 32 px type text.
        int iniSize = (int) labelNameTextView.getTextSize();

        convertView.setMinimumHeight(iniSize * 5 / 2);
        float timeSize = iniSize * 9 / 10;
        float typeSize = iniSize * 8 / 10;

        labelNameTextView.setText(tvProgram.name);

        String timeText = tvProgram.episode.startTime;
        if (showEndTime) {
            timeText = timeText + " - " + tvProgram.episode.endTime;
        }

        TextView timeTextView = ((TextView) convertView
                .findViewById(R.id.label_time));
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        timeTextView.setText(timeText);

        TextView typeTextView = ((TextView) convertView
                .findViewById(R.id.label_type));
        // The type label is shown only for a non-null, non-empty type.
        if (tvProgram.type != null && tvProgram.type.length() > 0) {
            typeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typeSize);
            typeTextView.setText(tvProgram.type);
            typeTextView.setVisibility(View.VISIBLE);
        } else {
            typeTextView.setVisibility(View.GONE);
        }

        if (showDates) {
            TextView dateTextView = ((TextView) convertView
                    .findViewById(R.id.label_date));
            dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
            dateTextView.setText(tvProgram.episode.formattedDate);
        }

        ImageView videoLabelView = (ImageView) convertView
                .findViewById(R.id.program_video_icon);

        Log.d("TvProgramsAdapter", "getView: " + tvProgram.name + ", "
                + tvProgram.episode.hasVideo);
        // Not every program layout has the video icon, so a missing view is skipped.
        if (videoLabelView != null) {
            videoLabelView
                    .setImageResource(ThemeManager
                            .getInstance(getContext())
                            .themedResourceId(
                                    R.drawable.baseline_ondemand_video_black_24));
            videoLabelView
                    .setVisibility(tvProgram.episode.hasVideo ? View.VISIBLE
                            : View.GONE);
        }

        // without channel headers, each row shows its channel logo
        if (!addChannelHeaders) {
            try {
                UIUtils.setChannelImage(getContext(),
                        (ImageView) convertView.findViewById(R.id.image1),
                        tvProgram.episode.channel);
            } catch (Exception e1) {
                Log.i("TvProgramsAdapter", "no channel image: "
                        + tvProgram.episode.channel.name + ", "
                        + tvProgram.episode.channel.id);
            }
        }

        // The Integer tag marks a regular program row for the recycling check.
        convertView.setTag(position);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        TvProgram tvProgram = getItem(position);
        // The filter label and channel headers cannot be selected; text and program rows can.
        return tvProgram != null
                && (tvProgram.episode == null || !tvProgram.episode.channelHeader);
    }

    /**
     * Reports the current empty or non-empty state to the new handler right away.
     */
    public void setHandler(ITvProgramsAdapterHandler handler) {
        this.handler = handler;
        notifyHandler(getCount());
    }

    void notifyHandler(int listSize) {
        if (filterable && handler != null) {
            // Empty means only the label row remains: a count of 1 with a positive filterLabel,
            // otherwise 0. Nothing is reported for adapters that are not filterable.
            if (listSize == (filterLabel > 0 ? 1 : 0)) {
                handler.emptyProgramsListShown(ChannelsManager.getInstance()
                        .getFilter());
            } else {
                handler.nonEmptyProgramsListShown(ChannelsManager.getInstance()
                        .getFilter());
            }
        }
    }

    public void setPrograms(List<TvProgram> programs) {
        this.programs = programs;

        applyFilter();
        notifyHandler(getCount());
    }

    public void applyFilter() {
        if (filterable) {
            applyFilter(ChannelsManager.getInstance().getFilter());
        } else {
            clear();
            // Without filtering, every program is copied in order.
            filteredPrograms = new ArrayList<TvProgram>(programs);
            setupFilteredPrograms();
        }
    }

    public void applyFilter(int filter) {
        clear();
        // Remembered so that a change in favorites can rebuild with the same filter.
        currentFilter = filter;
        filteredPrograms = getFilteredPrograms(programs, filterable, filter);
        setupFilteredPrograms();
    }

    int focusIndex = -1;

    /**
     * Created in getView on the main thread, so its messages are handled there and may safely
     * update fbUserImages and the adapter.
     */
    class FBImageHandler extends Handler {

        String fromid;

        public FBImageHandler(String fromid) {
            this.fromid = fromid;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object obj = msg.obj;
            // The loader posts either an Exception or the image bytes. On failure the null entry
            // stays, and that user is not requested again.
            if (!(obj instanceof Exception)) {
                byte[] data = (byte[]) msg.obj;
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                fbUserImages.put(fromid, bmp);
                // Redraws the list so rows showing this user pick up the new bitmap.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds each filtered program as an adapter item, then reports whether the list is empty.
     */
    void setupFilteredPrograms() {
        for (int i = 0, l = filteredPrograms.size(); i < l; i++) {
            add(filteredPrograms.get(i));
        }
        notifyHandler(getCount());
    }

    @Override
    public void channelsFilterUpdated(int i) {
        if (filterable) {
            // Uses the filter value passed in rather than reading it from the manager again.
            applyFilter(i);
        }
    }

    @Override
    public void favoriteChannelsUpdated() {
        // Rebuilds only under the favorites filter, whose result depends on favorite state.
        if (currentFilter == ChannelsManager.FILTER_FAVORITES) {
            applyFilter(currentFilter);
        }
    }

    @Override
    public TvProgram getItem(int position) {
        // With a label row, position 0 is the label and returns null, and later positions shift
        // down by one; e.g. position 3 maps to item 2.
        if (filterLabel != 0) {
            if (position == 0)
                return null;
            else
                position = position - 1;
        }
        return super.getItem(position);
    }
}
