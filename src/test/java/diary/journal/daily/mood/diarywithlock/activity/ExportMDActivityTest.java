/*
 * Tests the export screen against a fake media store and a capturing print manager that is put in
 * place through @Config. Diaries are saved with the helpers shared from DiaryDetailMDActivityTest,
 * the screen is built, and its controls are clicked. The outcome is then read from the store's
 * files, from toasts, from the result dialog, or from what the print shadow captured. Date ranges
 * are checked through isInRange on the activity, both for the preset periods and for a custom
 * start and end set through the date listeners. The PDF path and the watermark switch are tried
 * first without and then with the paid preference.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.FakeMediaStore;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.editor.print.CapturingPrintManager;

import static diary.journal.daily.mood.diarywithlock.activity.DiaryDetailMDActivityTest.idle;
import static diary.journal.daily.mood.diarywithlock.activity.DiaryDetailMDActivityTest.saveEntry;
import static diary.journal.daily.mood.diarywithlock.activity.DiaryDetailMDActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D13: the export screen writes the chosen diaries to a TXT file, or to a PDF for paid users. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CapturingPrintManager.class)
public class ExportMDActivityTest {
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600_000L;
    private FakeMediaStore store;

    @Before
    public void setUp() throws Exception {
        // Print captures are reset and diaries cleared first, then the fake store is installed and
        // permissions granted, so no earlier test's files, rows or print job can leak in.
        CapturingPrintManager.reset();
        DiaryDetailMDActivityTest.clearDiaries();
        store = FakeMediaStore.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void exportTwoEntriesToTxt() throws Exception {
        long now = System.currentTimeMillis();
        saveEntry("export_1", "Harbour", "boats at dawn", now - DAY);
        saveEntry("export_2", "Market", "fresh figs", now - 2 * DAY);
        ExportMDActivity activity = Robolectric.buildActivity(ExportMDActivity.class).setup().get();
        activity.findViewById(R.id.m3).performClick();
        // The file is written in the background, and resultDialog is set only once the write has
        // finished.
        waitFor(() -> activity.resultDialog != null);
        Uri uri;
        // The export is found as a text/plain row under Download/MyDiary/Export, and its content
        // uri is rebuilt from the row id.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "mime_type=? AND relative_path=?", new String[]{"text/plain", "Download/MyDiary/Export"}, null)) {
            assertTrue(c.moveToFirst());
            uri = Uri.parse("content://media/external/file/" + c.getLong(0));
        }
        // store.fileOf maps the uri to the file behind the fake store, so the exported text is
        // read straight from disk as UTF-8.
        String text = new String(Files.readAllBytes(store.fileOf(uri).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Harbour") && text.contains("boats at dawn"));
        assertTrue(text, text.contains("Market") && text.contains("fresh figs"));
        // The result dialog's open button views the file.
        activity.resultDialog.findViewById(R.id.i8).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent must carry the same uri the store holds, not a copy or a path.
        assertEquals(uri, view.getData());
    }

    /** A file the store cannot open is reported as a failed export, not as saved. */
    @Test
    public void unwritableExportIsReportedAsFailed() throws Exception {
        saveEntry("export_3", "Harbour", "boats at dawn", System.currentTimeMillis() - DAY);
        // Adding an image is only a way to find the store's backing directory; it is then emptied
        // and deleted, so any later write there has nowhere to go.
        File storeDir = store.fileOf(store.addImage("x.png", "b", 0, 0)).getParentFile();
        for (File file : storeDir.listFiles()) file.delete();
        assertTrue(storeDir.delete());
        ExportMDActivity activity = Robolectric.buildActivity(ExportMDActivity.class).setup().get();
        // The toast record is reset after setup, so a toast left over from building the screen
        // cannot satisfy the wait.
        ShadowToast.reset();
        activity.findViewById(R.id.m3).performClick();
        // The wait ends on either outcome, so a wrong outcome fails on the asserts below rather
        // than as a timeout.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || activity.resultDialog != null);
        assertNull(activity.resultDialog);
        assertEquals(activity.getString(R.string.export_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dateRangesOfTheExport() throws Exception {
        long now = System.currentTimeMillis();
        // The entries sit at one minute, 10 days and 40 days back, so each preset range includes a
        // different number of them.
        saveEntry("range_1", "Today", "a", now - 60_000L);
        saveEntry("range_2", "Ten days ago", "b", now - 10 * DAY);
        saveEntry("range_3", "Forty days ago", "c", now - 40 * DAY);
        ExportMDActivity activity = Robolectric.buildActivity(ExportMDActivity.class).setup().get();
        diary.journal.daily.mood.diarywithlock.manager.DiaryManager m = diary.journal.daily.mood.diarywithlock.manager.DiaryManager.getInstance();
        // The default range is the last 7 days.
        assertTrue(activity.isInRange(m.findByFolder("range_1")));
        // Ten days is outside the default 7-day range.
        assertFalse(activity.isInRange(m.findByFolder("range_2")));
        activity.findViewById(R.id.mb).performClick();
        idle();
        assertTrue(activity.mExportPeriodMonth.isChecked());
        assertTrue(activity.isInRange(m.findByFolder("range_2")));
        // Forty days is past the month range, while ten days is inside it.
        assertFalse(activity.isInRange(m.findByFolder("range_3")));
        activity.findViewById(R.id.m7).performClick();
        idle();
        assertTrue(activity.isInRange(m.findByFolder("range_3")));
        // Custom: only the chosen days, the whole end day included.
        activity.findViewById(R.id.m9).performClick();
        idle();
        assertTrue(activity.mExportStartTime.isEnabled());
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(now - 41 * DAY);
        // Arguments 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH; the start is the day 41
        // days back and the end the day 40 days back.
        activity.new StartDateListener().onDateSet(null, c.get(1), c.get(2), c.get(5));
        c.setTimeInMillis(now - 40 * DAY);
        activity.new EndDateListener().onDateSet(null, c.get(1), c.get(2), c.get(5));
        // range_3 lies at the very moment 40 days back, later than that day's midnight, so it
        // counts only because the end day is included up to its close.
        assertTrue(activity.isInRange(m.findByFolder("range_3")));
        assertFalse(activity.isInRange(m.findByFolder("range_2")));
        assertFalse(activity.isInRange(m.findByFolder("range_1")));
        // Nothing in range: no file, a toast.
        c.setTimeInMillis(now - 100 * DAY);
        activity.new StartDateListener().onDateSet(null, c.get(1), c.get(2), c.get(5));
        activity.new EndDateListener().onDateSet(null, c.get(1), c.get(2), c.get(5));
        activity.findViewById(R.id.m3).performClick();
        idle();
        assertEquals(activity.getString(R.string.no_diary_export), ShadowToast.getTextOfLatestToast());
        assertNull(activity.resultDialog);
    }

    @Test
    public void pdfExportAndWatermarkArePremium() throws Exception {
        saveEntry("pdf_1", "River", "cold water", System.currentTimeMillis() - DAY);
        saveEntry("pdf_2", "Hill", "wind", System.currentTimeMillis() - 2 * DAY);
        ExportMDActivity activity = Robolectric.buildActivity(ExportMDActivity.class).setup().get();
        // Unpaid: PDF export and the watermark switch lead to the purchase, nothing is printed.
        activity.findViewById(R.id.m2).performClick();
        idle();
        assertNull(CapturingPrintManager.lastAdapter);
        // With no paid state in the test, the PDF click ends in the billing-unavailable toast and
        // no print adapter is captured.
        assertEquals(activity.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        // The intercept view gets the touch, not the switch itself, so an unpaid tap leaves the
        // switch and the stored preference unchanged.
        tap(activity.mWatermarkSwitchIntercept);
        assertFalse(activity.mWatermarkSwitch.isChecked());
        assertFalse(AppPrefs.isWatermarkRemoved());

        // Paid: the watermark can be removed, and the diaries in range go to the print framework.
        AppPrefs.getAppPrefs(activity).edit().putBoolean("always_enabled", true).commit();
        tap(activity.mWatermarkSwitchIntercept);
        assertTrue(AppPrefs.isWatermarkRemoved());
        activity.findViewById(R.id.m2).performClick();
        idle();
        assertNotNull(CapturingPrintManager.lastAdapter);
        // The captured folders list the newer entry (one day back) before the older one (two days
        // back).
        assertEquals(java.util.Arrays.asList("pdf_1", "pdf_2"), CapturingPrintManager.folders());
        assertTrue(CapturingPrintManager.lastJobName.startsWith("MyDiary_") && CapturingPrintManager.lastJobName.endsWith(".pdf"));
    }

    /**
     * Down and up are sent at the same time and place (1,1) through dispatchTouchEvent, so the
     * view's own touch handling runs rather than a performClick shortcut; the looper is idled
     * afterwards so posted work completes.
     */
    private static void tap(android.view.View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }
}
