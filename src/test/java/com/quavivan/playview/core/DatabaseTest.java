package com.quavivan.playview.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quavivan.playview.WithStubServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DatabaseTest extends WithStubServer {

    @Test
    public void escapeQuotesAValueAndBlanksBecomeEmpty() {
        assertEquals("'O''Hara'", Database.escape("O'Hara"));
        assertEquals("''", Database.escape(null));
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
            db.endTransaction();
        }
        Cursor cursor = db.rawQuery("SELECT count FROM server_stats WHERE name=?", new String[]{"vk"});
        cursor.moveToFirst();
        assertEquals(3, cursor.getInt(0));
        cursor.close();

        db.execSQL("INSERT INTO no_such_table VALUES (1)");
        assertNull(db.rawQuery("SELECT * FROM no_such_table", null));
    }
}
