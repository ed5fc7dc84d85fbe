package diary.journal.daily.mood.diarywithlock.backup;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.achievement.AchievementManager;
import app.util.AppPrefs;
import auth.GoogleAuthHelper;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.drivesync.SyncMDHelper;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTitle;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import drive.GoogleSignOutHelper;
import drive.LocalDriveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Backup and restore from the backup screen against the local Drive-like server (stubs/drive):
 * sign in with the stand-in account, back up one diary, lose it locally, restore it, sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupDriveTest {
    private LocalDriveServer server;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("drive").toFile();
        server = new LocalDriveServer(dir).start();
        GoogleSignOutHelper.setRootUrl(server.getRootUrl());
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void tearDown() {
        server.stop();
        GoogleSignOutHelper.setRootUrl(null);
    }

    @Test
    public void backUpThenRestoreOneDiary() throws Exception {
        DiaryManager manager = DiaryManager.getInstance();
        waitFor(() -> !manager.loading);
        DiaryEntry entry = new DiaryEntry();
        entry.setFolder("entry_1");
        entry.setBookName("default");
        entry.setVersion(3);
        entry.setDiaryTime(System.currentTimeMillis());
        DiaryTitle title = new DiaryTitle();
        DiaryBodyText titleText = new DiaryBodyText();
        titleText.setContent("A day at the sea");
        title.setTitleText(titleText);
        entry.setDiaryTitle(title);
        entry.setDiaryBodyList(new ArrayList<DiaryBody>());
        File folder = DiaryManager.bookDir("default", "entry_1");
        Files.write(new File(folder, "note.txt").toPath(), "waves".getBytes(StandardCharsets.UTF_8));
        List<DiaryEntry> list = new ArrayList<>();
        list.add(entry);
        manager.replaceAllEntries(list);
        manager.loadEntriesThenRun(list, () -> { });
        waitFor(() -> manager.findByFolder("entry_1") != null);
        // the achievements (they go to sync_achievements.json), loaded again now that the diary is in
        AchievementManager.getInstance().loadAchievements();
        waitFor(() -> AchievementManager.getInstance().getAchievementData() != null);

        BackupMainSettingMDMDActivity activity = Robolectric.buildActivity(BackupMainSettingMDMDActivity.class).setup().get();
        // Sign in: the login button opens the (stand-in) account chooser; its answer signs in.
        activity.findViewById(R.id.a7a).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(GoogleAuthHelper.standInEmail, activity.mBackupTitleSub.getText().toString());

        // Back up now.
        activity.findViewById(R.id.a7_).performClick();
        waitFor(() -> !SyncMDHelper.getInstance().mainSyncBusy && server.fileNames().contains(SyncMDHelper.CONFIG_FILE_NAME));
        assertTrue(server.fileNames().toString(), server.fileNames().contains("backup_entry_1_3.zip"));
        assertTrue(server.fileNames().toString(), server.fileNames().contains(SyncMDHelper.ACHIEVE_FILE_NAME));
        assertTrue(AppPrefs.getLastBackupTime() > 0);
        assertTrue(activity.mBackupDataSub.getText().toString().startsWith(activity.getString(R.string.last_back_up)));

        // Lose the diary locally, then restore it from Drive.
        DiaryManager.getInstance().replaceAllEntries(new ArrayList<DiaryEntry>());
        DiaryManager.getInstance().loadEntriesThenRun(new ArrayList<DiaryEntry>(), () -> { });
        waitFor(() -> DiaryManager.getInstance().findByFolder("entry_1") == null);
        app.util.FileUtils.deleteFile(folder);
        activity.findViewById(R.id.a7c).performClick();
        waitFor(() -> !SyncMDHelper.isSyncing() && DiaryManager.getInstance().findByFolder("entry_1") != null);
        assertEquals("waves", new String(Files.readAllBytes(new File(DiaryManager.bookDir("default", "entry_1"), "note.txt").toPath()),
                StandardCharsets.UTF_8));
        assertEquals(3, DiaryManager.getInstance().findByFolder("entry_1").getVersion());

        // Sign out: the confirm button of the logout dialog drops the account.
        activity.findViewById(R.id.btnLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ie).performClick();
        idle();
        assertNull(activity.getGoogleAccount());
        assertNull(GoogleAuthHelper.getSignedInAccount(activity));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the backup and restore threads work, up to a minute. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(100);
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
