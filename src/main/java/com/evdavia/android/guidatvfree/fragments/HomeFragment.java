/*
 * Base for home-screen fragments; subclasses supply title and subtitle, and onCreate enables the
 * options menu.
 */
package com.evdavia.android.guidatvfree.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class HomeFragment extends Fragment {

    public abstract String getTitle();

    public abstract String getSubtitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }
}
