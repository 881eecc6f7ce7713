/*
 * Shows one TV program's description tab inside a scroll view: title, type, image, airing channel,
 * time and date, detail text, and panels for replay, streaming, recording, live tweets and
 * on-demand video. setProgram is the entry point. It stores the program as currentProgram, which
 * most other methods read, resets every panel and starts the loads it needs. With no episode,
 * loadNextEpisode fetches the schedule and feeds its first entry back through setProgram; with an
 * episode but no detail, a ProgramDetailLoader reports back through programLoaded or programError.
 * onClick routes every registered tap to an intent, a dialog or a favorites change.
 */
package com.evdavia.android.guidatvfree.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdListener;
import com.evdavia.android.guidatvfree.BaseToolbarActivity;
import com.evdavia.android.guidatvfree.LiveActivity;
import com.evdavia.android.guidatvfree.ProgramReplayActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.ReplayWeekActivity;
import com.evdavia.android.guidatvfree.VCastNewRecordingActivity;
import com.evdavia.android.guidatvfree.WebBrowserActivity;
import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.data.IProgramDetailLoaderHandler;
import com.evdavia.android.guidatvfree.data.IProgramsLoaderHandler;
import com.evdavia.android.guidatvfree.data.JSONHandler;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.data.ProgramDetailLoader;
import com.evdavia.android.guidatvfree.data.ProgramsLoader;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.SocialLive;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.TvReplayProgram;
import com.evdavia.android.guidatvfree.utils.AppUtils;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.utils.FavoritesManager;
import com.evdavia.android.guidatvfree.utils.ImageRetriever;
import com.evdavia.android.guidatvfree.utils.NavigationUtils;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;
import com.evdavia.android.guidatvfree.utils.UIUtils;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.viewmodel.ProgramReplayViewModel;
import com.evdavia.android.guidatvfree.views.components.IconTextButton;
import com.evdavia.android.guidatvfree.views.components.ReplayProgramsSlider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcels;

import twitter4j.Status;
import twitter4j.TwitterObjectFactory;

/**
 * Acts as the detail loader's callback (programLoaded, programError), as the program view
 * (setProgram) and as the click listener for every panel and button wired in the constructor and
 * initView.
 */
public class ProgramDescriptionTabView extends ScrollView implements IProgramDetailLoaderHandler, IBaseProgramView, View.OnClickListener {

    private final static String TAG = "ProgramDescriptionTabVi";

    /**
     * The search dialog built by the latest showSearchDialog call; the list's item handler
     * dismisses it.
     */
    AlertDialog searchDialog = null;

    /**
     * Detail loader for the current episode; setProgram stops it before a new program is shown.
     */
    ProgramDetailLoader loader = null;

    /**
     * Null until setProgram runs, and most methods dereference it without a check, so no click or
     * load may happen before the first setProgram.
     */
    TvProgram currentProgram = null;

    /**
     * Schedule loader started when the program has no episode; setProgram stops it when a new
     * program arrives.
     */
    ProgramsLoader scheduleLoader = null;

    /**
     * Activity-scoped replay model; setProgram passes it each program, and its program list drives
     * the replay slider.
     */
    ProgramReplayViewModel replayViewModel;

    /**
     * Current live-tweets loader, stopped before a new one replaces it.
     */
    JSONLoader tweetsLoader = null;


    /**
     * Carries a replay program in its video field; its close callback takes no action.
     */
    class VideoAdListener extends AdListener {
        TvReplayProgram video;

        @Override
        public void onAdClosed() {
        }
    }

    public ProgramDescriptionTabView(Context context) {
        super(context);
        // Inflates the layout straight into this scroll view, so every findViewById below searches
        // the inflated tree.
        LayoutInflater.from(context).inflate(R.layout.program_description_tabview, this, true);


        // These service panels share the single onClick handler, which tells them apart by view
        // id.
        findViewById(R.id.twitter_live_panel).setOnClickListener(this);
        findViewById(R.id.vcast_rec_panel).setOnClickListener(this);
        findViewById(R.id.replay_tv_panel).setOnClickListener(this);
        findViewById(R.id.channel_streaming_panel).setOnClickListener(this);
        findViewById(R.id.ondemand_video_panel).setOnClickListener(this);
        findViewById(R.id.program_videos_panel).setOnClickListener(this);
        detailView = (TextView) findViewById(R.id.program_detail);
        initView();

        // The context must be a BaseToolbarActivity, or this cast throws; the same activity owns
        // the view model and the observer's lifetime.
        BaseToolbarActivity activity = (BaseToolbarActivity) context;
        replayViewModel = ViewModelProviders.of(activity).get(ProgramReplayViewModel.class);

        // Runs on every change to the model's program list, including the loading and error
        // states.
        replayViewModel.getPrograms().observe(activity, (response) -> {
            ReplayProgramsSlider slider = (ReplayProgramsSlider) findViewById(R.id.replay_slider);
            // The slider stays hidden while the list is loading or has failed, and shows the data
            // once it has arrived.
            if (response.isLoading() || response.hasError()) {
                slider.setVisibility(View.GONE);
            } else {
                slider.setVisibility(View.VISIBLE);
                slider.setPrograms(response.getData());
            }
        });
    }

    /**
     * Fills the social panel with live tweets for the current program. setProgram calls it on
     * every program, so clearing the container and stopping the previous loader first keeps tweets
     * from two programs from mixing.
     */
    private void loadLatestTweets() {
        ViewGroup tweetsContainer = (ViewGroup) findViewById(R.id.program_social_container);
        tweetsContainer.removeAllViews();
        if (tweetsLoader != null) {
            tweetsLoader.stop();
        }

        Log.d(TAG, "loadLatestTweets: " + currentProgram.hasLive);
        // Only programs flagged hasLive get a tweets request; otherwise the panel stays empty and
        // setProgram has already hidden it.
        if (currentProgram.hasLive) {
            SocialLive live = new SocialLive(currentProgram.magazineId, currentProgram.name);
            tweetsLoader = new JSONLoader(UrlFactory.getLiveTweetsURL(live.id), new JSONHandler() {
                @Override
                public void handleError(Exception e) {
                    Log.d(TAG, "handleError: ");
                }

                @Override
                public void handleJSONArray(JSONArray array) throws Exception {
                    Log.d(TAG, "handleJSONArray: " + array);
                    ArrayList<Status> tweets = new ArrayList();
                    // Converts 160 dp to pixels, rounded to nearest: at density 2.0 this is 320 +
                    // 0.5 = 320.5, cast to 320.
                    int maxw = (int) (160 * getContext().getResources().getDisplayMetrics().density + 0.5f);
                    if (array.length() > 0) {
                        // The social container becomes visible only when at least one tweet came
                        // back; an empty array leaves it hidden.
                        View socialContainer = findViewById(R.id.social_container);
                        socialContainer.setVisibility(View.VISIBLE);
                        ViewGroup tweetsContainer = (ViewGroup) findViewById(R.id.program_social_container);
                        // show at most three tweets
                        for (int i = 0, l = array.length(); i < l && i < 3; i++) {
                            // Each element is turned back into JSON text so the Twitter library
                            // can build a Status from it.
                            Status t = TwitterObjectFactory.createStatus(array.getJSONObject(i).toString());
                            View v = LayoutInflater.from(getContext()).inflate(R.layout.listitem_tweet, null);
                            ViewUtils.bindTweet(v, t, i, maxw);
                            tweetsContainer.addView(v);
                            tweets.add(t);
                        }
                    }
                }

                @Override
                public void handleJSONObject(JSONObject object) throws Exception {

                }
            }, JSONLoader.MODE_ARRAY);

            // The loader is created in array mode, so results reach the array handler above; the
            // object handler is left empty.
            tweetsLoader.start();
        }
    }

    private void saveCalendarEvent() {
        // Without an episode (the next one still loading or unavailable) there is no airing to
        // save. The channel suffix is only added when a channel is present.
        if (currentProgram.episode == null)
            return;
        final String eventName = currentProgram.name + (currentProgram.episode.channel != null ? " (" + currentProgram.episode.channel.name + ")" : "");
        // An edit intent with the calendar event MIME type opens the calendar's event editor
        // prefilled with these extras.
        final Intent intent = new Intent(Intent.ACTION_EDIT);

        // The detail is null until it has loaded, and stays null when it fails to load.
        if (currentProgram.episode.detail != null) {
            intent.putExtra("description", currentProgram.episode.detail.description);
        }
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(Events.TITLE, eventName);
        // Begin and end are both built from episode.date, so an end time past midnight comes out
        // before the begin; it is moved to the next day, e.g. 23:30 - 00:30.
        long begin = DateUtils.parseProgramDateTime(currentProgram.episode.date, currentProgram.episode.startTime).getTime();
        long end = DateUtils.parseProgramDateTime(currentProgram.episode.date, currentProgram.episode.endTime).getTime();
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
        // The one-day shift adds 24 × 60 × 60 × 1000 = 86,400,000 ms to the end time.
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end < begin ? end + 24 * 60 * 60 * 1000 : end);
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);

        // When no app can handle the intent, the exception is swallowed and the tap has no effect.
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * The engine number is the tapped row in the search dialog: 0 (Google) falls to the default, 1
     * is YouTube, 2 is Wikipedia; any other value also gives Google.
     */
    String getSearchURL(int engine) {
        // The name is URL-encoded, so a space becomes %20 before it is put into the query string.
        String term = Uri.encode(currentProgram.name);
        switch (engine) {
            case 1:
                return "http://www.youtube.com/results?search_query=" + term + "&oq=" + term;
            case 2:
                return "http://it.wikipedia.org/w/index.php?title=Speciale%3ARicerca&fulltext=1&search=" + term;
            default:
                return "http://www.google.com/search?q=" + term;
        }
    }

    /**
     * Wires the action buttons to onClick; the constructor calls it once, right after inflation.
     */
    void initView() {
        findViewById(R.id.favorite_label).setOnClickListener(this);
        findViewById(R.id.program_share).setOnClickListener(this);
        findViewById(R.id.program_search).setOnClickListener(this);
        findViewById(R.id.program_save_calendar).setOnClickListener(this);
        findViewById(R.id.notifications_label).setOnClickListener(this);
    }

    /**
     * Fetches the program's schedule when it arrived without an episode, then shows the first
     * scheduled airing in its place.
     */
    void loadNextEpisode() {
        scheduleLoader = new ProgramsLoader(UrlFactory.getProgramScheduleURL(currentProgram));
        // Asks the loader to parse the schedule dates into the programs it returns.
        scheduleLoader.parseDates = true;
        scheduleLoader.start(new IProgramsLoaderHandler() {
            @Override
            public void programsError(Exception e) {
                findViewById(R.id.episode_loader).setVisibility(View.GONE);
                findViewById(R.id.episode_unavailable).setVisibility(View.VISIBLE);
            }

            @Override
            public void programsLoaded(java.util.ArrayList<TvProgram> programs) {
                findViewById(R.id.episode_loader).setVisibility(View.GONE);
                // Only the first program in the list is used; further entries are ignored.
                if (programs.size() > 0) {
                    String now = android.text.format.DateFormat.format("Y-m-d kk:mm", new java.util.Date()).toString();
                    if (programs.size() > 0)
                        Log.d(TAG, "programsLoaded: TIME: " + programs.get(0).episode.endTime + " VS " + now);
                    TvProgram p = programs.get(0);
                    // The loaded entry keeps the original program's id, so favorites and
                    // notifications still match the same program.
                    p.id = currentProgram.id;
                    currentProgram = p;
                    // Marking it as the next episode keeps the next-episode header visible when
                    // setProgram resets the panels.
                    currentProgram.isNextEpisode = true;
                    findViewById(R.id.episode_panel).setVisibility(VISIBLE);
                    // Re-enters setProgram with an episode now present, so no further schedule
                    // load starts, while the detail and tweets loads run again for the new entry.
                    setProgram(currentProgram);
                } else {
                    // An empty schedule shows the unavailable notice instead of the episode panel.
                    findViewById(R.id.episode_unavailable).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The description text view, looked up once in the constructor.
     */
    TextView detailView = null;

    /**
     * Hides the spinner but keeps its space (INVISIBLE), and puts the error string where the
     * description would be.
     */
    void notifyLoadError() {
        findViewById(R.id.program_loader).setVisibility(View.INVISIBLE);
        detailView.setText(R.string.program_detail_error);
        detailView.setVisibility(View.VISIBLE);
        Log.i("ProgramDetail", "programs error");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The on-demand panel opens the video only when the program reports one.
        if (id == R.id.ondemand_video_panel) {
            if (currentProgram.hasOnDemandVideo())
                NavigationUtils.gotoVideo(getContext(), currentProgram.episode.detail.video);
        } else if (id == R.id.replay_tv_panel) {
            // The replay screen takes a channel list and an index; a one-item list with index 0
            // opens it on this episode's channel.
            ArrayList<TvChannel> channels = new ArrayList<TvChannel>();
            channels.add(currentProgram.episode.channel);
            Intent intent = new Intent(getContext(), ReplayWeekActivity.class);
            intent.putExtra(ReplayWeekActivity.EXTRA_CHANNELS, Parcels.wrap(channels));
            intent.putExtra(ReplayWeekActivity.EXTRA_CHANNEL_INDEX, 0);

            getContext().startActivity(intent);
        } else if (id == R.id.program_videos_panel) {
            Intent intent = new Intent(getContext(), ProgramReplayActivity.class);
            intent.putExtra("program", Parcels.wrap(currentProgram));
            ((Activity) getContext()).startActivity(intent);
        } else if (id == R.id.channel_streaming_panel) {
            TvChannel channel = currentProgram.episode.channel;
            Intent intent;
            // A channel whose streaming type is exactly "external" opens its URL in whatever app
            // handles it; every other type, null included, loads it in the in-app browser with the
            // address bar hidden.
            if (channel.streamingType != null && channel.streamingType.compareTo("external") == 0) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(channel.streamingURL));
            } else {
                intent = new Intent(getContext(), WebBrowserActivity.class);
                intent.putExtra("hideURL", true);
                intent.putExtra("url", channel.streamingURL);
            }
            ((Activity) getContext()).startActivity(intent);
        } else if (id == R.id.vcast_rec_panel) {
            if (currentProgram.episode != null) {
                // controlla registrazione disponibile
                if (currentProgram.episode.channel.vCastKo) {
                    // For a channel flagged as not recordable, the message and link come from
                    // channel info text. Message and link give a dialog with a details button;
                    // message alone gives a plain dialog; link alone opens the browser at once;
                    // with neither, a fixed dialog offers to write to support by email.
                    ChannelsManager manager = ChannelsManager.getInstance();
                    final String message = manager.getChannelsInfo("vcast_ko_text");
                    final String url = manager.getChannelsInfo("vcast_ko_url");
                    if (message != null) {
                        AlertDialog.Builder b = new AlertDialog.Builder(getContext()).setMessage(message);
                        if (url != null)
                            b.setPositiveButton("Dettagli", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int i) {
                                    Intent intent = new Intent(getContext(), WebBrowserActivity.class);
                                    intent.putExtra("hideURL", true);
                                    intent.putExtra("url", url);
                                    ((Activity) getContext()).startActivity(intent);
                                }
                            });
                        b.show();
                    } else {
                        if (url != null) {
                            Intent intent = new Intent(getContext(), WebBrowserActivity.class);
                            intent.putExtra("hideURL", true);
                            intent.putExtra("url", url);
                            ((Activity) getContext()).startActivity(intent);
                        } else {
                            new AlertDialog.Builder(getContext()).setMessage("La registrazione non è al momento disponibile per questo canale. Per maggiori informazioni scrivi al supporto Vcast.").setPositiveButton("Scrivi", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int i) {
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                            "mailto", "info@vcast.it", null));
                                    getContext().startActivity(Intent.createChooser(emailIntent, "Invia email"));
                                }
                            }).show();
                        }
                    }
                } else {
                    // The recording screen is started for result with request code 200, so its
                    // result goes to the hosting activity, not to this view.
                    Intent intent = new Intent(getContext(), VCastNewRecordingActivity.class);
                    intent.putExtra("program", Parcels.wrap(currentProgram));
                    ((Activity) getContext()).startActivityForResult(intent, 200);
                }
            }
        } else if (id == R.id.twitter_live_panel) {
            Intent intent = new Intent(getContext(), LiveActivity.class);
            // The live screen gets a SocialLive built from the magazine id and name, the same pair
            // used for the tweets request.
            ParcelUtils.setParcelable(intent, "live", new SocialLive(currentProgram.magazineId, currentProgram.name));
            getContext().startActivity(intent);
        } else if (id == R.id.notifications_label) {
            FavoritesManager m = AppUtils.getInstance(getContext()).getFavoritesManager();
            // The state is read before toggling, so the toast reports the change: if notifications
            // were on, they are now off and the toast says so.
            boolean hasNotifications = m.notificationsEnabled(currentProgram);
            try {
                if (hasNotifications) {
                    m.disableNotifications(getContext(), currentProgram);
                } else {
                    m.enableNotifications(getContext(), currentProgram);
                }
                // Refreshing the buttons after the change shows the new state; when the manager
                // throws, the buttons are left as they were and an error toast is shown.
                updateFavoriteButton();
                Toast.makeText(getContext(), hasNotifications ? "Notifiche disattivate" : "Notifiche attivate", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Si è verificato un errore durante l'operazione", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.favorite_label) {
            FavoritesManager m = AppUtils.getInstance(getContext()).getFavoritesManager();
            // Same read-then-toggle pattern as notifications: the toast follows the state before
            // the change.
            boolean inFavorite = m.isFavorite(currentProgram);
            try {
                if (inFavorite) {
                    m.removeFavorite(getContext(), currentProgram);
                } else {
                    m.addFavorite(getContext(), currentProgram);
                }
                updateFavoriteButton();
                Toast.makeText(getContext(), inFavorite ? "Programma rimosso dai preferiti" : "Programma aggiunto ai preferiti", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Si è verificato un errore durante l'operazione", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.program_share) {
            // The text names the airing, so there is nothing to share until an episode is known.
            if (currentProgram != null && currentProgram.episode != null) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                // Builds a line such as "Name - Channel formattedDate alle 21:00" from the
                // episode's channel, formatted date and start time.
                sendIntent.putExtra(Intent.EXTRA_TEXT, currentProgram.name + " - " + currentProgram.episode.channel.name + " " + currentProgram.episode.formattedDate + " alle " + currentProgram.episode.startTime);
                getContext().startActivity(sendIntent);
            }
        } else if (id == R.id.program_search) {
            showSearchDialog();
        } else if (id == R.id.program_save_calendar) {
            saveCalendarEvent();
        }
    }

    @Override
    public void programError(Exception e) {
        notifyLoadError();
    }

    @Override
    public void programLoaded(TvProgram tvProgram) {
        // Reads the detail from currentProgram rather than from the argument; if the episode still
        // has no detail, the load counts as an error.
        if (currentProgram.episode.detail == null) {
            notifyLoadError();
            return;
        }

        findViewById(R.id.program_loader).setVisibility(View.INVISIBLE);
        detailView.setText(currentProgram.episode.detail.description);
        detailView.setVisibility(View.VISIBLE);

        // The on-demand panel and its thumbnail appear only when the detail carries a video;
        // setProgram hid the panel beforehand.
        findViewById(R.id.ondemand_video_panel).setVisibility(currentProgram.episode.detail.video == null ? GONE : VISIBLE);
        if (currentProgram.episode.detail.video != null)
            ImageRetriever.getInstance(getContext()).loadCachedImage(currentProgram.episode.detail.video.thumbURL, (ImageView) findViewById(R.id.program_ondemand_video_thumb));

        Log.i("ProgramDetailView", "program loaded");
    }


    /**
     * Fills the header and episode fields for currentProgram, then either shows the detail already
     * present or starts loading it. With no episode, only the title and type are set and the
     * schedule load fills in the rest later.
     */
    void showProgramData() {
        FavoritesManager m = AppUtils.getInstance(getContext()).getFavoritesManager();
        boolean inFavorite = m.isFavorite(currentProgram);
        System.out.println("FAV: " + inFavorite);

        ((TextView) findViewById(R.id.program_title)).setText(currentProgram.name);
        TextView tv = (TextView) findViewById(R.id.program_type);
        // The type label is hidden when the type is null or empty.
        if (currentProgram.type != null && currentProgram.type.length() > 0) {
            tv.setText(currentProgram.type);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(GONE);
        }

        if (currentProgram.episode != null) {
            // The spinner shows and the description hides until programLoaded or notifyLoadError
            // replaces them.
            findViewById(R.id.program_loader).setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);
            try {
                // Prefers the channel with this id from the channels loader, falling back to the
                // episode's own channel; any exception here is ignored so the remaining fields
                // still get filled.
                TvChannel channel = ChannelsLoader.getInstance().getChannelById(currentProgram.episode.channel.id);
                UIUtils.setChannelImage(getContext(), (ImageView) findViewById(R.id.program_channel), channel != null ? channel : currentProgram.episode.channel);
            } catch (Exception e) {
            }
            TextView channelLCNView = (TextView) findViewById(R.id.program_channel_lcn);
            String LCN = currentProgram.episode.channel.getNumberLabel();
            // The channel number label is hidden when getNumberLabel returns an empty string.
            if (LCN.length() > 0) {
                channelLCNView.setText(LCN);
                channelLCNView.setVisibility(View.VISIBLE);
            } else {
                channelLCNView.setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.program_time)).setText(currentProgram.episode.startTime + " - " + currentProgram.episode.endTime);
            ((TextView) findViewById(R.id.program_date)).setText(currentProgram.episode.formattedDate);
            ((TextView) findViewById(R.id.program_channel_name)).setText(currentProgram.episode.channel.name);
            // A detail already on the episode is shown directly, with no network load; otherwise
            // this view becomes the loader's handler.
            if (currentProgram.episode.detail != null) {
                programLoaded(currentProgram);
            } else {
                loader = new ProgramDetailLoader(currentProgram);
                loader.start(this);
            }
        }
    }

    /**
     * Entry point for showing a program. Order matters: currentProgram is set first because every
     * later step reads it; running loads are stopped; panels are reset to their defaults; then
     * data is shown and new loads start.
     */
    @Override
    public void setProgram(TvProgram program) {

        Log.d(TAG, "setProgram: " + program.imageURL);

        currentProgram = program;

        // Stops schedule and detail loads still running for the earlier program before new ones
        // start.
        if (scheduleLoader != null) {
            scheduleLoader.stop();
        }

        if (loader != null) {
            loader.stop();
        }
        // Passes the program to the shared replay model, whose observer in the constructor updates
        // the slider.
        replayViewModel.setProgram(program);

        ImageView imageView = (ImageView) findViewById(R.id.program_image);
        if (program.imageURL != null) {
            ImageRetriever.getInstance(getContext()).loadCachedImage(program.imageURL, imageView);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }

        // On-demand video, social and recording panels start hidden; programLoaded and the tweets
        // handler reveal the first two when data arrives.
        findViewById(R.id.ondemand_video_panel).setVisibility(GONE);
        findViewById(R.id.social_container).setVisibility(GONE);
        findViewById(R.id.program_videos_panel).setVisibility(program.replayId != null ? VISIBLE : GONE);
        findViewById(R.id.replay_slider).setVisibility(program.replayId != null ? VISIBLE : GONE);
        // Replay and streaming panels need an episode, because the channel comes from it, plus
        // channel support: hasReplay or a streaming URL.
        findViewById(R.id.replay_tv_panel).setVisibility(program.episode != null && program.episode.channel.hasReplay ? VISIBLE : GONE);
        findViewById(R.id.vcast_rec_panel).setVisibility(GONE);

        findViewById(R.id.channel_streaming_panel).setVisibility(program.episode != null && program.episode.channel.streamingURL != null ? VISIBLE : GONE);

        // No episode means the schedule is about to load: the header and loader spinner show, and
        // the episode panel stays hidden until the next airing arrives.
        boolean loadingSchedule = program.episode == null;
        findViewById(R.id.next_episode_header).setVisibility(loadingSchedule || program.isNextEpisode ? VISIBLE : GONE);
        findViewById(R.id.episode_unavailable).setVisibility(GONE);
        findViewById(R.id.episode_loader).setVisibility(loadingSchedule ? VISIBLE : GONE);
        findViewById(R.id.episode_panel).setVisibility(loadingSchedule ? GONE : VISIBLE);

        // imposta preferiti
        updateFavoriteButton();
        showProgramData();

        // Starts the schedule load last, after the panels are reset, since its callback calls
        // setProgram again.
        if (program.episode == null) {
            loadNextEpisode();
        }

        // Runs on both passes of the next-episode flow; each pass clears the container first.
        loadLatestTweets();
    }


    /**
     * Offers three search engines in a list dialog; the row position picks the URL in
     * getSearchURL.
     */
    void showSearchDialog() {
        ListView list = ViewUtils.buildBaseListView(getContext());

        list.setAdapter(new ArrayAdapter(getContext(), R.layout.listitem_text, new String[]{"Google", "YouTube", "Wikipedia"}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
                // The dialog field is assigned before any row can be tapped, so it is set when
                // this handler runs.
                searchDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getSearchURL(position)));
                getContext().startActivity(intent);
            }
        });
        searchDialog = new AlertDialog.Builder(getContext()).setView(list).create();
        searchDialog.show();
    }

    /**
     * Sets the favorite star icon and the notifications label text from the favorites manager's
     * current state for currentProgram.
     */
    void updateFavoriteButton() {
        FavoritesManager m = AppUtils.getInstance(getContext()).getFavoritesManager();
        boolean inFavorite = m.isFavorite(currentProgram);
        ((IconTextButton) findViewById(R.id.favorite_label)).setIcon(inFavorite ? R.drawable.outline_star_white_24 : R.drawable.outline_grade_white_24);
        ((IconTextButton) findViewById(R.id.notifications_label)).setText(AppUtils.getInstance(getContext()).getFavoritesManager().notificationsEnabled(currentProgram) ? "Disattiva notifiche" : "Attiva notifiche");
    }
}
