/*
 * Gives the app SQLite access through one shared helper. getInstance builds it on the application
 * context, and every query method goes through getMyWritableDatabase, which caches a single
 * writable handle in a static field. execSQL, rawQuery and getLastInsertId serialize on the static
 * Lock string; execSQL and rawQuery also catch errors and report them to Crashlytics.
 * startTransaction and endTransaction must be called as a pair around the caller's statement
 * executions. onCreate builds the full schema, and onUpgrade only re-adds two tables.
 */
package com.quavivan.playview.core;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.crashlytics.android.Crashlytics;
import com.quavivan.playview.util.Utilities;

public class Database extends SQLiteOpenHelper {

    /**
     * Monitor for the synchronized blocks. As a string literal it is the interned instance, so any
     * other code that synchronizes on the same literal shares this lock.
     */
    public static String Lock = "dblock";
    /**
     * Set true between startTransaction and endTransaction; nothing in this class reads it.
     */
    public boolean locked = false;
    /**
     * Static, so every Database instance shares one handle; filled lazily by
     * getMyWritableDatabase.
     */
    public static SQLiteDatabase myWritableDb;
    private static Database instance;
    /**
     * Used by onCreate to write a preference; when built through getInstance it holds the
     * application context, not an activity.
     */
    private static Context context;

    public Database(Context context) {
        // One file for every app version, whose version code is the schema version, so an update
        // keeps the data and runs onUpgrade. parseInt throws if the version string is not an integer.
        super(context, "database", null, Integer.parseInt(Utilities.getAppVersion(context)));
        Database.context = context;
    }

    /**
     * Creates the helper once and returns that same instance afterwards; the context passed on
     * later calls is ignored.
     */
    public static Database getInstance(Context mContext) {
        if (instance == null) {
            instance = new Database(mContext.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts the deletes on a new thread and returns at once. The synchronized block only guards
     * starting the thread, so the deletes themselves run outside Lock.
     */
    public void cleanOnExit() {
        try {
            synchronized (Lock) {
                new Thread() {
                    public void run() {
                        getMyWritableDatabase();

                        // Keeps only movies marked favorite or with a non-zero download_status.
                        myWritableDb.execSQL("DELETE FROM movies WHERE favorite = 0 AND download_status=0");
                        myWritableDb.execSQL("DELETE FROM actors");
                        myWritableDb.execSQL("DELETE FROM related_chapters");
                        // Drops links that are neither favorite nor downloading. It also drops
                        // links with download_status 3 and zero progress, whatever their favorite
                        // flag.
                        myWritableDb.execSQL("DELETE FROM movies_links " +
                                        "WHERE (favorite = 0 AND download_status=0) OR ( download_progress=0 AND download_status=3 )"
                        );

                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Leaves the transaction open and takes no Lock. The caller binds and executes the returned
     * statement, then calls endTransaction on the same thread, since SQLiteDatabase transactions
     * belong to the thread that began them.
     */
    public SQLiteStatement startTransaction(String query) {
        locked = true;
        getMyWritableDatabase();
        myWritableDb.beginTransaction();
        return myWritableDb.compileStatement(query);
    }

    /**
     * Marks success before ending, so everything since beginTransaction is committed; no path here
     * rolls back.
     */
    public void endTransaction() {
        getMyWritableDatabase();
        myWritableDb.setTransactionSuccessful();
        myWritableDb.endTransaction();
        locked = false;
    }

    public void execSQL(String query) {
        try {
            synchronized (Lock) {
                getMyWritableDatabase();
                myWritableDb.execSQL(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Returns null when the query throws, so callers must check for null and close the cursor.
     * Lock covers only creating the cursor, not reading it.
     */
    public Cursor rawQuery(String query, String[] params) {
        Cursor cursor = null;
        try {
            synchronized (Lock) {
                getMyWritableDatabase();
                cursor = myWritableDb.rawQuery(query, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        return cursor;
    }

    /**
     * The TABLENAME argument is not used. last_insert_rowid reports the most recent insert on this
     * shared connection, into any table, and gives 0 if the cursor is empty. Errors here are not
     * caught.
     */
    public long getLastInsertId(String TABLENAME) {
        long index = 0;
        synchronized (Lock) {
            getMyWritableDatabase();
            Cursor cursor = myWritableDb.rawQuery("select last_insert_rowid();", null);
            if (cursor.moveToFirst()) {
                index = cursor.getLong(0);
            }
            cursor.close();
        }
        return index;
    }

    /**
     * Runs only when the database file does not exist yet. It records a preference keyed by the
     * app version before creating the tables. The CREATE INDEX statements have no IF NOT EXISTS,
     * which is only valid on a new file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (Lock) {
            // create the tables
            Utilities.writeSharedPreference(context, "database_update_" + Utilities.getAppVersion(context), true);
            String q;

            q = "CREATE TABLE IF NOT EXISTS categories (id TEXT UNIQUE,name TEXT,lang TEXT);";
            db.execSQL(q);

            q = "CREATE TABLE IF NOT EXISTS viewed_series (pair INTEGER UNIQUE,movie_id TEXT,episode TEXT);";
            db.execSQL(q);
            db.execSQL("CREATE INDEX idx_vs_pair ON viewed_series (pair)");
            db.execSQL("CREATE INDEX idx_vs_mid ON viewed_series (movie_id)");
            db.execSQL("CREATE INDEX idx_vs_ep ON viewed_series (episode)");

            q = "CREATE TABLE IF NOT EXISTS server_stats (name TEXT UNIQUE,count INTEGER DEFAULT 0);";
            db.execSQL(q);

            q = "CREATE TABLE IF NOT EXISTS related_chapters (id TEXT UNIQUE,name TEXT,thumbnail TEXT,parent_movie_id INTEGER DEFAULT 0);";
            db.execSQL(q);
            db.execSQL("CREATE INDEX idx_rc_pmi ON related_chapters (parent_movie_id)");

            q = "CREATE TABLE IF NOT EXISTS movies (id TEXT UNIQUE,category_name TEXT,name TEXT,name_en TEXT,extra_name TEXT,thumbnail TEXT,picture TEXT,picture_top TEXT,description TEXT,duration TEXT,year TEXT,staff TEXT,director TEXT,rating INTEGER DEFAULT 0,has_chapters INTEGER DEFAULT 0,favorite INTEGER DEFAULT 0,follow INTEGER DEFAULT 0,download_status INTEGER DEFAULT 0);";
            db.execSQL(q);
            db.execSQL("CREATE INDEX idx_category_name ON movies (category_name)");
            db.execSQL("CREATE INDEX idx_mfavorite ON movies (favorite)");
            db.execSQL("CREATE INDEX idx_mfollow ON movies (follow)");
            db.execSQL("CREATE INDEX idx_mdownload_status ON movies (download_status)");


            // The (url, platform) constraint with ON CONFLICT REPLACE means inserting an existing
            // pair deletes the old row, with its favorite and download columns, and inserts the
            // new one.
            q = "CREATE TABLE IF NOT EXISTS movies_links (id INTEGER UNIQUE,movie_id TEXT,url TEXT,lang TEXT,title TEXT,cap INTEGER DEFAULT 0,platform TEXT,quality TEXT," +
                    "favorite INTEGER DEFAULT 0,file_size INTEGER DEFAULT 0,reported INTEGER DEFAULT 0,download_progress INTEGER DEFAULT 0,file_path TEXT,download_status INTEGER DEFAULT 0, " +
                    "CONSTRAINT unique_url_provider UNIQUE (url, platform) ON CONFLICT REPLACE)";

            db.execSQL(q);
            db.execSQL("CREATE INDEX idx_lmovie_id ON movies_links (movie_id)");
            db.execSQL("CREATE INDEX idx_lfavorite ON movies_links (favorite)");
            db.execSQL("CREATE INDEX idx_ldownload_status ON movies_links (download_status)");


            q = "CREATE TABLE IF NOT EXISTS actors (id INTEGER UNIQUE,name TEXT,url TEXT);";
            db.execSQL(q);
            db.execSQL("CREATE INDEX idx_act_name ON actors (name)");

            q = "CREATE TABLE IF NOT EXISTS user (id INTEGER UNIQUE,email TEXT,name TEXT);";
            db.execSQL(q);
        }
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void updateDatabase(Database db) {

    }

    /**
     * Runs when the stored version is lower than the app version code. It only creates missing
     * tables and never adds columns to existing ones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // handle database upgrades..
        try {
            String q = "CREATE TABLE IF NOT EXISTS related_chapters (id TEXT UNIQUE,name TEXT,thumbnail TEXT,parent_movie_id INTEGER DEFAULT 0);";
            db.execSQL(q);
            // On a database that already has this index, the statement throws and the catch below
            // absorbs it.
            db.execSQL("CREATE INDEX idx_rc_pmi ON related_chapters (parent_movie_id)");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any error in this block is swallowed without logging.
        try {
            String q = "CREATE TABLE IF NOT EXISTS server_stats (name TEXT UNIQUE,count INTEGER DEFAULT 0);";
            db.execSQL(q);
        } catch (Exception e) {
        }

    }

    /**
     * Null, empty or whitespace-only input gives the empty SQL literal ''. Otherwise DatabaseUtils
     * quotes the text and doubles inner quotes, so O'Neil becomes 'O''Neil'.
     */
    public static String escape(String val) {
        if (val == null || val.trim().equals("")) return "''";
        return DatabaseUtils.sqlEscapeString(val);
    }

    /**
     * Not synchronized itself; most callers here invoke it inside Lock, except the transaction
     * methods and the cleanOnExit thread.
     */
    public SQLiteDatabase getMyWritableDatabase() {
        if (myWritableDb == null) {
            myWritableDb = this.getWritableDatabase();
        }
        return myWritableDb;
    }

    @Override
    public void close() {
        super.close();
    }

}
