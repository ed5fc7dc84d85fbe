/*
 * Maps LanStringsEntry to the LAN_STRINGS_ENTRY table for greenDAO. The table has an autoincrement
 * _id key, a LAN text column, and a text column holding the pair list turned into JSON by
 * StringKVListConverter. The bindValues methods fill statement positions 1 to 3 from an entity,
 * the readEntity methods read cursor columns offset to offset+2 in the same order as the
 * Properties ordinals, and updateKeyAfterInsert writes the new row id back into the entity. The
 * unique index on LAN uses SQLite's default case-sensitive comparison, so "en" and "EN" can both
 * be stored even though LanStringsEntry.equals treats them as equal.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import diary.journal.daily.mood.diarywithlock.entry.utils.StringKVListConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "LAN_STRINGS_ENTRY".
 */
public class LanStringsEntryMDDao extends AbstractDao<LanStringsEntry, Long> {

    public static final String TABLENAME = "LAN_STRINGS_ENTRY";
    public final StringKVListConverter stringKVEntryMDConverter = new StringKVListConverter();

    public LanStringsEntryMDDao(DaoConfig config, DaoMDSession daoMDSession) {
        super(config, daoMDSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String str;
        // With ifNotExists true the same prefix goes into both statements, so calling this again
        // on an existing database does not fail on the table or the index.
        if (ifNotExists) {
            str = "IF NOT EXISTS ";
        } else {
            str = "";
        }
        db.execSQL("CREATE TABLE " + str + "\"LAN_STRINGS_ENTRY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LAN\" TEXT," + // 1: lan
                "\"STRING_KVENTRY_LIST\" TEXT);"); // 2: stringKVEntryList
        db.execSQL("CREATE UNIQUE INDEX " + str + "IDX_LAN_STRINGS_ENTRY_LAN_DESC ON \"LAN_STRINGS_ENTRY\" (\"LAN\" DESC);");
    }

    @Override
    public final void bindValues(SQLiteStatement statement, LanStringsEntry entity) {
        // Statements are reused, so clearing first makes every field skipped below go in as NULL
        // instead of a value left over from the previous entity.
        statement.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 NULL, which lets AUTOINCREMENT pick a new id on insert.
            statement.bindLong(1, id);
        }

        String lan = entity.getLan();
        if (lan != null) {
            statement.bindString(2, lan);
        }

        List<StringKVEntry> stringKVEntryList = entity.getStringKVEntryList();
        if (stringKVEntryList != null) {
            // A null list leaves the column NULL, which readEntity turns back into a null list
            // rather than an empty one.
            statement.bindString(3, stringKVEntryMDConverter.toJson(stringKVEntryList));
        }
    }

    /**
     * Same binding through greenDAO's Database abstraction; it must stay in step with the
     * SQLiteStatement version above.
     */
    @Override
    public final void bindValues(DatabaseStatement statement, LanStringsEntry entity) {
        statement.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            statement.bindLong(1, id);
        }

        String lan = entity.getLan();
        if (lan != null) {
            statement.bindString(2, lan);
        }

        List<StringKVEntry> stringKVEntryList = entity.getStringKVEntryList();
        if (stringKVEntryList != null) {
            statement.bindString(3, stringKVEntryMDConverter.toJson(stringKVEntryList));
        }
    }

    @Override
    public Long getKey(LanStringsEntry entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LanStringsEntry entity) {
        // The entity must be non-null here, while getKey accepts null and returns null.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public LanStringsEntry readEntity(Cursor cursor, int offset) {
        // offset lets the entity's columns start anywhere in the cursor row; each NULL column
        // becomes a null field.
        LanStringsEntry entity = new LanStringsEntry(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // lan
                cursor.isNull(offset + 2) ? null : stringKVEntryMDConverter.fromJson(cursor.getString(offset + 2)) // stringKVEntryList
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LanStringsEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLan(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStringKVEntryList(cursor.isNull(offset + 2) ? null : stringKVEntryMDConverter.fromJson(cursor.getString(offset + 2)));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final Long updateKeyAfterInsert(LanStringsEntry entity, long rowId) {
        // The row id from the insert becomes the entity's id, so later updates and deletes find
        // the same row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Properties of entity LanStringsEntry.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position relative to offset in readEntity; the list
         * property is typed String because it is stored as JSON text.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Lan = new Property(1, String.class, "lan", false, "LAN");
        public static final Property StringKVEntryList = new Property(2, String.class, "stringKVEntryList", false, "STRING_KVENTRY_LIST");
    }
}
