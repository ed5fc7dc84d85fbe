/*
 * Draws the month calendar widget and moves it one month back or forward when its arrows are
 * pressed. onReceive turns a PRE or NEXT broadcast into a new currentTimeMillis and calls
 * refreshWidgets. refreshWidgets runs updateWidgetsAsync on a new thread to look up widget ids,
 * the title, the weekday headers and the theme value, then posts the per-widget updates to the
 * main thread through handler. updateWidget wires the clicks and the grid adapter, copies the
 * month to CalendarServiceMD1.sharedTimeMillis and asks the grid to reload.
 */
package diary.journal.daily.mood.diarywithlock.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.alarm.AlarmDiaryMDReceiver;
import diary.journal.daily.mood.diarywithlock.entry.ThemeMDEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.LocaleUtils;
import app.util.AppPrefs;

import editor.style.BaseActivity;

import basewidget.BaseWidgetProvider;

import theme.ThemeManager;

public class CalendarWidgetMDProvider extends BaseWidgetProvider {
    public static int childIndex = 0;
    /**
     * The month being shown. 0 means none has been chosen yet, so the current time is used. It is
     * static, so every instance of the provider in the process shares it.
     */
    public static long currentTimeMillis = 0;
    private Handler handler = new Handler(Looper.getMainLooper());


    private String formatMonthTitle(long timeMillis) {
        // A non-positive input falls back to now. The pattern from LocaleUtils.joinNameParts is
        // formatted in the default locale.
        long ts = timeMillis <= 0 ? System.currentTimeMillis() : timeMillis;
        String datePattern = LocaleUtils.joinNameParts(null, "MMM", "yyyy", "/", "MMM/yyyy");
        return new SimpleDateFormat(datePattern, Locale.getDefault()).format(new Date(ts));
    }
    /**
     * Returns 00:00:00 on the first of the next month, plus one minute. Month index 11 wraps to 0
     * of the following year. Example: any time in month 4 gives month 5, day 1, 00:01.
     */
    public static long nextMonthStart(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month == 12) {
            month = 0;
            year += 1;
        }

        calendar.set(year, month, 1, 0, 0, 0);
        return calendar.getTimeInMillis() + 60 * 1000;
    }

    /**
     * Mirror of nextMonthStart. Month index 0 wraps to 11 of the previous year, and the result is
     * the first of that month at 00:01.
     */
    public static long previousMonthStart(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) - 1;
        if (month == -1) {
            month = 11;
            year -= 1;
        }

        calendar.set(year, month, 1, 0, 0, 0);
        return calendar.getTimeInMillis() + 60 * 1000;
    }

    /**
     * Returns the calendar icon value of the stored theme. The entry is found by indexOf with a
     * ThemeMDEntry built from the theme id, and 0 is returned when none matches. updateWidget
     * sends this value as the calendar icon extra.
     */
    private int getThemeColorIndex() {
        int themeId = AppPrefs.getThemeId();
        List<ThemeMDEntry> list = ThemeManager.getInstance().getThemes();
        int i = list.indexOf(new ThemeMDEntry(themeId));
        return (i >= 0 && i < list.size()) ? list.get(i).getCalendarIcon() : 0;
    }



    /**
     * Builds the seven header labels in week-start order: 2 puts Monday first, Saturday puts
     * Saturday first, and any other value puts Sunday first. Setting DAY_OF_WEEK moves within the
     * current week, so each EEE format is that day's short name in the default locale.
     */
    private String[] getWeekDayNames(Context context) {
        Locale locale = Locale.getDefault();

        Calendar calendar1 = Calendar.getInstance();

        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", locale);
        String[] weekDays = new String[7];
        int weekStart = AppPrefs.getWeekStartOrDefault();
        int[] arrayDays;
        if (weekStart == 2) {
            arrayDays = new int[]{
                    Calendar.MONDAY,
                    Calendar.TUESDAY,
                    Calendar.WEDNESDAY,
                    Calendar.THURSDAY,
                    Calendar.FRIDAY,
                    Calendar.SATURDAY,
                    Calendar.SUNDAY
            };
        } else if (weekStart == Calendar.SATURDAY) {
            arrayDays = new int[]{
                    Calendar.SATURDAY,
                    Calendar.SUNDAY,
                    Calendar.MONDAY,
                    Calendar.TUESDAY,
                    Calendar.WEDNESDAY,
                    Calendar.THURSDAY,
                    Calendar.FRIDAY
            };
        } else {
            arrayDays = new int[]{
                    Calendar.SUNDAY,
                    Calendar.MONDAY,
                    Calendar.TUESDAY,
                    Calendar.WEDNESDAY,
                    Calendar.THURSDAY,
                    Calendar.FRIDAY,
                    Calendar.SATURDAY
            };
        }

        for (int i = 0; i < arrayDays.length; i++) {
            calendar1.set(Calendar.DAY_OF_WEEK, arrayDays[i]); // Chuyển qua từng ngày trong tuần
            weekDays[i] = weekdayFormat.format(new Date(calendar1.getTimeInMillis())); // Lưu tên viết tắt của ngày
        }

        return weekDays;
    }

    private void updateWidgets(int[] appWidgetIds, Context context, AppWidgetManager instance, int themeColorId, String monthTitle, String[] weekDays) {

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, instance, appWidgetId, themeColorId, monthTitle, weekDays);
        }
    }

    /**
     * Runs off the main thread. It returns early when no widget of this provider exists, and it
     * logs and drops any exception.
     */
    private void updateWidgetsAsync(final Context context) {

        try {
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, CalendarWidgetMDProvider.class);
            int[] appWidgetIds = instance.getAppWidgetIds(componentName);

            if(appWidgetIds == null || appWidgetIds.length == 0) {
                return;
            }

            // Fall back to the current time when no month has been chosen yet
            final long storedMillis = currentTimeMillis;
            final long timeMillis = storedMillis > 0 ? storedMillis : System.currentTimeMillis();

            int themeColorId = getThemeColorIndex();

            String monthTitle = formatMonthTitle(timeMillis);

            String[] weekDays = getWeekDayNames(context);

            handler.post(() -> {
                // Storing the resolved time makes the fallback stick, so later arrow intents carry
                // a real month instead of 0.
                currentTimeMillis = timeMillis;
                updateWidgets(appWidgetIds, context, instance, themeColorId, monthTitle, weekDays);
            });
        } catch (Exception e) {
            Log.e("WidgetUpdate", "Error updating widget: " + e.getMessage());
        }
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int themeColorId, String monthTitle, String[] weekDays) {

        // Builds the widget's complete RemoteViews, since updateAppWidget replaces the whole view.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_provider);
        // Update title
        remoteViews.setTextViewText(R.id.tvMonthTitle, monthTitle);

        // Widget label
        remoteViews.setTextViewText(R.id.tvWidgetLabel, getLocalizedString(Locale.getDefault(), R.string.widget_label, context));

        // Set day-of-the-week headers
        remoteViews.setTextViewText(R.id.tvWeekDay1, weekDays[0]);
        remoteViews.setTextViewText(R.id.tvWeekDay2, weekDays[1]);
        remoteViews.setTextViewText(R.id.tvWeekDay3, weekDays[2]);
        remoteViews.setTextViewText(R.id.tvWeekDay4, weekDays[3]);
        remoteViews.setTextViewText(R.id.tvWeekDay5, weekDays[4]);
        remoteViews.setTextViewText(R.id.tvWeekDay6, weekDays[5]);
        remoteViews.setTextViewText(R.id.tvWeekDay7, weekDays[6]);

        // Each PendingIntent uses its own request code, so the system keeps them separate rather
        // than matching one to another.
        remoteViews.setOnClickPendingIntent(R.id.tvWidgetLabel, createPendingIntent(context, 110003));
        Intent preIntent = new Intent("diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetProvider.PRE");
        // Both arrows carry the month shown now, so onReceive shifts from that month rather than
        // from today.
        preIntent.putExtra("widget_time_mills", currentTimeMillis);
        preIntent.setClass(context, CalendarWidgetMDProvider.class);
        Intent nextIntent = new Intent("diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetProvider.NEXT");
        nextIntent.putExtra("widget_time_mills", currentTimeMillis);
        nextIntent.setClass(context, CalendarWidgetMDProvider.class);
        // The month arrows swap roles in right-to-left layouts
        Intent preIntentClick = BaseActivity.isRtl(context.getResources()) ? nextIntent : preIntent;
        Intent nextIntentClick = !BaseActivity.isRtl(context.getResources()) ? nextIntent : preIntent;

        remoteViews.setOnClickPendingIntent(R.id.btnPrevMonth, PendingIntent.getBroadcast(context, 110023, preIntentClick, AlarmDiaryMDReceiver.FLAG_IMMUTABLE));
        remoteViews.setOnClickPendingIntent(R.id.btnNextMonth, PendingIntent.getBroadcast(context, 110024, nextIntentClick, AlarmDiaryMDReceiver.FLAG_IMMUTABLE));

        remoteViews.setOnClickPendingIntent(R.id.btnCalendarAction, createPendingIntent(context, 110013));

        // Set up the pending intent template that will hold all of the RemoteViews Intents
        remoteViews.setPendingIntentTemplate(R.id.gridCalendar, createPendingIntent(context, 110032));

        // Set up adapter
        Intent calendarIntent = createServiceIntent(context, CalendarServiceMD1.class, R.color.widget_primary, themeColorId);
        // The service intent carries currentTimeMillis and the theme's icon value.
        // CalendarRemoteViewsFactory reads them when it is created.
        remoteViews.setRemoteAdapter(R.id.gridCalendar, calendarIntent);

        // Must be written before notifyAppWidgetViewDataChanged, because an existing factory takes
        // its month from sharedTimeMillis in onDataSetChanged, not from the intent.
        CalendarServiceMD1.sharedTimeMillis = currentTimeMillis;
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridCalendar);
        // And tell the AppWidgetManager to perform an update on the current app widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    private void refreshWidgets(final Context context, int direction) {
        // Every refresh starts a new thread for the lookups.
        Thread thread = new Thread(() -> updateWidgetsAsync(context));
        thread.start();
    }

    @Override
    public void onRefresh(Context context)
    {
        // A base-class refresh re-renders whatever month currentTimeMillis holds.
        refreshWidgets(context, 0);
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the broadcast first. Only intents that carry widget_time_mills
        // are processed further here.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Example: NEXT with a time in month 4 sets month 5, day 1, 00:01 and refreshes. An intent
        // with the extra but a different action stores its time and returns without refreshing.
        if (intent.hasExtra("widget_time_mills")) {
            int direction = 0;
            currentTimeMillis = intent.getLongExtra("widget_time_mills", System.currentTimeMillis());
            if ("diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetProvider.PRE".equals(action)) {
                direction = -1;
                currentTimeMillis = previousMonthStart(currentTimeMillis);
            } else if ("diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetProvider.NEXT".equals(action)) {
                direction = 1;
                currentTimeMillis = nextMonthStart(currentTimeMillis);
            } else {
                return;
            }
            refreshWidgets(context, direction);
        }
    }

    /**
     * These extras are read back by CalendarRemoteViewsFactory's constructor: widget_time_mills
     * for the month and widget_calendar_icon_resid for the icon value.
     */
    public final Intent createServiceIntent(Context context, Class<? extends Service> serviceClass, int primaryResId, int calendarIconResId) {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("widget_time_mills", currentTimeMillis);
        intent.putExtra("widget_which_child", childIndex);
        intent.putExtra("widget_color_primary_resid", primaryResId);
        intent.putExtra("widget_calendar_icon_resid", calendarIconResId);
        return intent;
    }

}
