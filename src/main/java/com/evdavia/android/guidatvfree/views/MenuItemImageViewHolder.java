/*
 * An ImageView that sends any drawable set on it to a menu item's icon instead. Code that sets an
 * image on this view therefore changes the menu item, while the view itself shows nothing.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class MenuItemImageViewHolder extends ImageView {

    MenuItem menuItem;

    public MenuItemImageViewHolder(Context context, MenuItem menuItem) {
        super(context);
        this.menuItem = menuItem;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        menuItem.setIcon(drawable);
    }


}
