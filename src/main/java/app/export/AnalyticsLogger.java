/*
 * Sends one Firebase Analytics event carrying a screen name and a method name as the parameters
 * SCREEN_NAME and METHOD_NAME; any exception while getting the instance or logging is swallowed,
 * so callers never see a failure.
 */
package app.export;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    public static void logEvent(Context context, String event, String screenName, String methodName) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("SCREEN_NAME", screenName);
            bundle.putString("METHOD_NAME", methodName);
            mFirebaseAnalytics.logEvent(event, bundle);
        } catch (Exception ignored) {
        }
    }
}
