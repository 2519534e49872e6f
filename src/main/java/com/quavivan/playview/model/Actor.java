/*
 * Actor record filled by Gson from id, name and url, or read back from the local actors table.
 */
package com.quavivan.playview.model;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.quavivan.playview.core.Database;

public class Actor {
    @SerializedName("id")
    public int id=0;
    @SerializedName("name")
    public String name="";
    @SerializedName("url")
    public String url="";

    /**
     * Looks up rows by escaped name. If several rows match, the last one read wins; with no match
     * or a null cursor, a fresh Actor with id 0 and empty strings is returned.
     */
    public static Actor getActor(Context mContext,String name){
        Actor l = new Actor();
        Database db = Database.getInstance(mContext);
        Cursor nCursor2 = db.rawQuery("SELECT * FROM actors WHERE name="+Database.escape(name), null);
        if (nCursor2 != null) {
            if(nCursor2.getCount()>0){
                while (nCursor2.moveToNext()) {
                    l = getByCursor(nCursor2);
                }
            }
            nCursor2.close();
        }
        return l;
    }
    /**
     * Reads the row the cursor is on. The caller must position the cursor, and the id, name and
     * url columns must exist.
     */
    public static Actor getByCursor(Cursor mCursor){
        Actor l = new Actor();
        l.id = mCursor.getInt(mCursor.getColumnIndex("id"));
        l.name = mCursor.getString(mCursor.getColumnIndex("name"));
        l.url = mCursor.getString(mCursor.getColumnIndex("url"));
        return l;
    }
}
