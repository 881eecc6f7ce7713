/*
 * Turns push-message data into a tap target and sets up the Android 8+ notification channels those
 * notifications post to. buildPendingIntent picks the target activity from the "entity_type"
 * value, copies the "entity_" extras through setIntentExtra and wraps the result in a
 * PendingIntent, adding a back stack for news. createNotificationChannels has two guards: a static
 * flag for the current process and a version string in default shared preferences, so channels are
 * rebuilt only when the stored version differs from "2". requestNotificationsPermission needs a
 * BaseToolbarActivity as its context.
 */
package com.evdavia.android.guidatvfree.utils;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.evdavia.android.guidatvfree.BaseToolbarActivity;
import com.evdavia.android.guidatvfree.GuidaTV;
import com.evdavia.android.guidatvfree.ProgramDetailActivity;

import java.util.Iterator;
import java.util.Map;

public class NotificationUtils
{
    private static final String TAG = "NotificationUtils";

    /**
     * Set once channels are handled in this process, so later calls skip even the preferences
     * read.
     */
    private static boolean notificationChannelCreated = false;

    /**
     * reqid is the PendingIntent request code, so different codes keep different notifications'
     * intents apart, while a repeated code with FLAG_UPDATE_CURRENT replaces the extras of the
     * earlier one. map_data must be non-null; a missing "entity_type" gives null, which routes to
     * GuidaTV.
     */
    public static PendingIntent buildPendingIntent(Context ctx, Map<String, String> map_data, int reqid)
    {
        String action = "";

        action = map_data.get("entity_type");

        Intent notification_intent = new Intent(ctx, getActivityClassForEntityType(action));

        notification_intent = setIntentExtra(notification_intent, action, map_data);

        // For news, TaskStackBuilder adds the parent activities declared in the manifest, so Back
        // goes up through the app instead of leaving it; other types open the single activity
        // only.
        if("news".equals(action))
        {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
            stackBuilder.addNextIntentWithParentStack(notification_intent);

            return stackBuilder.getPendingIntent(reqid, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else	// default
        {
            return PendingIntent.getActivity(ctx, reqid, notification_intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Does nothing below API 26, where channels do not exist.
     */
    public static void createNotificationChannels(Context ctx)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notificationChannelCreated)
            return;

        if(!needsChannelCreation(ctx))
            return;

        // The version and the flag are recorded before the channels are built, so together with
        // the checks above the build runs once per stored version.
        notifyChannelsCreated(ctx);

        notificationChannelCreated = true;

        NotificationManager mNotificationManager = ctx.getSystemService(NotificationManager.class);

        String[] notification_groups = { "programs" };

        // create channel groups
        for(String group_id : notification_groups)
        {
            // Strings are found by composed name, e.g. group "programs" reads
            // notifications_channel_group_programs_id and _name; a missing resource gives
            // identifier 0, and getString then throws Resources.NotFoundException.
            int resource_id = ctx.getResources().getIdentifier("notifications_channel_group_" + group_id + "_id", "string", "com.evdavia.android.guidatvfree");
            String id = ctx.getString(resource_id);
            resource_id = ctx.getResources().getIdentifier("notifications_channel_group_" + group_id + "_name", "string", "com.evdavia.android.guidatvfree");
            String name = ctx.getString(resource_id);

            NotificationChannelGroup group = new NotificationChannelGroup(id, name);

            mNotificationManager.createNotificationChannelGroup(group);
        }

        // The arrays are parallel by index i: channel i takes importance channel_importance[i] and
        // group notification_groups[channel_group[i]], so "program_next" gets IMPORTANCE_HIGH in
        // group "programs". Adding a channel means extending them in step.
        String[] notification_channels = { "program_next" };
        int[] channel_importance = { NotificationManager.IMPORTANCE_HIGH, NotificationManager.IMPORTANCE_DEFAULT };
        int[] channel_group = { 0, 0, 0 };	// channel_group[i] indicates the corresponding notification_groups[] index

        for(int i=0; i < notification_channels.length; i++)
        {
            String id = notification_channels[i];
            int resource_id = 0;

            resource_id = ctx.getResources().getIdentifier("notifications_channel_" + id + "_name", "string", "com.evdavia.android.guidatvfree");
            String name = ctx.getString(resource_id);
            resource_id = ctx.getResources().getIdentifier("notifications_channel_" + id + "_description", "string", "com.evdavia.android.guidatvfree");
            String description = ctx.getString(resource_id);

            int importance = channel_importance[i];

            AudioAttributes audio_att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            NotificationChannel channel = new NotificationChannel(id, name, importance);

            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.setDescription(description);

            channel.setGroup(notification_groups[channel_group[i]]);

            // For a channel id that already exists, the system keeps most of the user-facing
            // behaviour the user has, so changed settings here mainly reach channels created
            // fresh.
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * "schedule_item" opens ProgramDetailActivity; null or any other value, "news" included, opens
     * GuidaTV.
     */
    private static Class getActivityClassForEntityType(String entity){

        if(entity == null)
            return GuidaTV.class;

        if(entity.equals("schedule_item")){
            return ProgramDetailActivity.class;
        }
        else
            return GuidaTV.class;
    }

    /**
     * True when no version is stored yet or the stored string is anything other than "2".
     */
    private static boolean needsChannelCreation(Context ctx)
    {
        // retrieve current channel version from prefs
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String _key = "notification_channels_version";
        String curr_version = prefs.getString(_key, null);

        if(curr_version == null || curr_version.compareTo("2") != 0)
        {
            return true;
        }

        return false;
    }

    /**
     * commit writes synchronously, so the version is on disk before the channels are built.
     */
    private static void notifyChannelsCreated(Context ctx)
    {
        // store current channel version in prefs
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String _key = "notification_channels_version";

        SharedPreferences.Editor pref_ed = prefs.edit();
        pref_ed.putString(_key, "2");
        pref_ed.commit();
    }

    /**
     * The cast below requires ctx to be a BaseToolbarActivity, otherwise it throws
     * ClassCastException. The user's answer arrives through that activity's launcher callback.
     */
    public static void requestNotificationsPermission(Context ctx) {

        String permission = Manifest.permission.POST_NOTIFICATIONS;

        if(ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED)
        {
            // permission is already granted -> do nothing
            return;
        }

        ((BaseToolbarActivity) ctx).requestPermissionLauncher.launch(permission);
    }

    /**
     * Mutates and returns the same intent. Only keys starting with "entity_" are copied, e.g.
     * "entity_type" and "entity_id" become extras while "title" or "notif_id" do not. The action
     * argument is not read.
     */
    private static  Intent setIntentExtra(Intent intent, String action, Map<String, String> map_data){

        // If the target activity is already in the task, CLEAR_TOP finishes the activities above
        // it and hands it this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String k,v;

        Iterator<String> keys = map_data.keySet().iterator();

        while(keys.hasNext()){

            k = keys.next();
            // Logs every pair, including those not copied.
            Log.d(TAG, "setIntentExtra: " + k + " = " + map_data.get(k));
            if(k.indexOf("entity_") == 0)
                intent.putExtra(k, map_data.get(k));

        }

        return intent;
    }

}
