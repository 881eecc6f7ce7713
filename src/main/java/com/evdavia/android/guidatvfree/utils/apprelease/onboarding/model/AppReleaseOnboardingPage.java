/*
 * Plain data for one onboarding page: its type, icon resource, texts, the two button labels and
 * the action that handles its buttons.
 */
package com.evdavia.android.guidatvfree.utils.apprelease.onboarding.model;

import com.evdavia.android.guidatvfree.utils.apprelease.onboarding.actions.OnboardingAction;

public class AppReleaseOnboardingPage {
    public String type;
    public int iconResourceId;
    public String title;
    public String body;
    public String positiveLabel;
    public String negativeLabel;
    public OnboardingAction action;
}
