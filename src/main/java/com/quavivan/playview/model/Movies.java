/*
 * Wraps a Gson-parsed list of movies and copies it into the local database. setOnDatabase writes
 * four tables in order: movies, movies_links, actors and related_chapters. Each table gets its own
 * transaction, opened by Database.startTransaction and closed in a finally block. Every insert
 * uses INSERT OR IGNORE, so stored rows keep their old values and flag columns such as favorite
 * are never reset here.
 */
package com.quavivan.playview.model;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.quavivan.playview.core.Database;

import java.util.ArrayList;
import java.util.List;

public class Movies {
	
	/**
	 * Starts as an empty list, so a response without a movies key still yields a list rather than
	 * null.
	 */
	public List<Movie> movies = new ArrayList<Movie>();
		
	
	public static void setOnDatabase(Context mContext, List<Movie> movies) {
    	try {
    		
    		Database db = Database.getInstance(mContext);
    		try {
    			String query = "INSERT OR IGNORE INTO movies (id,category_name,name,extra_name,thumbnail,picture,picture_top,description,duration,year,staff,director,rating,has_chapters, name_en) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        		// Movie fields are bound directly, so a null value from JSON makes bindString
        		// throw and ends this table's loop; the later tables are still attempted.
        		SQLiteStatement stmt = db.startTransaction(query);
        		for(Movie m : movies) {
        			stmt.bindString(1,m.id);
        			stmt.bindString(2,m.category_name);
        			stmt.bindString(3,m.name);
        			stmt.bindString(4,m.extra_name);
        			stmt.bindString(5,m.thumbnail);
        			stmt.bindString(6,m.picture);
        			stmt.bindString(7,m.picture_top);
        			stmt.bindString(8,m.description);
        			stmt.bindString(9,m.duration);
        			stmt.bindString(10,m.year);
        			stmt.bindString(11,m.staff);
        			stmt.bindString(12,m.director);
        			stmt.bindLong(13,m.rating);
        			stmt.bindLong(14,m.has_chapters);
        			stmt.bindString(15,m.name_en);
        			stmt.execute();
        		}    			
        		stmt.close();
    		} catch(Exception e) {e.printStackTrace();} finally {
    				db.endTransaction();
    		}
       		try {
        		String query =  "INSERT OR IGNORE INTO movies_links (id,movie_id,url,lang,title,reported,platform,cap,quality) VALUES (?,?,?,?,?,?,?,?,?)";
        		SQLiteStatement stmt = db.startTransaction(query);
        		for(Movie m : movies) {
        			if(m.links!=null){
	        			for(MovieLink l : m.links) {
	        				// Each value is prefixed with "" to turn numbers and nulls into text,
	        				// so a null title is stored as the string "null" instead of throwing.
	        				stmt.bindString(1,""+l.id);
	            			stmt.bindString(2,""+l.movie_id);
	            			stmt.bindString(3,""+l.url);
	            			stmt.bindString(4,""+l.lang);
	            			stmt.bindString(5,""+l.title);
	            			stmt.bindString(6,""+l.reported);
	            			stmt.bindString(7,""+l.platform);
	            			stmt.bindLong(8,l.cap);
	            			stmt.bindString(9,""+l.quality);
	            			stmt.execute();
	        			}
        			}    			
        		}    			
        		stmt.close();
    		} catch(Exception e) {e.printStackTrace();} finally {
    				db.endTransaction();
    		}
    		
    		
       		try {
        		String query = "INSERT OR IGNORE INTO actors (id,name,url) VALUES (?,?,?)";
        		SQLiteStatement stmt = db.startTransaction(query);
        		for(Movie m : movies) {
        			if(m.actors!=null){
	        			for(Actor l : m.actors) {
	        				stmt.bindString(1,""+l.id);
	            			stmt.bindString(2,""+l.name);
	            			stmt.bindString(3,""+l.url);
	            			stmt.execute();
	        			}
        			}    			
        		}    			
        		stmt.close();
    		} catch(Exception e) {e.printStackTrace();} finally {
    				db.endTransaction();
    		}
       		try {
        		String query = "INSERT OR IGNORE INTO related_chapters (id,name,thumbnail,parent_movie_id) VALUES (?,?,?,?)";
        		SQLiteStatement stmt = db.startTransaction(query);
        		for(Movie m : movies) {
        			if(m.relatedChapters != null && m.relatedChapters.size()>0){
	        			for(RelatedChapter l : m.relatedChapters) {
	        				stmt.bindString(1,""+l.id);
	            			stmt.bindString(2,""+l.name);
	            			stmt.bindString(3,""+l.thumbnail);
	            			// The parent id is parsed from the movie id, so a non-numeric id
	            			// throws and the catch skips all chapter inserts that would follow.
	            			stmt.bindLong(4, Long.parseLong(m.id));
	            			stmt.execute();
	        			}
        			}    			
        		}    			
        		stmt.close();
    		} catch(Exception e) {e.printStackTrace();} finally {
    				db.endTransaction();
    		}
    		
    		
    	}catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Convenience form that stores this instance's own list.
	 */
	public void setOnDatabase(Context mContext) {
    	setOnDatabase(mContext, movies);
	}

	
	
}
