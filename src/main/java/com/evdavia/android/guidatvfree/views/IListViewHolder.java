/*
 * Gives callers access to the list widget a view holds.
 */
package com.evdavia.android.guidatvfree.views;

import android.widget.AbsListView;

public interface IListViewHolder {
    public AbsListView getListView();
}
