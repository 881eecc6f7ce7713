/*
 * Shows a live feed of tweets for one social live event inside a fragment. The fragment reads a
 * SocialLive from its arguments and hosts a LiveView. The LiveView first fetches a per-live config
 * (search query and hashtag) as JSON. It then waits for the channel list and fetches tweets,
 * either from a server JSON feed when logged out or from a Twitter search when logged in. Both
 * paths fill the shared items list that LiveAdapter renders. After each Twitter search a timer
 * posts to a main-thread handler that reloads, so new tweets are prepended while the scroll
 * position is kept.
 */
package com.evdavia.android.guidatvfree.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannedString;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evdavia.android.guidatvfree.MagazineActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.TwitterLoginActivity;
import com.evdavia.android.guidatvfree.WebBrowserActivity;
import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.data.IChannelsLoaderHandler;
import com.evdavia.android.guidatvfree.data.JSONHandler;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.data.JSONLoaderNotFoundException;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.SocialItem;
import com.evdavia.android.guidatvfree.model.SocialItemMedia;
import com.evdavia.android.guidatvfree.model.SocialLive;
import com.evdavia.android.guidatvfree.model.SocialMagazine;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.net.HttpRequest;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;
import com.evdavia.android.guidatvfree.utils.TwitterManager;
import com.evdavia.android.guidatvfree.utils.TwitterRequestHandler;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.views.BaseLoadingView;
import com.evdavia.android.guidatvfree.views.IBaseProgramView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.TwitterException;
import twitter4j.TwitterObjectFactory;

/**
 * Thin wrapper that builds one LiveView from the "live" argument and forwards the refresh menu
 * action and resume events to it.
 */
public class LiveFragment extends HomeCachedFragment {
    private static final String TAG = LiveFragment.class.getSimpleName();
    /**
     * Null until onCreateView runs, which is why every getter below checks it before use.
     */
    LiveView liveView = null;

    /**
     * The live is stored in the arguments under "live" and read back under the same key in
     * onCreateView, so it survives the platform recreating the fragment.
     */
    public static LiveFragment newInstance(SocialLive live) {
        LiveFragment fragment = new LiveFragment();
        fragment.setArguments(ParcelUtils.createBundleWithParcel("live", live));
        return fragment;
    }

    @Override
    protected int getLoadingPhotoResource() {
        return R.drawable.empty_photo;
    }

    @Override
    public String getSubtitle() {
        // Falls back to "Live" both before the view exists and when the view's live is null, which
        // setProgram causes for programs without a magazine id.
        if (liveView != null && liveView.live != null) {
            return liveView.live.name;
        } else {
            return "Live";
        }
    }

    @Override
    protected int getThumbSize() {
        // Before the view exists this returns 0; afterwards it returns the pixel size computed in
        // the LiveView constructor.
        if (liveView != null) {
            return liveView.thumbSize;
        } else {
            return 0;
        }
    }

    @Override
    public String getTitle() {
        return "Live";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the refresh action that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new LiveView is built on every call, and loadOnAttach asks it to load once it is
        // attached rather than loading here.
        SocialLive live = (SocialLive) ParcelUtils.getParcelable(getArguments(), "live");
        liveView = new LiveView(getActivity(), live);
        liveView.loadOnAttach = true;
        return liveView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // Refresh goes through retryButtonClicked, which calls loadData(true), so the loader
            // shows and the config is kept.
            liveView.retryButtonClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the view can notice a login or logout that happened in another activity and
        // reload.
        if (liveView != null) {
            liveView.onResume();
        }
    }

    /**
     * Loads and displays the tweets, handles taps on tweet buttons, media and magazines, and
     * schedules its own periodic refresh while attached.
     */
    public static class LiveView extends BaseLoadingView implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, IBaseProgramView {
        TwitterManager twitter = null;
        /**
         * Default only; the constructor replaces it with 160 dp converted to pixels.
         */
        int thumbSize = 100;
        /**
         * True until the first showMagazine installs an adapter, and set true again when the login
         * state changes so the list is rebuilt.
         */
        boolean mustResetAdapter = true;
        /**
         * Login state at the time the current data was loaded; onResume compares it to the live
         * state to decide whether to reload.
         */
        boolean loggedInData = false;
        /**
         * Null until the config JSON arrives; a config with a null query makes loadData show the
         * live as unavailable.
         */
        LiveConfig config = null;
        Timer refreshTimer = null;
        Handler refreshHandler = null;
        /**
         * Delay in milliseconds between the end of one search and the next refresh, i.e. 20
         * seconds.
         */
        long refreshInterval = 20000;
        /**
         * At most one JSON loader is kept; any running one is stopped before it is replaced.
         */
        JSONLoader currentLoader = null;
        /**
         * Tweets newest first; null means nothing has loaded yet, which is treated differently
         * from an empty list.
         */
        ArrayList<twitter4j.Status> items = null;
        /**
         * -1 means no search has returned tweets yet; otherwise it holds the id of the first tweet
         * of the last non-empty search, used as the since id.
         */
        long sinceStatusId = -1;
        /**
         * Ids of tweets posted from this view, already inserted locally by postDialog, so later
         * searches skip them instead of showing them twice.
         */
        ArrayList<Long> postedItemIds = null;
        HttpRequest popupImageLoader = null;
        ViewGroup imagePopup = null;
        SocialLive live = null;
        boolean displaySmallSize = false;
        /**
         * Shared handler for the server tweet feed, also used for channel loading errors.
         */
        JSONHandler dataHandler;

        public LiveView(Context context, SocialLive live) {
            super(context, live);
            Log.d(TAG, "LiveView: " + live);
            this.live = live;
            final float scale = getContext().getResources().getDisplayMetrics().density;
            // Converts 160 dp to pixels, with + 0.5f rounding to nearest: density 2.0 gives 320.5
            // and then 320, density 1.5 gives 240.5 and then 240.
            thumbSize = (int) ((160 * scale) + 0.5f);
            this.twitter = TwitterManager.getInstance(getContext());
            loggedInData = twitter.isLoggedIn();
            // A Handler built without a looper binds to the constructing thread, so a message sent
            // from the timer thread runs loadData on the UI thread. Passing false lets a
            // logged-out view with data just redisplay it.
            refreshHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    loadData(false);
                }
            };
            // The context must be an Activity for this cast to succeed.
            Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            // True when either screen dimension is 240 pixels or less.
            displaySmallSize = (display.getWidth() <= 240 || display.getHeight() <= 240);
            dataHandler = new LiveJSONHandler();
            setTag("LiveView");
        }

        private AbsListView getListView() {
            // findViewById returns null before the content view is built, which refreshList guards
            // against.
            return (AbsListView) findViewById(R.id.content_listview);
        }

        private void showEmptyLive() {
            // An empty feed gets no message of its own; the list is only redrawn with no rows.
            refreshList();
        }

        private void showUnavailableLive() {
            showInfo(R.string.live_tweets_unavailable);
        }

        @Override
        public View buildContentView(Context context, Object contentData) {
            // Inflated without a parent; the click and scroll listeners set here are what onClick
            // and onScrollStateChanged rely on.
            ViewGroup parent = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.live_fragment, null);

            parent.findViewById(R.id.newitems_indicator).setOnClickListener(this);
            parent.findViewById(R.id.fab_tweet).setOnClickListener(this);

            ListView lv = (ListView) parent.findViewById(R.id.content_listview);
            lv.setOnItemClickListener(this);
            lv.setOnScrollListener(this);
            return parent;
        }

        /**
         * Also resets sinceStatusId so the next search fetches the full recent set instead of only
         * newer tweets. It does nothing when nothing has loaded.
         */
        void clearView() {
            if (items != null) {
                sinceStatusId = -1;
                items.clear();
                items = null;
                refreshList();
            }
        }

        String formatHTMLText(SocialItem socialStatus) {
            String text = socialStatus.text;
            Pattern p = Patterns.WEB_URL;
            final Matcher m = p.matcher(text);
            int index = 0;
            int next = 0;
            int last = 0;
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                next = m.start();
                last = m.end();
                if (next > index) {
                    sb.append(text.substring(index, next));
                }
                sb.append("<a href='" + m.group() + "'>" + m.group() + "</a>");
                index = last;
            }
            if (index < text.length()) {
                sb.append(text.substring(index));
            }
            return sb.toString();
        }

        /**
         * Runs in two phases: with no config it fetches the config and calls itself again with
         * forceReload true; with a config it fetches tweets.
         */
        void loadData(boolean forceReload) {
            // No live, or a config that carries no query, means there is nothing to search.
            if ((live == null || (config != null && config.query == null))) {
                showUnavailableLive();
                return;
            }
            if (config == null) {
                if (currentLoader != null) {
                    currentLoader.stop();
                }
                // Config request for this live; only a JSON object response is meaningful here.
                currentLoader = new JSONLoader(UrlFactory.getLiveConfigURL(live.id), new BaseLoadingView.BaseLoadingHandler() {

                    @Override
                    public void handleError(Exception e) {
                        e.printStackTrace();
                        // A not-found config marks the live as unavailable instead of showing the
                        // generic error and retry.
                        if (e instanceof JSONLoaderNotFoundException) {
                            showUnavailableLive();
                            hideLoader();
                        } else {
                            super.handleError(e);
                        }
                    }

                    @Override
                    public void handleJSONArray(JSONArray json) throws Exception {
                    }

                    @Override
                    public void handleJSONObject(JSONObject json) throws Exception {
                        LiveConfig config = new LiveConfig();
                        config.query = json.optString("query", null);
                        config.hashtag = json.optString("hashtag", null);
                        LiveView.this.config = config;
                        // The loader is cleared before the recursive call so the tweet phase does
                        // not stop a loader that has already finished.
                        currentLoader = null;
                        loadData(true);
                    }
                }, JSONLoader.MODE_OBJECT);
                currentLoader.start();
            } else {
                // When logged out with data already shown and no forced reload, the server feed is
                // not fetched again and the current items are redisplayed.
                if (items != null && !twitter.isLoggedIn() && !forceReload) {
                    showMagazine();
                    return;
                }
                // Cancels any pending timer so a manual reload and a scheduled refresh do not both
                // run.
                stopUpdates();

                loggedInData = twitter.isLoggedIn();
                // The loader appears only on the first load or a forced reload; timer refreshes
                // update silently.
                if (items == null || forceReload) {
                    showLoader();
                }
                if (currentLoader != null) {
                    currentLoader.stop();
                }
                // Tweets are fetched only after the channel list has loaded, and a channel failure
                // is reported through the same handler as the tweet feed.
                ChannelsLoader.getInstance().start(new IChannelsLoaderHandler() {

                    @Override
                    public void channelsError(Exception e) {
                        dataHandler.handleError(e);
                    }

                    @Override
                    public void channelsLoaded(ArrayList<TvChannel> channels) {
                        // Logged out, the server feed is parsed by LiveJSONHandler; logged in,
                        // TwitterTask searches with the configured query.
                        if (!twitter.isLoggedIn()) {
                            currentLoader = new JSONLoader(UrlFactory.getLiveTweetsURL(live.id), dataHandler, JSONLoader.MODE_ARRAY);
                            currentLoader.start();
                        } else {
                            new TwitterTask().execute(config.query);
                        }
                    }

                    @Override
                    public void channelsLoadStarting() {
                    }

                    @Override
                    public boolean removeOnError() {
                        return false;
                    }
                }, UrlFactory.getLiveTweetsURL(live.id).id);

            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
        }

        @Override
        public void onClick(View v) {
            // The new-tweets indicator scrolls back to the newest tweet.
            if (v.getId() == R.id.newitems_indicator) {
                getListView().smoothScrollToPosition(0);
            } else if (v.getId() == R.id.fab_tweet) {
                // Ignored until the config has loaded. "%23" is an encoded '#', so the tweet text
                // starts with the hashtag.
                if (config != null) {
                    final String url = "http://www.twitter.com/intent/tweet?text=%23" + config.hashtag;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
                }
                return;
            }
            // Beyond those two buttons, the action depends on the tag type: a magazine, a media
            // item, or an Integer row position on tweet buttons.
            Object oTag = v.getTag();
            if (oTag != null) {
                if (oTag instanceof SocialMagazine) {
                    SocialMagazine magazine = (SocialMagazine) oTag;
                    Intent intent = new Intent(getContext(), MagazineActivity.class);

                    ParcelUtils.setParcelable(intent, "magazine", magazine);
                    getContext().startActivity(intent);
                } else if (oTag instanceof SocialItemMedia) {
                    SocialItemMedia media = (SocialItemMedia) oTag;
                    // Videos open in the in-app browser; any other media type shows the image
                    // popup.
                    if (media.type.compareTo("video") == 0) {
                        Intent intent = new Intent(getContext(), WebBrowserActivity.class);
                        intent.putExtra("url", media.link);
                        getContext().startActivity(intent);
                    } else {
                        ViewGroup parent = (ViewGroup) getRootView().findViewById(R.id.base_toolbar_page_content);
                        System.out.println("POPUP BEFORE: " + imagePopup);
                        // With attachToRoot true, inflate returns the parent, so imagePopup is the
                        // page content group, and the lookups below search the popup added to it.
                        imagePopup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.popup_image, parent, true);
                        imagePopup.findViewById(R.id.popup_image).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                System.out.println("POPUP CLICK");
                                TextView tv = (TextView) imagePopup.findViewById(R.id.popup_text);
                                String tag = (String) tv.getTag();
                                // The caption's tag records whether it is shown ("OK"). Each tap
                                // fades it out or in over 250 ms and flips the tag, and
                                // setFillAfter keeps the final alpha.
                                boolean captionShown = tag.compareTo("OK") == 0;
                                Animation anim = new AlphaAnimation(captionShown ? 1.0f : 0.0f, captionShown ? 0.0f : 1.0f);
                                anim.setDuration(250);
                                tv.setTag(captionShown ? "KO" : "OK");
                                anim.setFillAfter(true);
                                tv.startAnimation(anim);
                            }
                        });

                        TextView tv = (TextView) imagePopup.findViewById(R.id.popup_text);
                        // Starts with the caption marked as shown, matching the first tap's
                        // fade-out.
                        tv.setTag("OK");
                        tv.setText(media.description);

                        // Stops any earlier popup image request before starting this one, so only
                        // the latest request is left running.
                        if (popupImageLoader != null) {
                            popupImageLoader.stop();
                            popupImageLoader = null;
                        }

                        popupImageLoader = new HttpRequest();
                        popupImageLoader.handleRequestObject = true;
                        // The response handler hides the spinner, then either decodes the bytes
                        // into the image or shows the error view.
                        popupImageLoader.setURL(media.link).loadAsync(new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                try {
                                    if (imagePopup != null) {
                                        HttpRequest response = (HttpRequest) msg.obj;
                                        imagePopup.findViewById(R.id.popup_loading_indicator).setVisibility(View.GONE);
                                        if (response.data != null) {
                                            ((ImageView) imagePopup.findViewById(R.id.popup_image)).setImageBitmap(BitmapFactory.decodeByteArray(response.data, 0, response.data.length));
                                        } else {
                                            imagePopup.findViewById(R.id.popup_error).setVisibility(View.VISIBLE);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                } else if (oTag instanceof Integer) {
                    // Tweet action buttons carry the item position offset by 1000
                    int position = (Integer) v.getTag();
                    twitter4j.Status status = items.get(position - 1000);
                    if (position >= 1000) {
                        // Each tweet button is a group holding children tagged "icon" and
                        // "loader". The spinner replaces the icon only when favorite or retweet
                        // returns true, meaning a request was started.
                        ViewGroup vg = (ViewGroup) v;
                        final ImageView icon = (ImageView) vg.findViewWithTag("icon");
                        final View loader = vg.findViewWithTag("loader");
                        int id = v.getId();
                        if (id == R.id.tweet_button_favorite) {
                            if (twitter.favorite(status, new TwitterRequestHandler() {

                                @Override
                                public void requestEnded(TwitterManager.TwitterRequest request, Exception ex) {
                                    loader.setVisibility(View.GONE);
                                    icon.setVisibility(View.VISIBLE);
                                    // A TwitterException with error code 139 is treated the same
                                    // as success. Any other error restores the star icon and
                                    // reports it.
                                    if (ex != null && (!(ex instanceof TwitterException) || ((TwitterException) ex).getErrorCode() != 139)) {
                                        icon.setImageResource(R.drawable.ic_fa_star);
                                        System.out.println("FAVORITE EX");
                                        showTwitterException(ex);
                                    } else {
                                        Toast.makeText(getContext(), R.string.twitter_favorite_ok, Toast.LENGTH_SHORT).show();
                                        System.out.println("FAVORITE OK");
                                    }
                                }
                            })) {
                                loader.setVisibility(View.VISIBLE);
                                icon.setVisibility(View.GONE);
                            }
                        } else if (id == R.id.tweet_button_reply) {
                            // Prefills "@name  hashtag" with the cursor at name length + 2. For
                            // name "bob" the cursor goes to 5, between the two spaces.
                            postDialog("@" + status.getUser().getScreenName() + "  " + config.hashtag, status.getUser().getScreenName().length() + 2);
                        } else if (id == R.id.tweet_button_retweet) {
                            if (twitter.retweet(status, new TwitterRequestHandler() {

                                @Override
                                public void requestEnded(TwitterManager.TwitterRequest request, Exception ex) {
                                    loader.setVisibility(View.GONE);
                                    icon.setVisibility(View.VISIBLE);
                                    // A refusal whose message contains "sharing is not
                                    // permissible" shows the duplicate-retweet toast and keeps the
                                    // icon. Other errors restore the icon and report.
                                    if (ex != null && ex instanceof TwitterException && ((TwitterException) ex).getMessage().toLowerCase().indexOf("sharing is not permissible") >= 0) {
                                        Toast.makeText(getContext(), R.string.twitter_retweet_duplicate, Toast.LENGTH_SHORT).show();
                                    } else if (ex != null) {
                                        icon.setImageResource(R.drawable.ic_fa_retweet);
                                        showTwitterException(ex);
                                        System.out.println("RETWEET EX");
                                    } else {
                                        Toast.makeText(getContext(), R.string.twitter_retweet_ok, Toast.LENGTH_SHORT).show();
                                        System.out.println("RETWEET OK");
                                    }
                                }
                            })) {
                                loader.setVisibility(View.VISIBLE);
                                icon.setVisibility(View.GONE);
                            }
                        } else if (id == R.id.tweet_button_share) {
                            // The share text is filled from a string resource with the tweet text,
                            // the app name and a store link, then sent as a plain-text
                            // ACTION_SEND.
                            final Resources res = getResources();
                            String tweetLink = res.getString(R.string.twitter_share_text, status.getText(), res.getString(R.string.app_name), "https://play.google.com/store/apps/details?id=com.evdavia.android.guidatvfree");
                            String subject = res.getString(R.string.twitter_share_subject, status.getUser().getName());

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            sendIntent.putExtra(Intent.EXTRA_TITLE, subject);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, tweetLink);

                            sendIntent.setType("text/plain");
                            getContext().startActivity(sendIntent);
                        }
                    }
                }
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Cancels a pending refresh; onPostExecute also checks attachment, so no new timer
            // starts after detach.
            stopUpdates();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row 0 opens the login screen only while logged out.
            if (position == 0 && !twitter.isLoggedIn()) {
                getContext().startActivity(new Intent(getContext(), TwitterLoginActivity.class));
            }
        }

        /**
         * The TwitterManager is fetched again. If the login state differs from the one the data
         * was loaded with, for example after returning from the login screen, the adapter is
         * rebuilt and the tweets are reloaded.
         */
        public void onResume() {
            twitter = TwitterManager.getInstance(getContext());
            System.out.println("ON RESUME");
            if (twitter.isLoggedIn() != loggedInData) {
                mustResetAdapter = true;
                loadData(true);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            System.out.println("SCROLL: " + scrollState + ", 0, " + getListView().getFirstVisiblePosition());
            // Once scrolling settles with the first row visible, the new tweets have been seen, so
            // the indicator is hidden.
            if (scrollState == SCROLL_STATE_IDLE && getListView().getFirstVisiblePosition() == 0) {
                findViewById(R.id.newitems_indicator).setVisibility(View.GONE);
            }
        }

        /**
         * Each JSON object is turned back into a twitter4j Status and the list replaces items
         * wholesale. An empty array yields an empty list, not null, so showMagazine treats it as
         * an empty feed.
         */
        void parseData(JSONArray json) throws Exception {
            ArrayList<twitter4j.Status> items = new ArrayList<twitter4j.Status>();
            Log.d(TAG, "parseData: " + json);
            if (json.length() > 0) {
                int l = json.length();
                for (int i = 0; i < l; i++) {
                    twitter4j.Status status = TwitterObjectFactory.createStatus((json.getJSONObject(i).toString()));
                    Log.d(TAG, "parseData: " + status);
                    items.add(status);
                }
            }
            this.items = items;
        }

        /**
         * On success the posted status is put at the top of items and its id is recorded, so the
         * next search that returns it skips it. cursorPos is passed through to the dialog.
         */
        void postDialog(String initialMessage, int cursorPos) {
            twitter.showPostDialog(initialMessage, new TwitterRequestHandler() {

                @Override
                public void requestEnded(TwitterManager.TwitterRequest request, Exception ex) {
                    if (ex != null) {
                        ex.printStackTrace();
                        Toast.makeText(getContext(), R.string.twitter_send_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "Tweet inviato", Toast.LENGTH_SHORT).show();
                        if (request.getStatus() != null) {
                            if (postedItemIds == null) {
                                postedItemIds = new ArrayList<Long>();
                            }
                            postedItemIds.add(request.getStatus().getId());
                            if (items == null) {
                                items = new ArrayList<twitter4j.Status>();
                            }
                            items.add(0, request.getStatus());
                            refreshList();
                        }
                    }
                }
            }, cursorPos);
        }

        void refreshList() {
            // Does nothing before an adapter is installed; showMagazine installs the first one.
            if (getListView() != null && getListView().getAdapter() != null) {
                ((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
            }
        }

        @Override
        public void retryButtonClicked() {
            loadData(true);
        }

        @Override
        public void setProgram(TvProgram program) {
            // Switches to the program's magazine id as the live, or to null, which makes loadData
            // report it unavailable. It then clears the list and reloads with forceReload true.
            stopUpdates();
            if (program.magazineId != null) {
                live = new SocialLive(program.magazineId, program.name);
            } else {
                live = null;
            }
            clearView();
            startLoading();
        }

        void showMagazine() {
            hideLoader();
            // A new adapter only on the first display or after a login change; otherwise the
            // existing adapter is told the data changed.
            if (mustResetAdapter) {
                ListView lv = (ListView) findViewById(R.id.content_listview);
                lv.setAdapter(new LiveAdapter());
            } else {
                refreshList();
            }
            mustResetAdapter = false;
            if (items != null && items.size() == 0) {
                showEmptyLive();
            }
        }

        void showTwitterException(Exception ex) {
            // Cancellations are not reported. When logged out, a dialog offers the login screen;
            // when logged in, a toast reports the failure.
            if (ex == null || !(ex instanceof TwitterManager.TwitterCancelException)) {
                if (!TwitterManager.getInstance(getContext()).isLoggedIn()) {
                    new AlertDialog.Builder(getContext()).setTitle(R.string.twitter_auth_failed_title).setMessage(R.string.twitter_auth_failed).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            getContext().startActivity(new Intent(getContext(), TwitterLoginActivity.class));
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }).show();
                } else {
                    Toast.makeText(getContext(), R.string.twitter_request_error, Toast.LENGTH_SHORT).show();
                }
            }
            ex.printStackTrace();
        }

        @Override
        public void startLoading() {
            // Loading always forces a reload, so the loader shows and the timer is reset.
            loadData(true);
        }

        void stopUpdates() {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }

        /**
         * Reads the outer items field on every call, so both replacing and mutating items show up
         * after notifyDataSetChanged.
         */
        class LiveAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return (items == null ? 0 : items.size());
            }

            @Override
            public Object getItem(int position) {
                return (items.get(position));
            }

            @Override
            public long getItemId(int position) {
                return (position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position == 0) {
                    System.out.println("POS0: " + convertView + ", " + getItemViewType(position) + ", " + twitter.isLoggedIn());
                }

                if (convertView == null) {
                    // Reuses the recycled row when one is given, and binds it with the row
                    // position and the thumbnail size.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_tweet, null);
                }
                ViewUtils.bindTweet(convertView, items.get(position), position, thumbSize);
                return convertView;
            }

            @Override
            public int getViewTypeCount() {
                // Every row reports type 2, which stays within the range 0 to 2 that a count of 3
                // allows.
                return 3;
            }

            @Override
            public boolean isEnabled(int position) {
                // Rows themselves are never enabled, so the list does not treat them as
                // selectable.
                return (false);
            }

            @Override
            public int getItemViewType(int position) {
                return 2;
            }
        }

        /**
         * Handles the server tweet feed: not found marks the live unavailable, and an array is
         * parsed and shown.
         */
        class LiveJSONHandler extends BaseLoadingView.BaseLoadingHandler {

            @Override
            public void handleError(Exception e) {
                if (e != null && e instanceof JSONLoaderNotFoundException) {
                    showUnavailableLive();
                    hideLoader();
                } else {
                    super.handleError(e);
                }
            }

            @Override
            public void handleJSONArray(JSONArray json) throws Exception {
                parseData(json);
                showMagazine();
            }

            @Override
            public void handleJSONObject(JSONObject json) throws Exception {
            }

        }

        /**
         * Runs the Twitter search off the UI thread and merges the results into the list on the UI
         * thread.
         */
        class TwitterTask extends AsyncTask<String, Void, ArrayList<twitter4j.Status>> {
            @Override
            protected ArrayList<twitter4j.Status> doInBackground(String... params) {
                try {
                    // Percent-encodes the query but keeps colons literal. "#tv from:x" becomes
                    // "%23tv%20from:x".
                    Query query = new Query(Uri.encode(params[0]).replace("%3A", ":"));
                    // Up to 100 recent tweets; once a search has returned tweets, only tweets
                    // newer than the stored since id are asked for.
                    query.setCount(100);
                    query.resultType(Query.ResultType.recent);
                    if (sinceStatusId > 0) {
                        query.setSinceId(sinceStatusId);
                    }
                    QueryResult result = twitter.getTwitter().search(query);
                    ArrayList<twitter4j.Status> results = new ArrayList<twitter4j.Status>();
                    if (result.getTweets().size() > 0) {
                        // The first returned tweet is stored as the newest seen and becomes the
                        // since id of the next refresh.
                        sinceStatusId = result.getTweets().get(0).getId();
                    }
                    for (twitter4j.Status status : result.getTweets()) {
                        // Tweets already inserted by postDialog are dropped so they do not appear
                        // twice.
                        if (postedItemIds != null && postedItemIds.contains(status.getId())) {
                            System.out.println("FOUND POSTED STATUS: " + status.getText());
                            continue;
                        }

                        results.add(status);
                    }
                    return results;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Null signals a failed search; an empty list means there were no new tweets.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<twitter4j.Status> posts) {
                super.onPostExecute(posts);
                System.out.println("POSTEX: " + (posts != null ? posts.size() : "null") + ", " + (items != null));
                hideLoader();
                // A failed first search says so, with a retry, instead of an empty list.
                if (posts == null && items == null) {
                    showError(R.string.twitter_request_error);
                }
                if (posts != null && posts.size() > 0) {
                    // The first results, or the results after a login change, replace the list.
                    // Posted ids are dropped because those tweets now come from the search itself.
                    if (items == null || mustResetAdapter) {
                        postedItemIds = null;
                        items = posts;
                        showMagazine();
                    } else {
                        // Keeps the viewed tweet in place while tweets are prepended. Viewing row
                        // 5 with 3 new tweets, the list reselects row 8 at the same pixel offset
                        // and shows "3 nuovi tweet". At the top it scrolls to row 0 instead.
                        ListView lv = (ListView) getListView();
                        int currentTopPos = lv.getFirstVisiblePosition();
                        int newTopPos = (currentTopPos + posts.size());
                        View c = lv.getChildAt(lv.getHeaderViewsCount());
                        int topOffset = c == null ? 0 : c.getTop();
                        items.addAll(0, posts);
                        refreshList();
                        System.out.println("SETTING SELECTION TO: " + newTopPos + ", " + topOffset);
                        if (currentTopPos > 0) {
                            lv.setSelectionFromTop(newTopPos, topOffset);
                            TextView tvNewItemsIndicator = (TextView) findViewById(R.id.newitems_indicator);
                            tvNewItemsIndicator.setText(posts.size() + " nuovi tweet");
                            tvNewItemsIndicator.setVisibility(View.VISIBLE);
                        } else {
                            lv.smoothScrollToPosition(0);
                        }
                    }
                }
                // A refresh is scheduled after every search, including empty or failed ones, while
                // the view is attached (attaching again loads anew). Cancelling any earlier timer
                // first keeps at most one refresh pending.
                stopUpdates();
                if (!isAttachedToWindow()) {
                    return;
                }
                // The timer fires on its own thread, so it only posts to refreshHandler, which
                // reloads on the UI thread after refreshInterval.
                refreshTimer = new Timer();
                refreshTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        refreshHandler.sendEmptyMessage(0);
                    }
                }, refreshInterval);
            }
        }
    }

    /**
     * Holds the "query" and "hashtag" values from the config JSON; either may be null when absent.
     */
    static class LiveConfig {
        public String query = null;
        public String hashtag = null;
    }

    static class SpannedStatus {
        twitter4j.Status status = null;
        SpannedString spannedText = null;
    }
}
