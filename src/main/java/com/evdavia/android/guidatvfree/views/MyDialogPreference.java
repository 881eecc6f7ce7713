/*
 * A concrete DialogPreference with no added behaviour, only the constructor used when inflating it
 * from preference XML.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class MyDialogPreference extends DialogPreference {

    public MyDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
