/*
 * Checks that writing the categories for a language replaces what the categories table held: a row
 * with id 9 is seeded first, and after the call the names read back in id order are only the four
 * the server sends.
 */
package com.quavivan.playview.core;

import android.database.Cursor;

import com.quavivan.playview.WithStubServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CommonsTest extends WithStubServer {

    @Test
    public void writeCategoriesStoresTheServersCategories() {
        Database.getInstance(context).getMyWritableDatabase()
                .execSQL("INSERT INTO categories (id,name,lang) VALUES (?,?,?)", new Object[]{"9", "Old", "es"});

        Commons.writeCategories(context, "es");

        Cursor cursor = Database.getInstance(context).rawQuery("SELECT name FROM categories ORDER BY id", null);
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            names.append(cursor.getString(0)).append(';');
        }
        cursor.close();
        // Each name is followed by ';', so four rows give four separators.
        assertEquals("Acción;Comedia;Series;Próximamente;", names.toString());
    }
}
