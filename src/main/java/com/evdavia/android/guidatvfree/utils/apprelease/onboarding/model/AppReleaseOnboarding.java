/*
 * Holds a release's version together with the list of onboarding pages that belong to it.
 */
package com.evdavia.android.guidatvfree.utils.apprelease.onboarding.model;

import java.util.ArrayList;

public class AppReleaseOnboarding {
    public String version;
    public ArrayList<AppReleaseOnboardingPage> pages = new ArrayList<AppReleaseOnboardingPage>();
}
