/*
 * Category record from JSON, kept in the local categories table. setOnDatabase writes one row,
 * deleteCategories empties the table, and getCategories returns three fixed entries followed by
 * the stored rows sorted by name.
 */
package com.quavivan.playview.model;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.quavivan.playview.R;
import com.quavivan.playview.core.Database;

import java.util.ArrayList;

public class Category{

    @SerializedName("id")
    public String id = "";
    @SerializedName("name")
    public String name = "";
    @SerializedName("lang")
    public String lang = "";
    /**
     * Has no SerializedName annotation and is not written or read by the database methods here.
     */
    public int total_movies = 0;

    public void setOnDatabase(Context mContext)
    {
        Database db = Database.getInstance(mContext);
        // If a row with this id already exists and the insert is ignored, the update below still
        // refreshes its name and lang.
        db.execSQL("INSERT OR IGNORE INTO categories (id,name,lang) VALUES ("+Database.escape(id)+","+ Database.escape(name)+","+Database.escape(lang)+");" );
        db.execSQL("UPDATE categories SET name="+Database.escape(name)+",lang="+Database.escape(lang)+" WHERE id="+Database.escape(id));
    }
    public static void deleteCategories(Context mContext)
    {
        Database.getInstance(mContext).execSQL("DELETE FROM categories");
    }
    /**
     * Fixed entries come first: one whose id and name are both the news title, one with id
     * "MasVisto" named with the most-viewed title, and one using the coming-soon string as id and
     * name. Stored rows named with the coming-soon string are filtered out, so it appears once.
     * Example: stored rows B and A give five entries, the three fixed ones, then A, then B.
     */
    public static ArrayList<Category> getCategories(Context mContext,String home_view_news_title,String home_view_most_title)
    {
        ArrayList<Category> categories = new ArrayList<Category>();

        Database db = Database.getInstance(mContext);
        Cursor nCursor = db.rawQuery("SELECT * FROM categories WHERE name!='"+mContext.getString(R.string.coming_soon)+"' ORDER BY `name` ASC", null);
        Category catnews = new Category();
        catnews.id = home_view_news_title;
        catnews.name = home_view_news_title;
        catnews.lang = "";
        categories.add(catnews);
        Category catplus = new Category();
        catplus.id = "MasVisto";
        catplus.name = home_view_most_title;
        catplus.lang = "";
        categories.add(catplus);
        Category catcoming = new Category();
        catcoming.id = mContext.getString(R.string.coming_soon);
        catcoming.name = mContext.getString(R.string.coming_soon);
        catcoming.lang = "";
        categories.add(catcoming);
        if (nCursor != null) {
            if(nCursor.getCount() > 0){
                while (nCursor.moveToNext()) {
                    // Obtener valores del cursor
                    Category cat = new Category();
                    cat.id = nCursor.getString(nCursor.getColumnIndex("id"));
                    cat.name = nCursor.getString(nCursor.getColumnIndex("name"));
                    cat.lang = nCursor.getString(nCursor.getColumnIndex("lang"));
                    categories.add(cat);
                }
            }
            // Cierro el cursor
            nCursor.close();
        }

        return categories;
    }
}
