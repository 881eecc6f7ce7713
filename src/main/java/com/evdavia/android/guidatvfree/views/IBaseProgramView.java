/*
 * Lets a view be given the TV program it should display.
 */
package com.evdavia.android.guidatvfree.views;

import com.evdavia.android.guidatvfree.model.TvProgram;

public interface IBaseProgramView {
    public void setProgram(TvProgram program);
}
