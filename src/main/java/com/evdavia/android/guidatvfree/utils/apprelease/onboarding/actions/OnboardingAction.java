/*
 * Base class for the action behind an onboarding page's buttons. A release manager must be
 * attached first. The task then runs with the pressed button id, perform does the subclass's work,
 * and once it finishes onComplete runs and the manager is told the page is done.
 */
package com.evdavia.android.guidatvfree.utils.apprelease.onboarding.actions;

import android.content.Context;

import com.example.android.displayingbitmaps.util.AsyncTask;
import com.evdavia.android.guidatvfree.utils.apprelease.AppReleaseManager;

public abstract class OnboardingAction extends AsyncTask<Integer, Integer, Boolean> {
    public static int BUTTON_POSITIVE = 1;
    public static int BUTTON_NEGATIVE = 2;

    AppReleaseManager releaseManager = null;
    Context ctx = null;

    /**
     * Must be called before the task completes, because onPostExecute calls the manager; passing
     * null throws here.
     */
    public void setReleaseManager(AppReleaseManager manager) {
        this.releaseManager = manager;
        this.ctx = manager.ctx;
    }

    public boolean executed = false;

    @Override
    protected Boolean doInBackground(Integer... buttonId) {
        executed = true;

        // Only the first id is used; running with no arguments throws
        // ArrayIndexOutOfBoundsException.
        return perform(buttonId[0]);
    }

    public boolean isValid() {
        return true;
    }

    protected abstract boolean perform(int buttonId);
    protected void onComplete(boolean result) {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onComplete(result);

        if (result) releaseManager.onboardingPageDone();
        else releaseManager.onboardingPageDone();
    }
}
