/*
 * Callback pair through which the program list reports whether it has rows, along with the active
 * channel filter.
 */
package com.evdavia.android.guidatvfree.adapters;

public interface ITvProgramsAdapterHandler {

    void emptyProgramsListShown(int filter);

    void nonEmptyProgramsListShown(int filter);
}
