/*
 * Callback that MessageView runs when its action button is tapped.
 */
package com.evdavia.android.guidatvfree.views;

public interface IMessageViewHandler {
    public void messageButtonClicked();
}
