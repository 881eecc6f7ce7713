/*
 * Ties Firebase topic subscriptions to Google Play services being present. subscribeToTopic and
 * unsubscribeFromTopic check GoogleApiAvailability on each call and do nothing unless it reports
 * SUCCESS. The Firebase calls start asynchronous tasks whose results are not observed here.
 */
package com.evdavia.android.guidatvfree.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushServicesUtils {

    private static final String TAG = "PushServicesUtils";
    /**
     * A null context counts as unavailable rather than throwing.
     */
    private static boolean isGmsAvailable(Context ctx) {

        boolean result = false;

        if(ctx != null) {
            result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS;
        }

        Log.d(TAG, "isGmsAvailable: " +result );
        return result;
    }

    private static boolean isHmsAvailable(Context ctx) {

        boolean result = false;

        return result;
    }

    public static boolean mustUseHMS(Context ctx) {
        return(!isGmsAvailable(ctx) && isHmsAvailable(ctx));
    }

    public static void subscribeToTopic(Context ctx, String topic) {

        // isGmsAvailable runs once for this log and again for the check below, so the availability
        // query happens twice per call.
        Log.d(TAG, "subscribeToTopic: "+topic+", "+isGmsAvailable(ctx));

        if(isGmsAvailable(ctx)) {

            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    public static void unsubscribeFromTopic(Context ctx, String topic) {

        Log.d(TAG, "unsubscribeFromTopic: "+topic);

        if(isGmsAvailable(ctx)) {

            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }
}
