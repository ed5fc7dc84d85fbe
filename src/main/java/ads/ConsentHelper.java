/*
 * Runs the User Messaging Platform consent flow for one activity. requestConsent first refreshes
 * the consent information, then loads and shows the form if one is needed. Both the success and
 * error paths end in onConsentResult, which runs the caller's callback only when ads may be
 * requested. Nothing is requested when AdUtils.canShowAds says ads are off.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ConsentHelper {

    private Activity activity;
    private boolean consentRequested = false;
    private ConsentInformation consentInfo;

    public ConsentHelper(Activity activity) {
        this.activity = activity;
    }

    private boolean canShowConsent() {
        if (!AdUtils.canShowAds(activity)) return false;
        return true;
    }

    /**
     * Logs any form error, then runs onFinish only if consent allows requesting ads. If it does
     * not, the callback is never called. It reads consentInfo, so it must be reached only after
     * requestConsent has set that field.
     */
    private void onConsentResult(Runnable onFinish, FormError formError) {
        if (formError != null) {
            Log.d("ConsentMsgEUHelper", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }
        if (onFinish != null && consentInfo.canRequestAds()) {
            onFinish.run();
        }
    }

    private void loadConsentForm(Runnable onFinish) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, (formError) -> onConsentResult(onFinish, formError));
    }

    private static void logConsentError(FormError error) {
        Log.d("ConsentMsgEUHelper", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }

    public void requestConsent(Runnable onFinish) {
        if (!canShowConsent()) return;

        try {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            // Assigned before the update request so that the callbacks, which read this field, see
            // it.
            consentInfo = UserMessagingPlatform.getConsentInformation(activity.getApplicationContext());

            // On an update error the error is logged and onFinish runs if ads may still be requested.
            consentInfo.requestConsentInfoUpdate(activity, params,
                    () -> loadConsentForm(onFinish),
                    (error) -> onConsentResult(onFinish, error));

            consentRequested = true;

        } catch (Exception e) {
            // Failures here are logged and also reported to Crashlytics, and onFinish is not run.
            Log.d("ConsentMsgEUHelper", "show consent msg eu fail", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
