/*
 * Horizontal strip of replay programs. The layout is inflated once, and its RecyclerView gets a
 * horizontal LinearLayoutManager and an inner adapter that reads the outer programs field
 * directly. setPrograms swaps that list and notifies the adapter to rebind everything. Each holder
 * shows a title, a date and a thumbnail, and opens the bound program's video page when tapped.
 */
package com.evdavia.android.guidatvfree.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.model.TvReplayProgram;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.utils.ImageRetriever;
import com.evdavia.android.guidatvfree.utils.NavigationUtils;

import java.util.ArrayList;

public class ReplayProgramsSlider extends LinearLayout {

    private static final String TAG = "ReplayProgramsSlider";
    /**
     * Null until setPrograms is first called; the adapter then reports zero items.
     */
    ArrayList<TvReplayProgram> programs;

    public ReplayProgramsSlider(Context context) {
        super(context);
        init(context);
    }

    public ReplayProgramsSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    void init(Context context) {
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.component_replayprogramsslider, this, true);

        // init recyclerview
        RecyclerView recyclerView = findViewById(R.id.slider_recyclerview);
        // Declares that the RecyclerView's own size does not depend on its items, so item changes
        // need no relayout of the strip itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new SliderAdapter());


    }

    public void setPrograms(ArrayList<TvReplayProgram> programs) {
        this.programs = programs;

        // programs must be non-null, as its size is logged; a full data-set change is signalled
        // because the whole list may differ.
        Log.d(TAG, "setPrograms: " + programs.size() );

        RecyclerView recyclerView = findViewById(R.id.slider_recyclerview);
        recyclerView.getAdapter().notifyDataSetChanged();
    }


    class SliderAdapter extends RecyclerView.Adapter<SliderItemHolder> {

        @Override
        public int getItemCount() {
            if(programs == null)
                return 0;

            return programs.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SliderItemHolder holder, int position) {
            TvReplayProgram video = programs.get(position);

            System.out.println("BINDING SLIDER ITEM");

            // set data
            holder.video = video;

            // set title
            holder.titleView.setText(video.title);

            // set date
            if(video.onairDatetime != null) {
                // A parsed air datetime is preferred and formatted with SHORT_DATETIME; without
                // it, a formattedDate F and startTime T show as "F alle T", and F alone when
                // startTime is missing.
                holder.dateView.setText(DateUtils.SHORT_DATETIME.format(video.onairDatetime));
            } else {
                // do some formatting
                if(video.formattedDate != null && video.startTime != null) {

                    holder.dateView.setText(video.formattedDate + " alle " + video.startTime);
                } else if(video.formattedDate != null) {

                    holder.dateView.setText(video.formattedDate);
                } else {
                    // Cleared, or a recycled holder would keep the previous program's date.
                    holder.dateView.setText("");
                }
            }

            // set thumb
            holder.thumbView.setScaleType(video.thumbURL == null ? ImageView.ScaleType.CENTER : ImageView.ScaleType.CENTER_CROP);
            // Scale type is set on every bind because holders are recycled: the placeholder icon
            // is centered unscaled, while a real thumbnail is cropped to fill.
            if(video.thumbURL != null) {
                ImageRetriever.getInstance(holder.thumbView.getContext()).loadCachedImage(video.thumbURL, holder.thumbView);
            } else {
                holder.thumbView.setImageResource(R.drawable.baseline_ondemand_video_black_24);
            }


        }

        @NonNull
        @Override
        public SliderItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.webtv_slider_item, parent, false);
            return new SliderItemHolder(itemView);
        }
    }

    /**
     * Looks up the item's views once per holder so each bind only sets their content.
     */
    class SliderItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView dateView;
        TextView titleView;
        ImageView thumbView;
        TvReplayProgram video;

        public SliderItemHolder(View itemView) {
            super(itemView);

            // The listener is set once per holder; onClick reads the video field, which each bind
            // updates.
            itemView.setOnClickListener(this);
            dateView = itemView.findViewById(R.id.video_onair_datetime);
            titleView = itemView.findViewById(R.id.video_title);
            thumbView = itemView.findViewById(R.id.video_thumb);
        }

        @Override
        public void onClick(View v) {
            // go to video detail
            NavigationUtils.gotoVideo(getContext(), video);
        }
    }
}
