/*
 * Maps RemoteFontMDEntry objects to the REMOTE_FONT_ENTRY table for greenDAO. The table has no
 * primary key column, so the key type is Void and every key method returns null or false. Instead,
 * createTable adds a unique index on FONT_NAME. The two language lists are stored as JSON text:
 * the bindValues methods convert each list with a StringListConverter, and readEntity converts it
 * back. Column order in createTable, bind slots and cursor offsets must stay aligned.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import diary.journal.daily.mood.diarywithlock.entry.utils.StringListConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "REMOTE_FONT_ENTRY".
*/
public class RemoteFontMDEntryDao extends AbstractDao<RemoteFontMDEntry, Void> {

    /**
     * Must match the quoted table name used in createTable and in the index statement.
     */
    public static final String TABLENAME = "REMOTE_FONT_ENTRY";

    /**
     * Properties of entity RemoteFontMDEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset used in readEntity; the bind slot is ordinal + 1.
         */
        public final static Property FontName = new Property(0, String.class, "fontName", false, "FONT_NAME");
        public final static Property Premium = new Property(1, boolean.class, "premium", false, "PREMIUM");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        public final static Property Downloaded = new Property(3, boolean.class, "downloaded", false, "DOWNLOADED");
        /**
         * Declared as String because the column holds the list's JSON text, not a List.
         */
        public final static Property Languages = new Property(4, String.class, "languages", false, "LANGUAGES");
        public final static Property LanguagesNon = new Property(5, String.class, "languagesNon", false, "LANGUAGES_NON");
    }

    /**
     * One converter per list column; bindValues and readEntity each use the converter that belongs
     * to their column.
     */
    public final StringListConverter languagesConverter = new StringListConverter();
    public final StringListConverter languagesNonConverter = new StringListConverter();


    public RemoteFontMDEntryDao(DaoConfig config, DaoMDSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index, so repeated calls with ifNotExists
        // true do not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"REMOTE_FONT_ENTRY\" (" +
                "\"FONT_NAME\" TEXT," + // 0: fontName
                "\"PREMIUM\" INTEGER NOT NULL ," + // 1: premium
                "\"FILE_NAME\" TEXT," + // 2: fileName
                "\"DOWNLOADED\" INTEGER NOT NULL ," + // 3: downloaded
                "\"LANGUAGES\" TEXT," + // 4: languages
                "\"LANGUAGES_NON\" TEXT);"); // 5: languagesNon
        // The unique index makes SQLite reject a second row with the same non-null FONT_NAME,
        // which stands in for a primary key.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_REMOTE_FONT_ENTRY_FONT_NAME_DESC ON \"REMOTE_FONT_ENTRY\""
                + " (\"FONT_NAME\" DESC);");
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, RemoteFontMDEntry entity) {
        // Clearing first makes slots skipped for null fields bind as NULL, instead of keeping
        // values from the previous entity.
        stmt.clearBindings();
 
        String fontName = entity.getFontName();
        if (fontName != null) {
            stmt.bindString(1, fontName);
        }
        // premium and downloaded are NOT NULL integers, so they are always bound as 1 or 0.
        stmt.bindLong(2, entity.getPremium() ? 1L: 0L);
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
        stmt.bindLong(4, entity.getDownloaded() ? 1L: 0L);
 
        List<String> languages = entity.getLanguages();
        if (languages != null) {
            // A null list leaves the slot NULL; an empty list still binds the converter's JSON
            // text, so null and empty stay distinct.
            stmt.bindString(5, languagesConverter.toJson(languages));
        }
 
        List<String> languagesNon = entity.getLanguagesNon();
        if (languagesNon != null) {
            stmt.bindString(6, languagesNonConverter.toJson(languagesNon));
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, RemoteFontMDEntry entity) {
        // Same binding as the SQLiteStatement overload, but through greenDAO's database
        // abstraction; the two methods must stay identical.
        stmt.clearBindings();
 
        String fontName = entity.getFontName();
        if (fontName != null) {
            stmt.bindString(1, fontName);
        }
        stmt.bindLong(2, entity.getPremium() ? 1L: 0L);
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
        stmt.bindLong(4, entity.getDownloaded() ? 1L: 0L);
 
        List<String> languages = entity.getLanguages();
        if (languages != null) {
            stmt.bindString(5, languagesConverter.toJson(languages));
        }
 
        List<String> languagesNon = entity.getLanguagesNon();
        if (languagesNon != null) {
            stmt.bindString(6, languagesNonConverter.toJson(languagesNon));
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no key can be read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public RemoteFontMDEntry readEntity(Cursor cursor, int offset) {
        // A NULL column gives a null list, and any stored text is passed through fromJson;
        // arguments follow the constructor's parameter order.
        RemoteFontMDEntry entity = new RemoteFontMDEntry(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fontName
            cursor.getShort(offset + 1) != 0, // premium
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
            cursor.getShort(offset + 3) != 0, // downloaded
            cursor.isNull(offset + 4) ? null : languagesConverter.fromJson(cursor.getString(offset + 4)), // languages
            cursor.isNull(offset + 5) ? null : languagesNonConverter.fromJson(cursor.getString(offset + 5)) // languagesNon
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RemoteFontMDEntry entity, int offset) {
        // Overwrites every field of an existing instance in place instead of building a new one.
        entity.setFontName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPremium(cursor.getShort(offset + 1) != 0);
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDownloaded(cursor.getShort(offset + 3) != 0);
        entity.setLanguages(cursor.isNull(offset + 4) ? null : languagesConverter.fromJson(cursor.getString(offset + 4)));
        entity.setLanguagesNon(cursor.isNull(offset + 5) ? null : languagesNonConverter.fromJson(cursor.getString(offset + 5)));
     }
    
    /** @inheritdoc */
    @Override
    public final Void updateKeyAfterInsert(RemoteFontMDEntry entity, long rowId) {
        // The entity has no primary key
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(RemoteFontMDEntry entity) {
        // Always null, because the entity has no key.
        return null;
    }

    @Override
    public boolean hasKey (RemoteFontMDEntry entity)
    {
        // Always false, so greenDAO's save() treats every entity as new and inserts it.
        return null != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        // greenDAO allows update calls for this entity type, although there is no key to match a
        // row by.
        return true;
    }
    
}
