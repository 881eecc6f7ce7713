/*
 * Callback for the end of a consent request: either consent was collected or an error occurred.
 */
package com.evdavia.android.guidatvfree.utils.userconsent;

public interface IUserConsentListener {
    void userConsentCollected();
    void userConsentError();
}
