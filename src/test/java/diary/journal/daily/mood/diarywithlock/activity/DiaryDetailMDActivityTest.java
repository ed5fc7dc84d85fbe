/*
 * Robolectric tests of the diary detail screen: each test saves an entry through the DiaryManager
 * singleton, opens it the way the home list does, and drives the popup menu to edit, delete, share
 * as text or image, print, or play an attached recording. openFromHome captures the intent
 * MainMDActivity starts and builds the detail activity from it, and menuItem reaches the popup
 * through its private field. Background saves and loads are awaited with waitFor, which alternates
 * draining the main looper with short sleeps. DrawMDActivityTest reuses idle from here.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppPrefs;

import diary.journal.daily.mood.diarywithlock.FakeMediaStore;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.editor.print.CapturingPrintManager;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTitle;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D12: a saved diary opened from a home row in the detail screen, and its popup menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryDetailMDActivityTest {

    /** The diary store outlives one test in this process: each test starts with no diaries. */
    @Before
    public void freshDiaries() throws Exception {
        clearDiaries();
    }

    public static void clearDiaries() throws Exception {
        DiaryManager manager = DiaryManager.getInstance();
        // Waits for any load in progress to end before the entries are replaced.
        waitFor(() -> !manager.loading);
        // Empties the cache, then runs a load over an empty list with a no-op callback; the last
        // wait passes only once getAllEntries reports nothing.
        manager.replaceAllEntries(new ArrayList<>());
        manager.loadEntriesThenRun(new ArrayList<>(), () -> { });
        waitFor(() -> manager.getAllEntries().isEmpty());
    }

    /** Saves an entry through DiaryManager the way the editor's save ends, and waits for the cache. */
    public static DiaryEntry saveEntry(String folder, String title, String body, long time) throws Exception {
        DiaryManager manager = DiaryManager.getInstance();
        // As in clearDiaries, a running load must finish before a new save starts.
        waitFor(() -> !manager.loading);
        DiaryEntry entry = new DiaryEntry();
        entry.setFolder(folder);
        entry.setBookName("default");
        entry.setDiaryTime(time);
        // The title carries both plain and HTML forms of the same text, plus an empty time text.
        DiaryTitle t = new DiaryTitle();
        DiaryBodyText titleText = new DiaryBodyText();
        titleText.setContent(title);
        titleText.setContentHtml(title);
        t.setTitleText(titleText);
        DiaryBodyText timeText = new DiaryBodyText();
        timeText.setContent("");
        timeText.setTextColor("");
        t.setTimeText(timeText);
        entry.setDiaryTitle(t);
        List<DiaryBody> bodies = new ArrayList<>();
        DiaryBodyText bodyText = new DiaryBodyText();
        bodyText.setContent(body);
        bodyText.setContentHtml(body);
        bodies.add(bodyText);
        entry.setDiaryBodyList(bodies);
        entry.setStickerList(new ArrayList<>());
        entry.setTagList(new ArrayList<>());
        // The cache is polled by folder after the save, and the cached object is what the caller
        // gets back, so later changes to it show in the cache.
        manager.saveToDatabase(entry, false);
        waitFor(() -> manager.findByFolder(folder) != null);
        return manager.findByFolder(folder);
    }

    /** Opens the entry from a home row as MainMDActivity.openEntry does. */
    private static DiaryDetailMDActivity openFromHome(String folder) {
        // A fully set-up home screen is needed because openEntry belongs to it; idle lets its
        // pending work run.
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        idle();
        List<DiaryEntry> rows = DiaryManager.getInstance().getRecentEntries();
        int index = -1;
        // The loop keeps the last row whose folder matches; index stays -1 when none does, failing
        // the assertion below.
        for (int i = 0; i < rows.size(); i++) {
            if (folder.equals(rows.get(i).getFolder())) index = i;
        }
        assertTrue("entry listed on home", index >= 0);
        main.openEntry(rows, index);
        // openEntry must start the detail screen for a result, with request code 1004 and the
        // folder in the diary_folder extra.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DiaryDetailMDActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(1004, open.requestCode);
        assertEquals(folder, open.intent.getStringExtra("diary_folder"));
        // The detail activity is built from that same intent and made visible so its views are
        // attached.
        DiaryDetailMDActivity detail = Robolectric.buildActivity(DiaryDetailMDActivity.class, open.intent).setup().visible().get();
        idle();
        return detail;
    }

    /** Taps the "more" button and returns the popup menu's view with the given id. */
    private static android.view.View menuItem(DiaryDetailMDActivity detail, int id) throws Exception {
        // performClick returns true only when the button has a click listener.
        assertTrue(detail.findViewById(R.id.i3).performClick());
        idle();
        // The popup is a private field read by reflection; null would mean the tap did not create
        // it.
        Field f = DiaryDetailMDActivity.class.getDeclaredField("popupMenu");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(detail);
        assertNotNull(popup);
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void openFromHomeEditThenDelete() throws Exception {
        saveEntry("detail_1", "Sea day", "waves all day", System.currentTimeMillis());
        // A small file in the entry's folder lets the test see that deleting the entry removes its
        // media too.
        File folder = DiaryManager.bookDir("default", "detail_1");
        java.nio.file.Files.write(new File(folder, "photo.png").toPath(), new byte[]{1, 2, 3});
        DiaryDetailMDActivity detail = openFromHome("detail_1");
        assertFalse(detail.isFinishing());
        // The page shows the diary's own title once, with no empty title built before it.
        List<android.widget.TextView> titles = new ArrayList<>();
        // Title widgets are found by their tag, not by id, across the whole decor view.
        collectTitles(detail.getWindow().getDecorView(), titles);
        assertEquals(1, titles.size());
        assertEquals("Sea day", titles.get(0).getText().toString());
        // The read-only title shows as dark as in the editor, not in a disabled field's grey.
        assertFalse(titles.get(0).isEnabled());
        // 0xFF000000 is opaque black.
        assertEquals(0xFF000000, titles.get(0).getCurrentTextColor());

        // Edit: the editor opens on this entry with request 1002; its OK result is passed back home.
        menuItem(detail, R.id.ur).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(EditorMDActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1002, edit.requestCode);
        assertEquals("detail_1", edit.intent.getStringExtra("diary_entry_folder"));
        // Feeding in the editor's OK result should make the detail screen set OK as its own
        // result.
        shadowOf(detail).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Delete: confirm in the dialog; the entry is gone from home and the screen closes.
        menuItem(detail, R.id.uq).performClick();
        // Confirms the delete in the dialog the menu item opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.ie).performClick();
        idle();
        assertTrue(detail.isFinishing());
        // No home row may still point at the deleted folder.
        for (DiaryEntry e : DiaryManager.getInstance().getRecentEntries()) {
            assertFalse(e.getFolder().equals("detail_1"));
        }
        // The entry's folder and the media in it are removed.
        waitFor(() -> !folder.exists());
    }

    @Test
    public void shareAsText() throws Exception {
        AppPrefs.setDiaryDateFormat(1);
        saveEntry("detail_2", "Mountain", "snow on the pass", System.currentTimeMillis());
        DiaryDetailMDActivity detail = openFromHome("detail_2");
        menuItem(detail, R.id.ut).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.a0h).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Title: Mountain"));
        assertTrue(text, text.contains("snow on the pass"));
        // The time is written hours:minutes.
        assertTrue(text, text.matches("(?s).*\\d\\d:\\d\\d.*"));
    }

    @Test
    public void saveAsImageIntoMediaStore() throws Exception {
        // Inserts go into a fake media store whose rows are backed by real files.
        FakeMediaStore store = FakeMediaStore.install();
        // Both the newer media read permissions and the older storage pair are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saveEntry("detail_3", "Lake", "still water", System.currentTimeMillis());
        DiaryDetailMDActivity detail = openFromHome("detail_3");
        menuItem(detail, R.id.ut).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.a0i).performClick();
        // peek leaves the intent queued, so it can still be taken below once the chooser appears.
        waitFor(() -> {
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        // The saved picture goes with the share.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        Uri uri;
        // The saved image is found by a display name that starts with the folder name and ends in
        // .png.
        try (Cursor c = detail.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_display_name LIKE ? AND mime_type=?", new String[]{"detail_3_%.png", "image/png"}, null)) {
            assertTrue(c.moveToFirst());
            uri = Uri.parse("content://media/external/file/" + c.getLong(0));
        }
        // fileOf maps the content URI back to the file the fake store wrote.
        File png = store.fileOf(uri);
        byte[] bytes = java.nio.file.Files.readAllBytes(png.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(bitmap);
        // Pixel (0,0) is taken as background; scanning every second pixel in each direction stops
        // at the first one that differs from it.
        int background = bitmap.getPixel(0, 0);
        boolean drawn = false;
        for (int y = 0; y < bitmap.getHeight() && !drawn; y += 2) {
            for (int x = 0; x < bitmap.getWidth() && !drawn; x += 2) {
                drawn = bitmap.getPixel(x, y) != background;
            }
        }
        assertTrue("the title is drawn", drawn);
    }

    @Test
    @Config(shadows = CapturingPrintManager.class)
    public void printHandsTheEntryToThePrintFramework() throws Exception {
        // Clears what an earlier print captured so the assertions see only this job.
        CapturingPrintManager.reset();
        saveEntry("detail_4", "Forest", "tall pines", System.currentTimeMillis());
        DiaryDetailMDActivity detail = openFromHome("detail_4");
        menuItem(detail, R.id.us).performClick();
        assertNotNull("print job handed to the PrintManager", CapturingPrintManager.lastAdapter);
        assertTrue(CapturingPrintManager.lastJobName.endsWith(".pdf"));
        // Exactly one folder, this entry's, reached the print adapter.
        assertEquals(java.util.Collections.singletonList("detail_4"), CapturingPrintManager.folders());
    }

    @Test
    public void playTheEntrysVoiceRecording() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        File voice = File.createTempFile("voice", ".aac");
        java.nio.file.Files.write(voice.toPath(), new byte[]{0, 1, 2, 3});
        // Registers the four-byte file as an audio row in the fake store.
        Uri uri = store.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, voice, "audio/aac", "Voice", System.currentTimeMillis());
        // The shadow player is told this source lasts 2000 ms with no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        DiaryEntry entry = saveEntry("detail_5", "Birds", "morning song", System.currentTimeMillis());
        diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio audio = new diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio();
        audio.setType(DiaryBody.TYPE_AUDIO);
        audio.setAudioName("voice.aac");
        audio.setUri(uri.toString());
        // The body's media info repeats the 2000 ms duration and the file's 4-byte length.
        audio.setMediaInfo(new diary.journal.daily.mood.diarywithlock.entry.MediaInfo(uri.toString(), "audio/aac", voice.length(), 2000, System.currentTimeMillis()));
        // Added to the cached entry: writing a media body to the database needs Gson to reflect
        // into java.io.File (MediaInfo.contentFile), which JDK 17 refuses without --add-opens.
        entry.getDiaryBodyList().add(audio);

        DiaryDetailMDActivity detail = openFromHome("detail_5");
        // The play control is present only when the audio body is rendered.
        android.view.View play = detail.findViewById(R.id.audio_play);
        assertNotNull("the audio widget is shown", play);
        play.performClick();
        // After 500 ms of looper time the 2000 ms clip is still playing; 3 more seconds puts the
        // clock at 3500 ms, past its end.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        diary.journal.daily.mood.diarywithlock.activity.utils.AudioMDPlayer player =
                diary.journal.daily.mood.diarywithlock.activity.utils.AudioMDPlayer.getInstance(detail);
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(player.isPlaying());
    }

    private static void collectTitles(android.view.View v, List<android.widget.TextView> titles) {
        // Depth-first walk; a view tagged titleWidget under key l8 is cast to TextView.
        if ("titleWidget".equals(v.getTag(R.id.l8))) {
            titles.add((android.widget.TextView) v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collectTitles(((android.view.ViewGroup) v).getChildAt(i), titles);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 20,000 ms, draining the main looper and sleeping 50 ms between checks so
     * results posted from background work are delivered; a final idle and assertion fail the test
     * with "timed out".
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
