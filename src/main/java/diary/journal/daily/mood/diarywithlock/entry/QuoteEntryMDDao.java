/*
 * Maps QuoteMDEntry objects to rows of the QUOTE_ENTRY table for greenDAO, with a nullable Long id
 * as the auto-incremented primary key. createTable defines seven columns in a fixed order. The
 * bindValues methods write an entity's fields into one-based statement slots in that order.
 * readKey and readEntity read the same columns back from a cursor, starting at a zero-based
 * offset. After an insert, updateKeyAfterInsert copies the new row id into the entity, so later
 * updates and key lookups can find the row.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "QUOTE_ENTRY".
*/
public class QuoteEntryMDDao extends AbstractDao<QuoteMDEntry, Long> {

    /**
     * Must match the quoted table name used in createTable.
     */
    public static final String TABLENAME = "QUOTE_ENTRY";

    /**
     * Properties of entity QuoteMDEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's zero-based position in createTable and its cursor offset in
         * readEntity; the bind slot in bindValues is ordinal + 1. Reordering columns means
         * changing all four places together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Quote = new Property(2, String.class, "quote", false, "QUOTE");
        public final static Property Author = new Property(3, String.class, "author", false, "AUTHOR");
        public final static Property Collect = new Property(4, boolean.class, "collect", false, "COLLECT");
        public final static Property ShowTime = new Property(5, long.class, "showTime", false, "SHOW_TIME");
        public final static Property CollectTime = new Property(6, long.class, "collectTime", false, "COLLECT_TIME");
    }


    public QuoteEntryMDDao(DaoConfig config, DaoMDSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement is a no-op on a database that already has the
        // table, instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // KEY is UNIQUE, so SQLite rejects a second row with the same non-null key, though it
        // allows several NULL keys. The booleans and timestamps are NOT NULL integers, so they are
        // always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"QUOTE_ENTRY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT UNIQUE ," + // 1: key
                "\"QUOTE\" TEXT," + // 2: quote
                "\"AUTHOR\" TEXT," + // 3: author
                "\"COLLECT\" INTEGER NOT NULL ," + // 4: collect
                "\"SHOW_TIME\" INTEGER NOT NULL ," + // 5: showTime
                "\"COLLECT_TIME\" INTEGER NOT NULL );"); // 6: collectTime
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, QuoteMDEntry entity) {
        // Clearing first keeps a value from a previous entity out of any slot that a null field
        // skips below; a skipped slot binds as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 as NULL, so SQLite assigns the next AUTOINCREMENT value for
            // _id.
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String quote = entity.getQuote();
        if (quote != null) {
            stmt.bindString(3, quote);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }
        // collect is stored as 1 or 0 because the column is an INTEGER.
        stmt.bindLong(5, entity.getCollect() ? 1L: 0L);
        stmt.bindLong(6, entity.getShowTime());
        stmt.bindLong(7, entity.getCollectTime());
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, QuoteMDEntry entity) {
        // Same binding as the SQLiteStatement overload, but through greenDAO's database
        // abstraction; the two methods must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String quote = entity.getQuote();
        if (quote != null) {
            stmt.bindString(3, quote);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }
        stmt.bindLong(5, entity.getCollect() ? 1L: 0L);
        stmt.bindLong(6, entity.getShowTime());
        stmt.bindLong(7, entity.getCollectTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is the first column of the entity's block, so it is read at offset + 0; the
        // offset lets the block start after other columns in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuoteMDEntry readEntity(Cursor cursor, int offset) {
        // Arguments are read positionally and must follow the constructor's parameter order: id,
        // key, quote, author, collect, showTime, collectTime.
        QuoteMDEntry entity = new QuoteMDEntry(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // quote
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // author
            cursor.getShort(offset + 4) != 0, // collect
            cursor.getLong(offset + 5), // showTime
            cursor.getLong(offset + 6) // collectTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuoteMDEntry entity, int offset) {
        // Overwrites every field of an existing instance in place instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQuote(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any non-zero stored value becomes true; for example, 1 gives true and 0 gives false.
        entity.setCollect(cursor.getShort(offset + 4) != 0);
        entity.setShowTime(cursor.getLong(offset + 5));
        entity.setCollectTime(cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(QuoteMDEntry entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so SQLite's rowId is the id value, and the entity now
        // counts as persisted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuoteMDEntry entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QuoteMDEntry entity) {
        // greenDAO's save() checks this: an entity with a null id is inserted, and one with an id
        // is updated.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        // Allows greenDAO update and refresh calls for this entity type.
        return true;
    }
    
}
