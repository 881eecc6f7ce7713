/*
 * Handler that turns a finished HttpRequest message into a bitmap in its ImageView and ignores
 * failed downloads.
 */
package com.evdavia.android.guidatvfree.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class ImageLoaderHandler extends Handler {

    ImageView view = null;

    public ImageLoaderHandler(ImageView view) {
        super();
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.obj instanceof Exception) {
            return;
        }

        // ImageLoader's requests leave handleRequestObject false, so obj is the byte array.
        // decodeByteArray returns null for undecodable bytes, and that null clears the image.
        byte[] data = (byte[]) msg.obj;
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        view.setImageBitmap(bmp);
    }

}
