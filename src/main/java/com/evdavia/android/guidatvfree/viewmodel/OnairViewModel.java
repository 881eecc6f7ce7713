/*
 * Holds one OnairLiveData for the on-air programs, created on the first getPrograms call and
 * reused afterwards; refresh reloads that same instance.
 */
package com.evdavia.android.guidatvfree.viewmodel;

import androidx.lifecycle.ViewModel;

import com.evdavia.android.guidatvfree.viewmodel.livedata.OnairLiveData;

public class OnairViewModel extends ViewModel {
    private static final String TAG = "OnairViewModel";
    private OnairLiveData programsData;



    public OnairLiveData getPrograms() {
        if(programsData == null){
            programsData = new OnairLiveData();
        }
        return programsData;
    }


    /**
     * getPrograms must run first, since this calls load on the instance it creates.
     */
    public void refresh(){
        programsData.load();
    }

}
