/*
 * Lists today's best live programs. It follows the same load-and-cache pattern as the chart
 * screen, but uses a ProgramsLoader that hands back a finished list of TvProgram. The list is kept
 * on the fragment, so a rebuilt view displays it without a new request unless retry forces one.
 * Tapping a row opens LiveActivity for that program.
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

import com.evdavia.android.guidatvfree.LiveActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.IProgramsLoaderHandler;
import com.evdavia.android.guidatvfree.data.ProgramsLoader;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.SocialLive;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.views.BaseLoadingView;

import java.util.ArrayList;

public class DailyLivesFragment extends HomeCachedFragment {
    DailyLivesView livesView = null;
    /**
     * Stays null until programsLoaded. It is shared by the adapter and the click handler, and it
     * outlives the view.
     */
    ArrayList<TvProgram> items = null;

    @Override
    protected int getLoadingPhotoResource() {
        return R.drawable.empty_photo;
    }

    @Override
    protected int getThumbSize() {
        return 100;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        livesView = new DailyLivesView(getActivity(), null);
        livesView.loadOnAttach = true;
        return livesView;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getTitle() {
        return "I migliori Live di oggi";
    }

    class DailyLivesView extends BaseLoadingView implements IProgramsLoaderHandler, AdapterView.OnItemClickListener {
        String chartType;
        ProgramsLoader currentLoader = null;

        public DailyLivesView(Context context, String chartType) {
            super(context);
            this.chartType = chartType;
        }

        @Override
        public View buildContentView(Context context, Object arg) {
            ListView list = ViewUtils.buildBaseListView(context);
            list.setAdapter(new DailyLivesAdapter());
            list.setOnItemClickListener(this);
            return list;
        }

        @Override
        public void startLoading() {
            loadData(false);
        }

        @Override
        public void retryButtonClicked() {
            loadData(true);
        }

        /**
         * Builds the SocialLive from the program's magazineId and name, using the row position as
         * an index into items.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TvProgram item = items.get(position);
            SocialLive live = new SocialLive(item.magazineId, item.name);
            Intent intent = new Intent(getActivity(), LiveActivity.class);
            ParcelUtils.setParcelable(intent, "live", live);
            startActivity(intent);
        }

        /**
         * Cached items are shown without a request unless force is true, which retry passes. Any
         * earlier loader is stopped before a new one starts for today's lives URL.
         */
        void loadData(boolean force) {
            if(items != null && !force) {
                showItems();
                return;
            }

            showLoader();

            if(currentLoader != null)
                currentLoader.stop();

            currentLoader = new ProgramsLoader(UrlFactory.getTodayLivesURL());
            currentLoader.start(this);
        }


        void showItems() {
            hideLoader();
            BaseAdapter a = (BaseAdapter)((ListView)getContentView()).getAdapter();
            a.notifyDataSetChanged();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }

        /**
         * Stores the result on the outer fragment, so a later view can reuse it without a new
         * request.
         */
        @Override
        public void programsLoaded(ArrayList<TvProgram> loadedItems) {
            DailyLivesFragment.this.items = loadedItems;
            showItems();
        }

        @Override
        public void programsError(Exception e) {
            showError(R.string.error_generic);
        }
    }

    /**
     * Reports zero rows while items is null, so nothing is drawn before the first load.
     */
    class DailyLivesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_live, parent, false);
            TvProgram item = items.get(position);
            TextView title = (TextView)convertView.findViewById(R.id.listitem_label);
            title.setText(item.name);

            TextView subLabel = (TextView)convertView.findViewById(R.id.listitem_sublabel);
            // Reads the channel name and start time through the program's episode, so every listed
            // program needs an episode with a channel.
            subLabel.setText("In onda su " + item.episode.channel.name + " alle " + item.episode.startTime);

            ImageView img = (ImageView)convertView.findViewById(R.id.listitem_thumb);
            loadCachedImage(item.thumbUrl, img);

            return convertView;
        }
    }
}
