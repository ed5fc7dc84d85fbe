package basewidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import diary.journal.daily.mood.diarywithlock.widget.WidgetMessageMDActivity;

/**
 * Base of the app's home-screen widget providers. Every update, the app's ACTION_WIDGET_CREATE
 * broadcast and a size change end in onRefresh, which rebuilds all placed widgets of the provider.
 * Taps go to WidgetMessageMDActivity with their widget_action_type.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    public static final String ACTION_WIDGET_CREATE = "ACTION_WIDGET_CREATE";
    public static final String EXTRA_ACTION_TYPE = "widget_action_type";

    /** Shared worker for the widget id look-ups, off the main thread. */
    protected static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Rebuilds every placed widget of this provider. */
    public abstract void onRefresh(Context context);

    /** Called when the last widget of this provider is removed. */
    public void onPause() {
    }

    /** Called when the first widget of this provider is placed. */
    public void onResume() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null && ACTION_WIDGET_CREATE.equals(intent.getAction())) {
            onRefresh(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        onRefresh(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        onRefresh(context);
    }

    @Override
    public void onEnabled(Context context) {
        onResume();
    }

    @Override
    public void onDisabled(Context context) {
        onPause();
    }

    /**
     * Opens WidgetMessageMDActivity with the given action type. The type is also the request code,
     * so each target keeps its own PendingIntent. It is mutable so that list templates can take the
     * items' fill-in extras (the intent is explicit).
     */
    public PendingIntent createPendingIntent(Context context, int actionType) {
        Intent intent = new Intent(context, WidgetMessageMDActivity.class);
        intent.putExtra(EXTRA_ACTION_TYPE, actionType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getActivity(context, actionType, intent, flags);
    }

    /** The string resId in the given locale, whatever the context's own configuration. */
    public String getLocalizedString(Locale locale, int resId, Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }
}
