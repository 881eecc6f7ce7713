/*
 * Runs the User Messaging Platform consent flow from one shared instance. requestUserConsent first
 * refreshes the consent information and stores it in a field, and loadForm's callback later reads
 * that field, so loadForm must only run after the update succeeds. When a form is available it is
 * loaded and shown if forced or required. Each success, skip or failure path through the callbacks
 * ends in one listener call, either userConsentCollected or userConsentError.
 */
package com.evdavia.android.guidatvfree.utils.userconsent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Map;

public class UMPConsentManager {
    /**
     * Created lazily on the first getInstance call and reused after that, so consentInformation
     * and consentForm are shared by every caller.
     */
    static UMPConsentManager instance;

    private static final String TAG = "UMPConsentManager";

    /**
     * Set by each requestUserConsent call and read inside loadForm's success callback to check the
     * consent status.
     */
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;

    public static UMPConsentManager getInstance() {
        if(instance == null) {
            instance = new UMPConsentManager();
        }
        return instance;
    }

    private void loadForm(Activity ctx, IUserConsentListener listener, boolean forceNewRequest) {
        // Loads a consent form and shows it when forced or when consent is required.
        UserMessagingPlatform.loadConsentForm(
                ctx,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // Keeps the loaded form on the shared instance; a later load replaces it.
                        UMPConsentManager.this.consentForm = consentForm;

                        // Example: with forceNewRequest false and a status other than REQUIRED,
                        // the form is skipped and collected is reported; with forceNewRequest true
                        // it is shown whatever the status.
                        if (forceNewRequest || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
                            consentForm.show(ctx, new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(@Nullable FormError formError) {
                                    Log.d(TAG, "onConsentFormDismissed: ");
                                    // A form that failed reports an error; any other
                                    // dismissal counts as collected.
                                    if (formError != null) listener.userConsentError();
                                    else listener.userConsentCollected();
                                }
                            });
                        else listener.userConsentCollected();
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // A form that cannot load reports an error and nothing is shown.
                        listener.userConsentError();
                    }
                }
        );
    }

    public String getConsentString(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        Map<String, ?> keys = pref.getAll();

        for(String key : keys.keySet()) {
            Log.d(TAG, "getConsentString: " + key + ", " + keys.get(key));
        }

        return null;
    }

    /**
     * Normal entry point: the form appears only when the platform reports that consent is
     * required.
     */
    public void requestUserConsent(Activity ctx, IUserConsentListener listener) {
        requestUserConsent(ctx, listener, false);
    }

    public void requestUserConsent(Activity ctx, IUserConsentListener listener, boolean forceNewRequest) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);

        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

        // Fetched again on every request and stored before the update starts, because loadForm's
        // callback reads this field.
        consentInformation = UserMessagingPlatform.getConsentInformation(ctx);
        consentInformation
                .requestConsentInfoUpdate(
                        ctx,
                        params,
                        new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                            @Override
                            public void onConsentInfoUpdateSuccess() {
                                Log.d(TAG, "onConsentInfoUpdateSuccess: ");
                                // No form available means there is nothing to ask, so consent
                                // counts as collected without loading anything.
                                if (consentInformation.isConsentFormAvailable()) {
                                    loadForm(ctx, listener, forceNewRequest);
                                }
                                else listener.userConsentCollected();
                            }
                        },
                        new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                            @Override
                            public void onConsentInfoUpdateFailure(FormError formError) {
                                // The platform's error message is only logged; the listener
                                // receives no details.
                                Log.d(TAG, "onConsentInfoUpdateFailure: " + formError.getMessage());
                                listener.userConsentError();
                            }
                        });
    }
}
