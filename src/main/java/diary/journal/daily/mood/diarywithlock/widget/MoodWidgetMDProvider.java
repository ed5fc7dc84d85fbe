/*
 * Draws the home-screen mood widget. On each refresh a background executor finds every placed
 * instance of this provider. The rebuild is then posted to the main thread, where each instance
 * gets a description text, two buttons, and a list adapter served by MoodMDService. The click
 * codes 110002, 110012 and 110031 match action types that WidgetMessageMDActivity turns into deep
 * links.
 */
package diary.journal.daily.mood.diarywithlock.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;

import java.util.Locale;

import basewidget.BaseWidgetProvider;

public class MoodWidgetMDProvider extends BaseWidgetProvider {
    public Intent serviceIntent;
    /**
     * Bound to the main looper so that widget updates found on the executor thread are applied on
     * the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    private void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        final RemoteViews views = new RemoteViews(MvpMDApp.getInstance().getPackageName(), R.layout.mood_widget_provider);
        views.setTextViewText(R.id.tvDes, getLocalizedString(Locale.getDefault(), R.string.widget_description, MvpMDApp.getInstance()));
        views.setOnClickPendingIntent(R.id.homeButton, createPendingIntent(MvpMDApp.getInstance(), 110002));
        views.setOnClickPendingIntent(R.id.editorButton, createPendingIntent(MvpMDApp.getInstance(), 110012));

        // Row clicks use this one template, and each row completes it with its own fill-in intent
        // from MoodMDService.
        views.setPendingIntentTemplate(R.id.widgetList, createPendingIntent(MvpMDApp.getInstance(), 110031));

        views.setRemoteAdapter(R.id.widgetList, getServiceIntent(MvpMDApp.getInstance()));
        // Marks the list data stale so the host calls the factory's onDataSetChanged, which
        // re-reads the mood entries before the new views are applied.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widgetList);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public final Intent getServiceIntent(final Context context) {
        // Created lazily and kept on this provider object, so every widget id updated through it
        // shares the same service intent.
        if (serviceIntent == null) {
            serviceIntent = new Intent(context, MoodMDService.class);
        }
        return serviceIntent;
    }

    @Override
    public void onRefresh(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MvpMDApp.getInstance());
                    final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(MvpMDApp.getInstance(), MoodWidgetMDProvider.class));
                    // Nothing is posted when no instance of this widget is placed.
                    if (appWidgetIds == null || appWidgetIds.length == 0) {
                        return;
                    }
                    // The fetched id array is captured by the posted task, and all ids are updated
                    // in one main-thread pass.
                    mainHandler.post(() -> {
                        for (final int id : appWidgetIds) {
                            updateWidget(context, appWidgetManager, id);
                        }
                    });
                } catch (Exception e) {
                    // ignored
                }
            }
        });
    }
}
