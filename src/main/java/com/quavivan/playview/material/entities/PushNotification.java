/*
 * Holds one push message, parsed by Gson from JSON keys such as title, action and action_id, and
 * routes a tapped notification from the home screen. handleNotification reads the action string:
 * "home" restarts HomeActivity through an intent, "movie" opens the movie screen with the movie id
 * and an optional chapter, "category" asks the home activity to open a category, and "url" opens a
 * navigator. The two cancel helpers clear one notification by id, or all of them, through the
 * system NotificationManager.
 */
package com.quavivan.playview.material.entities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.material.activities.HomeActivity;
import com.quavivan.playview.util.Utilities;

public class PushNotification {
	public int id=0;
	@SerializedName("title")
	public String title="";
	@SerializedName("subtitle")
	public String subtitle="";
	@SerializedName("vibrate")
	public int vibrate = 0;
	@SerializedName("sound")
	public int sound = 0;
	@SerializedName("icon")
	public String icon = "";
	@SerializedName("action")
	public String action = "";
	@SerializedName("action_id")
	public String action_id = "";
	@SerializedName("extra_data")
	public String extra_data = "";
	
	public static void cancelAllNotification(Context ctx)
	{
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
	    nMgr.cancelAll();
	}
	
	public static void cancelNotification(Context ctx, int id)
	{
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
	    nMgr.cancel(id);
	}

	public static void handleNotification(HomeActivity mContext, String action, String action_id, String extra_data) {
       // Only the "home" branch sets this; the other branches launch their screen themselves, so
       // the intent below is started only for home.
       Boolean startActivity = false;
       Intent intent = new Intent();
       if(!TextUtils.isEmpty(action)){
           Utilities.log("DBG Activity PushNotification action " + action + " action_id " + action_id + " extra_data " + extra_data);
           if(action.equals("home")){
               intent.setClass(mContext, HomeActivity.class);
               startActivity = true;
           }else if(action.equals("movie")){
               Bundle b = new Bundle();
               if(!TextUtils.isEmpty(extra_data))
               {
                   // A value such as "chapter_12" becomes "12"; with no extra data only the movie
                   // id goes into the bundle.
                   b.putString("chapter", extra_data.replace("chapter_", "").trim());
                   b.putString("movie_id", action_id);
               }
               else
                   b.putString("movie_id", action_id);

               Router.startMovieActivity(mContext, b);
           }else if(action.equals("category") && !TextUtils.isEmpty(action_id)){
               mContext.onCategoryClick(action_id);
           }else if(action.equals("url") && !TextUtils.isEmpty(action_id)){
               // extra_data equal to "external" gives true and any other value gives false; equals
               // is called on it, so it must be non-null here.
               Router.startNavigator(mContext, action_id, extra_data.equals("external") ? true : false);
           }
       }
       if(startActivity)
           mContext.startActivity(intent);
   }
}
