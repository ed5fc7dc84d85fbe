package diary.journal.daily.mood.diarywithlock.manager;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProvider;
import diary.journal.daily.mood.diarywithlock.widget.LiteWidgetMDProvider;
import diary.journal.daily.mood.diarywithlock.widget.MoodWidgetMDProvider;

/**
 * Refreshes the home-screen widgets (calendar, mood, lite) after the diaries or the theme change,
 * by sending each placed provider its APPWIDGET_UPDATE broadcast.
 */
public class ThemeWidgetUpdater {
    private static final Class<?>[] PROVIDERS = {
            CalendarWidgetMDProvider.class, MoodWidgetMDProvider.class, LiteWidgetMDProvider.class};

    private static int[] widgetIds(AppWidgetManager manager, Context context, Class<?> provider) {
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
        return ids != null ? ids : new int[0];
    }

    /**
     * True when the user can have the app's widgets: one is already placed, or the launcher can
     * pin a new one (API 26+), which the settings' widgets entry leads to.
     */
    public static boolean hasWidget(Context context) {
        if (context == null) {
            return false;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return false;
        }
        for (Class<?> provider : PROVIDERS) {
            if (widgetIds(manager, context, provider).length > 0) {
                return true;
            }
        }
        return android.os.Build.VERSION.SDK_INT >= 26 && manager.isRequestPinAppWidgetSupported();
    }

    /** Asks every placed widget to redraw itself from the current diaries and theme. */
    public static void updateWidgets(Context context) {
        if (context == null) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        for (Class<?> provider : PROVIDERS) {
            int[] ids = widgetIds(manager, context, provider);
            if (ids.length == 0) {
                continue;
            }
            Intent intent = new Intent(context, provider);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }
}
