/*
 * Backs the calendar grid of the home-screen widget with one cell per day of a month. Leading
 * cells from the previous month fill out the first week row. Each onGetViewFactory call creates a
 * CalendarRemoteViewsFactory, which builds the day list from recent diary entries, keeps it under
 * a lock and turns each position into a RemoteViews cell. The month comes from the creating intent
 * at first, and later from sharedTimeMillis, which the provider writes just before asking for a
 * data refresh.
 */
package diary.journal.daily.mood.diarywithlock.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import resources.DrawableLoader;

import app.util.AppPrefs;

import editor.style.BaseActivity;

import widgetdata.CalendarDayItem;

public class CalendarServiceMD1 extends RemoteViewsService {
    /**
     * Month anchor. CalendarWidgetMDProvider.updateWidget writes it before calling
     * notifyAppWidgetViewDataChanged, and onDataSetChanged reads it back. It is static, so every
     * factory in the process sees the same value.
     */
    public static long sharedTimeMillis;

    /**
     * Draws the pen icon into a bitmap at the drawable's intrinsic size. A non-zero colour tints
     * the primary pen and then paints the untinted overlay on top of it. Zero draws the plain pen
     * alone.
     */
    public Bitmap createIconBitmap(Context context, int color) {
        Drawable drawable;
        if (color != 0) {
            drawable = DrawableLoader.getDrawable(context, R.drawable.ic_pen2_primary);
            drawable.setTint(color);
        } else {
            drawable = DrawableLoader.getDrawable(context, R.drawable.ic_pen2);
        }
        Bitmap createBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        if (color != 0) {
            Drawable overlay = DrawableLoader.getDrawable(context, R.drawable.ic_pen2_unchange);
            overlay.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            overlay.draw(canvas);
        }
        return createBitmap;
    }

    public int getListViewId() {
        return R.id.gridCalendar;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new CalendarRemoteViewsFactory(this, intent, this);
    }

    /**
     * serviceRef holds the service weakly, but the strong context field points to the same service
     * until onDestroy clears it.
     */
    private static class CalendarRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory, DiaryManager.LoadCallback {
        private WeakReference<Context> contextRef;
        private WeakReference<CalendarServiceMD1> serviceRef;
        private Context context;
        public int iconResId;
        /**
         * Guards dayItems between the swap in reloadDiariesAndUpdateWidget and the reads in
         * getViewAt. getCount reads the size without taking it.
         */
        public final Object lock = new Object();
        public List<CalendarDayItem> dayItems = new ArrayList();
        public long timeMillis;

        private ArrayList<CalendarDayItem> buildDayItems() {
            // Registers this factory as DiaryManager's load callback, whose onReady rebuilds the
            // list and forces a grid refresh.
            ArrayList<DiaryEntry> entries = new ArrayList<>(DiaryManager.getInstanceWithCallback(this.context, this).getRecentEntries());
            if (this.timeMillis <= 0) {
                this.timeMillis = System.currentTimeMillis();
            }
            Calendar calendar = Calendar.getInstance();
            HashSet<String> diaryDays = new HashSet<String>();
            for (DiaryEntry entry : entries) {
                // Keys are year-month-day built from YEAR, MONTH and DAY_OF_MONTH, with a
                // zero-based month. They match the keys built for the grid cells below.
                calendar.setTimeInMillis(entry.getDiaryTime());
                diaryDays.add(calendar.get(1) + "-" + calendar.get(2) + "-" + calendar.get(5));
            }
            ArrayList<CalendarDayItem> dayItems = new ArrayList<>();
            int weekStart = AppPrefs.getWeekStartOrDefault();
            calendar.setTimeInMillis(this.timeMillis);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            calendar.set(year, month, 1, 0, 0, 0);
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            // Fill the first row with the trailing days of the previous month
            if (day != weekStart) {
                int prevYear;
                int prevMonth;
                if (month == 0) {
                    prevYear = year - 1;
                    prevMonth = 11;
                } else {
                    prevYear = year;
                    prevMonth = month - 1;
                }
                // Finds the last day of the previous month: go to the first of that month, add one
                // month, then step back one day. For a March grid this yields 28 or 29.
                calendar.set(prevYear, prevMonth, 1, 0, 0, 0);
                calendar.add(Calendar.MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.DATE, -1);
                int prevDay = calendar.get(Calendar.DAY_OF_MONTH);
                boolean nextWeek = false;
                int start, end;
                // Decides how many leading days to add, counting backwards. With week start Monday
                // (2) and the first on Thursday (5), the range 2..4 gives three days. With week
                // start Saturday (7) and the first on Tuesday (3), the range 1..2 runs first, then
                // nextWeek adds 7..7, giving Saturday, Sunday and Monday. With the first on Sunday
                // (1) and week start Monday, the range 2..7 gives six days.
                if (day > weekStart) {
                    end = day - 1;
                    start = weekStart;
                } else if (day > 1) {
                    start = 1;
                    end = day - 1;
                    nextWeek = true;
                } else {
                    start = weekStart;
                    end = 7;
                }

                while (end >= start) {
                    boolean hasDiary = diaryDays.contains(prevYear + "-" + prevMonth + "-" + prevDay);
                    // These cells pass false as the last argument and the shown month's days pass
                    // true. getViewAt styles cells by isCurrentMonth.
                    dayItems.add(new CalendarDayItem(prevYear, prevMonth, prevDay, hasDiary, false));
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    prevYear = calendar.get(Calendar.YEAR);
                    prevMonth = calendar.get(Calendar.MONTH);
                    prevDay = calendar.get(Calendar.DAY_OF_MONTH);
                    end--;
                    if (end < start && nextWeek) {
                        end = 7;
                        nextWeek = false;
                        start = weekStart;
                    }
                }
                // Cells were added newest first, and at this point the list holds only
                // previous-month days. Reversing puts them in calendar order before the month's
                // own days are appended.
                Collections.reverse(dayItems);
            }
            calendar.set(year, month, 1, 0, 0, 0);
            int currentDay;
            // Adds every day of the shown month, stopping once adding a day rolls over to the
            // first of the next month. That gives 28 to 31 cells, with no next-month days after
            // them.
            do {
                currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                boolean hasDiary = diaryDays.contains(year + "-" + month + "-" + currentDay);
                dayItems.add(new CalendarDayItem(year, month, currentDay, hasDiary, true));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            } while (currentDay != 1);

            return dayItems;
        }

        @Override
        public void onReady() {
            reloadDiariesAndUpdateWidget(this.context, true);
        }

        /**
         * Builds the new list outside the lock, then replaces the contents of dayItems under the
         * lock, so getViewAt never reads a half-filled list. Only force sends
         * notifyAppWidgetViewDataChanged to every widget of the provider. The constructor and
         * onDataSetChanged pass false, because a notification from inside the refresh cycle would
         * request another onDataSetChanged.
         */
        public final void reloadDiariesAndUpdateWidget(Context context, boolean force) {
            ArrayList<CalendarDayItem> dayItems = buildDayItems();
            synchronized (this.lock) {
                try {
                    this.dayItems.clear();
                } catch (Exception e) {
                    this.dayItems = new ArrayList<>();
                }
                this.dayItems.addAll(dayItems);
            }
            if (force) {
                AppWidgetManager instance = AppWidgetManager.getInstance(context);
                instance.notifyAppWidgetViewDataChanged(instance.getAppWidgetIds(new ComponentName(context, CalendarWidgetMDProvider.class)), this.serviceRef.get().getListViewId());
            }
        }

        @Override
        public int getCount() {
            return this.dayItems.size();
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            synchronized (this.lock) {
                Bitmap bitmap = null;
                // Out-of-range positions, and a factory already destroyed (whose context is null),
                // yield a null view.
                if (position >= 0 && position < this.dayItems.size() && this.context != null) {
                    CalendarDayItem calendarDayItem = this.dayItems.get(position);
                    RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.calendar_service1);
                    if (calendarDayItem.isTitle()) {
                        remoteViews.setOnClickFillInIntent(R.id.layoutDay, null);
                        remoteViews.setTextViewText(R.id.tvDayTitle, calendarDayItem.getTitle());
                        remoteViews.setViewVisibility(R.id.tvDayTitle, 0);
                        remoteViews.setViewVisibility(R.id.tvDayNumber, 8);
                    } else {
                        int themeColorId = BaseActivity.getPrimaryColor(this.context);
                        if (themeColorId == 0) {
                            themeColorId = this.context.getResources().getColor(R.color.widget_primary);
                        }
                        remoteViews.setViewVisibility(R.id.tvDayTitle, 8);
                        remoteViews.setViewVisibility(R.id.tvDayNumber, 0);
                        // Shown-month days get one text colour and previous-month days another. A
                        // day with a diary then overrides that with the theme colour.
                        remoteViews.setTextColor(R.id.tvDayNumber, Color.parseColor(calendarDayItem.isCurrentMonth() ? "#EB000000" : "#4D000000"));
                        remoteViews.setTextViewText(R.id.tvDayNumber, String.valueOf(calendarDayItem.getDay()));
                        remoteViews.setViewVisibility(R.id.line_bottom, 8);
                        if (calendarDayItem.hasDiary()) {
                            remoteViews.setTextColor(R.id.tvDayNumber, themeColorId);
                            remoteViews.setInt(R.id.line_bottom, "setBackgroundColor", themeColorId);
                            remoteViews.setViewVisibility(R.id.line_bottom, 0);
                            bitmap = this.serviceRef.get().createIconBitmap(this.context, themeColorId);
                        }
                        // The bitmap stays null for days without a diary, so those cells show no
                        // pen image.
                        remoteViews.setImageViewBitmap(R.id.imgPen, bitmap);

                        remoteViews.setImageViewResource(R.id.imgDayMark, 0);
                        Intent intent = new Intent();
                        // The fill-in intent carries the cell's date under widget_calendar_day. It
                        // is merged into the template the provider set on gridCalendar.
                        intent.putExtra("widget_calendar_day", calendarDayItem.getDate());
                        remoteViews.setOnClickFillInIntent(R.id.layoutDay, intent);
                    }
                    return remoteViews;
                }
                return null;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Picks up the month the provider stored just before notifying, then rebuilds without
            // sending a further notification.
            this.timeMillis = CalendarServiceMD1.sharedTimeMillis;
            reloadDiariesAndUpdateWidget(this.context, false);
        }

        @Override
        public void onDestroy() {
            // Once context is cleared, getViewAt returns null for any later request.
            this.dayItems.clear();
            this.context = null;
            this.serviceRef = null;
            this.contextRef = null;
        }

        public CalendarRemoteViewsFactory(Context context, Intent intent, CalendarServiceMD1 calendarService) {
            // The initial month comes from the widget_time_mills extra. 0 or a missing extra makes
            // buildDayItems use the current time.
            this.timeMillis = intent.getLongExtra("widget_time_mills", 0);
            this.iconResId = intent.getIntExtra("widget_calendar_icon_resid", 0);
            this.contextRef = new WeakReference<>(context);
            this.serviceRef = new WeakReference<>(calendarService);
            this.context = this.contextRef.get();
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            reloadDiariesAndUpdateWidget(this.context, false);
        }
    }
}
