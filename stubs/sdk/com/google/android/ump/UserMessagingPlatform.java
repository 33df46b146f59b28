// Stand-in for Google UMP (com.google.android.ump): the consent service cannot be reached, so an
// update is answered with onConsentInfoUpdateFailure, the status stays UNKNOWN, ads may not be
// requested, and a form answers with a FormError.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    /** The SDK's code for an internal error. */
    private static final int INTERNAL_ERROR = 1;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
                failureListener.onConsentInfoUpdateFailure(new FormError(INTERNAL_ERROR, "Consent service is not available"));
            }

            @Override
            public boolean canRequestAds() {
                return false;
            }

            @Override
            public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
        };
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(new FormError(INTERNAL_ERROR, "Consent form is not available"));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(new FormError(INTERNAL_ERROR, "Privacy options form is not available"));
    }
}
