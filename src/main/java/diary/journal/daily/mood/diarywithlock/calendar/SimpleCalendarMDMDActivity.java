package diary.journal.daily.mood.diarywithlock.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import calendar.CalendarNoteAdapter;

import com.gyf.immersionbar.ImmersionBar;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;

import diary.notelist.BaseRecyclerAdapter;

import editor.style.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.AppPrefs;
import app.util.UiUtils;

/**
 * Calendar screen: a month (or, after a tap on the month title, week) calendar that marks the days
 * holding diaries, and below it the diaries of the chosen day. Reached from home's calendar
 * button, the calendar widget and the calendar deep link (extra or query "diaryDay", written
 * "year-month-day" with a 0-based month as the widget writes it).
 */
public class SimpleCalendarMDMDActivity extends BaseActivity
        implements CalendarView.OnCalendarSelectListener, CalendarView.OnMonthChangeListener,
        BaseRecyclerAdapter.ItemClickListener {

    public Toolbar mToolbar;
    public View mainView;
    public ImageView imgCustom;

    public CalendarView calendarView;
    public TextView monthTitle;
    public TextView emptyText;
    public RecyclerView noteList;
    public CalendarNoteAdapter adapter;

    /** All diaries, newest first, as the manager gives them. */
    public List<DiaryEntry> entries = new ArrayList<>();
    /** Set by a tap and cleared on resume, so a double tap opens one diary only. */
    DiaryEntry openedEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_calendar_activity);
        setUnbinder(ButterKnife.bind(this));
        setupToolbar(mToolbar);
        setTitle(R.string.calendar_title);

        ImmersionBar iBar = ImmersionBar.with(this);
        iBar.statusBarDarkFont(isNightMode());
        iBar.navigationBarDarkIcon(isNightMode(), 0.2f);
        iBar.titleBar(mToolbar);
        iBar.init();

        // Background and accent first: the calendar pages read accentColor.
        onLockStateChanged(false);

        monthTitle = findViewById(R.id.calendarMonthTitle);
        emptyText = findViewById(R.id.calendarEmpty);
        noteList = findViewById(R.id.calendarNoteList);
        calendarView = findViewById(R.id.calendarView);

        int weekStart = AppPrefs.getWeekStartOrDefault();
        if (weekStart == java.util.Calendar.MONDAY) {
            calendarView.setWeekStarWithMon();
        } else if (weekStart == java.util.Calendar.SATURDAY) {
            calendarView.setWeekStarWithSat();
        } else {
            calendarView.setWeekStarWithSun();
        }
        int accent = accentColor != 0 ? accentColor : UiUtils.getColorAttr(this, R.attr.gn);
        int textColor = UiUtils.getColorAttr(this, android.R.attr.textColorPrimary);
        calendarView.setTextColor(accent, textColor, Color.GRAY, textColor, Color.GRAY);
        calendarView.setSchemeColor(accent, accent, accent);
        calendarView.setSelectedColor(accent, Color.WHITE, Color.WHITE);
        calendarView.setWeekBar(SimpleWeekMDBar.class);
        calendarView.setMonthView(SimpleMonthMDView.class);
        calendarView.setWeekView(SimpleWeekMDView.class);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnMonthChangeListener(this);
        monthTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title switches between the month grid and the single week row.
                if (calendarView.isExpand()) {
                    calendarView.shrink();
                } else {
                    calendarView.expand();
                }
            }
        });

        adapter = new CalendarNoteAdapter();
        noteList.setLayoutManager(new LinearLayoutManager(this));
        noteList.setAdapter(adapter);
        adapter.setRecyclerView(noteList);
        adapter.setOnItemClickListener(this);

        Calendar today = calendarView.getSelectedCalendar();
        onMonthChange(today.getYear(), today.getMonth());
        loadEntries();
        navigateToDay(null, getIntent().getStringExtra("widget_calendar_day"));
    }

    @Override
    protected void onResume() {
        openedEntry = null;
        super.onResume();
    }

    /** Back from a diary (which may have been edited or deleted): marks and list are rebuilt. */
    @Override
    public void onRestart() {
        super.onRestart();
        if (calendarView != null) {
            loadEntries();
        }
    }

    @Override
    public void onLockStateChanged(boolean unlocked) {
        // A theme changed while locked is applied by recreating the screen.
        if (unlocked && themeMode != MvpMDApp.themeResId) {
            themeMode = MvpMDApp.themeResId;
            recreate();
            return;
        }
        pendingUrl = AppPrefs.getCustomBgAdd();
        resolveAccentColor();
        pickColorIndex();
        if (colorIndex != 0) {
            mainView.setBackgroundColor(colorIndex);
        }
    }

    /** Diaries were saved, deleted or restored elsewhere: marks and list are rebuilt. */
    @Override
    public void onRefreshRequested() {
        loadEntries();
    }

    @Override
    public void onPageResumed() {
        loadEntries();
    }

    /**
     * Shows the given day. diaryDay is "year-month-day" with a 0-based month; a blank or malformed
     * value is ignored. bookFileName is not used: the calendar shows the open diary book.
     */
    public void navigateToDay(String bookFileName, String diaryDay) {
        if (UiUtils.isNullOrBlank(diaryDay) || calendarView == null) {
            return;
        }
        String[] parts = diaryDay.split("-");
        if (parts.length < 3) {
            return;
        }
        try {
            int year = Integer.parseInt(parts[0].trim());
            int month = Integer.parseInt(parts[1].trim());
            int day = Integer.parseInt(parts[2].trim());
            calendarView.scrollToCalendar(year, month + 1, day);
        } catch (NumberFormatException ignored) {
        }
    }

    /** Reads the diaries, marks their days and refreshes the chosen day's list. */
    public void loadEntries() {
        DiaryManager manager = DiaryManager.getInstance();
        entries = manager != null ? manager.getRecentEntries() : new ArrayList<DiaryEntry>();
        Map<String, Calendar> schemes = new HashMap<>();
        java.util.Calendar time = java.util.Calendar.getInstance();
        for (DiaryEntry entry : entries) {
            time.setTimeInMillis(entry.getDiaryTime());
            Calendar day = new Calendar();
            day.setYear(time.get(java.util.Calendar.YEAR));
            day.setMonth(time.get(java.util.Calendar.MONTH) + 1);
            day.setDay(time.get(java.util.Calendar.DAY_OF_MONTH));
            day.setScheme("diary");
            schemes.put(day.toString(), day);
        }
        calendarView.setSchemeDate(schemes);
        showDay(calendarView.getSelectedCalendar());
    }

    /** Lists the diaries written on the given day. */
    public void showDay(Calendar day) {
        List<DiaryEntry> dayEntries = new ArrayList<>();
        java.util.Calendar time = java.util.Calendar.getInstance();
        for (DiaryEntry entry : entries) {
            time.setTimeInMillis(entry.getDiaryTime());
            if (time.get(java.util.Calendar.YEAR) == day.getYear()
                    && time.get(java.util.Calendar.MONTH) + 1 == day.getMonth()
                    && time.get(java.util.Calendar.DAY_OF_MONTH) == day.getDay()) {
                dayEntries.add(entry);
            }
        }
        adapter.submitListWithSections(dayEntries, adapter.buildSectionHeaders(dayEntries));
        emptyText.setVisibility(dayEntries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        showDay(calendar);
    }

    @Override
    public void onMonthChange(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(c.getTime()));
    }

    @Override
    public void onItemClick(BaseRecyclerAdapter parent, View view, int position) {
        if (openedEntry != null) {
            return;
        }
        List<DiaryEntry> data = adapter.getData();
        if (data == null || position < 0 || position >= data.size()) {
            return;
        }
        openedEntry = data.get(position);
        openDiaryDetail(this, openedEntry, position);
    }
}
