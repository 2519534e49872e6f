/*
 * Central place for starting the app's screens. Each method builds an explicit Intent for one
 * activity, attaches its arguments as extras under fixed keys such as movie_id, title, query and
 * url, and starts it from the caller's context. Some intents are built on the application context
 * and others on the passed context, but all are started through the passed one. startNavigator
 * alone chooses between an external viewer and the in-app WebViewActivity.
 */
package com.quavivan.playview.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quavivan.playview.activities.SearchActivity;
import com.quavivan.playview.material.activities.BufferConfigureActivity;
import com.quavivan.playview.material.activities.ChangeCoverActivity;
import com.quavivan.playview.material.activities.CrossAppAdvertisingActivity;
import com.quavivan.playview.material.activities.LoginActivity;
import com.quavivan.playview.material.activities.LogoutActivity;
import com.quavivan.playview.material.activities.MovieActivity;
import com.quavivan.playview.material.activities.MovieCastActivity;
import com.quavivan.playview.material.activities.MovieLinksActivity;
import com.quavivan.playview.material.activities.ProfileActivity;
import com.quavivan.playview.material.activities.SettingsActivity;
import com.quavivan.playview.material.activities.WebViewActivity;
import com.quavivan.playview.model.Movie;

public class Router {

    /**
     * movie must be non-null. The extras bundle is merged after movie_id is set, so a movie_id key
     * inside extras overrides movie.id.
     */
    public static void startMovieActivity(Context mContext, Movie movie, Bundle extras) {
        // The application context only supplies the package for the component; the launch still
        // goes through mContext.
        Intent i = new Intent(mContext.getApplicationContext(), MovieActivity.class);
        i.putExtra("movie_id", movie.id);
        if (extras != null) i.putExtras(extras);
        mContext.startActivity(i);
    }

    /**
     * Nothing is added here; the bundle carries every argument for the cast screen.
     */
    public static void startMovieCastActivity(Context mContext, Bundle extras) {
        Intent i = new Intent(mContext.getApplicationContext(), MovieCastActivity.class);
        i.putExtras(extras);
        mContext.startActivity(i);
    }

    /**
     * Unlike the Movie overload, no movie_id is set here, so callers put any id in the bundle
     * themselves.
     */
    public static void startMovieActivity(Context mContext, Bundle extras) {
        Intent i = new Intent(mContext.getApplicationContext(), MovieActivity.class);
        i.putExtras(extras);
        mContext.startActivity(i);
    }

    public static void startMovieLinksActivity(Context mContext, String title, String movie_id) {

        Intent i = new Intent(mContext.getApplicationContext(), MovieLinksActivity.class);

        i.putExtra("title", title);
        i.putExtra("movie_id", movie_id);

        mContext.startActivity(i);
    }

    public static void startSearchActivity(Context mContext, String query) {
        // Built on the passed context; starting from a non-activity context requires
        // FLAG_ACTIVITY_NEW_TASK, which is not set here.
        Intent i = new Intent(mContext, SearchActivity.class);
        i.putExtra("query", query);
        mContext.startActivity(i);
    }

    /**
     * external is a boxed Boolean, so null unboxes and throws NullPointerException. true hands the
     * URL to whatever app handles ACTION_VIEW; false opens it in WebViewActivity under the extra
     * url.
     */
    public static void startNavigator(Context mContext, String url, Boolean external) {

        if (external) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            mContext.startActivity(i);
        } else {
            Intent navigator = new Intent(mContext, WebViewActivity.class);
            navigator.putExtra("url", url);
            mContext.startActivity(navigator);
        }


    }

    /**
     * This and the launchers below add no extras; they build and start the intent with the passed
     * context.
     */
    public static void startLoginActivity(Context mContext) {
        mContext.startActivity(new Intent(mContext, LoginActivity.class));

    }

    public static void startLogoutActivity(Context mContext) {
        mContext.startActivity(new Intent(mContext, LogoutActivity.class));
    }

    public static void startCrossAppActivity(Context mContext) {
        mContext.startActivity(new Intent(mContext, CrossAppAdvertisingActivity.class));
    }

    public static void startChangeCoverActivity(Context mContext) {
        mContext.startActivity(new Intent(mContext, ChangeCoverActivity.class));
    }

    public static void startBufferConfigureActivity(Context mContext) {
        mContext.startActivity(new Intent(mContext, BufferConfigureActivity.class));
    }

    public static void startProfileActivity(Context mContext) {
        mContext.startActivity(new Intent(mContext, ProfileActivity.class));
    }

    public static void startSettingsActivity(Context mContext) {
        mContext.startActivity(new Intent(mContext, SettingsActivity.class));
    }


}
