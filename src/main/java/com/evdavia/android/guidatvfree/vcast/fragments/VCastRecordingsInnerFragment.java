/*
 * Shows recordings on two swipeable pages under a tab strip: remote VCast recordings and local
 * downloads. Once the view exists, startLoad chains three steps: the channel list is loaded, then
 * the downloads saved by VCastDownloadsManager are read into localRecordings, then loadData
 * fetches the remote list into remoteRecordings. The lists are kept in fields because the pager
 * may build its pages before or after the data arrives: each setter updates a page only when it
 * exists, and instantiateItem hands a new page whatever list is already cached. Filter and sort
 * picked in the dialogs are stored and pushed to both pages.
 */
package com.evdavia.android.guidatvfree.vcast.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.data.IChannelsLoaderHandler;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.vcast.data.VCastJSONLoader;
import com.evdavia.android.guidatvfree.vcast.model.VCastRecording;
import com.evdavia.android.guidatvfree.vcast.utils.VCastDownloadsManager;
import com.evdavia.android.guidatvfree.vcast.utils.VCastUtils;
import com.evdavia.android.guidatvfree.vcast.views.VCastBaseRecordingsView;
import com.evdavia.android.guidatvfree.vcast.views.VCastLocalRecordingsView;
import com.evdavia.android.guidatvfree.vcast.views.VCastRemoteRecordingsView;
import com.evdavia.android.guidatvfree.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class VCastRecordingsInnerFragment extends VCastBaseInnerFragment {

    /**
     * Last filter and sort picked in the dialogs; their values are list positions that match the
     * constants in VCastBaseRecordingsView.
     */
    int currentFilter = VCastBaseRecordingsView.FILTER_ALL;
    int currentSort = VCastBaseRecordingsView.SORT_BY_DATE;
    /**
     * Null until the matching load finishes; instantiateItem checks them before feeding a new
     * page.
     */
    ArrayList<VCastRecording> remoteRecordings = null;
    ArrayList<VCastRecording> localRecordings = null;
    /**
     * Set by the pager adapter when each page is built, so null until then; every method here that
     * updates a page checks for null first.
     */
    VCastRemoteRecordingsView remoteView = null;
    VCastLocalRecordingsView localView = null;
    ViewPager mViewPager = null;
    /**
     * Created in onCreateView, so the download methods and startLoad need the view to have been
     * created.
     */
    VCastDownloadsManager downloadManager = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        downloadManager = new VCastDownloadsManager(getActivity());

        View containerView = inflater.inflate(R.layout.recordings_multi_view, container, false);

        ViewGroup viewGroup = containerView.findViewById(R.id.viewpager_container);
        // The pager is created in code and added to the placeholder container, then sized to fill
        // it.
        mViewPager = new ViewPager(getActivity());
        viewGroup.addView(mViewPager);
        mViewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        VCastRecordingsPagerAdapter adapter = new VCastRecordingsPagerAdapter();
        mViewPager.setAdapter(adapter);

        PagerSlidingTabStrip tabs = containerView.findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);

        return containerView;
    }

    private void setFilter(int filter) {
        this.currentFilter = filter;
        if (remoteView != null) {
            remoteView.setFilter(filter);
        }
        if (localView != null) {
            localView.setFilter(filter);
        }
    }

    private void setSort(int sort) {
        this.currentSort = sort;
        if (remoteView != null) {
            remoteView.setSort(sort);
        }
        if (localView != null) {
            localView.setSort(sort);
        }
    }

    public void showFiltersDialog() {
        ListView filters = new ListView(getActivity());
        // The clicked position is used directly as the filter: position 0 gives FILTER_ALL and 1
        // gives FILTER_SUCCESS, so the string order must match those constants.
        filters.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[]{"Mostra tutti", "Mostra disponibili"}));

        filters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setFilter(position);
            }
        });

        new AlertDialog.Builder(getActivity())
                .setView(filters)
                .show();
    }

    public void showSortDialog() {
        ListView sorts = new ListView(getActivity());


        sorts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSort(position);
            }
        });

        // As with filters, position 0 maps to SORT_BY_DATE and position 1 to SORT_BY_TITLE.
        sorts.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[]{"Ordina per data", "Ordina per nome"}));

        new AlertDialog.Builder(getActivity())
                .setView(sorts)
                .show();
    }


    /**
     * Saves the manager's current downloads; a failure is only printed, so nothing on screen
     * changes.
     */
    public void downloadsUpdated() {
        try {
            downloadManager.saveDownloads();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the manager's record is removed here; neither page is refreshed by this method.
     */
    public void removeDownload(VCastRecording recording) {
        try {
            downloadManager.removeDownload(recording);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addDownload(VCastRecording recording, long downloadId, String downloadPath) {
        try {
            // The stored download is a new record built from the recording. It is tagged with the
            // id and file path it was saved under before being registered.
            VCastRecording download = downloadManager.createDownload(recording);
            download.downloadId = downloadId;
            download.downloadPath = downloadPath;
            downloadManager.addDownload(download);
            // localView is null until the Downloads page is built; that page then shows
            // localRecordings, the manager's list that now holds the download.
            if (localView != null) {
                localView.refreshGroups();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so coming back to the screen reloads channels, downloads
        // and remote recordings.
        startLoad();
    }

    public void startLoad() {
        showLoader();

        // Channels come first. Only their success moves on to local downloads and then the remote
        // request; a channel failure shows a modal error and ends the chain.
        ChannelsLoader.getInstance().start(new IChannelsLoaderHandler() {

            @Override
            public void channelsLoadStarting() {
            }

            @Override
            public void channelsLoaded(ArrayList<TvChannel> channels) {
                try {
                    // A failed read is only printed, and getDownloads below is still used for the
                    // page.
                    downloadManager.loadDownloads();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                localRecordings = downloadManager.getDownloads();

                // Pushes the list now if the Downloads page already exists; otherwise
                // instantiateItem hands it over later.
                if (localView != null) {
                    localView.setRecordings(localRecordings);
                }

                // Remote recordings are requested only after the local ones are in place.
                loadData();
            }

            @Override
            public void channelsError(Exception e) {
                showModalError(R.string.vcast_error_data);
            }

            @Override
            public boolean removeOnError() {
                return false;
            }

        }, "vcast_recordings");

    }

    private void setRemoteRecordings(ArrayList<VCastRecording> remoteRecordings) {
        this.remoteRecordings = remoteRecordings;
        if (remoteView != null) {
            remoteView.setRecordings(remoteRecordings);
        }
    }


    protected void loadData() {
        showLoader();

        // Fetches the recordings list from api/v1/rec with a GET. The handler belongs to the
        // parent VCastBaseFragment, which therefore must be present.
        VCastJSONLoader loader = new VCastJSONLoader(getActivity(), "GET", "api/v1/rec", null, Objects.requireNonNull((VCastBaseFragment) getParentFragment()).new VCastJSONBasicHandler() {
            @Override
            public void handleError(Exception error) {
                // A screen left meanwhile has no loader or list to update, as in dataReceived.
                if (getView() == null)
                    return;
                hideLoader();

                // With the VCast page built, the error and a retry button appear inside it;
                // without it, the parent handler's default error handling runs.
                if (remoteView != null) {
                    remoteView.showInfo(R.string.vcast_error_network, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                } else {
                    super.handleError(error);
                }
            }

            @Override
            public void dataReceived(@Nullable JSONObject data) {
                System.out.println("DATA RECEIVED 2");
                if (getView() == null)
                    return;
                hideLoader();
                try {
                    // A null response or one without a "data" array throws here and is only
                    // printed, so the VCast page keeps its previous list.
                    JSONArray recordingsArray = data.getJSONArray("data");
                    ArrayList<VCastRecording> recordings = VCastUtils.parseRecordings(getActivity(), recordingsArray);

                    setRemoteRecordings(recordings);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, JSONLoader.MODE_ARRAY);

        loader.start();
    }

    /**
     * Builds the two pages on demand: position 0 is the VCast page and any other position the
     * Downloads page. Each new view is stored in its field so that later data reaches it.
     */
    class VCastRecordingsPagerAdapter extends PagerAdapter {

        String[] titles = new String[]{"VCast", "Downloads"};

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            VCastBaseRecordingsView view;
            if (position == 0) {
                view = remoteView = new VCastRemoteRecordingsView(VCastRecordingsInnerFragment.this);

                if (remoteRecordings != null) {
                    view.setRecordings(remoteRecordings);
                }
            } else {
                view = localView = new VCastLocalRecordingsView(VCastRecordingsInnerFragment.this);

                if (localRecordings != null) {
                    view.setRecordings(localRecordings);
                }
            }

            // The tag carries the position, giving "RecordingView0" or "RecordingView1".
            view.setTag("RecordingView" + position);
            view.hideLoader();
            collection.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
