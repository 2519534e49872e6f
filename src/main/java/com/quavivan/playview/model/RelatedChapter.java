/*
 * Holds a chapter linked to a parent movie, filled from JSON or from a related_chapters row.
 */
package com.quavivan.playview.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class RelatedChapter {
	@SerializedName("id")
	public String id = "";
	@SerializedName("name")
	public String name = "";
	@SerializedName("thumbnail")
	public String thumbnail = "";
	
	public static RelatedChapter getByCursor(Cursor mCursor){
		RelatedChapter l = new RelatedChapter();
		l.id = mCursor.getString(mCursor.getColumnIndex("id"));
		l.name = mCursor.getString(mCursor.getColumnIndex("name"));
		l.thumbnail = mCursor.getString(mCursor.getColumnIndex("thumbnail"));

		return l;
	}
	
	/**
	 * Copies only id and name, so the returned Movie keeps "" for thumbnail and every other text
	 * field, and null lists.
	 */
	public Movie getAsMovie(){
		Movie m = new Movie();
		m.id = this.id;
		m.name = this.name;
		return m;
	}
	
}
