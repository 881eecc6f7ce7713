/*
 * Receives Firebase Cloud Messaging pushes and posts each as a system notification.
 * onMessageReceived hands any message with a notification or data payload to sendNotification,
 * which merges the two: data keys "title", "body" and "sound" win over the notification payload,
 * and the app name fills a missing title. The tap action comes from
 * NotificationUtils.buildPendingIntent, and "notif_id" serves as both the notification id and the
 * PendingIntent request code. getBitmapfromUrl downloads an image sized to half the screen width.
 */
package com.evdavia.android.guidatvfree.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evdavia.android.guidatvfree.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class RemoteMessagingService extends FirebaseMessagingService
{
    static String TAG = "HMSMessagingService";

    private void sendNotification(RemoteMessage remoteMessage)
    {
        System.out.println("DATA: "+remoteMessage.getData());

        // Stays 0 when no "notif_id" is sent, so such pushes share id 0 and each replaces the
        // last.
        int identifier = 0;

        int ch_icon = 0;
        String notification_title = null, notification_description = null, sound_uri = null;
        // Pushes that name no channel go to the app's own channel (NotificationUtils).
        String android_channel_id = "program_next";

        Map<String, String> map_data = remoteMessage.getData();

        // A non-numeric notif_id throws NumberFormatException, and no notification is posted.
        if(map_data.containsKey("notif_id"))
            identifier = Integer.parseInt(map_data.get("notif_id"), 10);

        for(String key : map_data.keySet())
        {
            if(key.compareTo("entity_data_channel_id") == 0)
            {
                // Channel icons are drawables named "ch" plus the channel id, e.g. value "12"
                // looks up drawable ch12; an unknown name gives 0, and the app icon stays.
                ch_icon = getResources().getIdentifier("ch"+map_data.get(key), "drawable", "com.evdavia.android.guidatvfree");
            }
            else if(key.compareTo("title") == 0)
            {
                notification_title = map_data.get(key);
            }
            else if(key.compareTo("body") == 0)
            {
                notification_description = map_data.get(key);
            }
            else if(key.compareTo("sound") == 0)
            {
                sound_uri = map_data.get(key);
            }
            else if(key.compareTo("android_channel_id") == 0)
            {
                // Replaces the default channel; on Android 8+ the id must name an existing
                // channel, or the notification is not shown.
                android_channel_id = map_data.get(key);
            }
        }

        Log.d(TAG, "sendNotification: image "+ch_icon);

        PendingIntent contentIntent = NotificationUtils.buildPendingIntent(this, map_data, identifier);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The one-argument Builder sets no channel itself; setChannelId supplies it.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setColor(getResources().getColor(R.color.actionbar_bg))
                .setAutoCancel(true)
                .setChannelId(android_channel_id)
                .setContentIntent(contentIntent);

        // The notification payload only fills gaps the data keys left.
        if(remoteMessage.getNotification() != null)
        {
            if(notification_title == null)
                notification_title = remoteMessage.getNotification().getTitle();

            if(notification_description == null)
                notification_description = remoteMessage.getNotification().getBody();

            if(sound_uri == null && remoteMessage.getNotification().getSound() != null)
                sound_uri = remoteMessage.getNotification().getSound();
        }

        if(notification_title == null)
            notification_title = getResources().getString(R.string.app_name);

        notificationBuilder.setContentTitle(notification_title);
        // On Android 8+ the channel's own sound setting applies, so the sound set below matters
        // only on older versions.
        notificationBuilder.setContentText(notification_description);
        // "default" or no sound plays the default notification sound.
        notificationBuilder.setSound(sound_uri == null || sound_uri.equals("default") ? defaultSoundUri : Uri.parse(sound_uri));

        // Swaps in the channel drawable only when one was found above.
        if(ch_icon != 0)
            notificationBuilder.setSmallIcon(ch_icon);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Log.d(TAG, "sendNotification: before notify, "+identifier+", "+notificationBuilder.build()+", "+notification_title+", "+notification_description);

        // Posting with an identifier already on screen replaces that notification.
        notificationManager.notify(identifier, notificationBuilder.build());
    }

    /**
     * The "[WIDTH]" placeholder becomes half the display width, e.g. a 1080 px screen requests
     * 540. Any failure (bad URL, network or I/O) prints the trace and returns null, and
     * decodeStream also returns null for data it cannot decode. The download blocks, so it must
     * run off the main thread.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {

        int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        width = width / 2;
        String imgurl = imageUrl.replace("[WIDTH]", String.valueOf(width));

        System.out.println("NOTIFICATION IMAGE URL: "+imgurl);

        HttpURLConnection connection = null;
        try {
            URL url = new URL(imgurl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the success and the failure path.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * FCM calls this for data messages in every app state, but for notification-only messages only
     * while the app is in the foreground; otherwise the system tray shows them directly.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        System.out.println("MESSAGERECEIVED");

        System.out.println("From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            System.out.println("Message data payload: " + message.getData().get("entity_id"));
        }

        // A message with neither part is dropped.
        if (message.getNotification() != null || message.getData().size() > 0) {
            sendNotification(message);
        }
    }
}
