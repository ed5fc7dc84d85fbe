/*
 * Builds a personal statistics screen from the diary list loaded in onCreate. It shows the total
 * diary count, the number of distinct local days with diaries, per-weekday counts for one week in
 * a seven-column grid, and per-mood counts for a chosen time range. loadWeekStats sets weekStart,
 * weekEnd and dayCounts and feeds the grid adapter. The week arrows go through onClick to
 * shiftWeek, which reloads a neighbouring week, and the range spinner drives updateMoodChart
 * through getRangeMillis. A scroll listener checks three views until each has been half shown,
 * then removes itself.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;

import app.achievement.AchievementManager;
import app.util.AppPrefs;
import app.util.BitmapUtils;
import app.util.UiUtils;
import app.util.ViewUtils;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.achievementMD.AchievementMDMDActivity;
import diary.journal.daily.mood.diarywithlock.adapter.DiaryStatisticsMDAdapter;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.journal.daily.mood.diarywithlock.entry.MoodPack;
import diary.journal.daily.mood.diarywithlock.entry.QuoteMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.entry.ResourceQuoteMDManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.view.BarChartMDView;

import diary.mediaview.MoodCount;
import editor.style.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MineMDActivity extends BaseActivity {
    @BindView(R.id.tr)
    public TextView diariesTime;
    @BindView(R.id.td)
    public TextView diariesEmpty;
    @BindView(R.id.ts)
    public TextView diariesTitle;

    /**
     * Item positions 0 to 3 are mapped to time spans by getRangeMillis, so the spinner's item
     * order must match it.
     */
    @BindView(R.id.ta)
    public AppCompatSpinner dateSpinner;

    @BindView(R.id.tb)
    public TextView diaryDate;

    /**
     * Hidden in onCreate, so the chart stays out of view even though updateMoodChart still fills
     * moodChart.
     */
    @BindView(R.id.tl)
    public View moodChartParent;
    @BindView(R.id.tk)
    public BarChartMDView moodChart;

    /**
     * Set once in onCreate from DiaryManager.getRecentEntries. loadWeekStats, countDistinctDays
     * and updateMoodChart all iterate it, so it must be set before any of them runs.
     */
    public List<DiaryEntry> diaries;
    /**
     * Created in onCreate before the first loadWeekStats call, which hands it the seven weekday
     * counts.
     */
    public DiaryStatisticsMDAdapter statisticsAdapter;
    @BindView(R.id.t_)
    public FrameLayout mAdContainer;

    @BindView(R.id.ve)
    public View mMineQuoteCard;

    @BindView(R.id.s0)
    public ImageView lastWeek;
    @BindView(R.id.vo)
    public ImageView nextWeek;

    /**
     * Keys are Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday, so there is one
     * entry per grid cell. The map is rebuilt on every loadWeekStats call.
     */
    public HashMap<Integer, Integer> dayCounts;
    /**
     * weekStart is local midnight of the shown week's first day, and weekEnd is one second before
     * the next week starts. The week arrows in onClick read both.
     */
    public Date weekStart;
    public Date weekEnd;
    /**
     * The week shown by the first loadWeekStats call. While the shown week equals it, the
     * next-week arrow is hidden, so paging forward stops there.
     */
    public Date initialWeekStart;
    public Date initialWeekEnd;
    /**
     * Cleared by the first loadWeekStats call after it records initialWeekStart and
     * initialWeekEnd.
     */
    public boolean firstLoad = true;
    public ScrollView scrollView;
    /**
     * Each needs...Check flag stays true until its view has been seen at least half on screen from
     * its top edge. Once all three are false, the scroll listener detaches. onCreate forces the
     * quote flag false because it hides the quote card.
     */
    public boolean needsQuoteCheck = true;
    /**
     * Filled by getLocalVisibleRect with the visible part of the view, in the view's own
     * coordinates.
     */
    public Rect quoteRect = new Rect();

    public View achievementsView;
    public View editView;

    public MineMDActivity() {
        new Handler(Looper.getMainLooper());
    }

    public boolean needsAchievementsCheck = true;
    public boolean needsEditCheck = true;
    public Rect achievementsRect = new Rect();
    public Rect editRect = new Rect();
    /**
     * Registered on the scroll view's tree observer in onCreate.
     */
    public ViewTreeObserver.OnScrollChangedListener scrollListener = new ScrollChangeListener();

    public class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            checkAchievementsVisible();
            checkEditVisible();
            checkQuoteVisible();

            // Removal happens only from a scroll event, so the listener detaches on the first
            // scroll after the last flag clears.
            if (!needsAchievementsCheck && !needsEditCheck && !needsQuoteCheck) {
                scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);

            }
        }
    }

    /**
     * Measures only while the flag is set and some part of the view is visible.
     * AchievementsVisibleCallback then decides whether enough of the view shows to clear the flag.
     */
    public final void checkAchievementsVisible() {
        if (needsAchievementsCheck && achievementsView != null && achievementsView.getLocalVisibleRect(achievementsRect)) {
            ViewUtils.measureViewSize(achievementsView, new AchievementsVisibleCallback());
        }
    }

    public final void checkEditVisible() {
        if (needsEditCheck && editView != null && editView.getLocalVisibleRect(editRect)) {
            ViewUtils.measureViewSize(editView, new EditVisibleCallback());
        }
    }

    /**
     * Clears the flag when the visible rectangle starts at the view's top-left corner and covers
     * at least half its height. Example: a 400-pixel-tall view with visible top 0 and bottom 250
     * passes, since 250 ≥ 200. If the view's top edge is scrolled off, top is above 0 and the test
     * fails. right > 1 rules out a one-pixel sliver.
     */
    public class AchievementsVisibleCallback implements ViewUtils.SizeCallback {
        @Override
        public void onSizeReady(int width, int height) {
            boolean bHorInScreen = achievementsRect.top == 0 && achievementsRect.left == 0;
            if (bHorInScreen && achievementsRect.bottom >= height / 2.f && achievementsRect.right > 1) {
                needsAchievementsCheck = false;
            }
        }
    }
    /**
     * Same half-visible test as AchievementsVisibleCallback, applied to editRect.
     */
    public class EditVisibleCallback implements ViewUtils.SizeCallback {
        @Override
        public void onSizeReady(int width, int height) {
            boolean bHorInScreen = editRect.top == 0 && editRect.left == 0;
            if (bHorInScreen && editRect.bottom >= height / 2.f && editRect.right > 1) {
                needsEditCheck = false;
            }
        }
    }

    /**
     * Counts the local calendar days that have at least one diary. Each diary time is formatted as
     * a year/month/day string and only unseen strings are kept. Example: diaries at 09:00 and
     * 21:00 on the same day give one string, so the count is 1. An empty list returns 0.
     */
    public final long countDistinctDays() {
        List<String> dayStrings = new ArrayList<>();
        for (int i = 0; i < diaries.size(); i++)
        {
            DiaryEntry diary = diaries.get(i);
            long diaryDayData = diary.getDiaryTime();
            String dayString = formatDay(diaryDayData);
            if (!dayStrings.contains(dayString)) {
                dayStrings.add(dayString);
            }
        }
        return dayStrings.size();
    }

    /**
     * Formats in the default time zone, so day boundaries for countDistinctDays fall at local
     * midnight.
     */
    public static String formatDay(long unixTimeMillis)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
        Date date = new Date(unixTimeMillis);
        return sdf.format(date);
    }

    /**
     * Month/day without zero padding, used for both ends of the week label.
     */
    public SimpleDateFormat dayFormat = new SimpleDateFormat("M/d", Locale.getDefault());

    /**
     * Used by shiftWeek to drop the time of day: formatting to year/month/day and parsing back
     * yields local midnight of that day.
     */
    public SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy/M/dd", Locale.getDefault());


    /**
     * Forwards clicks from the share, week-arrow and edit views to the activity's onClick, which
     * dispatches on the view id.
     */
    public final class ClickDelegate implements View.OnClickListener {
        private final MineMDActivity activity;

        public ClickDelegate(MineMDActivity activity) {
            this.activity = activity;
        }

        @Override public final void onClick(View view) {
            activity.onClick(view);
        }
    }

    /**
     * Moves the time to the configured first weekday of the same week, then sets hour, minute and
     * second to zero. Calendar.set(year, month, day, h, m, s) leaves milliseconds unchanged, so
     * the result keeps the input's millisecond part. onCreate strips milliseconds before calling,
     * and shiftWeek passes a parsed date whose milliseconds are already zero.
     */
    public static Date startOfWeek(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);

        int weekStart = AppPrefs.getWeekStartOrDefault();
        calendar.setFirstDayOfWeek(weekStart);
        calendar.set(Calendar.DAY_OF_WEEK, weekStart);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.set(year, month, day, 0, 0, 0);
        return calendar.getTime();
    }

    /**
     * Returns 1 for Sunday through 7 for Saturday in the default time zone, matching the dayCounts
     * keys.
     */
    public int getDayOfWeek(long unixTimeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixTimeMillis);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Resets all seven weekday counts to zero, so days without diaries still get a cell. It then
     * finds the week around the given time, updates the label and the next arrow, and counts the
     * diaries inside that week. Finally it pushes one MoodCount per weekday to the grid adapter.
     * The diaries list, statisticsAdapter and the bound views must already be set.
     */
    public final void loadWeekStats(Date time) {
        dayCounts = new HashMap<>(7);
        dayCounts.put(1, 0);
        dayCounts.put(2, 0);
        dayCounts.put(3, 0);
        dayCounts.put(4, 0);
        dayCounts.put(5, 0);
        dayCounts.put(6, 0);
        dayCounts.put(7, 0);

        weekStart = MineMDActivity.startOfWeek(time);
        // The next week starts seven calendar days later in the default time zone. weekEnd is one
        // second before the next week starts, so the label shows the last day of this week.
        Calendar nextWeekStart = Calendar.getInstance();
        nextWeekStart.setTime(weekStart);
        nextWeekStart.add(Calendar.DAY_OF_MONTH, 7);
        weekEnd = new Date(nextWeekStart.getTimeInMillis() - 1000);

        String startDateText = dayFormat.format(weekStart);
        String endDateText = dayFormat.format(weekEnd);
        diaryDate.setText(startDateText + "-" + endDateText);

        // Only the first call fixes the reference week; later calls from shiftWeek leave it as it
        // is.
        if (firstLoad) {
            initialWeekStart = weekStart;
            initialWeekEnd = weekEnd;
            firstLoad = false;
        }

        // Hides the forward arrow on the reference week, so the user can go back and return but
        // not move past it.
        nextWeek.setVisibility(initialWeekStart.getTime() == weekStart.getTime()
                && initialWeekEnd.getTime() == weekEnd.getTime() ? View.GONE : View.VISIBLE);

        // Each diary inside the week adds one to its weekday's count. Example: three diaries on a
        // Tuesday raise key 3 from 0 to 3.
        for (int i = 0; i < diaries.size(); i++)
        {
            final DiaryEntry diary = diaries.get(i);
            final long diaryDate = diary.getDiaryTime();

            final boolean inRange = weekStart.getTime() <= diaryDate
                    && diaryDate < weekEnd.getTime();
            if (inRange) {
                final int dayValue = getDayOfWeek(diaryDate);
                if (dayCounts.containsKey(dayValue)) {
                    Integer oldValue = dayCounts.get(dayValue);
                    dayCounts.put(dayValue, oldValue != null ? oldValue + 1 : 1);
                }
            }
        }

        if (dayCounts != null && dayCounts.values().size() > 0) {
            // Keys 1 to 7 become MoodCount pairs of weekday and count for the grid cells.
            ArrayList<MoodCount> items2 = new ArrayList<>();
            for (Integer key : dayCounts.keySet()) {
                Integer value = dayCounts.get(key);
                if (value != null) {
                    MoodCount moodCount = new MoodCount(key, value);
                    items2.add(moodCount);
                }
            }

            statisticsAdapter.setMoodCounts(items2);
        }
    }

    /**
     * Moves the time by whole 24-hour steps, truncates it to local midnight through
     * fullDateFormat, and reloads that week. The next arrow passes weekEnd and +1, the previous
     * arrow weekStart and −1. Example: for a Monday-start week, weekEnd is Sunday 23:59:59. One
     * day later is Monday 23:59:59 of the next week, which truncates to that Monday's midnight. A
     * ParseException is only printed and leaves the shown week unchanged.
     */
    public void shiftWeek(Date time, int shiftDays) {
        try
        {
            Calendar c = Calendar.getInstance();
            // 1000*60*60*24 = 86,400,000 fits in an int. Because oneDayAsMs is a long, shiftDays *
            // oneDayAsMs is computed as a long.
            long oneDayAsMs = 1000 * 60 * 60 * 24;
            c.setTimeInMillis(time.getTime() + (shiftDays * oneDayAsMs));

            String newDateText = fullDateFormat.format(c.getTime());
            Date newDate = fullDateFormat.parse(newDateText);
            if (newDate != null) {
                loadWeekStats(newDate);
            }
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Counts diaries per mood of the current mood pack. When rangeMillis is positive, diaries
     * older than rangeMillis before now are skipped; zero or negative counts every diary. Every
     * pack mood starts at 0, so unused moods still get a bar. The values list follows the pack's
     * mood order, matching the names passed with it to setData.
     */
    public final void updateMoodChart(long rangeMillis)
    {
        long nowMillis = System.currentTimeMillis();
        HashMap<String, Integer> moodCounts = new HashMap<>();
        ResourceMDManager resourceManager = ResourceMDManager.getInstance();
        MoodPack moodPack = resourceManager.getCurrentMoodStyle();
        List<MoodEntry> moodList = moodPack.getMoodEntryList();
        List<String> moodNames = new ArrayList<>();
        String packName = moodPack.getPackName();
        for (MoodEntry moodEntry: moodList)
        {
            moodCounts.put(moodEntry.getMoodName(), 0);
            moodNames.add(moodEntry.getMoodName());
        }

        for (int i = 0; i < diaries.size(); i++)
        {
            if (rangeMillis > 0) {
                final DiaryEntry diary = diaries.get(i);
                final long diaryTime = diary.getDiaryTime();
                final long differenceInMillis = nowMillis - diaryTime;
                if (differenceInMillis > rangeMillis) {
                    continue;
                }
            }

            // A diary without a title or mood has nothing to count.
            if (diaries.get(i).getDiaryTitle() == null || diaries.get(i).getDiaryTitle().getMoodEntry() == null) {
                continue;
            }
            String moodName = diaries.get(i).getDiaryTitle().getMoodEntry().getMoodName();
            // The count key is rebuilt from the pack name and the number after the last "_" of the
            // diary's mood name (mood names read "mood_md_<pack>_<number>"). A diary counts only
            // when that key equals a mood name in the current pack.
            final String prefName = "mood_md_" + packName + "_" + moodName.substring(moodName.lastIndexOf('_') + 1);
            if (moodCounts.containsKey(prefName)) {
                Integer oldCount = moodCounts.get(prefName);
                if (oldCount != null) {
                    moodCounts.put(prefName, oldCount + 1);
                }
            }
        }

        List<Integer> values = new ArrayList<>();
        for (String prefName : moodNames)
        {
            final Integer count = moodCounts.get(prefName);
            values.add(count);
        }


        moodChart.setData(values, moodNames);
    }

    /**
     * Maps spinner positions to spans in milliseconds: 7 days is 604,800,000, 30 days is
     * 2,592,000,000 and 90 days is 7,776,000,000. The last two exceed the int range, so the
     * leading 1000L keeps the product a long. Position 3 returns −1 and any other position returns
     * 0; updateMoodChart treats both as no time limit.
     */
    public long getRangeMillis(int position)
    {
        long differenceInMillis = 0;
        if (position == 0) {  // One week
            differenceInMillis = 1000L * (60 * 60 * 24 * 7);
        } else if (position == 1) {  // One month
            differenceInMillis = 1000L * 60 * 60 * 24 * 30;
        } else if (position == 2) {  // Three months
            differenceInMillis = 1000L * 60 * 60 * 24 * 90;
        } else if (position == 3) {  // Total, no time limit
            differenceInMillis = -1;
        }

        return differenceInMillis;
    }

    /**
     * Saves the chosen position to AppPrefs, then redraws the mood chart for that position's span.
     */
    public class DateRangeSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            AppPrefs.setMineMoodIndex(position);
            updateMoodChart(getRangeMillis(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Snapshots shareCard after measureViewSize reports its size and passes the bitmap to
     * saveBitmapAsync under the name mine_share.png. A null or recycled bitmap stops the share
     * without saving.
     */
    public class ShareCallback implements ViewUtils.SizeCallback {
        @Override
        public void onSizeReady(int width, int height) {
            final Bitmap screenshot = BitmapUtils.createBitmapFromView(shareCard);
            if (screenshot == null || screenshot.isRecycled()) {
                return;
            }
            saveBitmapAsync(MineMDActivity.this, screenshot, "mine_share.png");
        }
    }

    @BindView(R.id.a5_)
    public Toolbar mToolbar;

    @BindView(R.id.tn)
    public RelativeLayout shareCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity);
        // Binding must come before any use of the @BindView fields below.
        setUnbinder(ButterKnife.bind(this));
        setSupportActionBar(mToolbar);
        ImmersionBar with = ImmersionBar.with(this);
        with.statusBarDarkFont(isNightMode());
        with.navigationBarDarkIcon(isNightMode(), 0.2f);
        with.titleBar(mToolbar);
        with.init();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.ai);
        mToolbar.setNavigationOnClickListener(new BackClickListener());

        RecyclerView recyclerView = findViewById(R.id.yo);
        // Seven columns give one cell per weekday count from loadWeekStats.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 7));
        // Created before loadWeekStats runs, because that method calls setMoodCounts on it.
        statisticsAdapter = new DiaryStatisticsMDAdapter(this);
        recyclerView.setAdapter(statisticsAdapter);

        View shareView = findViewById(R.id.tp);
        shareView.setOnClickListener(new ClickDelegate(this));

        View nextView = findViewById(R.id.vo);
        nextView.setOnClickListener(new ClickDelegate(this));

        View lastView = findViewById(R.id.s0);
        lastView.setOnClickListener(new ClickDelegate(this));

        editView = findViewById(R.id.th);
        editView.setOnClickListener(new ClickDelegate(this));

        // Any exception while building this label is ignored, and the label keeps its layout text.
        try {
            final String dayText = UiUtils.getStringOrEmpty(this, R.string.ai);
            SpannableString content = new SpannableString("1" + dayText);

            TextView dataLabel = findViewById(R.id.tf);
            dataLabel.setText(content);
        }
        catch (Exception e)
        {}

        DiaryManager diaryManager = DiaryManager.getInstance();
        // Loaded before loadWeekStats and countDistinctDays, because both iterate it.
        diaries = diaryManager.getRecentEntries();

        final int diaryCount = diaries.size();

        moodChartParent.setVisibility(View.GONE);
        // Dividing and multiplying by 1000 drops the milliseconds (…,789 becomes …,000), because
        // startOfWeek keeps the input's milliseconds.
        loadWeekStats(new Date((System.currentTimeMillis() / 1000) * 1000));

        if (diaryCount > 0)
        {
            diariesEmpty.setVisibility(View.GONE);
        }
        else
        {
            diariesEmpty.setVisibility(View.VISIBLE);
        }
        diariesTime.setText(String.valueOf(diaryCount));

        String diaryTitleText;
        final long dayCount = countDistinctDays();
        // Zero or one distinct day shows one fixed text. More days show the count between two
        // strings, e.g. 5 days gives the first string, " 5 ", then the second.
        if (dayCount <= 1)
        {
            diaryTitleText = getString(R.string.wnum_lc);
        }
        else
        {
            diaryTitleText = getString(R.string.wnum_l8) + " " + dayCount + " " + getString(R.string.wnum_ca);
        }
        diariesTitle.setText(diaryTitleText);

        final String daysText = getResources().getString(R.string.wnum_k6);

        // The order must match getRangeMillis: 0 is 7 days, 1 is 30, 2 is 90 and 3 is no limit.
        List<String> pickerItems = new ArrayList<>();
        pickerItems.add("7 " + daysText);
        pickerItems.add("30 " + daysText);
        pickerItems.add("90 " + daysText);
        pickerItems.add(getString(R.string.ai));

        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(this, R.layout.mine_activity_adapter, pickerItems);
        dateSpinner.setAdapter(arrayAdapter);

        dateSpinner.setOnItemSelectedListener(new DateRangeSelectedListener());

        achievementsView = findViewById(R.id.t8);
        // When AchievementManager.skipInit is set, both the achievements entry and the statistic
        // block are hidden.
        if (AchievementManager.skipInit)
        {
            achievementsView.setVisibility(View.GONE);
            View statisticView = findViewById(R.id.rl_statistic);
            statisticView.setVisibility(View.GONE);
        }

        scrollView = findViewById(R.id.zi);

        // All three flags are still true here, so the listener is registered.
        // checkAchievementsVisible then runs once right away, since the view may already be on
        // screen before any scroll.
        if (needsAchievementsCheck || needsEditCheck || needsQuoteCheck) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        checkAchievementsVisible();

        ResourceQuoteMDManager rqManager = ResourceQuoteMDManager.getInstance();
        List<QuoteMDEntry> quoteList = rqManager.quoteList;
        if (quoteList != null) {
            quoteList.size();
        }

        // 8 is View.GONE. The quote card is hidden, so its visibility check is switched off.
        ViewUtils.setVisibilitySafe(mMineQuoteCard, 8);
        needsQuoteCheck = false;
    }

    @OnClick(R.id.ve)
    public void onQuoteClick()
    {
    }

    /**
     * A hidden card turns its own check off first. Otherwise the card gets the same half-visible
     * test as the other views, through QuoteVisibleCallback.
     */
    public final void checkQuoteVisible()
    {
        if (!ViewUtils.isViewVisible(mMineQuoteCard)) {
            needsQuoteCheck = false;
        }
        if (needsQuoteCheck && mMineQuoteCard != null &&
                mMineQuoteCard.getLocalVisibleRect(quoteRect)) {
            ViewUtils.measureViewSize(mMineQuoteCard, new QuoteVisibleCallback());
        }
    }

    public class QuoteVisibleCallback implements ViewUtils.SizeCallback {
        @Override
        public void onSizeReady(int width, int height) {
            boolean bHorInScreen = quoteRect.top == 0 && quoteRect.left == 0;
            if (bHorInScreen && quoteRect.bottom >= height / 2.f && quoteRect.right > 1) {
                needsQuoteCheck = false;
            }
        }
    }

    public void openAchievements()
    {
        BaseActivity.openActivityClass(this, AchievementMDMDActivity.class);
    }

    /**
     * Reached through the debounced click listener that MineMDActivity_ViewBinding attaches to the
     * achievements view.
     */
    @OnClick(R.id.t8)
    public void onAchievementsClick(View view)
    {
        openAchievements();
    }

    /**
     * Request code 1010 matches the one used when the edit button opens EditGuideMDActivity. The
     * returned "idea_input_text" is passed on to EditorMDActivity with fromPage "mine". A
     * cancelled result or missing data opens nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1010 && resultCode == RESULT_OK && data != null)
        {
            final String ideaText = data.getStringExtra("idea_input_text");
            final String fromMine = "mine";
            Intent recordIdeaIntent = new Intent(this, EditorMDActivity.class);
            recordIdeaIntent.putExtra("fromPage", fromMine);
            recordIdeaIntent.putExtra("idea_input_text", ideaText);
            startActivity(recordIdeaIntent);
        }
    }

    /**
     * Dispatches clicks forwarded by ClickDelegate by view id: share, next week, previous week and
     * edit.
     */
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tp) {
            // The snapshot waits for a measured size through ShareCallback before it is taken.
            ViewUtils.measureViewSize(shareCard, new ShareCallback());
        } else if (id == R.id.vo) {
            shiftWeek(weekEnd, 1);
        } else if (id == R.id.s0) {
            shiftWeek(weekStart, -1);
        } else if (id == R.id.th) {
            Intent recordIdeaIntent = new Intent(this, EditGuideMDActivity.class);
            String fromMineText = "edit";
            recordIdeaIntent.putExtra("fromPage", fromMineText);
            startActivityForResult(recordIdeaIntent, 1010);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
