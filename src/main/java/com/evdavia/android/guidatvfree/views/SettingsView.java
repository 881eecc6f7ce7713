/*
 * Provides an empty LinearLayout with only a context constructor and no content of its own.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.widget.LinearLayout;

public class SettingsView extends LinearLayout {

    public SettingsView(Context context) {
        super(context);
    }
}
