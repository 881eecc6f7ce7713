package com.evdavia.android.guidatvfree.viewmodel.livedata;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.evdavia.android.guidatvfree.model.data.ViewData;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live data that reloads itself on a fixed interval while it has active observers, counting from
 * the last non-loading value that was set.
 */
public abstract class AutorefreshableLiveData<T> extends MutableLiveData<ViewData<T>> {
    private static final String TAG = "AutorefreshableLiveData";

    public abstract void load();

    private int refreshInterval;
    Handler refreshHandler = null;
    Timer refreshTimer = null;
    long lastRefreshTime = 0, nextRefreshTime = 0;


    public AutorefreshableLiveData() {
        super();

        // Timer tasks run on a background thread, so the refresh is posted to this handler to call
        // load on the thread that created the object.
        refreshHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Clearing nextRefreshTime before load shows that nothing is scheduled any more.
                nextRefreshTime = 0;
                AutorefreshableLiveData.this.load();
            }
        };
    }


    protected void cancelRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * An interval of 0 disables refreshing. Example: last value at 10:00:00 with a 60000 ms
     * interval gives a refresh at 10:01:00. If that time has already passed, the refresh is posted
     * at once.
     */
    private void scheduleNextRefresh() {
        if (refreshInterval == 0) {
            return;
        }

        // A timer still pending is dropped, so one refresh at most is scheduled.
        cancelRefresh();
        long now = new Date().getTime();
        nextRefreshTime = lastRefreshTime + refreshInterval;
        if (nextRefreshTime <= now) {
            refreshHandler.sendEmptyMessage(0);
            return;
        }

        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            public void run() {
                refreshHandler.sendEmptyMessage(0);
            }
        }, new Date(nextRefreshTime));
    }


    public void setRefreshInterval(int interval) {
        refreshInterval = interval;
    }



    // LIVE DATA CALLBACKS

    @Override
    protected void onActive() {
        super.onActive();

        // Drops any earlier timer so that becoming active again never leaves two timers running.
        cancelRefresh();
        Log.d(TAG, "onActive: ");
        // A load still running schedules the next refresh when its result is set.
        if (getValue() == null || !getValue().isLoading())
            scheduleNextRefresh();
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        Log.d(TAG, "onInactive: ");
        // No refresh runs while nothing is observing; onActive schedules it again.
        cancelRefresh();
    }

    @Override
    public void setValue(ViewData<T> value) {
        super.setValue(value);

        // Loading states don't restart the interval; only a result or an error does. value must
        // not be null. Nothing is scheduled while nothing observes; onActive schedules it then.
        if (!value.isLoading()) {
            lastRefreshTime = new Date().getTime();
            if (hasActiveObservers())
                scheduleNextRefresh();
        }

    }


}
