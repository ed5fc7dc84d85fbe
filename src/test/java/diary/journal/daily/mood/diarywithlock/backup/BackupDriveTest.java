/*
 * Tests backup, restore and backup deletion from the backup screen against a LocalDriveServer that
 * each test starts in a new temporary directory. setUp resets the app singletons, points
 * GoogleSignOutHelper's root URL at that server, gives the active network internet capability and
 * waits for the diary and achievement stores to load; tearDown stops the server, signs out and
 * clears the URL. The tests create diaries with diary and save, sign in with signIn, click backup
 * or restore buttons, then poll with waitFor, which keeps running the main looper while the sync
 * threads work. Backup zips on the server are named backup_<folder>_<version>.zip, and most
 * assertions check those names.
 */
package diary.journal.daily.mood.diarywithlock.backup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.achievement.AchievementManager;
import app.util.AppPrefs;
import app.util.DialogUtils;
import app.util.FileUtils;
import auth.GoogleAuthHelper;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.drivesync.SyncDiaryInfo;
import diary.journal.daily.mood.diarywithlock.drivesync.SyncMDHelper;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTitle;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.module.setting.main.SettingMainMDActivity;
import drive.GoogleSignOutHelper;
import drive.LocalDriveServer;
import drive.SyncTask;
import editor.style.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job H26: backup and restore from the backup screen against the local Drive replacement
 * (stubs/drive/LocalDriveServer), with the plain sign-in stand-in that is active while the Drive
 * root URL points there.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupDriveTest {
    /**
     * Started in setUp and stopped in tearDown; its fileNames and contentOf show what the tests
     * uploaded.
     */
    private LocalDriveServer server;
    /**
     * Holds the server's files; failedUploadIsReportedOnTheScreen deletes it to make uploads fail
     * and recreates it for the retry.
     */
    private File serverDir;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new application and files dir: forget the stores of an earlier test.
        DiaryManager.instance = null;
        // Clearing these makes each getInstance call build a new store for this test's application
        // and files dir.
        ResourceMDManager.instance = null;
        AchievementManager.instance = null;
        SyncMDHelper.instance = null;
        // Marks no sync as active before a test begins.
        SyncMDHelper.setSyncActive(false);
        serverDir = Files.createTempDirectory("drive").toFile();
        server = new LocalDriveServer(serverDir).start();
        // Sends every Drive call made through GoogleSignOutHelper's root URL to the local server;
        // tearDown sets it back to null.
        GoogleSignOutHelper.setRootUrl(server.getRootUrl());
        Context app = RuntimeEnvironment.getApplication();
        // The active network's capabilities are replaced with ones that include internet access,
        // so a connectivity check made by backup or restore finds a connection.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // DiaryManager loads on another thread; until loading is false its entry list is not
        // final.
        waitFor(() -> !DiaryManager.getInstance().loading);
        // Achievements are loaded up front because the backup also uploads ACHIEVE_FILE_NAME, as
        // the first test checks.
        AchievementManager.getInstance().loadAchievements();
        waitFor(() -> AchievementManager.getInstance().getAchievementData() != null);
    }

    @After
    public void tearDown() {
        server.stop();
        // Sign-out comes after the server stops so the next test starts with no account saved.
        GoogleAuthHelper.signOut(RuntimeEnvironment.getApplication());
        GoogleSignOutHelper.setRootUrl(null);
    }

    /**
     * Sign in, back up two diaries, change one and back up again (only it is re-sent), clear the
     * app's data, reach the backup screen from the home drawer, restore, find both diaries with
     * their pictures on home, sign out.
     */
    @Test
    public void backUpTwoChangeOneRestoreAfterClearingData() throws Exception {
        // Both diaries start at version 0 and saving raises them to 1, hence the _1 zip names
        // checked below.
        save(diary("d_sea", "A day at the sea", "waves"));
        save(diary("d_hill", "Up the hill", "wind"));

        BackupMainSettingMDMDActivity screen = signedInScreen();
        backUp(screen);
        // One zip per diary plus the config and achievement files must be on the server after the
        // first run.
        assertTrue(server.fileNames().containsAll(Arrays.asList("backup_d_sea_1.zip", "backup_d_hill_1.zip",
                SyncMDHelper.CONFIG_FILE_NAME, SyncMDHelper.ACHIEVE_FILE_NAME)));
        assertTrue(screen.mBackupDataSub.getText().toString().startsWith(screen.getString(R.string.last_back_up)));
        // The stored content's file name serves as the hill zip's identity; if the same name is
        // found after the second backup, that zip was not sent again.
        String hillId = server.contentOf("backup_d_hill_1.zip").getName();

        // Change one diary (a manual save bumps its version), back up again: only it is re-sent.
        DiaryEntry sea = DiaryManager.getInstance().findByFolder("d_sea");
        sea.getDiaryTitle().getTitleText().setContent("A day at the calm sea");
        // A manual save raises the version from 1 to 2 asynchronously, so the wait below must see
        // 2 before backing up.
        DiaryManager.getInstance().saveToDatabase(sea, false);
        waitFor(() -> DiaryManager.getInstance().findByFolder("d_sea").getVersion() == 2);
        backUp(screen);
        List<String> names = server.fileNames();
        assertTrue(names.toString(), names.contains("backup_d_sea_2.zip"));
        // The re-sent diary's old zip must be gone, so only one zip per diary remains.
        assertFalse(names.toString(), names.contains("backup_d_sea_1.zip"));
        assertEquals(hillId, server.contentOf("backup_d_hill_1.zip").getName());
        screen.finish();

        // Clear the app's data: diaries, their folders, settings and the signed-in account.
        DiaryManager.getInstance().replaceAllEntries(new ArrayList<>());
        // Removes the default book's folders, which hold the pictures, so the restore must bring
        // them back.
        FileUtils.deleteFile(DiaryManager.diaryRootDir("default"));
        AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        GoogleAuthHelper.signOut(RuntimeEnvironment.getApplication());
        // A new DiaryManager reloads from storage; with the entries replaced and folders deleted
        // it must come up empty.
        DiaryManager.instance = null;
        waitFor(() -> !DiaryManager.getInstance().loading);
        assertTrue(DiaryManager.getInstance().getAllEntries().isEmpty());

        // Home, drawer, backup screen: sign in and restore.
        MainMDActivity home = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        home.findViewById(R.id.drawer_backup).performClick();
        // The drawer item only records a started intent, so the screen is built from it to prove
        // that route reaches BackupMainSettingMDMDActivity.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BackupMainSettingMDMDActivity.class.getName(), open.getComponent().getClassName());
        screen = Robolectric.buildActivity(BackupMainSettingMDMDActivity.class, open).setup().get();
        signIn(screen);
        // a7c starts the restore; the wait needs both the sync to finish and the two diaries to be
        // back in the manager.
        screen.findViewById(R.id.a7c).performClick();
        waitFor(() -> !SyncMDHelper.isSyncing() && DiaryManager.getInstance().getAllEntries().size() == 2);
        assertEquals(screen.getString(R.string.data_restoring_success_sub), screen.mBackupRestoreSub.getText().toString());

        // Home's adapter updates after the manager does, so it is polled separately.
        waitFor(() -> titles(home.diaryAdapter.getData()).size() == 2);
        assertTrue(titles(home.diaryAdapter.getData()).containsAll(Arrays.asList("A day at the calm sea", "Up the hill")));
        // The adapter's data can hold null items, which have no diary to check.
        for (DiaryEntry entry : home.diaryAdapter.getData()) {
            if (entry == null) {
                continue;
            }
            File picture = picture(entry);
            assertTrue(picture.toString(), picture.isFile());
            // Each restored picture must carry its original bytes: "waves" for d_sea, "wind" for
            // the other.
            assertEquals("d_sea".equals(entry.getFolder()) ? "waves" : "wind", read(picture));
        }
        // The restored diary keeps Drive's version 2 rather than starting again from 0.
        assertEquals(2, DiaryManager.getInstance().findByFolder("d_sea").getVersion());

        // Sign out: the confirm button of the logout dialog drops the account.
        screen.findViewById(R.id.btnLogout).performClick();
        // The latest dialog is the logout confirmation; its ie button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.ie).performClick();
        idle();
        assertNull(screen.getGoogleAccount());
        assertNull(GoogleAuthHelper.getSignedInAccount(screen));
        assertEquals(screen.getString(R.string.syncing_data_google_des), screen.mBackupDataSub.getText().toString());
    }

    /** The backup screen opens from the app's deep link and from DialogUtils' backup prompt. */
    @Test
    public void deepLinkAndBackupPromptOpenTheScreen() {
        MainMDActivity home = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        // Clears earlier started intents so the next one read comes from the deep link.
        shadowOf(home).clearNextStartedActivities();
        BaseActivity.handleDeepLink(home, "mydiaryoffpage://home/backup", null);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BackupMainSettingMDMDActivity.class.getName(), open.getComponent().getClassName());

        // The prompt's confirm button opens the screen with auto_backup; signed out, that starts sign-in.
        Dialog prompt = DialogUtils.showAutoBackupDialog(home, true);
        TextView backUp = prompt.findViewById(R.id.i5);
        assertEquals(home.getString(R.string.c8), backUp.getText().toString());
        backUp.performClick();
        assertFalse(prompt.isShowing());
        open = shadowOf(home).getNextStartedActivity();
        // With auto_backup set and no account signed in, building the screen starts the sign-in
        // request, checked by its request code.
        assertTrue(open.getBooleanExtra("auto_backup", false));
        BackupMainSettingMDMDActivity screen = Robolectric.buildActivity(BackupMainSettingMDMDActivity.class, open).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(signIn);
        assertEquals(GoogleAuthHelper.REQUEST_SIGN_IN, signIn.requestCode);
    }

    /**
     * What is sent: new diaries and those whose local version is above the one recorded on Drive;
     * what is fetched: diaries missing locally or whose local version is below Drive's.
     */
    @Test
    public void versionCompareDecidesWhatIsSentAndFetched() throws Exception {
        SyncMDHelper helper = SyncMDHelper.getInstance();
        // The third argument is true only here. A new diary is zipped with its local version:
        // v_new gives backup_v_new_1.zip.
        SyncTask fresh = new SyncTask(new SyncDiaryInfo("v_new", 1, null), local("v_new", 1), true);
        SyncTask same = new SyncTask(new SyncDiaryInfo("v_same", 3, "id1"), local("v_same", 3), false);
        SyncTask older = new SyncTask(new SyncDiaryInfo("v_old", 3, "id2"), local("v_old", 2), false);
        // Local 4 is above Drive's 3, so it is zipped under the local version, giving
        // backup_v_newer_4.zip. Equal or lower local versions give no zip.
        SyncTask newer = new SyncTask(new SyncDiaryInfo("v_newer", 3, "id3"), local("v_newer", 4), false);
        DiaryEntry gone = local("v_gone", 5);
        gone.setDeleted(true);
        // The local version 5 is above Drive's 3, but a deleted diary is never zipped.
        SyncTask deleted = new SyncTask(new SyncDiaryInfo("v_gone", 3, "id4"), gone, false);
        assertTrue(helper.zipDiaryFiles(Arrays.asList(fresh, same, older, newer, deleted), new StringBuilder()));
        assertEquals("backup_v_new_1.zip", fresh.getZipFile().getName());
        assertEquals("backup_v_newer_4.zip", newer.getZipFile().getName());
        assertNull(same.getZipFile());
        assertNull(older.getZipFile());
        assertNull(deleted.getZipFile());

        // No local entry means the diary is missing here, so it must be fetched.
        SyncTask missing = new SyncTask(new SyncDiaryInfo("r_missing", 2, "id5"), null, false);
        SyncTask behind = new SyncTask(new SyncDiaryInfo("r_behind", 3, "id6"), local("r_behind", 2), false);
        SyncTask even = new SyncTask(new SyncDiaryInfo("r_even", 3, "id7"), local("r_even", 3), false);
        SyncTask ahead = new SyncTask(new SyncDiaryInfo("r_ahead", 3, "id8"), local("r_ahead", 4), false);
        // The list is compared in order, so downloadDiaryFiles must return only missing and
        // behind, in their input order; even and ahead are skipped.
        List<SyncTask> fetched = helper.downloadDiaryFiles(Arrays.asList(missing, behind, even, ahead),
                new StringBuilder(), helper.getProgressCallback(), 0);
        assertEquals(Arrays.asList(missing, behind), fetched);
    }

    /** An upload Drive refuses shows the failure dialog on the screen; its retry backs up again. */
    @Test
    public void failedUploadIsReportedOnTheScreen() throws Exception {
        save(diary("d_rain", "Rain", "drops"));
        BackupMainSettingMDMDActivity screen = signedInScreen();
        // The server can no longer keep files: every upload is answered with an error.
        FileUtils.deleteFile(serverDir);
        backUp(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is the failure report, with title text r4 and button text iu on ie.
        assertEquals(screen.getString(R.string.r4), ((TextView) dialog.findViewById(R.id.if_)).getText().toString());
        assertEquals(screen.getString(R.string.iu), ((TextView) dialog.findViewById(R.id.ie)).getText().toString());
        assertFalse(server.fileNames().toString(), server.fileNames().contains("backup_d_rain_1.zip"));
        // A failed run must leave the last backup time unset at 0.
        assertEquals(0L, AppPrefs.getLastBackupTime());

        // Recreating the folder lets the retry started by ie succeed; the wait covers the new run.
        serverDir.mkdirs();
        dialog.findViewById(R.id.ie).performClick();
        waitFor(() -> !SyncMDHelper.getInstance().mainSyncBusy);
        idle();
        assertTrue(server.fileNames().toString(), server.fileNames().contains("backup_d_rain_1.zip"));
        assertTrue(AppPrefs.getLastBackupTime() > 0);
    }

    /**
     * Restore fetches what Drive has newer, keeps a local diary that is newer than its backup (text
     * and picture), and keeps a local diary Drive does not know.
     */
    @Test
    public void restoreKeepsALocalNewerDiary() throws Exception {
        save(diary("d_sea", "A day at the sea", "waves"));
        save(diary("d_hill", "Up the hill", "wind"));
        BackupMainSettingMDMDActivity screen = signedInScreen();
        backUp(screen);

        DiaryEntry sea = DiaryManager.getInstance().findByFolder("d_sea");
        sea.getDiaryTitle().getTitleText().setContent("The sea, later");
        // The picture is overwritten before the save so the local diary, at version 2, is newer
        // than its version 1 backup in both text and image.
        Files.write(picture(sea).toPath(), "storm".getBytes(StandardCharsets.UTF_8));
        DiaryManager.getInstance().saveToDatabase(sea, false);
        // The hill diary is removed locally but stays on Drive at version 1, so restore must bring
        // it back.
        DiaryManager.getInstance().removeEntry(DiaryManager.getInstance().findByFolder("d_hill"));
        // d_new exists only locally and must survive the restore.
        save(diary("d_new", "Not backed up", "sun"));
        waitFor(() -> DiaryManager.getInstance().findByFolder("d_sea").getVersion() == 2
                && DiaryManager.getInstance().findByFolder("d_hill") == null);

        screen.findViewById(R.id.a7c).performClick();
        waitFor(() -> !SyncMDHelper.isSyncing() && DiaryManager.getInstance().findByFolder("d_hill") != null);
        DiaryManager manager = DiaryManager.getInstance();
        // Three entries: the local sea diary, the restored hill diary and the local-only new one.
        assertEquals(3, manager.getAllEntries().size());
        assertEquals("The sea, later", manager.findByFolder("d_sea").getDiaryTitle().getTitleText().getContent());
        assertEquals(2, manager.findByFolder("d_sea").getVersion());
        assertEquals("storm", read(picture(manager.findByFolder("d_sea"))));
        assertEquals("wind", read(picture(manager.findByFolder("d_hill"))));
        assertNotNull(manager.findByFolder("d_new"));
    }

    /** Settings' "delete backup" removes every backup file from Drive and says so. */
    @Test
    public void deleteBackupFromSettingsEmptiesTheDrive() throws Exception {
        save(diary("d_sea", "A day at the sea", "waves"));
        BackupMainSettingMDMDActivity screen = signedInScreen();
        backUp(screen);
        assertFalse(server.fileNames().isEmpty());
        screen.finish();

        SettingMainMDActivity settings = Robolectric.buildActivity(SettingMainMDActivity.class).setup().get();
        // The settings screen shows its preferences in the fragment at setting_container.
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.setting_container);
        f.findPreference("deletealldatabackup").performClick();
        // Confirms deletion; the dialog shown right after is the progress dialog, and it closes
        // when the deletion has finished.
        ShadowDialog.getLatestDialog().findViewById(R.id.ie).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertTrue(server.fileNames().toString(), server.fileNames().isEmpty());
        // Success is reported with a toast showing delete_success.
        assertEquals(settings.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    // ---- input and steps as the user makes them ----

    /**
     * A diary with a title and one picture, kept as the editor keeps a picked photo: the file in
     * the diary's pics folder, its MediaInfo pointing at it and at the picker's uri.
     */
    private static DiaryEntry diary(String folder, String title, String pictureBytes) throws Exception {
        // Starting at version 0 means the first save gives version 1.
        DiaryEntry entry = local(folder, 0);
        entry.getDiaryTitle().getTitleText().setContent(title);
        File pics = DiaryManager.picsDir("default", folder);
        pics.mkdirs();
        // The picture name includes the folder, so each diary's file name differs.
        File file = new File(pics, "MyDiary_pic_" + folder + ".webp");
        Files.write(file.toPath(), pictureBytes.getBytes(StandardCharsets.UTF_8));
        String fileUri = Uri.fromFile(file).toString();
        MediaInfo media = new MediaInfo(fileUri, "image/webp", file.length(), 0, System.currentTimeMillis());
        // Sets a content uri built from the folder's hash as the MediaInfo's second uri, next to
        // the file uri.
        media.setLocalUriAgain("content://media/external/images/media/" + folder.hashCode());
        DiaryBodyImage.Info info = new DiaryBodyImage.Info();
        info.setImageName(file.getName());
        info.setUri(fileUri);
        info.setMediaInfo(media);
        DiaryBodyImage image = new DiaryBodyImage();
        image.getImageList().add(info);
        entry.getDiaryBodyList().add(image);
        return entry;
    }

    /**
     * The book is always "default", which matches the folders the first test deletes.
     */
    private static DiaryEntry local(String folder, long version) {
        DiaryEntry entry = new DiaryEntry();
        entry.setFolder(folder);
        entry.setBookName("default");
        entry.setVersion(version);
        entry.setDiaryTime(System.currentTimeMillis());
        entry.setCreateTime(System.currentTimeMillis());
        DiaryTitle title = new DiaryTitle();
        title.setTitleText(new DiaryBodyText());
        entry.setDiaryTitle(title);
        entry.setDiaryBodyList(new ArrayList<DiaryBody>());
        return entry;
    }

    /** Saves as the editor's save does (version + 1, row, cache). */
    private static void save(DiaryEntry entry) throws Exception {
        // The save runs asynchronously; the entry is ready only once findByFolder returns it.
        DiaryManager.getInstance().saveToDatabase(entry, false);
        waitFor(() -> DiaryManager.getInstance().findByFolder(entry.getFolder()) != null);
    }

    /**
     * Uses the first image of the first image body, under the entry's own book and folder, so the
     * path tracks the book and folder the entry reports.
     */
    private static File picture(DiaryEntry entry) {
        for (DiaryBody body : entry.getDiaryBodyList()) {
            if (body instanceof DiaryBodyImage) {
                String name = ((DiaryBodyImage) body).getImageList().get(0).getImageName();
                return new File(DiaryManager.picsDir(entry.getBookName(), entry.getFolder()), name);
            }
        }
        // A diary without an image body fails the test here.
        throw new AssertionError("no picture in " + entry.getFolder());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static List<String> titles(List<DiaryEntry> entries) {
        List<String> titles = new ArrayList<>();
        for (DiaryEntry entry : entries) {
            // Skips the null items the home adapter can hold.
            if (entry != null) {
                titles.add(entry.getDiaryTitle().getTitleText().getContent());
            }
        }
        return titles;
    }

    private static BackupMainSettingMDMDActivity signedInScreen() {
        BackupMainSettingMDMDActivity screen = Robolectric.buildActivity(BackupMainSettingMDMDActivity.class).setup().get();
        signIn(screen);
        return screen;
    }

    /** The login button opens the (stand-in) account chooser; its answer signs in. */
    private static void signIn(BackupMainSettingMDMDActivity screen) {
        // a7a is the login button; its sign-in request is answered with RESULT_OK and an empty
        // intent.
        screen.findViewById(R.id.a7a).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(request);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        // Runs the main-thread work of the result so the subtitle shows the signed-in address
        // before the check.
        idle();
        assertEquals(GoogleAuthHelper.standInEmail, screen.mBackupTitleSub.getText().toString());
    }

    /** "Back up now", then wait until the run has ended and its result is on the screen. */
    private static void backUp(BackupMainSettingMDMDActivity screen) throws Exception {
        // a7_ starts the backup. mainSyncBusy must already be true when the click returns, or the
        // wait below would end at once.
        screen.findViewById(R.id.a7_).performClick();
        assertTrue(SyncMDHelper.getInstance().mainSyncBusy);
        waitFor(() -> !SyncMDHelper.getInstance().mainSyncBusy);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the backup and restore threads work, up to a minute. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The limit is 60 seconds, polled every 100 ms while the main looper runs.
        long end = System.currentTimeMillis() + 60_000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(100);
        }
        // After the loop, pending main-thread work runs once more and the condition is checked
        // again, so a run that finishes at the deadline still passes.
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
