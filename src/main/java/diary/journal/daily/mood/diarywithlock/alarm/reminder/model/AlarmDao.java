/*
 * Maps Alarm objects to rows of the ALARM table for greenDAO. createTable and dropTable manage the
 * table. The library calls bindValues to fill insert and update statements, readKey and readEntity
 * to turn cursor rows back into objects, and updateKeyAfterInsert to copy the new row id into the
 * entity. All of them depend on one column order, id first and vibrate last, so a column added or
 * moved must change Properties, createTable, both bindValues indexes and both readEntity offsets
 * together.
 */
package diary.journal.daily.mood.diarywithlock.alarm.reminder.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ALARM", in the form greenDAO generates for the Alarm entity. Property ordinals,
 * the column order of createTable, bind indexes (ordinal + 1) and cursor offsets match.
 */
public class AlarmDao extends AbstractDao<Alarm, Long> {

    /**
     * Table name for the generated SQL; createTable and dropTable also spell it out literally, so
     * both must change together.
     */
    public static final String TABLENAME = "ALARM";

    /**
     * Properties of entity Alarm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's position in every statement and cursor row, so Id is 0
         * and Vibrate is 14.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Hour = new Property(1, int.class, "hour", false, "HOUR");
        public final static Property Minute = new Property(2, int.class, "minute", false, "MINUTE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Started = new Property(4, boolean.class, "started", false, "STARTED");
        public final static Property Recurring = new Property(5, boolean.class, "recurring", false, "RECURRING");
        public final static Property Monday = new Property(6, boolean.class, "monday", false, "MONDAY");
        public final static Property Tuesday = new Property(7, boolean.class, "tuesday", false, "TUESDAY");
        public final static Property Wednesday = new Property(8, boolean.class, "wednesday", false, "WEDNESDAY");
        public final static Property Thursday = new Property(9, boolean.class, "thursday", false, "THURSDAY");
        public final static Property Friday = new Property(10, boolean.class, "friday", false, "FRIDAY");
        public final static Property Saturday = new Property(11, boolean.class, "saturday", false, "SATURDAY");
        public final static Property Sunday = new Property(12, boolean.class, "sunday", false, "SUNDAY");
        public final static Property Description = new Property(13, String.class, "description", false, "DESCRIPTION");
        public final static Property Vibrate = new Property(14, boolean.class, "vibrate", false, "VIBRATE");
    }

    /**
     * Builds a DAO with no session attached; the second constructor ties the DAO to a DaoSession.
     */
    public AlarmDao(DaoConfig config) {
        super(config);
    }

    public AlarmDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false a second create fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every boolean is an INTEGER NOT NULL column holding 0 or 1, while TITLE and DESCRIPTION
        // are text columns with no NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HOUR\" INTEGER NOT NULL," + // 1: hour
                "\"MINUTE\" INTEGER NOT NULL," + // 2: minute
                "\"TITLE\" TEXT," + // 3: title
                "\"STARTED\" INTEGER NOT NULL," + // 4: started
                "\"RECURRING\" INTEGER NOT NULL," + // 5: recurring
                "\"MONDAY\" INTEGER NOT NULL," + // 6: monday
                "\"TUESDAY\" INTEGER NOT NULL," + // 7: tuesday
                "\"WEDNESDAY\" INTEGER NOT NULL," + // 8: wednesday
                "\"THURSDAY\" INTEGER NOT NULL," + // 9: thursday
                "\"FRIDAY\" INTEGER NOT NULL," + // 10: friday
                "\"SATURDAY\" INTEGER NOT NULL," + // 11: saturday
                "\"SUNDAY\" INTEGER NOT NULL," + // 12: sunday
                "\"DESCRIPTION\" TEXT," + // 13: description
                "\"VIBRATE\" INTEGER NOT NULL );"); // 14: vibrate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Alarm entity) {
        // Bindings stay on a reused statement until they are cleared. Without this, a null title
        // or description would keep the previous alarm's value instead of becoming NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A new alarm has a null id, so parameter 1 stays NULL and the AUTOINCREMENT key gives the
        // row its id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The parameter index is the property ordinal plus one: hour has ordinal 1 and is bound at
        // 2.
        stmt.bindLong(2, entity.getHour());
        stmt.bindLong(3, entity.getMinute());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        // Booleans are stored as 1 or 0 to fit the INTEGER NOT NULL columns.
        stmt.bindLong(5, entity.isStarted() ? 1L : 0L);
        stmt.bindLong(6, entity.isRecurring() ? 1L : 0L);
        stmt.bindLong(7, entity.isMonday() ? 1L : 0L);
        stmt.bindLong(8, entity.isTuesday() ? 1L : 0L);
        stmt.bindLong(9, entity.isWednesday() ? 1L : 0L);
        stmt.bindLong(10, entity.isThursday() ? 1L : 0L);
        stmt.bindLong(11, entity.isFriday() ? 1L : 0L);
        stmt.bindLong(12, entity.isSaturday() ? 1L : 0L);
        stmt.bindLong(13, entity.isSunday() ? 1L : 0L);
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(14, description);
        }
        stmt.bindLong(15, entity.isVibrate() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Alarm entity) {
        // Wraps the platform statement so that both overloads share one binding order.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at the offset; a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Alarm readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order, which is the column order; each offset is the
        // ordinal added to the row's start offset.
        Alarm entity = new Alarm( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // hour
                cursor.getInt(offset + 2), // minute
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
                cursor.getShort(offset + 4) != 0, // started
                cursor.getShort(offset + 5) != 0, // recurring
                cursor.getShort(offset + 6) != 0, // monday
                cursor.getShort(offset + 7) != 0, // tuesday
                cursor.getShort(offset + 8) != 0, // wednesday
                cursor.getShort(offset + 9) != 0, // thursday
                cursor.getShort(offset + 10) != 0, // friday
                cursor.getShort(offset + 11) != 0, // saturday
                cursor.getShort(offset + 12) != 0, // sunday
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // description
                cursor.getShort(offset + 14) != 0 // vibrate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Alarm entity, int offset) {
        // Refills an existing object in place, using the same columns and offsets as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHour(cursor.getInt(offset + 1));
        entity.setMinute(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // A stored 0 reads as false, and any other value reads as true.
        entity.setStarted(cursor.getShort(offset + 4) != 0);
        entity.setRecurring(cursor.getShort(offset + 5) != 0);
        // The seven day columns go through setDaySelected by index, from 0 for the MONDAY column
        // up to 6 for SUNDAY.
        entity.setDaySelected(0, cursor.getShort(offset + 6) != 0);
        entity.setDaySelected(1, cursor.getShort(offset + 7) != 0);
        entity.setDaySelected(2, cursor.getShort(offset + 8) != 0);
        entity.setDaySelected(3, cursor.getShort(offset + 9) != 0);
        entity.setDaySelected(4, cursor.getShort(offset + 10) != 0);
        entity.setDaySelected(5, cursor.getShort(offset + 11) != 0);
        entity.setDaySelected(6, cursor.getShort(offset + 12) != 0);
        entity.setDescription(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVibrate(cursor.getShort(offset + 14) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Alarm entity, long rowId) {
        // Runs after an insert so the object carries the id that SQLite assigned; the same number
        // is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Alarm entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Alarm entity) {
        // An alarm counts as stored once its id is set, which readEntity and updateKeyAfterInsert
        // both do.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows stored alarms to be updated, keyed by _id.
        return true;
    }
}
