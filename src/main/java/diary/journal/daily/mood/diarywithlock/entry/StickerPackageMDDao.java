/*
 * Maps StickerPackage objects to and from rows of the STICKER_PACKAGE SQLite table through
 * greenDAO's AbstractDao. createTable defines seventeen columns and a unique index on PACK_ID. The
 * two bindValues overloads write an entity into an insert or update statement, and the two
 * readEntity overloads rebuild one from a cursor row. All four depend on one column order, fixed
 * by the ordinals in Properties, and on the two JSON converters held as fields, which turn the
 * sticker list and the extra condition into TEXT and back. After an insert, updateKeyAfterInsert
 * copies the new row id into the entity so later updates and deletes can find its row.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import diary.journal.daily.mood.diarywithlock.entry.utils.AppCondition;
import diary.journal.daily.mood.diarywithlock.entry.utils.AppConditionConverter;
import diary.journal.daily.mood.diarywithlock.entry.utils.StickerListConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "STICKER_PACKAGE".
*/
public class StickerPackageMDDao extends AbstractDao<StickerPackage, Long> {

    /**
     * Table name greenDAO uses when it builds SQL for this DAO; it has to match the name quoted in
     * createTable.
     */
    public static final String TABLENAME = "STICKER_PACKAGE";

    /**
     * Properties of entity StickerPackage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor column index relative to offset in readEntity, and ordinal +
         * 1 is the parameter index in bindValues; Id is the primary key and maps to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackId = new Property(1, String.class, "packId", false, "PACK_ID");
        public final static Property PackLabel = new Property(2, String.class, "packLabel", false, "PACK_LABEL");
        public final static Property PackDesc = new Property(3, String.class, "packDesc", false, "PACK_DESC");
        public final static Property PackCover = new Property(4, String.class, "packCover", false, "PACK_COVER");
        public final static Property PackZip = new Property(5, String.class, "packZip", false, "PACK_ZIP");
        public final static Property PackSize = new Property(6, String.class, "packSize", false, "PACK_SIZE");
        /**
         * Boolean, int and long properties use primitive types and map to NOT NULL columns, so
         * they are always bound and are read without a null check; the String-typed columns may
         * hold NULL.
         */
        public final static Property PackPremium = new Property(7, boolean.class, "packPremium", false, "PACK_PREMIUM");
        public final static Property PackCreateTime = new Property(8, String.class, "packCreateTime", false, "PACK_CREATE_TIME");
        public final static Property PackUpdateTime = new Property(9, String.class, "packUpdateTime", false, "PACK_UPDATE_TIME");
        public final static Property PackInvalidate = new Property(10, String.class, "packInvalidate", false, "PACK_INVALIDATE");
        public final static Property Downloaded = new Property(11, boolean.class, "downloaded", false, "DOWNLOADED");
        public final static Property Status = new Property(12, int.class, "status", false, "STATUS");
        /**
         * StickerList and StickerExtra are typed String because the column holds the JSON text the
         * converters produce, not the List or AppCondition the entity carries.
         */
        public final static Property StickerList = new Property(13, String.class, "stickerList", false, "STICKER_LIST");
        public final static Property StickerExtra = new Property(14, String.class, "stickerExtra", false, "STICKER_EXTRA");
        public final static Property NewPack = new Property(15, boolean.class, "newPack", false, "NEW_PACK");
        public final static Property FirstShowTime = new Property(16, long.class, "firstShowTime", false, "FIRST_SHOW_TIME");
    }

    /**
     * Both converters are shared by the two bindValues overloads and the two readEntity overloads,
     * so text written with toJson is read back by fromJson of the same converter.
     */
    public final StickerListConverter stickerListConverter = new StickerListConverter();
    public final AppConditionConverter stickerExtraConverter = new AppConditionConverter();

    public StickerPackageMDDao(DaoConfig config, DaoMDSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statements get IF NOT EXISTS, so
        // running this on a database that already has them does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must stay in step with the Properties ordinals and the bind indexes;
        // booleans are stored as INTEGER 0 or 1. Because of the unique index on PACK_ID, an insert
        // whose packId is already stored violates the constraint, while SQLite still allows
        // several rows whose PACK_ID is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"STICKER_PACKAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PACK_ID\" TEXT," + // 1: packId
                "\"PACK_LABEL\" TEXT," + // 2: packLabel
                "\"PACK_DESC\" TEXT," + // 3: packDesc
                "\"PACK_COVER\" TEXT," + // 4: packCover
                "\"PACK_ZIP\" TEXT," + // 5: packZip
                "\"PACK_SIZE\" TEXT," + // 6: packSize
                "\"PACK_PREMIUM\" INTEGER NOT NULL ," + // 7: packPremium
                "\"PACK_CREATE_TIME\" TEXT," + // 8: packCreateTime
                "\"PACK_UPDATE_TIME\" TEXT," + // 9: packUpdateTime
                "\"PACK_INVALIDATE\" TEXT," + // 10: packInvalidate
                "\"DOWNLOADED\" INTEGER NOT NULL ," + // 11: downloaded
                "\"STATUS\" INTEGER NOT NULL ," + // 12: status
                "\"STICKER_LIST\" TEXT," + // 13: stickerList
                "\"STICKER_EXTRA\" TEXT," + // 14: stickerExtra
                "\"NEW_PACK\" INTEGER NOT NULL ," + // 15: newPack
                "\"FIRST_SHOW_TIME\" INTEGER NOT NULL );"); // 16: firstShowTime
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_STICKER_PACKAGE_PACK_ID_DESC ON \"STICKER_PACKAGE\"" +
                " (\"PACK_ID\" DESC);");
    }

    /**
     * Fills the statement's 17 parameters from the entity in column order, with parameter index
     * equal to ordinal + 1.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, StickerPackage entity) {
        // Bindings on a prepared statement persist between executions, so clearing first makes
        // every field skipped below for being null bind as NULL rather than keep a value from the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound and so binds NULL, which lets the AUTOINCREMENT key assign a
        // fresh row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packId = entity.getPackId();
        if (packId != null) {
            stmt.bindString(2, packId);
        }
 
        String packLabel = entity.getPackLabel();
        if (packLabel != null) {
            stmt.bindString(3, packLabel);
        }
 
        String packDesc = entity.getPackDesc();
        if (packDesc != null) {
            stmt.bindString(4, packDesc);
        }
 
        String packCover = entity.getPackCover();
        if (packCover != null) {
            stmt.bindString(5, packCover);
        }
 
        String packZip = entity.getPackZip();
        if (packZip != null) {
            stmt.bindString(6, packZip);
        }
 
        String packSize = entity.getPackSize();
        if (packSize != null) {
            stmt.bindString(7, packSize);
        }
        // Boolean fields are written as 1 or 0 to match the NOT NULL INTEGER columns; readEntity
        // turns any nonzero value back into true.
        stmt.bindLong(8, entity.getPackPremium() ? 1L: 0L);
 
        String packCreateTime = entity.getPackCreateTime();
        if (packCreateTime != null) {
            stmt.bindString(9, packCreateTime);
        }
 
        String packUpdateTime = entity.getPackUpdateTime();
        if (packUpdateTime != null) {
            stmt.bindString(10, packUpdateTime);
        }
 
        String packInvalidate = entity.getPackInvalidate();
        if (packInvalidate != null) {
            stmt.bindString(11, packInvalidate);
        }
        stmt.bindLong(12, entity.getDownloaded() ? 1L: 0L);
        stmt.bindLong(13, entity.getStatus());
 
        List stickerList = entity.getStickerList();
        if (stickerList != null) {
            // The raw List is cast to List<StickerEntry> for the converter and stored as one JSON
            // string in STICKER_LIST; a null list leaves the column NULL, which reads back as a
            // null list.
            stmt.bindString(14, stickerListConverter.toJson((java.util.List<diary.journal.daily.mood.diarywithlock.entry.StickerEntry>) stickerList));
        }
 
        AppCondition stickerExtra = entity.getStickerExtra();
        if (stickerExtra != null) {
            // The condition object is stored as JSON text in STICKER_EXTRA; null leaves the column
            // NULL.
            stmt.bindString(15, stickerExtraConverter.toJson(stickerExtra));
        }
        stmt.bindLong(16, entity.getNewPack() ? 1L: 0L);
        stmt.bindLong(17, entity.getFirstShowTime());
    }

    /**
     * Same mapping as the DatabaseStatement overload but for the framework SQLiteStatement, so any
     * change to columns has to be made in both overloads.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, StickerPackage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packId = entity.getPackId();
        if (packId != null) {
            stmt.bindString(2, packId);
        }
 
        String packLabel = entity.getPackLabel();
        if (packLabel != null) {
            stmt.bindString(3, packLabel);
        }
 
        String packDesc = entity.getPackDesc();
        if (packDesc != null) {
            stmt.bindString(4, packDesc);
        }
 
        String packCover = entity.getPackCover();
        if (packCover != null) {
            stmt.bindString(5, packCover);
        }
 
        String packZip = entity.getPackZip();
        if (packZip != null) {
            stmt.bindString(6, packZip);
        }
 
        String packSize = entity.getPackSize();
        if (packSize != null) {
            stmt.bindString(7, packSize);
        }
        stmt.bindLong(8, entity.getPackPremium() ? 1L: 0L);
 
        String packCreateTime = entity.getPackCreateTime();
        if (packCreateTime != null) {
            stmt.bindString(9, packCreateTime);
        }
 
        String packUpdateTime = entity.getPackUpdateTime();
        if (packUpdateTime != null) {
            stmt.bindString(10, packUpdateTime);
        }
 
        String packInvalidate = entity.getPackInvalidate();
        if (packInvalidate != null) {
            stmt.bindString(11, packInvalidate);
        }
        stmt.bindLong(12, entity.getDownloaded() ? 1L: 0L);
        stmt.bindLong(13, entity.getStatus());
 
        List stickerList = entity.getStickerList();
        if (stickerList != null) {
            stmt.bindString(14, stickerListConverter.toJson((java.util.List<diary.journal.daily.mood.diarywithlock.entry.StickerEntry>) stickerList));
        }
 
        AppCondition stickerExtra = entity.getStickerExtra();
        if (stickerExtra != null) {
            stmt.bindString(15, stickerExtraConverter.toJson(stickerExtra));
        }
        stmt.bindLong(16, entity.getNewPack() ? 1L: 0L);
        stmt.bindLong(17, entity.getFirstShowTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, at offset + 0; a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /**
     * Builds a new entity from the row that starts at offset, so the row can sit after other
     * columns in a wider cursor: with offset 3, packId comes from column 4 and firstShowTime from
     * column 19. Nullable TEXT columns are checked with isNull first, and NOT NULL columns are
     * read directly.
     */
    @Override
    public StickerPackage readEntity(Cursor cursor, int offset) {
        StickerPackage entity = new StickerPackage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packLabel
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // packDesc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // packCover
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // packZip
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // packSize
            cursor.getShort(offset + 7) != 0, // packPremium
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // packCreateTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // packUpdateTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // packInvalidate
            cursor.getShort(offset + 11) != 0, // downloaded
            cursor.getInt(offset + 12), // status
            cursor.isNull(offset + 13) ? null : stickerListConverter.fromJson(cursor.getString(offset + 13)), // stickerList
            cursor.isNull(offset + 14) ? null : stickerExtraConverter.fromJson(cursor.getString(offset + 14)), // stickerExtra
            cursor.getShort(offset + 15) != 0, // newPack
            cursor.getLong(offset + 16) // firstShowTime
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row, using the same column mapping and
     * null handling as the overload that constructs a new entity.
     */
    @Override
    public void readEntity(Cursor cursor, StickerPackage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPackDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPackCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPackZip(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPackSize(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPackPremium(cursor.getShort(offset + 7) != 0);
        entity.setPackCreateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPackUpdateTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPackInvalidate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDownloaded(cursor.getShort(offset + 11) != 0);
        entity.setStatus(cursor.getInt(offset + 12));
        // The JSON text is parsed by the same converters that produced it in bindValues.
        entity.setStickerList(cursor.isNull(offset + 13) ? null : stickerListConverter.fromJson(cursor.getString(offset + 13)));
        entity.setStickerExtra(cursor.isNull(offset + 14) ? null : stickerExtraConverter.fromJson(cursor.getString(offset + 14)));
        entity.setNewPack(cursor.getShort(offset + 15) != 0);
        entity.setFirstShowTime(cursor.getLong(offset + 16));
     }
    
    /**
     * Receives the row id SQLite assigned on insert; storing it on the entity means that a package
     * inserted as row 5, for example, reports getId() 5, and later updates target that row.
     */
    @Override
    public final Long updateKeyAfterInsert(StickerPackage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(StickerPackage entity) {
        // A null entity gives a null key instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StickerPackage entity) {
        // An entity whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

    /**
     * Returning true lets stored entities be changed through update calls on this DAO.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
