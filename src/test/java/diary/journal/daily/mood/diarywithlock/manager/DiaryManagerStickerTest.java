/*
 * Saves a diary entry carrying one sticker through DiaryManager, then reloads every entry from the
 * database to check that the sticker's placement fields come back unchanged. The manager
 * singletons are cleared first, so the test works on freshly built instances.
 */
package diary.journal.daily.mood.diarywithlock.manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryStickerInfo;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTitle;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class DiaryManagerStickerTest {

    /** Rule: a placed sticker's position, size, turn and mirror go to the database row as JSON and come back. */
    @Test
    public void stickerPlacementSurvivesTheDatabase() {
        // Clearing both singletons makes getInstance below build new managers rather than reuse
        // those left by earlier tests.
        DiaryManager.instance = null;
        ResourceMDManager.instance = null;
        DiaryEntry entry = new DiaryEntry();
        entry.setFolder("sticker_entry");
        entry.setBookName("default");
        entry.setDiaryTime(System.currentTimeMillis());
        DiaryTitle title = new DiaryTitle();
        DiaryBodyText titleText = new DiaryBodyText();
        titleText.setContent("Stickers");
        title.setTitleText(titleText);
        entry.setDiaryTitle(title);
        entry.setDiaryBodyList(new ArrayList<DiaryBody>());
        DiaryStickerInfo sticker = new DiaryStickerInfo();
        sticker.translationX = 120.5f;
        sticker.translationY = 48f;
        sticker.scaleX = 1.5f;
        sticker.scaleY = 1.5f;
        sticker.rotate = 30f;
        // Only the X mirror is set to -1; the Y mirror is never set and must read back as 1.
        sticker.setMirrorX(-1f);
        sticker.setViewWidth(200f);
        sticker.setViewHeight(100f);
        sticker.setFileNameOrPath("stickers/cat.png");
        entry.setStickerList(new ArrayList<>(Collections.singletonList(sticker)));

        DiaryManager.getInstance().saveToDatabase(entry, false);

        DiaryEntry loaded = null;
        // Entries are matched by folder, and the last match wins if several share it.
        for (DiaryEntry e : DiaryManager.getInstance().loadAllFromDb(ResourceMDManager.getInstance())) {
            if ("sticker_entry".equals(e.getFolder())) {
                loaded = e;
            }
        }
        assertNotNull(loaded);
        assertEquals(1, loaded.getStickerList().size());
        DiaryStickerInfo back = loaded.getStickerList().get(0);
        // A delta of 0 demands exact floats; 120.5, 48, 1.5 and 30 are exactly representable in
        // binary, so the JSON round trip can return them unchanged.
        assertEquals(120.5f, back.translationX, 0f);
        assertEquals(48f, back.translationY, 0f);
        assertEquals(1.5f, back.scaleX, 0f);
        assertEquals(30f, back.rotate, 0f);
        assertEquals(-1f, back.getMirrorX(), 0f);
        assertEquals(1f, back.getMirrorY(), 0f);
        assertEquals(200f, back.getViewWidth(), 0f);
        assertEquals("stickers/cat.png", back.getFileNameOrPath());
    }
}
