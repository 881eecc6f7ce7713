/*
 * A singleton Android Handler that loads the channel list once and passes the outcome to the
 * registered IChannelsLoaderHandler listeners. While UrlFactory.urls is unset, start first fetches
 * the config, which comes back in handleMessage. parseConfig publishes the URLs, and an encrypted
 * request for the channel list is then parsed by ModelParser, which calls modelParsed. modelParsed
 * indexes the channels and sets state to LOADED or ERROR, and notifyHandlers delivers that state.
 * A start made while the state is ERROR resets it to INIT and loads again.
 */
package com.evdavia.android.guidatvfree.data;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdavia.android.guidatvfree.GuidaTVApp;
import com.evdavia.android.guidatvfree.model.AppConfig;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvChannelList;
import com.evdavia.android.guidatvfree.net.CryptedHttpRequest;
import com.evdavia.android.guidatvfree.net.HttpRequest;
import com.evdavia.android.guidatvfree.net.UrlConfig;
import com.evdavia.android.guidatvfree.utils.AppReviewRequester;
import com.evdavia.android.guidatvfree.utils.ThumbFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ChannelsLoader extends Handler implements IModelHandler<TvChannelList> {
    static ChannelsLoader instance;

    private static final String TAG = "ChannelsLoader";

    static final int STATE_INIT = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_PARSING = 2;
    static final int STATE_LOADED = 3;
    static final int STATE_ERROR = 4;

    int state = STATE_INIT;
    Exception error = null;

    /**
     * Null until modelParsed runs; modelParsed always leaves a non-null list, possibly empty.
     */
    ArrayList<TvChannel> channels = null;
    /**
     * Lookup tables filled by channelsParsed: one by channel id, one by vCastId for channels that
     * have a non-empty vCastId.
     */
    Hashtable<String, TvChannel> channelsMap = null;
    Hashtable<String, TvChannel> vcastChannelsMap = null;

    HashMap<String, HashMap<String, String>> configData = null;
    HttpRequest req = null;

    /**
     * Listeners for the current load. notifyHandlers drops all of them once the state is LOADED,
     * and on ERROR only those whose removeOnError returns true.
     */
    public ArrayList<IChannelsLoaderHandler> handlers = new ArrayList<IChannelsLoaderHandler>();
    /**
     * Holds at most one listener per request id. A start with an id already present detaches the
     * earlier listener from handlers before replacing it here.
     */
    Hashtable<String, IChannelsLoaderHandler> mappedHandlers = null;

    ChannelsLoader() {
        channelsMap = new Hashtable<String, TvChannel>();
        vcastChannelsMap = new Hashtable<String, TvChannel>();
        mappedHandlers = new Hashtable<String, IChannelsLoaderHandler>();
        configData = new HashMap<String, HashMap<String, String>>();
    }

    /**
     * Runs over the newly parsed list before state is set. Each channel gets its list position as
     * index, a thumbnail, its favourite flag and its entries in the two lookup tables.
     */
    private void channelsParsed() {
        ChannelsManager cm = ChannelsManager.getInstance();
        String[] favIds = cm.getFavoriteIds();
        int favIdsLength = favIds.length;

        int counter = 0;
        for (TvChannel chan : channels) {
            chan.index = counter++;
            chan.thumbBitmap = ThumbFactory.channelThumb(chan);

            // favorite
            for (int i = 0; i < favIdsLength; i++) {
                if (chan.id.compareTo(favIds[i]) == 0) {
                    chan.favorite = true;
                }
            }

            // A channel flagged vCastKo with no vCastId gets "1", so it still enters
            // vcastChannelsMap under that key. If several such channels share the key, the last
            // one put wins.
            if (chan.vCastKo && chan.vCastId == null)
                chan.vCastId = "1";

            channelsMap.put(chan.id, chan);
            if (chan.vCastId != null && chan.vCastId.length() > 0) {
                vcastChannelsMap.put(chan.vCastId, chan);
            }
        }
    }

    /**
     * Creates the single shared instance the first time it is asked for.
     */
    public static ChannelsLoader getInstance() {
        if (instance == null) {
            instance = new ChannelsLoader();
        }

        return instance;
    }

    /**
     * Parses the config bytes as an AppConfig, passes its appReview settings to AppReviewRequester
     * and publishes its URLs keyed by id. A non-null UrlFactory.urls is what start and
     * handleMessage treat as "config loaded".
     */
    private void parseConfig(byte[] data) throws Exception {
        ModelParser<AppConfig> parser = new ModelParser<AppConfig>(AppConfig.class);
        AppConfig model = parser.parse(data);

        AppReviewRequester.init(GuidaTVApp.context, model.data.appReview);
        Log.d(TAG, "parseConfig: " + model.data.appReview);

        Hashtable<String, UrlConfig> urls = new Hashtable<String, UrlConfig>();
        for (UrlConfig url : model.data.urls) {
            // If two entries share an id, the later one replaces the earlier.
            urls.put(url.id, url);
        }
        UrlFactory.urls = urls;
    }

    public TvChannel getChannelById(String id) {
        // Hashtable throws on a null key, hence the explicit null check.
        if (id == null)
            return null;

        return channelsMap.get(id);
    }

    public TvChannel getChannelByVCastId(String vCastId) {
        System.out.println("VCAST GET: " + vCastId + ", " + vcastChannelsMap.size());
        if (vCastId == null)
            return null;

        return vcastChannelsMap.get(vCastId);
    }

    public ArrayList<TvChannel> getChannels() {
        return channels;
    }

    public HashMap<String, String> getConfigData(String key) {
        if (configData.containsKey(key)) {
            return configData.get(key);
        }

        return null;
    }

    /**
     * Builds a fresh list on each call, holding the channels that have a vCastId and are not
     * flagged vCastKo. Channels given the default "1" in channelsParsed are therefore excluded.
     */
    public ArrayList<TvChannel> getVCastChannels() {
        ArrayList<TvChannel> vcastChannels = new ArrayList<TvChannel>();

        for (TvChannel c : channels) {
            if (c.vCastId != null && !c.vCastKo)
                vcastChannels.add(c);
        }

        return vcastChannels;
    }

    /**
     * Receives the result of the plain config download started in start; the channel list itself
     * arrives through modelParsed instead.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        try {
            // The first message carries the config, or the failure that fetching it met;
            // UrlFactory.urls stays null until parseConfig succeeds, so a failed config is
            // fetched again on the next start.
            if (UrlFactory.urls == null) {
                if (msg.obj instanceof Exception)
                    throw (Exception) msg.obj;
                parseConfig((byte[]) msg.obj);

                // parse channels list
                req = new CryptedHttpRequest().setURL(UrlFactory.getChannelsURL()).loadAsync(
                        new ModelParser<TvChannelList>(TvChannelList.class, this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            state = STATE_ERROR;
            error = e;
        }

        // While state is still LOADING this delivers nothing, so listeners hear from here only
        // when the config failed and state became ERROR.
        notifyHandlers();
    }

    void notifyHandlers() {
        int count = handlers.size();
        // Does nothing unless the load has finished, either LOADED or ERROR.
        if (state == STATE_ERROR || state == STATE_LOADED) {
            for (int i = 0; i < count; i++) {
                // Each callback is wrapped on its own, so an exception in one listener does not
                // stop the others from being called.
                try {
                    if (state == STATE_LOADED)
                        handlers.get(i).channelsLoaded(channels);
                    else
                        handlers.get(i).channelsError(error);
                } catch (Exception e) {
                }
            }

            // Walks backwards so that removing by index does not skip entries. On LOADED every
            // listener is dropped; on ERROR only those asking for it through removeOnError.
            for (int i = handlers.size() - 1; i >= 0; i--) {
                if (state == STATE_LOADED || handlers.get(i).removeOnError()) {
                    handlers.remove(i);
                }
            }

            // mappedHandlers is pruned with the same rule, using the iterator's own remove so the
            // map can be changed during the walk.
            Iterator<Map.Entry<String, IChannelsLoaderHandler>> iterator = mappedHandlers.entrySet().iterator();
            Map.Entry<String, IChannelsLoaderHandler> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                if (state == STATE_LOADED || entry.getValue().removeOnError()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Removes by equals from the list only; a matching entry in mappedHandlers stays until the
     * next notification prunes it.
     */
    public void removeHandler(IChannelsLoaderHandler handler) {
        if (handler != null)
            handlers.remove(handler);
    }

    public void start(IChannelsLoaderHandler handler) {
        start(handler, null);
    }

    /**
     * An empty or missing list counts as an error, not as a loaded state; a failed download comes
     * as a null model.
     */
    @Override
    public void modelParsed(TvChannelList model) {
        channels = model != null ? model.channels : null;
        if (channels == null) {
            channels = new ArrayList<TvChannel>();
        }

        channelsParsed();
        if (channels.size() > 0) {
            state = STATE_LOADED;
        } else {
            state = STATE_ERROR;
            error = new Exception("No channels loaded");
        }

        notifyHandlers();
    }

    /**
     * Registers the listener, then acts on the state. If LOADED, it replies at once through
     * notifyHandlers. If LOADING, it only adds the listener, which is served when the running load
     * ends. If INIT or ERROR, it begins a new load.
     */
    public void start(IChannelsLoaderHandler handler, String id) {
        // A listener already in the list is not added again, and its id mapping is left unchanged.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);

            // Only the newest listener for an id gets the result, e.g. two starts with id "x" and
            // different listeners leave only the second registered.
            if (id != null) {
                if (mappedHandlers.containsKey(id))
                    removeHandler(mappedHandlers.get(id));

                mappedHandlers.put(id, handler);
            }
        }

        if (state == STATE_ERROR)
            state = STATE_INIT;

        if (state != STATE_INIT) {
            notifyHandlers();
            return;
        }

        // Every registered listener, including any kept from an earlier error, is told that a load
        // is starting.
        state = STATE_LOADING;
        int count = handlers.size();
        for (int i = 0; i < count; i++)
            handlers.get(i).channelsLoadStarting();

        // config with the URLs not loaded yet
        if (UrlFactory.urls == null) {
            // The config address can be overridden by the guidatv.config.url system property. It
            // is fetched with a plain HttpRequest, unlike the encrypted channel request, and its
            // result comes back to handleMessage.
            String url = System.getProperty("guidatv.config.url", UrlFactory.URL_CONFIG);

            req = new HttpRequest().setURL(url).loadAsync(this);

        } else
            req = new CryptedHttpRequest().setURL(UrlFactory.getChannelsURL()).loadAsync(
                    new ModelParser<TvChannelList>(TvChannelList.class, this));
    }

}
