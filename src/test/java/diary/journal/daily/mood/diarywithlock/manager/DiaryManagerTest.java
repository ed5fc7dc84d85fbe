package diary.journal.daily.mood.diarywithlock.manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import diary.journal.daily.mood.diarywithlock.activity.HomeFixtures;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryStickerInfo;

import static diary.journal.daily.mood.diarywithlock.activity.HomeFixtures.dao;
import static diary.journal.daily.mood.diarywithlock.activity.HomeFixtures.diary;
import static diary.journal.daily.mood.diarywithlock.activity.HomeFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiaryManagerTest {

    @Before
    public void setUp() {
        HomeFixtures.freshStores();
    }

    private static DiaryManager loadedManager() {
        DiaryManager.instance = null;
        DiaryManager manager = DiaryManager.getInstance();
        waitFor(() -> !manager.loading);
        return manager;
    }

    /** The DIARY_ENTRY row keeps title, body list, tags and stickers through their JSON columns. */
    @Test
    public void daoRoundTripKeepsJsonColumns() {
        DiaryEntry entry = diary("d_1", "Title one", "first body", 1_700_000_000_000L, "home", "cat");
        DiaryStickerInfo sticker = new DiaryStickerInfo();
        sticker.translationX = 12.5f;
        sticker.rotate = 30f;
        List<DiaryStickerInfo> stickers = new ArrayList<>();
        stickers.add(sticker);
        entry.setStickerList(stickers);
        long id = dao().insert(entry);
        dao().detachAll();

        DiaryEntry read = dao().load(id);
        assertEquals("Title one", read.getDiaryTitle().getTitleText().getContent());
        assertEquals("first body", ((DiaryBodyText) read.getDiaryBodyList().get(0)).getContent());
        assertEquals("home", read.getTagList().get(0).getTag());
        assertEquals("cat", read.getTagList().get(1).getTag());
        assertEquals(12.5f, read.getStickerList().get(0).translationX, 0f);
        assertEquals(30f, read.getStickerList().get(0).rotate, 0f);
        assertEquals(1_700_000_000_000L, read.getDiaryTime());
    }

    /** Soft delete keeps the row flagged with a version bump; hard delete removes the row; lists skip both. */
    @Test
    public void softDeleteKeepsRowHardDeleteRemovesIt() {
        long soft = dao().insert(diary("d_soft", "Soft", "a", 3_000L));
        long hard = dao().insert(diary("d_hard", "Hard", "b", 2_000L));
        dao().insert(diary("d_keep", "Keep", "c", 1_000L));
        DiaryManager manager = loadedManager();

        DiaryEntry marked = manager.markDeleted(manager.findByFolder("d_soft"));
        assertNotNull(marked);
        assertNotNull(manager.removeEntry(manager.findByFolder("d_hard")));
        dao().detachAll();
        DiaryEntry row = dao().load(soft);
        assertTrue(row.isDeleted());
        assertEquals(1, row.getVersion());
        assertNull(dao().load(hard));
        assertEquals(1, manager.getRecentEntries().size());
        assertEquals("d_keep", manager.getRecentEntries().get(0).getFolder());
        // A deleted diary is no longer found by folder, and deleting something not cached does nothing.
        assertNull(manager.findByFolder("d_soft"));
        assertNull(manager.markDeleted(diary("d_none", "None", "x", 1L)));
    }

    /** Paging reads 10 rows a page; an empty page steps the index back so the next call asks again. */
    @Test
    public void pagingAppendsTenRowsAPage() {
        for (int i = 0; i < 12; i++) {
            dao().insert(diary("p_" + i, "Page " + i, "x", 1_000L + i));
        }
        DiaryManager manager = loadedManager();
        manager.entries.clear();
        manager.loadNextPageAsync(RuntimeEnvironment.getApplication());
        waitFor(() -> manager.entries.size() == 2);
        // Page 2 is empty: nothing is added and the index steps back to page 1.
        manager.loadNextPageAsync(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            HomeFixtures.idle();
        }
        assertEquals(2, manager.entries.size());
        for (int i = 12; i < 22; i++) {
            dao().insert(diary("p_" + i, "Page " + i, "x", 1_000L + i));
        }
        // So the next call asks for page 2 again, which now holds rows 20 and 21.
        manager.loadNextPageAsync(RuntimeEnvironment.getApplication());
        waitFor(() -> manager.entries.size() == 4);
    }
}
