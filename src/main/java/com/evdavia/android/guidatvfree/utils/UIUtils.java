/*
 * Supplies channel logos to image views and menu items. The bitmap is drawn lazily and cached on
 * the channel, so later calls for the same channel reuse it. Both setters check the logo setting
 * first, and the menu-item variant goes through the image-view variant by way of a holder view.
 */
package com.evdavia.android.guidatvfree.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.views.MenuItemImageViewHolder;

/**
 * Channel logos: the image drawn by ThumbFactory from the channel's thumb code. The
 * prefChannelImages setting 0 shows the logos, any other value hides them.
 */
public class UIUtils {

	/**
	 * Channels built from a parcel or outside ChannelsLoader have no bitmap yet, so it is drawn
	 * here once and kept on the channel. Null when the channel has no thumb code.
	 */
	public static Drawable getChannelDrawable(Context ctx, TvChannel channel) {
		if(channel.thumbBitmap == null)
			channel.thumbBitmap = ThumbFactory.channelThumb(channel);

		if(channel.thumbBitmap == null)
			return null;

		// A new drawable is made on every call, while the bitmap itself stays cached on the
		// channel.
		return new BitmapDrawable(ctx.getResources(), channel.thumbBitmap);
	}

	public static void setChannelImage(Context ctx, ImageView imageView, TvChannel channel) {
		// Any value other than 0 hides the logo, and GONE rather than INVISIBLE frees the space it
		// would take in the row.
		if(AppUtils.getInstance(ctx).getSettingsManager().getChannelImages() != 0) {
			imageView.setVisibility(View.GONE);
			return;
		}

		// Visibility is set back explicitly so that an image view hidden by an earlier call shows
		// again once the setting returns to 0.
		imageView.setVisibility(View.VISIBLE);
		// The drawable may be null, which leaves the view empty.
		imageView.setImageDrawable(getChannelDrawable(ctx, channel));
	}

	/**
	 * The holder passes the drawable on to the menu item's icon.
	 */
	public static void setChannelImage(Context ctx, MenuItem menuItem, TvChannel channel) {
		setChannelImage(ctx, new MenuItemImageViewHolder(ctx, menuItem), channel);
	}
}
