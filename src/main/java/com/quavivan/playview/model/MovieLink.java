/*
 * Maps one playable source of a movie from JSON and from the movies_links table, with static
 * helpers that update a link's download status, path and progress by its numeric id. It also keeps
 * per-platform usage counts in the server_stats table and reads them back as a ServerUsageStats
 * list.
 */
package com.quavivan.playview.model;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.quavivan.playview.core.Database;

import java.util.ArrayList;

public class MovieLink {
	
	@SerializedName("id")
	public int id = 0;
	@SerializedName("movie_id")
	public String movie_id = "";
	@SerializedName("url")
	public String url = "";
	@SerializedName("lang")
	public String lang = "";
	@SerializedName("title")
	public String title = "";
	@SerializedName("quality")
	public String quality = "";
	@SerializedName("platform")
	public String platform = "";
	@SerializedName("reported")
	public int reported = 0;
	@SerializedName("cap")
	public int cap = 0;
	/**
	 * These fields exist only locally: getByCursor fills them from the table, while downloading
	 * and position are not set anywhere in this class.
	 */
	public int favorite = 0;
	public int download_status = 0;
	public int file_size = 0;
	public int download_progress = 0;
	public String file_path = "";
	public Boolean downloading = false;
	public int position = 0;
	
	
	/**
	 * A file_size of -1 or below leaves the stored size untouched; 0 and above overwrite it, so
	 * passing 0 clears the size.
	 */
	public static void changeDownloadStatus(Context mContext, int id, int status, int file_size) {
		Database db = Database.getInstance(mContext);
		if(file_size > -1){
			db.execSQL("UPDATE movies_links SET download_status="+status+", file_size="+file_size+" WHERE id="+id);
		}else{
			db.execSQL("UPDATE movies_links SET download_status="+status+" WHERE id="+id);
		}
	}
	
	public static void updateUsageStatus(Context context, String platform){
		Database db = Database.getInstance(context);
		// The ignored insert makes sure a row exists before the increment. The first call for a
		// platform therefore leaves count at 1, and each later call adds 1, provided the table
		// rejects a second row with the same name.
		db.execSQL("INSERT OR IGNORE INTO server_stats (name,count) VALUES ("+Database.escape(platform)+", 0)" );
		db.execSQL("UPDATE server_stats SET count=count+1 WHERE name="+Database.escape(platform));
	}
	
	public static ServerUsageStats getServerUsageStats(Context context){
		Database db = Database.getInstance(context);
		
		ServerUsageStats stats = new ServerUsageStats();
		stats.serverStats = new ArrayList<>(); 
		
		Cursor cursor = db.rawQuery("SELECT * FROM server_stats",null);
		if(cursor != null){
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					ServerUsageStats.ServerStat serverStat = new ServerUsageStats.ServerStat();
					serverStat.name = cursor.getString(cursor.getColumnIndex("name"));
					// count is read back as text, so callers get a string such as "3" rather than
					// a number.
					serverStat.count = cursor.getString(cursor.getColumnIndex("count"));
					stats.serverStats.add(serverStat);
				}
			}
			cursor.close();
		}
		return stats;
	}
	
	public static void changeLinkPath(Context mContext, int id, String path) {
		Database db = Database.getInstance(mContext);
		db.execSQL("UPDATE movies_links SET file_path="+Database.escape(path)+" WHERE id="+id);
	}
	
	public static void changeDownloadProgress(Context mContext, int id, int progress) {
		Database db = Database.getInstance(mContext);
		db.execSQL("UPDATE movies_links SET download_progress="+progress+" WHERE id="+id);
	}
	
	/**
	 * Returns a blank link with id 0 when no row matches, never null.
	 */
	public static MovieLink getLink(Context mContext, int id){
		MovieLink l = new MovieLink();
		Database db = Database.getInstance(mContext);
		Cursor cursor = db.rawQuery("SELECT * FROM movies_links WHERE id="+id, null);
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					l = getByCursor(cursor);
				}
			}
			cursor.close();
		}
		return l;
	}
	

	
	/**
	 * Columns are looked up by name, so the cursor must contain every column listed here; a
	 * missing one gives index -1, and the read throws.
	 */
	public static MovieLink getByCursor(Cursor mCursor){
		MovieLink l = new MovieLink();
		l.id = mCursor.getInt(mCursor.getColumnIndex("id"));
		l.movie_id = mCursor.getString(mCursor.getColumnIndex("movie_id"));
		l.url = mCursor.getString(mCursor.getColumnIndex("url"));
		l.lang = mCursor.getString(mCursor.getColumnIndex("lang"));
		l.title = mCursor.getString(mCursor.getColumnIndex("title"));
		l.cap = mCursor.getInt(mCursor.getColumnIndex("cap"));
		l.platform = mCursor.getString(mCursor.getColumnIndex("platform"));
		l.favorite = mCursor.getInt(mCursor.getColumnIndex("favorite"));
		l.download_status = mCursor.getInt(mCursor.getColumnIndex("download_status"));
		l.file_path = mCursor.getString(mCursor.getColumnIndex("file_path"));
		l.quality = mCursor.getString(mCursor.getColumnIndex("quality"));
		l.file_size = mCursor.getInt(mCursor.getColumnIndex("file_size"));
		l.reported = mCursor.getInt(mCursor.getColumnIndex("reported"));
		l.download_progress = mCursor.getInt(mCursor.getColumnIndex("download_progress"));

		return l;
	}
}
