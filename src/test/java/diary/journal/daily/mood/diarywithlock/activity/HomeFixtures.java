package diary.journal.daily.mood.diarywithlock.activity;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntryMDDao;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTitle;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test input: real diary rows in the app's database, and a bounded wait on background work. */
public final class HomeFixtures {
    private HomeFixtures() {
    }

    /** Each Robolectric test has a new files dir: forget the stores opened on an earlier one. */
    public static void freshStores() {
        DiaryManager.instance = null;
        ResourceMDManager.instance = null;
    }

    public static DiaryEntryMDDao dao() {
        return ResourceMDManager.getInstance().getDaoSession().getDiaryEntryDao();
    }

    public static DiaryEntry diary(String folder, String title, String body, long time, String... tags) {
        DiaryEntry entry = new DiaryEntry();
        entry.setFolder(folder);
        entry.setBookName("default");
        entry.setDiaryTime(time);
        entry.setCreateTime(time);
        DiaryTitle diaryTitle = new DiaryTitle();
        DiaryBodyText titleText = new DiaryBodyText();
        titleText.setContent(title);
        diaryTitle.setTitleText(titleText);
        entry.setDiaryTitle(diaryTitle);
        List<DiaryBody> bodies = new ArrayList<>();
        DiaryBodyText text = new DiaryBodyText();
        text.setContent(body);
        // The editor saves each text body with its html too; the list shows that html.
        text.setContentHtml(body);
        bodies.add(text);
        entry.setDiaryBodyList(bodies);
        List<DiaryTagInfo> tagList = new ArrayList<>();
        for (String tag : tags) {
            tagList.add(new DiaryTagInfo(tag));
        }
        entry.setTagList(tagList);
        return entry;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock, for animations and delayed posts) while io/executor threads work, up to 20 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
