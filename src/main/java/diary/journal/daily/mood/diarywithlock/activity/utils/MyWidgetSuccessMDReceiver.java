package diary.journal.daily.mood.diarywithlock.activity.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.manager.ThemeWidgetUpdater;

/**
 * Callback of AppWidgetManager.requestPinAppWidget: the launcher sends it once the widget is placed.
 * It tells the user, refreshes the widgets and marks the toast as shown so WidgetMDActivity does
 * not show it again.
 */
public class MyWidgetSuccessMDReceiver extends BroadcastReceiver {
    public static final String ACTION_WIDGET_PINNED = "diary.journal.daily.mood.diarywithlock.ACTION_WIDGET_PINNED";
    public static final String EXTRA_PROVIDER = "widget_provider_class";
    public static volatile boolean toastSuppressed = false;

    /** Broadcast to this receiver carrying the provider's class name; mutable so the launcher can add the widget id. */
    public static PendingIntent createPendingIntent(Context context, String providerClassName) {
        Intent intent = new Intent(context, MyWidgetSuccessMDReceiver.class);
        intent.setAction(ACTION_WIDGET_PINNED);
        intent.putExtra(EXTRA_PROVIDER, providerClassName);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        int requestCode = providerClassName != null ? providerClassName.hashCode() : 0;
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_WIDGET_PINNED.equals(intent.getAction())) {
            return;
        }
        toastSuppressed = true;
        String msg = context.getString(R.string.app_name) + " " + context.getString(R.string.wnum_widget_added_success);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        ThemeWidgetUpdater.updateWidgets(context);
    }
}
