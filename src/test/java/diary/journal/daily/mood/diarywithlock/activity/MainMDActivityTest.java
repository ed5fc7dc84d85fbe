/*
 * Drives the home screen under Robolectric against a diary database rebuilt for each test. It
 * checks the list order, the layout, sort and grouping choices saved in AppPrefs, and the tap
 * routing to the detail screen. It also covers theme-coloured cards, the empty state, search by
 * text and tag, multi-select delete, the rating dialog, the top buttons, the drawer and the exit
 * dialog. setUp leaves one diary and openHome adds two more before starting the activity. The
 * helpers header, pickSort, cardLuminance and next read back from the live activity, so they need
 * openHome, or a freshly built activity, to have run first.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import android.os.Looper;

import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.backup.BackupMainSettingMDMDActivity;
import diary.journal.daily.mood.diarywithlock.calendar.SimpleCalendarMDMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.module.setting.main.SettingMainMDActivity;
import diary.journal.daily.mood.diarywithlock.module.setting.tag.TagDetailMDActivity;
import diary.notelist.TagItem;

import static diary.journal.daily.mood.diarywithlock.activity.HomeFixtures.dao;
import static diary.journal.daily.mood.diarywithlock.activity.HomeFixtures.diary;
import static diary.journal.daily.mood.diarywithlock.activity.HomeFixtures.idle;
import static diary.journal.daily.mood.diarywithlock.activity.HomeFixtures.waitFor;
import static diary.journal.daily.mood.diarywithlock.activity.SplashMDActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMDActivityTest {
    /**
     * Set only by openHome; tests that build the activity directly leave it unused, so pause,
     * resume and destroy calls work only after openHome.
     */
    private ActivityController<MainMDActivity> controller;
    private MainMDActivity main;

    /**
     * Runs before every test, so each test starts with the single "Sea trip" diary of 10 January
     * 2024 tagged "travel"; the empty-state test deletes it again.
     */
    @Before
    public void setUp() {
        HomeFixtures.freshStores();
        dao().insert(diary("d_sea", "Sea trip", "waves and sand", at(2024, Calendar.JANUARY, 10), "travel"));
    }

    /**
     * Builds epoch millis for noon local time on the given date; month is a zero-based Calendar
     * constant. set leaves the millisecond field at its current value, but the assertions depend
     * only on the date.
     */
    private static long at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, 12, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * With setUp's diary, the dates are 10 Jan, 3 Feb and 20 Feb 2024, so newest first gives Beach
     * again, Work, Sea trip.
     */
    private void openHome() {
        dao().insert(diary("d_work", "Work", "long meeting", at(2024, Calendar.FEBRUARY, 3), "job"));
        dao().insert(diary("d_beach", "Beach again", "sun [&happy]", at(2024, Calendar.FEBRUARY, 20), "travel"));
        // Dropping the cached manager makes the activity's getInstance build a new one whose load
        // sees all three rows, not a list cached by an earlier test.
        DiaryManager.instance = null;
        controller = Robolectric.buildActivity(MainMDActivity.class).setup();
        main = controller.get();
        // titles skips null slots, so the ad row is not counted and three means all diaries are
        // shown.
        waitFor(() -> titles(main.diaryAdapter.getData()).size() == 3);
    }

    /**
     * Returns the visibility of the a70 view in a bound row; findViewHolderForAdapterPosition
     * gives null for rows that are not laid out, so call it only after idle and for a visible
     * position.
     */
    private int header(int position) {
        return main.mRvNoteList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.a70).getVisibility();
    }

    /**
     * Opens the sort popup through the t0 options item, then clicks the given radio button inside
     * the popup's content view.
     */
    private void pickSort(int radioId) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.t0));
        assertNotNull("sort popup", main.sortPopup);
        main.sortPopup.getContentView().findViewById(radioId).performClick();
    }

    /** B4: the list from the database, newest first; grid layout, oldest-first sort and month groups from the sort popup. */
    @Test
    public void listGridSortAndMonthGroups() {
        openHome();
        assertEquals("[Beach again, Work, Sea trip]", titles(main.diaryAdapter.getData()).toString());
        // One year header, over the first row: the ad slot below it starts no new period.
        idle();
        // Data is [Beach again, null ad slot, Work, Sea trip]. All three diaries fall in 2024, so
        // only row 0 shows the header and rows 2 and 3 hide it.
        assertEquals(View.VISIBLE, header(0));
        assertEquals(View.GONE, header(2));
        assertEquals(View.GONE, header(3));
        // GridLayoutManager extends LinearLayoutManager, so both checks are needed to prove the
        // default is a plain list.
        assertTrue(main.mRvNoteList.getLayoutManager() instanceof LinearLayoutManager
                && !(main.mRvNoteList.getLayoutManager() instanceof GridLayoutManager));

        pickSort(R.id.radio_grid);
        assertTrue(main.mRvNoteList.getLayoutManager() instanceof GridLayoutManager);
        // The grid choice is stored as layout mode 1.
        assertEquals(1, AppPrefs.getLayoutMode());

        pickSort(R.id.radio_oldest);
        // The reorder lands asynchronously, so the test polls instead of asserting at once; oldest
        // first reverses the three titles.
        waitFor(() -> titles(main.diaryAdapter.getData()).toString().equals("[Sea trip, Work, Beach again]"));
        assertEquals(1, AppPrefs.getSortOrder());

        pickSort(R.id.radio_month);
        // Month grouping sets dateStyle 1 and yields two section headers: January (Sea trip) and
        // February (Work, Beach again).
        waitFor(() -> main.diaryAdapter.dateStyle == 1 && main.diaryAdapter.sectionHeaders.size() == 2);
        assertEquals(1, AppPrefs.getGroupStyle());
    }

    /** B4: a tap on a diary row opens its detail; a tap on the ad slot row opens nothing. */
    @Test
    public void tapOpensTheDiaryAndTheAdSlotNothing() {
        openHome();
        // Position 1 holds the null ad slot, so the tap on it below must start no activity.
        assertEquals(null, main.diaryAdapter.getData().get(1));
        main.itemClickListener.onItemChildClick(main.diaryAdapter, null, 1);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        controller.pause().resume();
        main.itemClickListener.onItemChildClick(main.diaryAdapter, null, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DiaryDetailMDActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 is the newest diary, so its folder id d_beach travels under "diary_folder".
        assertEquals("d_beach", detail.getStringExtra("diary_folder"));
    }

    /**
     * Reads the background of the first card's bgThemeColor view, which must be a ColorDrawable.
     * Color.luminance returns 0 to 1, so 0.5 separates light cards from dark ones.
     */
    private double cardLuminance() {
        View card = main.mRvNoteList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bgThemeColor);
        return Color.luminance(((ColorDrawable) card.getBackground()).getColor());
    }

    /** B4: a diary card takes the page's theme: light in the light theme, dark with Dark mode saved. */
    @Test
    public void cardsFollowTheTheme() {
        openHome();
        idle();
        assertTrue(cardLuminance() > 0.5);
        // The first activity is destroyed before theme id 1 is saved. resolveThemeResource then
        // runs so that the next activity inflates with the new theme.
        controller.pause().stop().destroy();
        AppPrefs.setThemeId(1);
        MvpMDApp.getInstance().resolveThemeResource();
        main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        waitFor(() -> titles(main.diaryAdapter.getData()).size() == 3);
        idle();
        assertTrue(cardLuminance() < 0.5);
    }

    /** B4: with no diaries the list shows its empty view. */
    @Test
    public void emptyDatabaseShowsTheEmptyState() {
        // Removes setUp's diary too; resetting the manager makes the next load read the empty
        // table.
        dao().deleteAll();
        DiaryManager.instance = null;
        main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        waitFor(() -> !DiaryManager.getInstance().loading);
        // Waiting for loading to end is not enough by itself; idling the main looper for a second
        // lets the posted list update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, main.diaryAdapter.getData().size());
        // No diary rows, yet one item: the adapter counts its empty view as an item.
        assertEquals(1, main.diaryAdapter.getItemCount());
    }

    /** B5: typed text finds diaries by content; "#" finds them by tag; emoji tokens; tag chips. */
    @Test
    public void searchByTextAndByTag() {
        openHome();
        main.searchItem.expandActionView();
        idle();
        assertEquals(View.VISIBLE, main.mSearchMDPanel.getVisibility());
        SearchView searchView = (SearchView) main.searchItem.getActionView();

        // Upper-case "WAVES" finds "waves and sand", so content search ignores case; submit false
        // filters as typed.
        searchView.setQuery("WAVES", false);
        assertEquals("[Sea trip]", titles(main.mSearchMDPanel.diaryAdapter.getData()).toString());
        assertEquals(View.VISIBLE, main.mTvSearchNumHint.getVisibility());

        // The "#" prefix switches to tag search; "trav" matches "travel", which Sea trip and Beach
        // again both carry.
        searchView.setQuery("#trav", false);
        List<TagItem> tags = main.mSearchMDPanel.tagAdapter.getData();
        assertEquals(1, tags.size());
        assertEquals("travel", tags.get(0).getTagName());
        assertEquals(2, tags.get(0).getEntries().size());

        searchView.setQuery("nothing like this", false);
        assertEquals(View.GONE, main.mTvSearchNumHint.getVisibility());

        // An emoji token matches only as a whole token; its inner name is not searchable text.
        searchView.setQuery("happy", false);
        assertEquals(0, main.mSearchMDPanel.diaryAdapter.getData().size());
        searchView.setQuery("[&happy]", false);
        assertEquals("[Beach again]", titles(main.mSearchMDPanel.diaryAdapter.getData()).toString());

        // Tag chips: most used first, then the "add tag" chip; a chip opens that tag's diaries.
        assertEquals(3, main.mSearchMDPanel.tagLayout.getChildCount());
        main.mSearchMDPanel.tagLayout.getChildAt(0).performClick();
        Intent tagDetail = shadowOf(main).getNextStartedActivity();
        assertEquals(TagDetailMDActivity.class.getName(), tagDetail.getComponent().getClassName());
        assertEquals("travel", tagDetail.getStringExtra("diary_tag"));
        assertEquals(2, tagDetail.getStringArrayListExtra("diary_name_list").size());
    }

    /** B6: long press selects, a tap adds to the selection, delete asks, confirm marks the rows deleted. */
    @Test
    public void multiSelectDeleteMarksRowsDeleted() {
        openHome();
        List<DiaryEntry> rows = main.diaryAdapter.getData();
        // Picks the next real diary after row 0, stepping over the ad slot if it sits at index 1.
        int second = rows.get(1) == null ? 2 : 1;
        DiaryEntry first = rows.get(0), other = rows.get(second);
        // A long press on row 0 enters selection mode with that row picked; onItemClick then adds
        // the second one.
        main.itemLongClickListener.onItemLongClick(main.diaryAdapter, null, 0);
        assertTrue(main.isSelectionMode());
        main.onItemClick(second);

        // hg is the delete menu item and ie the dialog's confirm button.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.hg));
        ShadowDialog.getLatestDialog().findViewById(R.id.ie).performClick();
        // Two of the three diaries leave the list, so one title remains.
        waitFor(() -> titles(main.diaryAdapter.getData()).size() == 1);
        assertFalse(main.isSelectionMode());
        // Detaches loaded entities so the loads below return the stored rows.
        dao().detachAll();
        assertTrue(dao().load(first.getId()).isDeleted());
        assertTrue(dao().load(other.getId()).isDeleted());
        // The count stays at 3 because deletion only marks the rows.
        assertEquals(3, dao().count());
    }

    /** The 5th start of home asks for a rating: the dialog's stars light up and enable submit. */
    @Test
    public void fifthStartShowsTheRatingDialog() {
        // A stored count of 4 makes this start the fifth.
        AppPrefs.setCountOpenApp(4);
        main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        idle();
        android.app.Dialog rating = null;
        // Keeps the last dialog that is still showing and holds the fr_5_star view.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.fr_5_star) != null) rating = d;
        }
        assertNotNull("rating dialog", rating);
        rating.findViewById(R.id.fr_5_star).performClick();
        // n6 is the submit button, enabled only once a star is chosen.
        assertTrue(rating.findViewById(R.id.n6).isEnabled());
    }

    /** B7: the top buttons and the drawer open their screens; back shows the exit dialog whose yes ends the app. */
    @Test
    public void topButtonsDrawerAndExitDialog() {
        openHome();
        main.mIvCalendar.performClick();
        // The pause and resume calls between taps cycle the activity as it would return from
        // another screen.
        assertEquals(SimpleCalendarMDMDActivity.class.getName(), next());
        controller.pause().resume();
        main.mIvMine.performClick();
        assertEquals(MineMDActivity.class.getName(), next());

        main.findViewById(R.id.drawer_theme).performClick();
        assertEquals(ThemeMDActivity.class.getName(), next());
        main.findViewById(R.id.drawer_setting).performClick();
        assertEquals(SettingMainMDActivity.class.getName(), next());
        main.findViewById(R.id.drawer_backup).performClick();
        assertEquals(BackupMainSettingMDMDActivity.class.getName(), next());

        // Back opens the exit dialog; with "never show again" checked, yes both finishes the
        // activity and saves the flag.
        main.onBackPressed();
        ((android.widget.CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_never_show_again)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Idles for a second so that the finish posted by the yes button runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.isFinishing());
        assertTrue(AppPrefs.isExitDialogDisabled());
    }

    /**
     * Pops the next started intent, so successive calls see successive launches; fails if nothing
     * was started.
     */
    private String next() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        return intent.getComponent().getClassName();
    }
}
