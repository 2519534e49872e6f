/*
 * Reads and clears the one locally saved account in the database's user table. Each static check
 * opens the shared Database instance, runs SELECT * FROM user and treats exactly one row as a
 * saved account, so zero or several rows count as none. setUser copies that row's id, email and
 * name into this instance, which otherwise keeps the empty strings set by the constructor. Every
 * method catches and prints its exceptions, so callers get false or an empty id instead of an
 * exception.
 */
package com.quavivan.playview.model;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.quavivan.playview.core.Database;
import com.quavivan.playview.util.Utilities;

public class User {

    @SerializedName("id")
    public String id;

    @SerializedName("email")
    public String email;

    @SerializedName("name")
    public String name;

    public User() {
        this.id = "";
        this.email = "";
        this.name = "";
    }

    /**
     * Returns false when the query fails, yields no cursor, or the table holds zero rows or more
     * than one row.
     */
    public static Boolean isLogged(Context mContext) {
        Boolean logged = false;

        try {
            //Inicializamos la bbdd
            Database db = Database.getInstance(mContext);

            //Comprobamos si existe un usuario guardado
            String query = "SELECT * FROM user";
            Cursor mCursor = db.rawQuery(query, null);
            if (mCursor != null) {
                // Exactly one row is required: with two saved rows this stays false.
                if (mCursor.getCount() == 1) {
                    logged = true;
                }

                mCursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return logged;
    }

    public static void logout(Context mContext) {
        try {
            //Inicializamos la bbdd
            Database db = Database.getInstance(mContext);

            String query = "DELETE FROM user";
            db.execSQL(query);

            // Ends the process right after the delete, and only when the delete did not throw;
            // otherwise the error is printed and the app keeps running.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id column of the single saved row, or an empty string when there is no row,
     * there are several rows, or the query fails.
     */
    public static String getUserId(Context mContext) {
        String user_id = "";
        try {
            //Inicializamos la bbdd
            Database db = Database.getInstance(mContext);

            //Comprobamos si existe un usuario guardado
            String query = "SELECT * FROM user";
            Cursor mCursor = db.rawQuery(query, null);

            if (mCursor != null) {
                if (mCursor.getCount() == 1) {
                    mCursor.moveToFirst();
                    user_id = mCursor.getString(mCursor.getColumnIndex("id"));
                    Utilities.log("Logged user_id = " + user_id);
                }

                mCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user_id;
    }

    /**
     * Leaves id, email and name unchanged when the table does not hold exactly one row.
     */
    public void setUser(Context mContext) {
        try {
            //Inicializamos la bbdd
            Database db = Database.getInstance(mContext);

            //Comprobamos si existe un usuario guardado
            String query = "SELECT * FROM user";
            Cursor mCursor = db.rawQuery(query, null);

            if (mCursor != null && mCursor.getCount() ==  1) {
                mCursor.moveToFirst();
                id = mCursor.getString(mCursor.getColumnIndex("id"));
                email = mCursor.getString(mCursor.getColumnIndex("email"));
                name = mCursor.getString(mCursor.getColumnIndex("name"));
            }
            mCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
