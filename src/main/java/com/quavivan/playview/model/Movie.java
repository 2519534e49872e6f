/*
 * Maps a catalog entry from JSON through its Gson annotations and from rows of the local movies
 * table, and offers static helpers over that database. Reads first rebuild a Movie with
 * getByCursor and then attach links from movies_links, related chapters and actors. Writes change
 * flag columns with UPDATE statements. Favorite and follow changes are written locally first and
 * then sent to the Api on a new thread. The remote sync methods work the other way: they store the
 * server's list through Movies.setOnDatabase and then reset and re-mark the flags.
 */
package com.quavivan.playview.model;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Database;
import com.quavivan.playview.downloadmanager.DownloadStatus;
import com.quavivan.playview.downloadmanager.DownloadTask;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.videoproviders.VideoProvider;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Movie{
	
	@SerializedName("movie_type")
	public String movie_type = "";
	@SerializedName("activity")
	public String activity = "";
	@SerializedName("activity_rate")
    public String activity_rate = "";
	@SerializedName("activity_date")
    public String activity_date = "";

	
	@SerializedName("id")
	public String id = "";
	@SerializedName("group_serie")
	public String group_serie = "";
	
	@SerializedName("category_name")
	public String category_name = "";
	@SerializedName("name")
	public String name = "";
	
	@SerializedName("name_en")
	public String name_en = "";
	@SerializedName("extra_name")
	public String extra_name = "";
	@SerializedName("thumbnail")
	public String thumbnail = "";
	@SerializedName("picture")
	public String picture = "";
	@SerializedName("picture_top")
	public String picture_top = "";
	@SerializedName("description")
	public String description = "";
	
	@SerializedName("duration")
	public String duration = "";
	@SerializedName("year")
	public String year = "";
	@SerializedName("director")
	public String director = "";
	@SerializedName("has_chapters")
	public int has_chapters = 0;
	@SerializedName("rating")
	public int rating = 0;
	@SerializedName("staff")
	public String staff = "";
	/**
	 * These fields have no SerializedName. getByCursor fills favorite and download_status from the
	 * table, follow is not read back here, and getDownloads sets file_size in megabytes.
	 */
	public int favorite = 0;
	public int follow = 0;
	public int file_size = 0;
	public int download_status = 0;
	
	
	@SerializedName("actors")
	public List<Actor> actors;
	
	@SerializedName("links")
	public List<MovieLink> links;	

	@SerializedName("related_chapters")
	public List<RelatedChapter> relatedChapters;
	
	/**
	 * Each instance starts with its own holder, which getDownloads replaces with the value from
	 * DownloadTask.getDownloadStatus for the link it lists.
	 */
	public DownloadStatus mDownloadStatus = new DownloadStatus();
	
	/**
	 * The status number goes straight into the SQL and only the movie row changes; its rows in
	 * movies_links keep their own download_status.
	 */
	public static void changeDownloadStatus(Context mContext, String id, int status) {
		Database db = Database.getInstance(mContext);
		db.execSQL("UPDATE movies SET download_status="+status+" WHERE id="+Database.escape(id));
	}
	
	/**
	 * Runs on its own thread, so it returns before the sync finishes, and any exception, such as a
	 * network or parse error, ends the thread without being reported.
	 */
	public static void updateFavoritesRemote(final Context mContext, final String lang){
		new Thread(){
			public void run(){
				try {
					Movies movies = new Gson().fromJson(new JsonReader(new InputStreamReader(Api.getUserFavorites(mContext, lang))), Movies.class);
					if(movies.movies != null){
						// The rows must exist before the flag updates below can match them; ids
						// that are already stored are ignored by the insert, so their other
						// columns stay as they were.
						Movies.setOnDatabase(mContext,movies.movies);
						Database db = Database.getInstance(mContext);
						// Every flag is cleared before the returned ids are marked, so the local
						// set ends equal to the server list: local {1,2} and remote {2,3} ends as
						// {2,3}.
						db.execSQL("UPDATE movies SET favorite=0 WHERE favorite>0");
						for(Movie m:movies.movies){
							db.execSQL("UPDATE movies SET favorite=1 WHERE id=" + Database.escape(m.id) );
						}
					}						
				} catch (Exception e) {}			
			}
		}.start();
	}
	
	public static void updateFollowsRemote(final Context mContext, final String lang){
		new Thread(){
			public void run(){
				try {
					Movies movies = new Gson().fromJson(new JsonReader(new InputStreamReader(Api.getUserFollows(mContext, lang))), Movies.class);
					if(movies.movies != null){
						Movies.setOnDatabase(mContext,movies.movies);
						Database db = Database.getInstance(mContext);
						// Same clear-then-mark order as the favorites sync, so the follow column
						// ends up matching the server list exactly.
						db.execSQL("UPDATE movies SET follow=0 WHERE follow>0");
						for(Movie m:movies.movies){
							db.execSQL("UPDATE movies SET follow=1 WHERE id=" + Database.escape(m.id) );
						}
					}
				} catch (Exception e) {}
			}
		}.start();
	}
	
	/**
	 * The favorite string goes into the SQL unquoted, so callers pass a number such as "1" or "0".
	 * The movie and all its links are updated locally before the Api call starts on a background
	 * thread, so local reads see the change without waiting for the server.
	 */
	public static void setFavorite(final Context mContext, final String id, final String favorite, final String lang) {
		Database db = Database.getInstance(mContext);
		db.execSQL("UPDATE movies SET favorite="+favorite+" WHERE id="+Database.escape(id));
		db.execSQL("UPDATE movies_links SET favorite="+favorite+" WHERE movie_id="+Database.escape(id));
		new Thread(new Runnable() {
			public void run() {
				Api.favoriteMovie(mContext, id, favorite, lang);
			}
		}).start();
	}

	/**
	 * Like setFavorite, but only the movies row is updated; rows in movies_links are not touched.
	 */
	public static void setFollow(final Context mContext, final String id, final String follow, final String lang) 
	{
		Database db = Database.getInstance(mContext);
		db.execSQL("UPDATE movies SET follow="+follow+" WHERE id="+Database.escape(id));
		new Thread(new Runnable() {
			public void run() {
				Api.followMovie(mContext, id, follow, lang);
			}
		}).start();
	}
	
	/**
	 * Only a stored value of exactly 1 counts; a query error also gives false.
	 */
	public static Boolean isFavorite(Context mContext, String id) {
		Boolean isfav = false;
		Database db = Database.getInstance(mContext);
		try {
			String query = "SELECT * FROM movies WHERE favorite=1 AND id="+Database.escape(id);
			Cursor cursor = db.rawQuery(query,null);
			if(cursor != null && cursor.getCount() > 0) {
				isfav = true;
			}
			cursor.close();
		} catch(Exception e) {			}
		return isfav;
	}
	
	/**
	 * Checks the viewed_series table by its pair key rather than the movies table; any matching
	 * row gives true, and no match or an error gives false.
	 */
	public static Boolean isSerieViewed(Context mContext, String pair) {
		Boolean isView = false;
		Database db = Database.getInstance(mContext);
		try {
			String query = "SELECT * FROM viewed_series WHERE pair="+Database.escape(pair);
			Cursor cursor = db.rawQuery(query,null);
			if(cursor != null && cursor.getCount() > 0) {
				isView = true;
			}
			cursor.close();
		} catch(Exception e) {			}
		return isView;
	}
	
	public static Boolean isFollow(Context mContext, String id) {
		Boolean isFollowed = false;
		Database db = Database.getInstance(mContext);
		try {
			String query = "SELECT * FROM movies WHERE follow=1 AND id="+Database.escape(id);
			Cursor cursor = db.rawQuery(query,null);
			if(cursor != null && cursor.getCount() > 0) {
				isFollowed = true;
			}
			cursor.close();
		} catch(Exception e) {			}
		return isFollowed;
	}
	
	/**
	 * Never returns null: with no matching row the result is a blank Movie with id "" and links
	 * null. If several rows matched, each would be loaded and the last one kept.
	 */
	public static Movie getMovie(Context mContext, String id, Boolean orderAsc){
		Movie movie = new Movie();
		Database db = Database.getInstance(mContext);
		String query =  "SELECT * FROM movies WHERE id="+Database.escape(id);
		Cursor cursor = db.rawQuery(query,null);
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					movie = getByCursor(cursor);
					String order = "id ASC";
					// Links of the exact category "Series" are sorted by the cap column, and all
					// others by link id.
					if(movie.category_name.equals("Series"))order = "cap ASC";
					Cursor subCursor = db.rawQuery("SELECT * FROM movies_links WHERE movie_id="+Database.escape(id)+" ORDER BY "+order,null);
					if(subCursor != null) {
						if(subCursor.getCount() > 0) {
							if(movie.links==null) movie.links = new ArrayList<MovieLink>();
							while(subCursor.moveToNext()) {
								MovieLink l = MovieLink.getByCursor(subCursor);
								movie.links.add(l);
							}
						}
						subCursor.close();
					}
					
					
					subCursor = db.rawQuery("SELECT * FROM related_chapters WHERE parent_movie_id="+Database.escape(id)+" ORDER BY name ASC",null);
					if(subCursor != null) {
						if(subCursor.getCount() > 0) {
							if(movie.relatedChapters==null) movie.relatedChapters = new ArrayList<RelatedChapter>();
							while(subCursor.moveToNext()) {
								RelatedChapter l = RelatedChapter.getByCursor(subCursor);
								movie.relatedChapters.add(l);
							}
						}else{
							// An empty result leaves relatedChapters null rather than an empty
							// list, so callers test for null.
							movie.relatedChapters = null;
						}
						subCursor.close();
					}
					
					// staff is split on commas and each piece is trimmed before lookup, so "Ann,
					// Bo" looks up "Ann" and "Bo". An empty staff still yields one empty piece, so
					// actors becomes an empty list instead of null, and a lookup that comes back
					// with an empty name is skipped.
					String[] actors = movie.staff.split(",");
					for(String actorName:actors){
						if(movie.actors==null) movie.actors = new ArrayList<Actor>();
						Actor act = Actor.getActor(mContext, actorName.trim());
						if(act.name != null && act.name.length() >0 )
							movie.actors.add(act);
					}
				}
			}
			cursor.close();
		}
		return movie;
	}

	
	/**
	 * Loads each favorite with its links in table order; unlike getMovie, it leaves actors and
	 * related chapters unfilled.
	 */
	public static List<Movie> getFavorites(Context mContext) {
		List<Movie> movies = new ArrayList<Movie>();
		Database db = Database.getInstance(mContext);
		String query =  "SELECT * FROM movies WHERE favorite= 1";
		Cursor cursor = db.rawQuery(query,null);
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					Movie movie = getByCursor(cursor);
					Cursor subCursor = db.rawQuery("SELECT * FROM movies_links WHERE movie_id="+Database.escape(movie.id),null);
					if(subCursor != null) {
						if(subCursor.getCount() > 0) {
							if(movie.links==null) movie.links = new ArrayList<MovieLink>();
							while(subCursor.moveToNext()) {
								MovieLink l = MovieLink.getByCursor(subCursor);
								movie.links.add(l);
							}
						}
						subCursor.close();
					}
					
					movies.add(movie);
				}
			}
			cursor.close();
		}
		return movies;
	}
	
	/**
	 * Counts downloading links, not movies. For each movie whose own download_status is above 0 it
	 * adds the number of that movie's links above 0, so two movies with 3 and 1 such links give 4.
	 * Links under a movie with status 0 are not counted.
	 */
	public static int getDownloadsNumber(Context mContext) {
		Database db = Database.getInstance(mContext);
		String query =  "SELECT * FROM movies WHERE download_status > 0 ORDER BY download_status ASC";
		Cursor cursor = db.rawQuery(query,null);
		int total = 0;
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					Movie movie = getByCursor(cursor);
					Cursor subCursor = db.rawQuery("SELECT COUNT(*) as cuantos FROM movies_links WHERE download_status > 0 AND movie_id="+Database.escape(movie.id),null);
					if(subCursor != null) {
						if(subCursor.getCount() > 0) {
							
							subCursor.moveToFirst();
							total+=subCursor.getInt(0);
						}
						subCursor.close();
					}
				}
			}
			cursor.close();
		}
		return total;
	}

	/**
	 * Counts rows whose follow is exactly 1, whatever their category.
	 */
	public static int getFollowingSeries(Context mContext) {
		Database db = Database.getInstance(mContext);
		String query =  "SELECT * FROM movies WHERE follow = 1";
		Cursor cursor = db.rawQuery(query,null);
		int total = 0;
		if(cursor != null) {
			total = cursor.getCount();
			cursor.close();
		}
		return total;
	}
	
	/**
	 * Builds one entry per downloading link rather than per movie, so a movie with two active
	 * links appears twice, and each entry holds only its own link.
	 */
	public static List<Movie> getDownloads(Context mContext) {
		List<Movie> movies = new ArrayList<Movie>();
		Database db = Database.getInstance(mContext);
		String query =  "SELECT * FROM movies WHERE download_status > 0 ORDER BY download_status ASC";
		Cursor cursor = db.rawQuery(query,null);
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					Movie movie = getByCursor(cursor);
					Cursor subCursor = db.rawQuery("SELECT * FROM movies_links WHERE download_status > 0 AND movie_id="+Database.escape(movie.id),null);
					if(subCursor != null) {
						if(subCursor.getCount() > 0) {
							while(subCursor.moveToNext()) {
								MovieLink l = MovieLink.getByCursor(subCursor);
								Utilities.log("DLink  id "+l.id);
								// The outer cursor still points at the parent row, so each link
								// gets its own Movie copy instead of sharing one object.
								Movie new_movie = getByCursor(cursor);
								
									// extra_name and category_name are overwritten for display
									// with the link's title plus language, and with the platform
									// name followed by its video data in brackets.
									new_movie.extra_name = (l.title+" "+l.lang).trim();
									new_movie.category_name = VideoProvider.getPlatformName(l)+" ("+VideoProvider.getPlatformVideoData(l,true)+")";
									// Converts bytes to whole megabytes by integer division, so
									// 5,767,168 bytes gives 5.
									new_movie.file_size = l.file_size/1024/1024;
									new_movie.mDownloadStatus = DownloadTask.getDownloadStatus(mContext,l.id);
									// Finished downloads with an empty file are reset instead of listed
									if(new_movie.mDownloadStatus.statusCode == 2 && new_movie.mDownloadStatus.fileSizeInMB > 0 || new_movie.mDownloadStatus.statusCode != 2 ){
										
										// && binds tighter than ||, so this branch takes every
										// status other than 2, and takes status 2 only when the
										// size is above 0.
										new_movie.links = new ArrayList<>();
										new_movie.links.add(l);
										movies.add(new_movie);
									}else{
										// Passing -1 keeps the stored file_size and sets only
										// download_status back to 0, so the link drops out of
										// later download queries.
										MovieLink.changeDownloadStatus(mContext, l.id, 0, -1);
									}
							}
						}
						subCursor.close();
					}
				}
			}
			cursor.close();
		}
		return movies;
	}
	
	/**
	 * Reads columns by name. follow, file_size and the three lists are not read and keep their
	 * defaults, which is why callers attach links afterwards.
	 */
	public static Movie getByCursor(Cursor cursor){
		Movie movie = new Movie();
		movie.id = cursor.getString(cursor.getColumnIndex("id"));
		movie.category_name = cursor.getString(cursor.getColumnIndex("category_name"));
		movie.name = cursor.getString(cursor.getColumnIndex("name"));
		movie.name_en = cursor.getString(cursor.getColumnIndex("name_en"));
		movie.extra_name = cursor.getString(cursor.getColumnIndex("extra_name"));
		movie.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
		movie.picture = cursor.getString(cursor.getColumnIndex("picture"));
		movie.picture_top = cursor.getString(cursor.getColumnIndex("picture_top"));
		movie.description = cursor.getString(cursor.getColumnIndex("description"));
		movie.duration = cursor.getString(cursor.getColumnIndex("duration"));
		movie.year = cursor.getString(cursor.getColumnIndex("year"));
		movie.staff = cursor.getString(cursor.getColumnIndex("staff"));
		movie.director = cursor.getString(cursor.getColumnIndex("director"));
		movie.favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
		movie.download_status = cursor.getInt(cursor.getColumnIndex("download_status"));
		movie.rating = cursor.getInt(cursor.getColumnIndex("rating"));
		movie.has_chapters = cursor.getInt(cursor.getColumnIndex("has_chapters"));
		return movie;
	}

}
