/*
 * Maps BackgroundEntryNew objects to and from rows of the BACKGROUND_ENTRY SQLite table through
 * greenDAO's AbstractDao. Properties gives each of the 17 columns an ordinal, and createTable
 * declares them in the same order. The two bindValues overloads write an entity into a prepared
 * statement at parameter index ordinal plus one, and the readEntity methods read a cursor row at
 * offset plus ordinal. Column order must therefore stay identical across Properties, createTable
 * and every bind and read method. After an insert, updateKeyAfterInsert copies the new row id into
 * the entity so that later updates and deletes can locate its row.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

public class BackgroundEntryMDDao extends AbstractDao<BackgroundEntryNew, Long> {
    /**
     * Must match the quoted table name inside the CREATE TABLE statement in createTable.
     */
    public static final String TABLENAME = "BACKGROUND_ENTRY";

    /**
     * Each Property gives the column's ordinal, Java type, field name, primary-key flag and SQL
     * column name; the ordinal fixes both the cursor offset and the bind index, so it cannot be
     * reordered independently of the other methods.
     */
    public static class Properties {
        /**
         * Id is a nullable Long so that a new entity without an id can be inserted and SQLite can
         * assign one through AUTOINCREMENT.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Identify is declared UNIQUE in the table, so inserting a second row with the same
         * non-null value fails the constraint.
         */
        public static final Property Identify = new Property(1, String.class, "identify", false, "IDENTIFY");
        /**
         * Boolean properties are stored as INTEGER columns holding 1 for true and 0 for false.
         */
        public static final Property Premium = new Property(2, Boolean.TYPE, "premium", false, "PREMIUM");
        public static final Property FirstShowTime = new Property(3, Long.TYPE, "firstShowTime", false, "FIRST_SHOW_TIME");
        public static final Property CoverUrl = new Property(4, String.class, "coverUrl", false, "COVER_URL");
        public static final Property PackUrl = new Property(5, String.class, "packUrl", false, "PACK_URL");
        public static final Property Name = new Property(6, String.class, "name", false, "NAME");
        public static final Property CoverName = new Property(7, String.class, "coverName", false, "COVER_NAME");
        public static final Property HeaderName = new Property(8, String.class, "headerName", false, "HEADER_NAME");
        public static final Property TileName = new Property(9, String.class, "tileName", false, "TILE_NAME");
        public static final Property FooterName = new Property(10, String.class, "footerName", false, "FOOTER_NAME");
        public static final Property FooterFloatName = new Property(11, String.class, "footerFloatName", false, "FOOTER_FLOAT_NAME");
        public static final Property Light = new Property(12, Boolean.TYPE, "light", false, "LIGHT");
        public static final Property NewBg = new Property(13, Boolean.TYPE, "newBg", false, "NEW_BG");
        public static final Property Downloaded = new Property(14, Boolean.TYPE, "downloaded", false, "DOWNLOADED");
        /**
         * Unlike FirstShowTime, this time value is kept as TEXT rather than as an integer.
         */
        public static final Property InvalidateTime = new Property(15, String.class, "invalidateTime", false, "INVALIDATE_TIME");
        public static final Property LocalRes = new Property(16, Boolean.TYPE, "localRes", false, "LOCAL_RES");
    }

    public BackgroundEntryMDDao(DaoConfig config, DaoMDSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Passing ifNotExists as true makes the statement a no-op when the table already exists,
     * instead of raising an error.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns backed by primitive properties are NOT NULL, while every String column may be
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BACKGROUND_ENTRY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"IDENTIFY\" TEXT UNIQUE ,\"PREMIUM\" INTEGER NOT NULL ,\"FIRST_SHOW_TIME\" INTEGER NOT NULL ,\"COVER_URL\" TEXT,\"PACK_URL\" TEXT,\"NAME\" TEXT,\"COVER_NAME\" TEXT,\"HEADER_NAME\" TEXT,\"TILE_NAME\" TEXT,\"FOOTER_NAME\" TEXT,\"FOOTER_FLOAT_NAME\" TEXT,\"LIGHT\" INTEGER NOT NULL ,\"NEW_BG\" INTEGER NOT NULL ,\"DOWNLOADED\" INTEGER NOT NULL ,\"INVALIDATE_TIME\" TEXT,\"LOCAL_RES\" INTEGER NOT NULL );");
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, BackgroundEntryNew entity) {
        // Statements are reused between entities, and null fields below are skipped rather than
        // bound. Clearing first resets every parameter to NULL, so a skipped field becomes NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // When id is null, parameter 1 stays NULL and SQLite picks the next row id for the insert.
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        String identify = entity.getIdentify();
        if (identify != null) {
            stmt.bindString(2, identify);
        }
        // Booleans are bound as 1 or 0 to match the INTEGER NOT NULL column.
        stmt.bindLong(3, entity.getPremium() ? 1 : 0);
        stmt.bindLong(4, entity.getFirstShowTime());
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(5, coverUrl);
        }
        String packUrl = entity.getPackUrl();
        if (packUrl != null) {
            stmt.bindString(6, packUrl);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
        String coverName = entity.getCoverName();
        if (coverName != null) {
            stmt.bindString(8, coverName);
        }
        String headerName = entity.getHeaderName();
        if (headerName != null) {
            stmt.bindString(9, headerName);
        }
        String tileName = entity.getTileName();
        if (tileName != null) {
            stmt.bindString(10, tileName);
        }
        String footerName = entity.getFooterName();
        if (footerName != null) {
            stmt.bindString(11, footerName);
        }
        String footerFloatName = entity.getFooterFloatName();
        if (footerFloatName != null) {
            stmt.bindString(12, footerFloatName);
        }
        stmt.bindLong(13, entity.getLight() ? 1 : 0);
        stmt.bindLong(14, entity.getNewBg() ? 1 : 0);
        stmt.bindLong(15, entity.getDownloaded() ? 1 : 0);
        String invalidateTime = entity.getInvalidateTime();
        if (invalidateTime != null) {
            stmt.bindString(16, invalidateTime);
        }
        stmt.bindLong(17, entity.getLocalRes() ? 1 : 0);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, BackgroundEntryNew entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        String identify = entity.getIdentify();
        if (identify != null) {
            stmt.bindString(2, identify);
        }
        stmt.bindLong(3, entity.getPremium() ? 1 : 0);
        stmt.bindLong(4, entity.getFirstShowTime());
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(5, coverUrl);
        }
        String packUrl = entity.getPackUrl();
        if (packUrl != null) {
            stmt.bindString(6, packUrl);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
        String coverName = entity.getCoverName();
        if (coverName != null) {
            stmt.bindString(8, coverName);
        }
        String headerName = entity.getHeaderName();
        if (headerName != null) {
            stmt.bindString(9, headerName);
        }
        String tileName = entity.getTileName();
        if (tileName != null) {
            stmt.bindString(10, tileName);
        }
        String footerName = entity.getFooterName();
        if (footerName != null) {
            stmt.bindString(11, footerName);
        }
        String footerFloatName = entity.getFooterFloatName();
        if (footerFloatName != null) {
            stmt.bindString(12, footerFloatName);
        }
        stmt.bindLong(13, entity.getLight() ? 1 : 0);
        stmt.bindLong(14, entity.getNewBg() ? 1 : 0);
        stmt.bindLong(15, entity.getDownloaded() ? 1 : 0);
        String invalidateTime = entity.getInvalidateTime();
        if (invalidateTime != null) {
            stmt.bindString(16, invalidateTime);
        }
        stmt.bindLong(17, entity.getLocalRes() ? 1 : 0);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : Long.valueOf(cursor.getLong(offset));
    }

    @Override
    public BackgroundEntryNew readEntity(Cursor cursor, int offset) {
        BackgroundEntryNew entity = new BackgroundEntryNew(cursor.isNull(offset) ? null : Long.valueOf(cursor.getLong(offset)), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.getShort(offset + 2) != (short) 0, cursor.getLong(offset + 3), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), cursor.getShort(offset + 12) != (short) 0, cursor.getShort(offset + 13) != (short) 0, cursor.getShort(offset + 14) != (short) 0, cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), cursor.getShort(offset + 16) != (short) 0);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BackgroundEntryNew entity, int offset) {
        // Holds the localRes flag: it starts false and becomes true only when column offset plus
        // 16 is non-zero.
        boolean z = false;
        entity.setId(cursor.isNull(offset) ? null : Long.valueOf(cursor.getLong(offset)));
        entity.setIdentify(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPremium(cursor.getShort(offset + 2) != (short) 0);
        entity.setFirstShowTime(cursor.getLong(offset + 3));
        entity.setCoverUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPackUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCoverName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHeaderName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTileName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFooterName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFooterFloatName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLight(cursor.getShort(offset + 12) != (short) 0);
        entity.setNewBg(cursor.getShort(offset + 13) != (short) 0);
        entity.setDownloaded(cursor.getShort(offset + 14) != (short) 0);
        entity.setInvalidateTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        if (cursor.getShort(offset + 16) != (short) 0) {
            z = true;
        }
        entity.setLocalRes(z);
    }

    @Override
    public final Long updateKeyAfterInsert(BackgroundEntryNew entity, long rowId) {
        entity.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    @Override
    public Long getKey(BackgroundEntryNew entity) {
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    @Override
    public boolean hasKey(BackgroundEntryNew entity) {
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
}
