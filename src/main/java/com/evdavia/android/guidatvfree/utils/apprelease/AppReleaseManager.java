package com.evdavia.android.guidatvfree.utils.apprelease;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.utils.apprelease.onboarding.actions.OnboardingAction;
import com.evdavia.android.guidatvfree.utils.apprelease.onboarding.model.AppReleaseOnboarding;
import com.evdavia.android.guidatvfree.utils.apprelease.onboarding.model.AppReleaseOnboardingPage;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the onboarding shown for a new app release
 */
public class AppReleaseManager implements View.OnClickListener {

    /**
     * Lazily created singleton; the release data is read only once, when it is first created.
     */
    static AppReleaseManager instance;

    /**
     * Returns the singleton instance, bound to the given context
     */
    public static AppReleaseManager getInstance(Context ctx) {
        if(instance == null) {
            instance = new AppReleaseManager();
            instance.loadReleaseData(ctx);
        }
        // The context is replaced on every call, so the manager always uses the context of the
        // most recent caller.
        instance.ctx = ctx;
        return instance;
    }

    public Context ctx;

    // onboarding
    AppReleaseOnboarding onboarding = null;
    OnboardingDialog onboardingDialog = null;
    int currentOnboardingPageIndex = 0;
    /**
     * Set while a click is handled and cleared when the next page is bound, so repeated taps
     * cannot run an action twice.
     */
    boolean executingPageAction = false;

    /** Load the release data from asset file "app_release.json" */
    private void loadReleaseData(Context ctx) {
        try {
            // load asset
            InputStream is = ctx.getAssets().open("app_release.json");
            // Reads the whole asset in one read sized by available(); this relies on the asset
            // stream returning all of it at once.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");

            // parse the JSON
            JSONObject jsonObject = new JSONObject(json);

            // onboarding data, if present
            if(!jsonObject.isNull("onboarding"))
                onboarding = parseOnboarding(ctx, jsonObject.getJSONObject("onboarding"));

        } catch (Exception e) {
            // Any read or parse failure leaves onboarding null, and needsOnboarding then returns
            // false.
            e.printStackTrace();
        }
    }

    /** Called when the onboarding has been completed */
    private void onboardingFinished() {
        // close the onboarding dialog
        if(onboardingDialog != null) {
            onboardingDialog.dismiss();
            onboardingDialog = null;
        }
    }

    /**
     * Parse an onboarding json object
     */
    private AppReleaseOnboarding parseOnboarding(Context ctx, JSONObject jsonObject) throws JSONException {
        AppReleaseOnboarding onboarding = new AppReleaseOnboarding();

        // main version
        onboarding.version = jsonObject.optString("version", null);

        // pages
        if(!jsonObject.isNull("pages")) {
            JSONArray pages = jsonObject.getJSONArray("pages");

            // for each page parse it
            for(int i=0; i<pages.length(); i++) {
                // page data
                JSONObject page = pages.getJSONObject(i);

                // build a data model and add it to the description
                AppReleaseOnboardingPage pageObject = new AppReleaseOnboardingPage();
                pageObject.type = page.optString("type");
                pageObject.title = page.optString("title");
                pageObject.body = page.optString("body");
                pageObject.positiveLabel = page.optString("positive_label");
                pageObject.negativeLabel = page.optString("negative_label");

                // add icon resource if present
                String iconName = page.optString("icon", null);
                if(iconName != null) {
                    // Icons are looked up by drawable name; an unknown name gives 0 and the page
                    // is left without an icon.
                    int id = ctx.getResources().getIdentifier(iconName, "drawable", "com.evdavia.android.guidatvfree");
                    if(id > 0)
                        pageObject.iconResourceId = id;
                }

                // build the action reference
                try {
                    String className = page.optString("action");
                    // The action is built by reflection from this package prefix; a missing or
                    // wrong name leaves action null and the page still shows.
                    Class<?> clazz = Class.forName("com.evdavia.android.guidatvfree.utils.apprelease.onboarding.actions." + className);
                    pageObject.action = (OnboardingAction) clazz.newInstance();
                }
                // unknown / missing action in reflection: just ignore it
                catch (Exception e) { }

                // validate action, if present
                if(pageObject.action == null || pageObject.action.isValid())
                    onboarding.pages.add(pageObject);
            }
        }

        return onboarding;
    }

    /**
     * Shows the current onboarding page, or finishes the onboarding when no pages are left
     */
    private void showOnboardingPageOrDismiss() {
        // check page count
        if(onboarding.pages == null || currentOnboardingPageIndex >= onboarding.pages.size())
            onboardingFinished();
        // show the given onboarding page
        else {
            AppReleaseOnboardingPage p = onboarding.pages.get(currentOnboardingPageIndex);

            // bind the dialog
            onboardingDialog.bind(
                    ctx,
                    p.iconResourceId,
                    p.title,
                    p.body,
                    p.positiveLabel,
                    p.negativeLabel,
                    this
            );

            // unlock action execution
            executingPageAction = false;
        }
    }

    /**
     * Do we need to show the onboarding messages for a new version
     */
    public boolean needsOnboarding() {
        // to show the onboarding:
        // 0. the onboarding file MUST have the correct data to show the onboarding
        if(onboarding == null || onboarding.pages == null || onboarding.version == null)
            return false;

        // 1. we need to compare the last saved version
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String savedVersion = pref.getString("onboarding_version", null);

        // new user so install onboarding
        if(savedVersion == null)
            return true;
        // same version: resume from the saved page, unless all pages were shown
        else if(savedVersion.compareTo(onboarding.version) == 0){
            // versions are the same, so we need to check the current page
            if(savedVersion.compareTo(onboarding.version) != 0)
                return false;
            // Same version: resume from the saved page, or skip when every page has already been
            // shown.
            int page = pref.getInt("onboarding_page", 0);
            if(page >= onboarding.pages.size())
                return false;

            // resume the onboarding process from the last page
            currentOnboardingPageIndex = page;
        }

        // A different saved version restarts from the current index, which is 0 on a fresh
        // instance.
        return true;
    }

    @Override
    public void onClick(View v) {
        // ignore clicks while a page action is running
        if(executingPageAction)
            return;
        // block any future user interaction from now...
        executingPageAction = true;

        // check page count
        if(currentOnboardingPageIndex >= onboarding.pages.size()) {
            onboardingPageDone();
            return;
        }
        AppReleaseOnboardingPage p = onboarding.pages.get(currentOnboardingPageIndex);

        // positive button
        int action = 0;
        // Any other view id leaves the action at 0.
        if(v.getId() == R.id.dialog_button_positive)
            action = OnboardingAction.BUTTON_POSITIVE;
            // negative button
        else if(v.getId() == R.id.dialog_button_negative)
            action = OnboardingAction.BUTTON_NEGATIVE;

        // no action to run: continue the flow
        if(p.action == null || p.action.executed)
            onboardingPageDone();
        // let the action run asynchronously, then handle the following onboarding page
        else {
            // bind the calling manager to the asynchronous action
            p.action.setReleaseManager(this);
            p.action.execute(action);
        }
    }

    /**
     * Called when an onboarding page has been fully processed, including its eventual optional action.
     */
    public void onboardingPageDone() {
        // continue with the next onboarding page
        currentOnboardingPageIndex ++;

        // save the page counter
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("onboarding_version", onboarding.version);
        editor.putInt("onboarding_page", currentOnboardingPageIndex);
        // Progress is saved with commit() before moving on, so a restart resumes at the next page.
        editor.commit();

        // bind the dialog to the next page
        showOnboardingPageOrDismiss();
    }


    public void setOnboardingDone() {
        if(onboarding != null) {
            String version = onboarding.version;
        }
    }

    /** Do show the onboarding */
    public void showOnboarding() {
        System.out.println("SHOW ONBOARDING");

        // create the onboarding dialog
        onboardingDialog = new OnboardingDialog(ctx);

        // show the first page, or finish if there is none
        showOnboardingPageOrDismiss();
    }
}
