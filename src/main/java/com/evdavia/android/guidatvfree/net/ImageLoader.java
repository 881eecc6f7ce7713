/*
 * Starts background image downloads with a plain HttpRequest. The ImageView overload wraps the
 * view in an ImageLoaderHandler, which receives the raw bytes when the download ends.
 */
package com.evdavia.android.guidatvfree.net;

import android.os.Handler;
import android.widget.ImageView;

public class ImageLoader {

    public static void loadRemoteImage(ImageView view, String url) {
        ImageLoaderHandler handler = new ImageLoaderHandler(view);
        loadRemoteImage(handler, url);
    }

    public static void loadRemoteImage(Handler handler, String url) {
        HttpRequest urlLoader = new HttpRequest().setURL(url);
        urlLoader.loadAsync(handler);
    }
}
