/*
 * Callback that MultiViewTab calls with its own index when tapped.
 */
package com.evdavia.android.guidatvfree.views;

public interface IMultiViewTabHandler {
    public void tabClicked(int tabIndex);
}
