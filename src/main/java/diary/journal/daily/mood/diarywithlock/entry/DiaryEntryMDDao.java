/*
 * Maps DiaryEntry objects to rows of the DIARY_ENTRY table for greenDAO's AbstractDao. createTable
 * builds the schema, and the two bindValues methods write an entity into an insert or update
 * statement. The readEntity overloads rebuild an entity from a cursor row. The title, body list,
 * tags, stickers, background and font are stored as TEXT: each write runs the matching converter
 * field's toJson, and each read runs fromJson on the same converter. Column order is shared by
 * Properties, the CREATE TABLE text, the bind indices and the cursor offsets, and all four must
 * change together.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import diary.journal.daily.mood.diarywithlock.entry.utils.BackgroundEntryConverter;
import diary.journal.daily.mood.diarywithlock.entry.utils.DiaryBodyListConverter;
import diary.journal.daily.mood.diarywithlock.entry.utils.DiaryStickerListConverter;
import diary.journal.daily.mood.diarywithlock.entry.utils.DiaryTagListConverter;
import diary.journal.daily.mood.diarywithlock.entry.utils.DiaryTitleMDConverter;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontHConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * The key type is Long rather than long because the id stays null until the row is inserted; a
 * null id lets SQLite assign one through AUTOINCREMENT.
 */
public class DiaryEntryMDDao extends AbstractDao<DiaryEntry, Long> {

    /**
     * Must match the quoted table name used in createTable.
     */
    public static final String TABLENAME = "DIARY_ENTRY";

    /**
     * Each converter serves both directions for one column. Changing a converter changes how rows
     * already stored are parsed, so its fromJson must still accept text written by the old toJson.
     */
    public final DiaryTitleMDConverter diaryTitleMDConverter = new DiaryTitleMDConverter();
    public final DiaryBodyListConverter diaryBodyListMDConverter = new DiaryBodyListConverter();
    public final DiaryTagListConverter tagInfoListMDConverter = new DiaryTagListConverter();
    public final DiaryStickerListConverter stickerInfoListMDConverter = new DiaryStickerListConverter();
    public final BackgroundEntryConverter backgroundEntryMDConverter = new BackgroundEntryConverter();
    public final FontHConverter fontHEntryMDConverter = new FontHConverter();

    /**
     * Each Property's first argument is its ordinal. It equals the cursor offset used in
     * readEntity and is one less than the 1-based bind index; for example, Folder is ordinal 1, is
     * read at offset + 1 and is bound at index 2. Id is the only primary key and uses the _id
     * column name. The converted fields are declared String.class because that is their column
     * form, not their entity type.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Folder = new Property(1, String.class, "folder", false, "FOLDER");
        public final static Property DiaryTitle = new Property(2, String.class, "diaryTitle", false, "DIARY_TITLE");
        public final static Property DiaryBodyList = new Property(3, String.class, "diaryBodyList", false, "DIARY_BODY_LIST");
        public final static Property TagList = new Property(4, String.class, "tagList", false, "TAG_LIST");
        public final static Property StickerList = new Property(5, String.class, "stickerList", false, "STICKER_LIST");
        public final static Property BackgroundEntry = new Property(6, String.class, "backgroundEntry", false, "BACKGROUND_ENTRY");
        public final static Property FontHEntry = new Property(7, String.class, "fontHEntry", false, "FONT_HENTRY");
        public final static Property CreateTime = new Property(8, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(9, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property DiaryTime = new Property(10, long.class, "diaryTime", false, "DIARY_TIME");
        public final static Property Size = new Property(11, String.class, "size", false, "SIZE");
        public final static Property BookName = new Property(12, String.class, "bookName", false, "BOOK_NAME");
        /**
         * Booleans are declared boolean.class here, but the column is an INTEGER holding 0 or 1.
         */
        public final static Property Draft = new Property(13, boolean.class, "draft", false, "DRAFT");
        public final static Property Version = new Property(14, long.class, "version", false, "VERSION");
        public final static Property Deleted = new Property(15, boolean.class, "deleted", false, "DELETED");
        public final static Property AutoSave = new Property(16, boolean.class, "autoSave", false, "AUTO_SAVE");
        public final static Property BackgroundId = new Property(17, String.class, "backgroundId", false, "BACKGROUND_ID");
    }

    /**
     * Builds the DAO without a session, for use outside a DaoMDSession.
     */
    public DiaryEntryMDDao(org.greenrobot.greendao.internal.DaoConfig config) {

        super(config);
    }

    /**
     * Builds the DAO attached to a session, which AbstractDao keeps for session-level operations.
     */
    public DiaryEntryMDDao(org.greenrobot.greendao.internal.DaoConfig config, DaoMDSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The trailing space lets the concatenation read CREATE TABLE IF NOT EXISTS "DIARY_ENTRY".
        // When ifNotExists is false, the statement fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns backed by Java primitives are NOT NULL, and object-backed columns accept NULL.
        // FOLDER is UNIQUE, so inserting a second entry with the same non-null folder is rejected,
        // while SQLite still permits several NULL folders.
        db.execSQL("CREATE TABLE " + constraint + "\"DIARY_ENTRY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FOLDER\" TEXT UNIQUE ," + // 1: folder
                "\"DIARY_TITLE\" TEXT," + // 2: diaryTitle
                "\"DIARY_BODY_LIST\" TEXT," + // 3: diaryBodyList
                "\"TAG_LIST\" TEXT," + // 4: tagList
                "\"STICKER_LIST\" TEXT," + // 5: stickerList
                "\"BACKGROUND_ENTRY\" TEXT," + // 6: backgroundEntry
                "\"FONT_HENTRY\" TEXT," + // 7: fontHEntry
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 8: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 9: updateTime
                "\"DIARY_TIME\" INTEGER NOT NULL ," + // 10: diaryTime
                "\"SIZE\" TEXT," + // 11: size
                "\"BOOK_NAME\" TEXT," + // 12: bookName
                "\"DRAFT\" INTEGER NOT NULL ," + // 13: draft
                "\"VERSION\" INTEGER NOT NULL ," + // 14: version
                "\"DELETED\" INTEGER NOT NULL ," + // 15: deleted
                "\"AUTO_SAVE\" INTEGER NOT NULL ," + // 16: autoSave
                "\"BACKGROUND_ID\" TEXT );"); // 17: backgroundId
    }

    /**
     * Fills the Android statement in column order. clearBindings runs first so that any parameter
     * skipped for a null field is NULL, rather than a value left over from the last entity bound
     * to this reused statement.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, DiaryEntry entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When the id is null, nothing is bound, _id receives NULL, and on insert SQLite
            // generates the next rowid.
            stmt.bindLong(1, id);
        }

        String folder = entity.getFolder();
        if (folder != null) {
            stmt.bindString(2, folder);
        }

        DiaryTitle diaryTitle = entity.getDiaryTitle();
        if (diaryTitle != null) {
            // A null object leaves the column NULL instead of storing whatever the converter would
            // produce for null; readEntity maps that NULL back to null without calling fromJson.
            stmt.bindString(3, diaryTitleMDConverter.toJson(diaryTitle));
        }

        List<DiaryBody> diaryBodyList = entity.getDiaryBodyList();
        if (diaryBodyList != null) {
            stmt.bindString(4, diaryBodyListMDConverter.toJson(diaryBodyList));
        }

        List<DiaryTagInfo> tagList = entity.getTagList();
        if (tagList != null) {
            stmt.bindString(5, tagInfoListMDConverter.toJson(tagList));
        }

        List<DiaryStickerInfo> stickerList = entity.getStickerList();
        if (stickerList != null) {
            stmt.bindString(6, stickerInfoListMDConverter.toJson(stickerList));
        }

        BackgroundEntryNew backgroundEntry = entity.getBackgroundEntry();
        if (backgroundEntry != null) {
            stmt.bindString(7, backgroundEntryMDConverter.toJson(backgroundEntry));
        }

        FontHEntry fontHEntry = entity.getFontHEntry();
        if (fontHEntry != null) {
            stmt.bindString(8, fontHEntryMDConverter.toJson(fontHEntry));
        }
        // Primitive timestamps are always bound, which satisfies the NOT NULL constraints on these
        // three columns.
        stmt.bindLong(9, entity.getCreateTime());
        stmt.bindLong(10, entity.getUpdateTime());
        stmt.bindLong(11, entity.getDiaryTime());

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(12, size);
        }

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(13, bookName);
        }
        // Booleans become 1L or 0L, and readEntity turns them back with getShort != 0. Version in
        // between is an ordinary long.
        stmt.bindLong(14, entity.getDraft() ? 1L : 0L);
        stmt.bindLong(15, entity.getVersion());
        stmt.bindLong(16, entity.getDeleted() ? 1L : 0L);
        stmt.bindLong(17, entity.getAutoSave() ? 1L : 0L);

        String backgroundId = entity.getBackgroundId();
        if (backgroundId != null) {
            stmt.bindString(18, backgroundId);
        }
    }

    /**
     * Mirrors the SQLiteStatement overload for greenDAO's own statement abstraction. Both must
     * keep the same order, indices and null handling, because greenDAO may use either one
     * depending on the database wrapper.
     */
    @Override
    public final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, DiaryEntry entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String folder = entity.getFolder();
        if (folder != null) {
            stmt.bindString(2, folder);
        }

        DiaryTitle diaryTitle = entity.getDiaryTitle();
        if (diaryTitle != null) {
            stmt.bindString(3, diaryTitleMDConverter.toJson(diaryTitle));
        }

        List<DiaryBody> diaryBodyList = entity.getDiaryBodyList();
        if (diaryBodyList != null) {
            stmt.bindString(4, diaryBodyListMDConverter.toJson(diaryBodyList));
        }

        List<DiaryTagInfo> tagList = entity.getTagList();
        if (tagList != null) {
            stmt.bindString(5, tagInfoListMDConverter.toJson(tagList));
        }

        List<DiaryStickerInfo> stickerList = entity.getStickerList();
        if (stickerList != null) {
            stmt.bindString(6, stickerInfoListMDConverter.toJson(stickerList));
        }

        BackgroundEntryNew backgroundEntry = entity.getBackgroundEntry();
        if (backgroundEntry != null) {
            stmt.bindString(7, backgroundEntryMDConverter.toJson(backgroundEntry));
        }

        FontHEntry fontHEntry = entity.getFontHEntry();
        if (fontHEntry != null) {
            stmt.bindString(8, fontHEntryMDConverter.toJson(fontHEntry));
        }
        stmt.bindLong(9, entity.getCreateTime());
        stmt.bindLong(10, entity.getUpdateTime());
        stmt.bindLong(11, entity.getDiaryTime());

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(12, size);
        }

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(13, bookName);
        }
        stmt.bindLong(14, entity.getDraft() ? 1L : 0L);
        stmt.bindLong(15, entity.getVersion());
        stmt.bindLong(16, entity.getDeleted() ? 1L : 0L);
        stmt.bindLong(17, entity.getAutoSave() ? 1L : 0L);

        String backgroundId = entity.getBackgroundId();
        if (backgroundId != null) {
            stmt.bindString(18, backgroundId);
        }
    }

    /**
     * Tolerates a null entity and returns null, so callers can ask for a key without checking
     * first.
     */
    @Override
    public Long getKey(DiaryEntry entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True only once an id has been set, either by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(DiaryEntry entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets greenDAO update rows and refresh existing instances through the in-place
     * readEntity overload.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * The offset is the index of this entity's first column in the cursor row, so the same code
     * works when other columns come first. Column n is read at offset + n. Nullable columns are
     * checked with isNull, so NULL becomes null instead of going through getLong, getString or a
     * converter. NOT NULL columns are read directly.
     */
    @Override
    public DiaryEntry readEntity(Cursor cursor, int offset) {
        DiaryEntry entity = new DiaryEntry(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // folder
                cursor.isNull(offset + 2) ? null : diaryTitleMDConverter.fromJson(cursor.getString(offset + 2)), // diaryTitle
                cursor.isNull(offset + 3) ? null : diaryBodyListMDConverter.fromJson(cursor.getString(offset + 3)), // diaryBodyList
                cursor.isNull(offset + 4) ? null : tagInfoListMDConverter.fromJson(cursor.getString(offset + 4)), // tagList
                cursor.isNull(offset + 5) ? null : stickerInfoListMDConverter.fromJson(cursor.getString(offset + 5)), // stickerList
                cursor.isNull(offset + 6) ? null : backgroundEntryMDConverter.fromJson(cursor.getString(offset + 6)), // backgroundEntry
                cursor.isNull(offset + 7) ? null : fontHEntryMDConverter.fromJson(cursor.getString(offset + 7)), // fontHEntry
                cursor.getLong(offset + 8), // createTime
                cursor.getLong(offset + 9), // updateTime
                cursor.getLong(offset + 10), // diaryTime
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // size
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // bookName
                cursor.getShort(offset + 13) != 0, // draft
                cursor.getLong(offset + 14), // version
                cursor.getShort(offset + 15) != 0, // deleted
                cursor.getShort(offset + 16) != 0, // autoSave
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // backgroundId
        );
        return entity;
    }

    /**
     * Refreshes an existing instance in place with the same mapping as the constructor-based
     * overload; both must change together.
     */
    @Override
    public void readEntity(Cursor cursor, DiaryEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFolder(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDiaryTitle(cursor.isNull(offset + 2) ? null : diaryTitleMDConverter.fromJson(cursor.getString(offset + 2)));
        entity.setDiaryBodyList(cursor.isNull(offset + 3) ? null : diaryBodyListMDConverter.fromJson(cursor.getString(offset + 3)));
        entity.setTagList(cursor.isNull(offset + 4) ? null : tagInfoListMDConverter.fromJson(cursor.getString(offset + 4)));
        entity.setStickerList(cursor.isNull(offset + 5) ? null : stickerInfoListMDConverter.fromJson(cursor.getString(offset + 5)));
        entity.setBackgroundEntry(cursor.isNull(offset + 6) ? null : backgroundEntryMDConverter.fromJson(cursor.getString(offset + 6)));
        entity.setFontHEntry(cursor.isNull(offset + 7) ? null : fontHEntryMDConverter.fromJson(cursor.getString(offset + 7)));
        entity.setCreateTime(cursor.getLong(offset + 8));
        entity.setUpdateTime(cursor.getLong(offset + 9));
        entity.setDiaryTime(cursor.getLong(offset + 10));
        entity.setSize(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setBookName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDraft(cursor.getShort(offset + 13) != 0);
        entity.setVersion(cursor.getLong(offset + 14));
        entity.setDeleted(cursor.getShort(offset + 15) != 0);
        entity.setAutoSave(cursor.getShort(offset + 16) != 0);
        entity.setBackgroundId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    /**
     * Writes the rowid from the insert back into the entity; for example, the first insert into a
     * never-used table with AUTOINCREMENT returns 1, which becomes the entity's id.
     */
    @Override
    public final Long updateKeyAfterInsert(DiaryEntry entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Reads only the _id column at the given offset, without building the rest of the entity.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
