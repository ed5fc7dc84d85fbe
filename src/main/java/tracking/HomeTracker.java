package tracking;

import android.content.Context;

import app.export.AnalyticsLogger;

/** Analytics for the home screen: one event each time it is opened. */
public class HomeTracker {

    private HomeTracker() {
    }

    public static void onHomeOpened(Context context) {
        AnalyticsLogger.logEvent(context, "home_opened", "MainMDActivity", "onHomeOpened");
    }
}
