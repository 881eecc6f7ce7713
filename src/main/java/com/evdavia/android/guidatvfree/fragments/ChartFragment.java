/*
 * Shows a ranked social chart as a list, with the kind of chart taken from the "type" argument.
 * ChartView downloads the chart through ChartDataLoader, which parses XML into ChartItem objects.
 * The parsed list is stored in the fragment's items field, which ChartAdapter and the click
 * handler both read. Because that list belongs to the fragment rather than the view, a rebuilt
 * view shows it at once unless a retry forces a reload. Tapping a row opens LiveActivity for the
 * "live" chart and MagazineActivity for any other type.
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
import com.evdavia.android.guidatvfree.MagazineActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.DataLoader;
import com.evdavia.android.guidatvfree.data.IDataLoaderHandler;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.SocialLive;
import com.evdavia.android.guidatvfree.model.SocialMagazine;
import com.evdavia.android.guidatvfree.net.UrlConfig;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.views.BaseLoadingView;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChartFragment extends HomeCachedFragment {
    ChartView chartView = null;
    /**
     * Stays null until the first successful load. Once set, it is the only source for the
     * adapter's rows and for the position used in onItemClick.
     */
    ArrayList<ChartItem> items = null;
    /**
     * Read from the arguments in onCreate. Only the exact strings "live" and "program" are told
     * apart; every other value falls to the last branch of getSubtitle.
     */
    String chartType = null;

    /**
     * Stores the chart type under the "type" key, which onCreate reads back. A fragment built
     * without this factory has no arguments for onCreate to read.
     */
    public static ChartFragment newInstance(String chartType) {
        Bundle b = new Bundle();
        b.putString("type", chartType);
        ChartFragment win = new ChartFragment();
        win.setArguments(b);
        return win;
    }

    @Override
    protected int getThumbSize() {
        return 100;
    }

    @Override
    protected int getLoadingPhotoResource() {
        return R.drawable.empty_photo;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chartType = getArguments().getString("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        chartView = new ChartView(getActivity(), chartType);
        chartView.loadOnAttach = true;
        return chartView;
    }

    @Override
    public String getSubtitle() {
        // compareTo returning 0 means the strings are exactly equal, so "Live" would fall through
        // to the last branch.
        if(chartType.compareTo("live") == 0)
            return "I programmi più commentati";
        else if(chartType.compareTo("program") == 0)
            return "Programmi";
        else
            return "Personaggi";
    }

    @Override
    public String getTitle() {
        if(chartType.compareTo("live") == 0)
            return "Trending su Twitter";
        else
            return "Classifica Social";
    }

    /**
     * Plain holder filled by ChartDataLoader. Every field keeps the raw attribute or text string,
     * so position is displayed exactly as the XML gives it.
     */
    static class ChartItem {
        String socialId;
        String position;
        String score;
        String name;
        String thumbURL;
    }

    class ChartView extends BaseLoadingView implements IDataLoaderHandler, AdapterView.OnItemClickListener {
        String chartType;
        ChartDataLoader currentLoader = null;

        public ChartView(Context context, String chartType) {
            super(context);
            this.chartType = chartType;
        }

        /**
         * The adapter has no list of its own and reads the fragment's items field on every call.
         */
        @Override
        public View buildContentView(Context context, Object arg) {
            ListView list = ViewUtils.buildBaseListView(context);
            list.setAdapter(new ChartAdapter());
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
         * With cached items and force false, only the list is refreshed. For example, the first
         * attach finds items null and goes to the network, a rebuilt view shows the cached list,
         * and retry passes true and always reloads.
         */
        void loadData(boolean force) {
            if(items != null && !force) {
                showItems();
                return;
            }

            showLoader();

            // Stops the earlier request so that only one loader is running when the new one
            // starts.
            if(currentLoader != null)
                currentLoader.stop();

            currentLoader = new ChartDataLoader(getActivity(), UrlFactory.getChartURL(chartType));
            currentLoader.start(this);
        }

        @Override
        public void dataLoaded(DataLoader loader) {
            // Reads the result from currentLoader, the loader most recently started, rather than
            // from the loader argument.
            items = currentLoader.items;
            showItems();
        }

        @Override
        public void dataError(DataLoader loader, Exception e) {
            showError(R.string.error_generic);
        }

        /**
         * Hides the loader before notifyDataSetChanged, so the list calls getCount again and picks
         * up the new items field.
         */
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
         * position indexes the fragment's items list directly. A live entry is opened by socialId
         * and name, while any other entry becomes a SocialMagazine in the "global" scope with the
         * name set afterwards.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChartItem item = items.get(position);
            if(chartType.compareTo("live") == 0) {
                SocialLive live = new SocialLive(item.socialId, item.name);
                Intent intent = new Intent(getActivity(), LiveActivity.class);
                ParcelUtils.setParcelable(intent, "live", live);
                startActivity(intent);
            } else {
                SocialMagazine magazine = new SocialMagazine("global", item.socialId);
                magazine.name = item.name;
                Intent intent = new Intent(getActivity(), MagazineActivity.class);
                ParcelUtils.setParcelable(intent, "magazine", magazine);
                startActivity(intent);
            }
        }
    }

    /**
     * getCount returns 0 while items is null, so the list stays empty until the first load
     * arrives.
     */
    class ChartAdapter extends BaseAdapter {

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
            // A recycled row is reused as it is, and every label is overwritten below so no stale
            // text remains.
            if(convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_chart, parent, false);
            ChartItem item = items.get(position);
            TextView title = (TextView)convertView.findViewById(R.id.listitem_label);
            title.setText(item.name);

            TextView posLabel = (TextView)convertView.findViewById(R.id.label_chart_position);
            posLabel.setText(item.position);

            ImageView img = (ImageView)convertView.findViewById(R.id.listitem_thumb);
            // Image fetching and caching come from the base class, using the thumbnail URL parsed
            // from the "thumb" attribute.
            loadCachedImage(item.thumbURL, img);

            return convertView;
        }
    }


    static class ChartDataLoader extends DataLoader {
        ArrayList<ChartItem> items = null;

        /**
         * The context is not kept; only the URL configuration goes to DataLoader.
         */
        public ChartDataLoader(Context context, UrlConfig data) {
            super(data);
        }

        /**
         * Each call builds a fresh list. The bytes are decoded with the platform default charset
         * before they reach the pull parser.
         */
        @Override
        protected void parseData(byte[] data) throws Exception {
            items = new ArrayList<ChartItem>();



            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();

            parser.setInput(new StringReader(new String(data)));

            int eventType = parser.getEventType();

            StringBuffer buf = new StringBuffer();

            // each <item> carries its data in attributes and its name as text content
            ChartItem item = null;
            // Each item is added to the list when its start tag is seen, so its name stays null
            // until the matching end tag. For example, <item position="1" sid="a">Name</item>
            // gives position "1", socialId "a" and name "Name". Attributes that are missing come
            // back as null.
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if(tag.compareTo("item") == 0) {
                        item = new ChartItem();
                        item.position = parser.getAttributeValue(null, "position");
                        item.score = parser.getAttributeValue(null, "score");
                        item.thumbURL = parser.getAttributeValue(null, "thumb");
                        item.socialId = parser.getAttributeValue(null, "sid");
                        buf = new StringBuffer();
                        items.add(item);
                    }
                } else if(eventType == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    // Text from any nested tag inside an item is also appended to the name,
                    // because TEXT events are collected whenever an item is open.
                    if(item != null && tag.compareTo("item") == 0) {
                        item.name = buf.toString();
                        buf = null;
                        item = null;
                    }
                } else if(eventType == XmlPullParser.TEXT && item != null) {
                    buf.append(parser.getText());
                }
                // Advances the parser; the loop ends at END_DOCUMENT.
                eventType = parser.next();
            }
        }
    }


}
