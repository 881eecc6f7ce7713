/*
 * List adapter for replay programs, backed directly by the given list with one row layout for
 * every item. Each row shows the title and start time, with text sizes derived from the name
 * label. The public flags add an optional duration line and date, and the constructor flag adds
 * the channel logo. Flag changes take effect the next time rows are bound.
 */
package com.evdavia.android.guidatvfree.adapters;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.model.TvReplayProgram;
import com.evdavia.android.guidatvfree.utils.UIUtils;

import java.util.List;

public class TvReplayProgramsAdapter extends BaseAdapter {

    /**
     * Read on every call rather than copied, so changes to the list show up after
     * notifyDataSetChanged.
     */
    public List<TvReplayProgram> programs = null;
    boolean showChannelThumbs = false;
    public boolean showDate = false, showDuration = true;

    public TvReplayProgramsAdapter(Context context,
            List<TvReplayProgram> programs, boolean showChannelThumbs) {

        this.showChannelThumbs = showChannelThumbs;
        this.programs = programs;
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public Object getItem(int position) {
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TvReplayProgram tvProgram = programs.get(position);
        View view = convertView;

        // Every row uses the same layout, so any recycled view can be reused as is.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.listitem_replay_program, parent,
                    false);
        }

        TextView labelNameTextView = (TextView) view
                .findViewById(R.id.label_name);
        // Integer math: a 40 px name gives a 100 px minimum height, 36 px time text and 32 px
        // duration and date text.
        int iniSize = (int) labelNameTextView.getTextSize();

        view.setMinimumHeight(iniSize * 5 / 2);
        float timeSize = iniSize * 9 / 10;
        float typeSize = iniSize * 8 / 10;

        labelNameTextView.setText(tvProgram.title);

        String timeText = tvProgram.startTime;

        TextView timeTextView = ((TextView) view.findViewById(R.id.label_time));
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        timeTextView.setText(timeText);

        TextView typeTextView = ((TextView) view.findViewById(R.id.label_type));
        typeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typeSize);
        // The duration line appears only when enabled and when a duration is present.
        if (showDuration && tvProgram.duration != null) {
            typeTextView.setVisibility(View.VISIBLE);
            typeTextView.setText("Durata: " + tvProgram.duration);
        } else {
            typeTextView.setVisibility(View.GONE);
        }

        TextView dateTextView = ((TextView) view.findViewById(R.id.label_date));
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typeSize);
        // Visibility is set on every bind, so a recycled row never keeps a date from an earlier
        // setting.
        dateTextView.setVisibility(showDate ? View.VISIBLE : View.GONE);
        if (showDate) {
            dateTextView.setText(tvProgram.formattedDate);
        }

        // show the channel logo on each row if requested
        if (showChannelThumbs) {
            // Logo failures are logged with the channel name and id, and the row is still shown.
            try {
                UIUtils.setChannelImage(parent.getContext(),
                        (ImageView) view.findViewById(R.id.image1),
                        tvProgram.channel);
            } catch (Exception e1) {
                Log.i("TvProgramsAdapter", "no channel image: "
                        + tvProgram.channel.name + ", " + tvProgram.channel.id);
            }
        }

        view.setTag(position);
        return view;
    }

}
