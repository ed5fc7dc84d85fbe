/*
 * Robolectric test of DaoMaster's greenDAO schema helper. It opens a DevOpenHelper database and
 * checks through sqlite_master that the six entry tables exist. It then writes a diary row through
 * a DaoMDSession, calls onUpgrade and checks that the diary table is back but empty.
 */
package h9;

import android.database.Cursor;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import diary.journal.daily.mood.diarywithlock.activity.HomeFixtures;
import diary.journal.daily.mood.diarywithlock.entry.DaoMDSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoMasterTest {

    private static Set<String> tables(Database db) {
        Set<String> names = new HashSet<>();
        // sqlite_master lists every schema object; the bound argument keeps only tables, and
        // try-with-resources closes the cursor even if a read throws.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /** The dev helper creates the six entry tables; its upgrade drops and recreates them empty. */
    @Test
    public void devHelperCreatesTablesAndUpgradeRecreatesThem() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "collage-test-db");
        Database db = helper.getWritableDb();
        // containsAll rather than equality, because the database may hold other tables besides
        // these six.
        assertTrue(tables(db).containsAll(java.util.Arrays.asList("BACKGROUND_ENTRY", "DIARY_ENTRY",
                "LAN_STRINGS_ENTRY", "QUOTE_ENTRY", "REMOTE_FONT_ENTRY", "STICKER_PACKAGE")));

        DaoMDSession session = new DaoMaster(db).newSession();
        assertNotNull(session.getQuoteEntryDao());
        session.getDiaryEntryDao().insert(HomeFixtures.diary("f", "T", "b", 1L));
        assertEquals(1, session.getDiaryEntryDao().count());

        // Called directly on the open database; the count going from 1 before to 0 after is what
        // shows the table was dropped and made again rather than kept.
        helper.onUpgrade(db, 1, 2);
        assertTrue(tables(db).contains("DIARY_ENTRY"));
        assertEquals(0, new DaoMaster(db).newSession().getDiaryEntryDao().count());
    }
}
