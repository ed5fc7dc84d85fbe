// Stand-in for Google User Messaging Platform (com.google.android.ump, not served to this build): plain, no consent form; ads may not be requested.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
