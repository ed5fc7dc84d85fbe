// Stand-in for Google User Messaging Platform (com.google.android.ump, not served to this build): plain, no consent form; ads may not be requested.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * The update always succeeds with nothing to show, the form is dismissed at once with no error,
 * and canRequestAds stays false.
 */
public final class UserMessagingPlatform {
    private static final ConsentInformation INFORMATION = new ConsentInformation() {
        @Override
        public boolean canRequestAds() {
            return false;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            if (onSuccess != null) {
                onSuccess.onConsentInfoUpdateSuccess();
            }
        }
    };

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (listener != null) {
            listener.onConsentFormDismissed(null);
        }
    }
}
