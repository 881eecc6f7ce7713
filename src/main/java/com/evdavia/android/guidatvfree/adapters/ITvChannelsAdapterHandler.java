/*
 * Callback pair that lets the channel list report whether it currently shows any channels.
 */
package com.evdavia.android.guidatvfree.adapters;

public interface ITvChannelsAdapterHandler {

    void emptyChannelsListShown();

    void nonEmptyChannelsListShown();
}
