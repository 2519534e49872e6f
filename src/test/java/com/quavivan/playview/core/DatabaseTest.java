/*
 * Exercises the database wrapper: the static escape helper, a transaction opened with a prepared
 * statement, SQL errors that come back as null rather than exceptions, and an app upgrade that
 * keeps rows. Every test reaches the singleton through getInstance; the upgrade test clears both
 * its instance field and the shared writable handle, so that the next getInstance opens the file
 * anew.
 */
package com.quavivan.playview.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quavivan.playview.WithStubServer;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DatabaseTest extends WithStubServer {

    @Test
    public void escapeQuotesAValueAndBlanksBecomeEmpty() {
        // The inner quote is doubled and the whole value wrapped in quotes, so O'Hara becomes
        // 'O''Hara'.
        assertEquals("'O''Hara'", Database.escape("O'Hara"));
        assertEquals("''", Database.escape(null));
        // Blank and null both give the empty SQL literal.
        assertEquals("''", Database.escape("  "));
    }

    @Test
    public void aTransactionCommitsAndFailedSqlIsSwallowed() {
        Database db = Database.getInstance(context);
        try {
            SQLiteStatement stmt = db.startTransaction("INSERT OR IGNORE INTO server_stats (name,count) VALUES (?,?)");
            stmt.bindString(1, "vk");
            stmt.bindLong(2, 3);
            stmt.execute();
            stmt.close();
        } finally {
            // endTransaction sits in finally so the transaction is closed even if a bind fails;
            // the row is read afterwards, so it has to have been committed.
            db.endTransaction();
        }
        Cursor cursor = db.rawQuery("SELECT count FROM server_stats WHERE name=?", new String[]{"vk"});
        cursor.moveToFirst();
        assertEquals(3, cursor.getInt(0));
        cursor.close();

        // Neither the failing insert nor the failing query throws; the query returns null.
        db.execSQL("INSERT INTO no_such_table VALUES (1)");
        assertNull(db.rawQuery("SELECT * FROM no_such_table", null));
    }

    @Test
    public void anUpdateOfTheAppKeepsTheStoredData() throws Exception {
        Database.getInstance(context).execSQL("INSERT INTO movies (id,name,favorite,download_status) VALUES ('101','Carrera final',1,2)");
        Database.getInstance(context).close();
        // The app as its next version opens it
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode++;
        Field instance = Database.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance and the writable handle forces a fresh open; otherwise
        // getInstance would hand back the same closed object.
        instance.set(null, null);
        Database.myWritableDb = null;

        Cursor cursor = Database.getInstance(context).rawQuery("SELECT name FROM movies WHERE favorite=1 AND download_status=2", null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
