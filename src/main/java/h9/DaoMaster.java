/*
 * Wraps a greenDAO Database at schema version 1. The constructor registers each DAO class into
 * daoConfigMap, and every session it opens is built over that same database and map. The static
 * table methods work on any Database, so the nested helpers call them from onCreate and, in
 * DevOpenHelper, from onUpgrade. newDevSession chains these steps: open a DevOpenHelper, wrap its
 * writable database, then open a session.
 */
package h9;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryMDDao;
import diary.journal.daily.mood.diarywithlock.entry.DaoMDSession;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntryMDDao;
import diary.journal.daily.mood.diarywithlock.entry.LanStringsEntryMDDao;
import diary.journal.daily.mood.diarywithlock.entry.QuoteEntryMDDao;
import diary.journal.daily.mood.diarywithlock.entry.RemoteFontMDEntryDao;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackageMDDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the "collage-db" schema, in the form greenDAO generates: registers the six DAOs of
 * the entry package, creates and drops their tables, and opens sessions (DaoMDSession).
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to every helper. Opening an existing database stored at a lower version runs
     * onUpgrade, which in DevOpenHelper wipes all tables.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database tables. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // ifNotExists is passed to each DAO's createTable, which then skips tables that already
        // exist instead of failing.
        BackgroundEntryMDDao.createTable(db, ifNotExists);
        DiaryEntryMDDao.createTable(db, ifNotExists);
        LanStringsEntryMDDao.createTable(db, ifNotExists);
        QuoteEntryMDDao.createTable(db, ifNotExists);
        RemoteFontMDEntryDao.createTable(db, ifNotExists);
        StickerPackageMDDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database tables. */
    public static void dropAllTables(Database db, boolean ifExists) {
        String[] tables = {BackgroundEntryMDDao.TABLENAME, DiaryEntryMDDao.TABLENAME,
                LanStringsEntryMDDao.TABLENAME, QuoteEntryMDDao.TABLENAME,
                RemoteFontMDEntryDao.TABLENAME, StickerPackageMDDao.TABLENAME};
        for (String table : tables) {
            // Builds, for example, DROP TABLE IF EXISTS "name" when ifExists is true; without it,
            // a missing table makes execSQL throw.
            db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + table + "\"");
        }
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoMDSession newDevSession(Context context, String name) {
        // getWritableDb creates or opens the database file, so onCreate or onUpgrade runs here
        // before the session exists.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database so the rest of the class works through greenDAO's Database
        // interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // A DAO not registered here has no config in daoConfigMap, and so none in the sessions
        // built from it.
        super(db, SCHEMA_VERSION);
        registerDaoClass(BackgroundEntryMDDao.class);
        registerDaoClass(DiaryEntryMDDao.class);
        registerDaoClass(LanStringsEntryMDDao.class);
        registerDaoClass(QuoteEntryMDDao.class);
        registerDaoClass(RemoteFontMDEntryDao.class);
        registerDaoClass(StickerPackageMDDao.class);
    }

    public DaoMDSession newSession() {
        // Session scope: within one session a loaded row is kept and returned as the same entity
        // object.
        return new DaoMDSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoMDSession newSession(IdentityScopeType type) {
        return new DaoMDSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false uses plain CREATE TABLE, since a brand-new database has no tables yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with IF EXISTS so a missing table cannot stop the upgrade, then recreates
            // every table through onCreate; all stored rows are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
