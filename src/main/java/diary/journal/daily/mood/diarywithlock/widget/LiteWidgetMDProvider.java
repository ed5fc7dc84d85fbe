/*
 * Draws the small launcher widget: a label, an icon and four tap targets, each opening a
 * PendingIntent built by the base class. onRefresh looks up this provider's widget ids on the base
 * executor. It then posts the updates to the main thread through handler, where updateWidget
 * builds and pushes a fresh RemoteViews for each id.
 */
package diary.journal.daily.mood.diarywithlock.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;

import screen.ScreenUtils;

import java.util.Locale;

import basewidget.BaseWidgetProvider;

public class LiteWidgetMDProvider extends BaseWidgetProvider{

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Uses the application instance for the package name and the PendingIntents. The passed
     * context is used only for the localized label.
     */
    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(MvpMDApp.getInstance().getPackageName(),
                R.layout.lite_widget_provider);

        // The alternate icon is set only when ScreenUtils reports a non-default screen. Otherwise
        // the layout's own icon stays.
        if (!ScreenUtils.isDefaultScreen(MvpMDApp.getInstance())) {
            remoteViews.setImageViewResource(R.id.imgLiteIcon, R.drawable.ic_widget_lite_alt);
        }

        remoteViews.setTextViewText(R.id.tvWidgetLabel, getLocalizedString(Locale.getDefault(), R.string.widget_label, context));

        // Click actions of the widget
        remoteViews.setOnClickPendingIntent(R.id.layoutLiteWidget, createPendingIntent(MvpMDApp.getInstance(), 110001));
        // Each target gets its own request code, so the four PendingIntents stay distinct.
        remoteViews.setOnClickPendingIntent(R.id.btnLiteAction, createPendingIntent(MvpMDApp.getInstance(), 110011));
        remoteViews.setOnClickPendingIntent(R.id.btnLiteShortcut, createPendingIntent(MvpMDApp.getInstance(), 110021));
        remoteViews.setOnClickPendingIntent(R.id.imgLiteIcon, createPendingIntent(MvpMDApp.getInstance(), 110022));

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        Log.d("LiteWidget", "Widget updated: " + appWidgetId);
    }

    @Override
    public void onRefresh(final Context context)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    AppWidgetManager instance = AppWidgetManager.getInstance(MvpMDApp.getInstance());
                    ComponentName componentName = new ComponentName(MvpMDApp.getInstance(), LiteWidgetMDProvider.class);
                    int[] appWidgetIds = instance.getAppWidgetIds(componentName);
                    // With no placed widgets there is nothing to update. Exceptions are logged and
                    // that refresh is dropped.
                    if(appWidgetIds == null || appWidgetIds.length == 0) {
                        return;
                    }
                    // RemoteViews work is posted to the main-thread handler after the id lookup on
                    // the executor.
                    handler.post(() -> updateWidgets(appWidgetIds,context,instance));
                } catch (Exception e) {
                    Log.e("LiteWidget", "Update error: " + e.getMessage());
                }
            }

            private void updateWidgets(int[] appWidgetIds, Context context, AppWidgetManager instance) {
                for (int appWidgetId : appWidgetIds) {
                    updateWidget(context,instance,appWidgetId);
                }
            }
        });
    }


    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }

}
