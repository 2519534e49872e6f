/*
 * Builds signed GET requests to a content and user web service and wraps each endpoint in a static
 * helper. Two private builders do the signing: request for the v3 endpoint and requestV5 for the
 * v5 one. Each appends app version, language and user id to the caller's parameter string, then
 * adds a seconds timestamp and an MD5 key computed over the query, timestamp and a fixed secret.
 * Endpoint helpers either hand back the raw response stream, parse it with Gson into a model
 * object, or send the request and drop the reply. A few helpers also mirror server data into local
 * SQLite tables and shared preferences: viewed series episodes, server usage stats and the exit
 * interstitial config.
 */
package com.quavivan.playview.core;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quavivan.playview.R;
import com.quavivan.playview.model.Backgrounds;
import com.quavivan.playview.model.CrossAppModel;
import com.quavivan.playview.model.ExitInterstitial;
import com.quavivan.playview.model.GetMovieById;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.model.PopUpMessage;
import com.quavivan.playview.model.RelatedApp;
import com.quavivan.playview.model.ServerUsageStats;
import com.quavivan.playview.model.User;
import com.quavivan.playview.model.UserSessions;
import com.quavivan.playview.model.UserViewedSeries;
import com.quavivan.playview.model.Version;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.PlatformInfo;
import com.quavivan.playview.util.Utilities;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Api {

    /**
     * Takes the user id from User.getUserId, unlike requestV5, which reads WebUser. The key is
     * hashed over the query exactly as it is sent, so every parameter must be in query before
     * hashing. The secret appears only inside the hashed text, while the URL carries just t and
     * key.
     */
    private static InputStream request(Context context, String params, String lang) {
        String api_base_url = "http://api.example/v3/api.php";
        String user_id = User.getUserId(context);
        String query = params
                + "&app_version=" + Utilities.getAppVersion(context)
                + "&lang=" + lang
                + "&user_id=" + user_id;
        long time = getTimestamp();
        final String key = Utilities.md5(query
                + "&t="
                + time
                + "&secret=API_SECRET_PLACEHOLDER");
        return Network.Get(api_base_url + "?" + query + "&t=" + time + "&key=" + key);
    }

    /**
     * Works like request but targets the v5 endpoint. With no stored WebUser, user_id is sent as
     * an empty value.
     */
    private static InputStream requestV5(Context context, String params, String lang) {
        String api_base_url = "http://api.example/v5/index.php";
        WebUser _U = WebUser.getUser(context);
        String user_id = _U != null ? _U.id : "";
        String query = params
                + "&app_version=" + Utilities.getAppVersion(context)
                + "&lang=" + lang
                + "&user_id=" + user_id;
        // Adds a session only when the caller has not supplied one; unsetUserSession does supply
        // one. The default is the MD5 of the device id. The match on "&session=" works because
        // every caller's params start with controller= and put session after an ampersand.
        if (!query.contains("&session=")) {
            query += "&session=" + Utilities.md5(Utilities.getUniqueDeviceId(context));
        }
        // The timestamp is taken after session is appended, so the session value is covered by the
        // key too.
        long time = getTimestamp();
        final String key = Utilities.md5(query
                + "&t="
                + time
                + "&secret=API_SECRET_PLACEHOLDER");
        return Network.Get(api_base_url + "?" + query + "&t=" + time + "&key=" + key);
    }

    /**
     * Returns the raw response stream for the caller to parse; Commons.writeCategories reads it as
     * a Category array.
     */
    public static InputStream getCategories(Context mContext, String lang) {
        String params = "controller=content&action=categories";
        InputStream is = requestV5(mContext, params, lang);
        return is;
    }

    /**
     * Uploads locally collected server usage stats at most once per 12 hours. Failures are only
     * reported to Crashlytics.
     */
    public static void sendServerUsageStats(Context context) {
        try {
            // The -1 default makes the very first call always due.
            long time = Utilities.readSharedPreference(context, "stats_expire_time", -1L);
            if (System.currentTimeMillis() > time) {
                ServerUsageStats stats = MovieLink.getServerUsageStats(context);
                if (stats != null && stats.serverStats != null && stats.serverStats.size() > 0) {
                    String params = "controller=content&action=server_usage_stats&stats=" + Uri.encode(new Gson().toJson(stats));
                    // Only an exact "ok" reply, compared without trimming, clears the uploaded
                    // rows and moves the next upload 12 hours ahead. Any other reply leaves both
                    // unchanged, so the same stats are sent again on the next call.
                    if (Network.convertStreamToString(requestV5(context, params, "es")).equals("ok")) {
                        Database.getInstance(context).execSQL("DELETE FROM server_stats");
                        Utilities.writeSharedPreference(context, "stats_expire_time", System.currentTimeMillis() + TimeUnit.HOURS.toMillis(12));
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static InputStream getHome(Context mContext, String lang) {
        String params = "controller=content&action=get_home";
        InputStream is = requestV5(mContext, params, lang);
        return is;
    }

    /**
     * page goes into the URL as a plain number; only category_id is URI-encoded.
     */
    public static InputStream getMovies(Context context, String category_id, int page, String lang) {
        String params = "controller=content&action=movies&page=" + page + "&category_id=" + Uri.encode(category_id);
        InputStream is = requestV5(context, params, lang);
        return is;
    }

    /**
     * Reuses the movies action with the fixed category related_movie. The real category travels as
     * related_category.
     */
    public static InputStream getRelatedMovies(Context context, String category_id, String movie_id, String lang) {
        String params = "controller=content&action=movies&category_id=related_movie&movie_id=" + movie_id + "&related_category=" + Uri.encode(category_id);
        InputStream is = requestV5(context, params, lang);
        return is;
    }

    public static InputStream searchMovies(Context context, String keyword, String lang) {
        String params = "controller=content&action=search&keyword=" + Uri.encode(keyword);
        InputStream is = requestV5(context, params, lang);
        return is;
    }

    /**
     * Has no try, so network and parse failures reach the caller. The result is the first movie of
     * the parsed list.
     */
    public static Movie getMovieById(Context context, String movie_id, String lang) {
        String params = "controller=content&action=get_movie_by_id&movie_id=" + Uri.encode(movie_id);
        Utilities.warnlog("Request getMovieById " + params);
        GetMovieById movies = new Gson().fromJson(new JsonReader(new InputStreamReader(requestV5(context, params, lang))), GetMovieById.class);
        return movies.movies.get(0);
    }

    /**
     * Downloads the config and stores it, re-serialized by Gson, under exit_interstitial_config,
     * where getExitInterstitialConfig reads it back. Failures propagate to the caller.
     */
    public static void saveExitInterstitial(Context context) {
        String params = "controller=content&action=exit_interstitial";
        ExitInterstitial exitInterstitial = new Gson().fromJson(new JsonReader(new InputStreamReader(requestV5(context, params, "es"))), ExitInterstitial.class);
        Utilities.writeSharedPreference(context, "exit_interstitial_config", new Gson().toJson(exitInterstitial));
    }

    public static ExitInterstitial getExitInterstitialConfig(Context context) {
        ExitInterstitial exitInterstitial = null;
        try {
            // Parse errors are swallowed and leave null, so the defaults below apply.
            exitInterstitial = new Gson().fromJson(Utilities.readSharedPreference(context, "exit_interstitial_config", ""), ExitInterstitial.class);
        } catch (Exception e) {
        }
        // A config never saved reads as null
        if (exitInterstitial == null) {
            // The defaults come from string resources, so the method still works before
            // saveExitInterstitial has ever succeeded.
            exitInterstitial = new ExitInterstitial();
            exitInterstitial.leadbolt_api_key = context.getString(R.string.LEADBOLT);
            exitInterstitial.startApp = context.getString(R.string.STARTAPP);
            exitInterstitial.type = "startapp";
        }
        return exitInterstitial;
    }

    /**
     * Returns null when the request or parsing fails; otherwise returns the model's apps field
     * cast to ArrayList.
     */
    public static ArrayList<RelatedApp> crossAppAdvertising(Context context) {
        String params = "controller=content&action=crossapp";
        ArrayList<RelatedApp> apps = null;
        try {
            CrossAppModel crossApp = new Gson().fromJson(new JsonReader(new InputStreamReader(requestV5(context, params, "es"))), CrossAppModel.class);
            apps = (ArrayList<RelatedApp>) crossApp.apps;
        } catch (Exception e) {

        }
        return apps;
    }

    public static InputStream getUserActivity(Context context, int page, String lang) {
        String params = "controller=users&action=activity&page=" + page;
        InputStream is = requestV5(context, params, lang);
        return is;
    }

    public static InputStream getUserFavorites(Context context, String lang) {
        String params = "controller=users&action=favorites";
        InputStream is = requestV5(context, params, lang);
        return is;
    }

    public static InputStream getUserFollows(Context context, String lang) {
        String params = "controller=users&action=follows";
        InputStream is = requestV5(context, params, lang);
        return is;
    }

    /**
     * Only provider and provider_uid go into the URL unencoded; every profile field is
     * URI-encoded. Returns the server's WebUser, or null on any failure.
     */
    public static WebUser signUp(Context context, String provider, String provider_uid, String email, String display_name, String first_name, String last_name, String website_url, String gender, String photo, String cover_photo, String lang) {
        WebUser _U = null;
        String params = "controller=users&action=social_connect&provider=" + provider + "&provider_uid=" + provider_uid + "&display_name=" + Uri.encode(display_name) + "&email=" + Uri.encode(email) + "&first_name=" + Uri.encode(first_name) + "&last_name=" + Uri.encode(last_name) + "&website_url=" + Uri.encode(website_url) + "&gender=" + Uri.encode(gender) + "&cover_photo=" + Uri.encode(cover_photo) + "&photo=" + Uri.encode(photo);
        try {
            _U = new Gson().fromJson(new JsonReader(new InputStreamReader(requestV5(context, params, lang))), WebUser.class);
        } catch (Exception e) {

        }
        return _U;
    }

    /**
     * The password is MD5-hashed and then encoded, so the clear text never enters the URL. Returns
     * null on any failure.
     */
    public static WebUser login(Context context, String email, String password, String mode, String lang) {
        WebUser _U = null;
        String params = "controller=users&action=login&email=" + Uri.encode(email) + "&mode=" + mode + "&password=" + Uri.encode(Utilities.md5(password));
        try {
            _U = new Gson().fromJson(new JsonReader(new InputStreamReader(requestV5(context, params, lang))), WebUser.class);
        } catch (Exception e) {

        }
        return _U;
    }

    /**
     * Returns null when the request or parsing fails.
     */
    public static WebUser getUserById(Context context, String user_id, String lang) {
        WebUser _U = null;
        String params = "controller=users&action=get_user_by_id&id=" + Uri.encode(user_id);
        try {
            _U = new Gson().fromJson(new JsonReader(new InputStreamReader(requestV5(context, params, lang))), WebUser.class);
        } catch (Exception e) {

        }
        return _U;
    }

    public static Backgrounds getCovers(Context context) {
        Backgrounds covers = null;
        String params = "controller=users&action=get_backgrounds";
        try {
            covers = new Gson().fromJson(new JsonReader(new InputStreamReader(requestV5(context, params, "es"))), Backgrounds.class);
        } catch (Exception e) {

        }
        return covers;
    }

    /**
     * Fire and forget: the response stream is dropped and exceptions are swallowed, so the caller
     * gets no result. The methods below that only call requestV5 inside a try follow the same
     * pattern.
     */
    public static void favoriteMovie(Context context, String movie_id, String favorite_status, String lang) {
        String params = "controller=users&action=favorite_movie&movie_id=" + movie_id + "&favorite_status=" + favorite_status;
        try {
            requestV5(context, params, lang);
        } catch (Exception e) {
        }
    }

    public static void requestMovieLink(Context context, String movie_id, String lang) {
        String params = "controller=content&action=movies_links_requests&movie_id=" + movie_id;
        try {
            requestV5(context, params, lang);
        } catch (Exception e) {
        }
    }

    public static void followMovie(Context context, String movie_id, String follow_status, String lang) {
        String params = "controller=users&action=follow_movie&movie_id=" + movie_id + "&follow_status=" + follow_status;
        try {
            requestV5(context, params, lang);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the MD5 of the new password, the same form login uses.
     */
    public static void changePassword(Context context, String password, String lang) {
        String params = "controller=users&action=change_password&password=" + Utilities.md5(password);
        try {
            requestV5(context, params, lang);
        } catch (Exception e) {
        }
    }

    public static void setGcm(Context context, String gcm, String lang) {
        String params = "controller=users&action=gcm&gcm=" + gcm;
        try {
            requestV5(context, params, lang);
        } catch (Exception e) {
        }
    }

    public static void changeName(Context context, String first_name, String last_name, String lang) {
        String params = "controller=users&action=change_name&first_name=" + Uri.encode(first_name) + "&last_name=" + Uri.encode(last_name);
        try {
            requestV5(context, params, lang);
        } catch (Exception e) {
        }
    }

    /**
     * Always sends lang es, since the caller passes no language.
     */
    public static void changeCover(Context context, int cover) {
        String params = "controller=users&action=change_cover&cover=" + cover;
        try {
            requestV5(context, params, "es");
        } catch (Exception e) {
        }
    }

    /**
     * Returns null on any failure, after printing the stack trace.
     */
    public static PopUpMessage getPopUpMessage(Context context, String lang) {
        String params = "controller=content&action=message";
        PopUpMessage popUpMessage = null;
        try {
            popUpMessage = new Gson().fromJson(new JsonReader(new InputStreamReader(requestV5(context, params, lang))), PopUpMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return popUpMessage;
    }
    /**
     * Returns null on any failure, like getPopUpMessage.
     */
    public static Version getUpdateJson(Context context, String lang) {
        String params = "controller=content&action=updates";
        Version version = null;
        try {
            version = new Gson().fromJson(new JsonReader(new InputStreamReader(requestV5(context, params, lang))), Version.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Updates the local viewed_series table first, then reports the change to the server. A status
     * of 0 removes the episode; any other value marks it viewed.
     */
    public static void changeSerieViewedStatus(Context context, String movie_id, String episode, int status) {
        Database db = Database.getInstance(context);
        if (status == 0) {
            try {
                // Rows are keyed by movie_id + "_" + episode; for example, movie 42, episode 3
                // gives pair 42_3.
                SQLiteStatement stmt = db.startTransaction("DELETE FROM viewed_series WHERE pair=?");
                stmt.bindString(1, movie_id + "_" + episode);
                stmt.execute();
                stmt.close();
            } finally {
                // The transaction is ended in finally even if the delete throws. This branch has
                // no catch, so such an exception then reaches the caller.
                db.endTransaction();
            }
        } else {
            try {
                // INSERT OR IGNORE makes marking the same episode twice a no-op.
                String query = "INSERT OR IGNORE INTO viewed_series (pair,movie_id,episode) VALUES (?,?,?)";
                SQLiteStatement stmt = db.startTransaction(query);
                stmt.bindString(1, movie_id + "_" + episode);
                stmt.bindString(2, movie_id);
                stmt.bindString(3, episode);
                stmt.execute();
                stmt.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        // The server call comes after the local change, so the local table is updated even if this
        // request fails.
        String params = "controller=users&action=change_viewed_series_status&movie_id=" + movie_id + "&episode=" + episode + "&status=" + status;
        try {
            requestV5(context, params, "es");
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the local viewed_series table with the server's list for the current user.
     */
    public static void getUserViewedSeries(Context context) {
        String params = "controller=users&action=get_user_viewed_series";
        Database db = Database.getInstance(context);
        try {
            UserViewedSeries series = new Gson().fromJson(new JsonReader(new InputStreamReader(requestV5(context, params, "es"))), UserViewedSeries.class);
            // Only a non-empty list replaces the local rows, so an empty or failed response keeps
            // the current ones.
            if (series != null && series.series != null && series.series.size() > 0) {
                // The delete runs before the transaction opens. The inserts below then reuse one
                // prepared statement, rebinding all three values for each entry.
                db.execSQL("DELETE FROM viewed_series");
                try {
                    String query = "INSERT OR IGNORE INTO viewed_series (pair,movie_id,episode) VALUES (?,?,?)";
                    SQLiteStatement stmt = db.startTransaction(query);
                    // Builds an analytics message carrying the entry count, which is logged
                    // through Answers once every row has been inserted.
                    StringBuffer buf = PlatformInfo.createMessage();
                    buf.append("SERIES_SIZE:"+series.series.size());
                    for (UserViewedSeries.ViewedSerie serie : series.series) {
                        stmt.bindString(1, serie.movie_id + "_" + serie.episode);
                        stmt.bindString(2, serie.movie_id);
                        stmt.bindString(3, serie.episode);
                        stmt.execute();
                    }
                    stmt.close();
                    Answers.getInstance().logCustom(new CustomEvent("getUserViewedSeries")
                            .putCustomAttribute("Data", buf.toString()));

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                } finally {
                    // Ends the transaction whether the inserts succeeded or not.
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Calls the v5 endpoint directly, with no user, session, timestamp or key. Returns "1" when
     * the request fails, otherwise the raw, untrimmed reply.
     */
    public static String getAdblockerStatus() {
        String status = "1";
        String params = "controller=content&action=adblocker&lang=es";
        try {
            status = Network.convertStreamToString(Network.Get("http://api.example/v5/index.php?" + params));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public static UserSessions getUserSessions(Context context, String lang) {
        String params = "controller=users&action=get_user_sessions";
        UserSessions data = null;
        try {
            data = new Gson().fromJson(new JsonReader(new InputStreamReader(requestV5(context, params, lang))), UserSessions.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Also sends the app name and version name. Returns true only if the trimmed reply is exactly
     * 1; any exception yields false.
     */
    public static Boolean setUserSession(Context context, String app_name, String lang) {
        String params = "controller=users&action=set_user_session";
        params += "&app_name=" + Uri.encode(app_name);
        params += "&version_name=" + Utilities.getAppVersionName(context);
        Boolean b;
        try {
            String val = Network.convertStreamToString(requestV5(context, params, lang));
            b = val.trim().equals("1");
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }

    /**
     * Putting session in params keeps requestV5 from adding the device session. Returns true as
     * soon as the request call returns, without reading the reply.
     */
    public static Boolean unsetUserSession(Context context, String session, String lang) {
        String params = "controller=users&action=unset_user_session&session=" + session;
        Boolean b;
        try {
            requestV5(context, params, lang);
            b = true;

        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }

    /**
     * Uses the v3 request, which takes a method parameter instead of controller and action.
     */
    public static InputStream getSearches(Context context, String lang) {
        String params = "method=get_searches";
        InputStream is = request(context, params, lang);
        return is;
    }

    /**
     * Has no try, so failures reach the caller. The reply is ignored, and lang is always es.
     */
    public static void registerActorPicture(Context context, String actor, String url) {
        String params = "method=register_actor_picture&actor=" + Uri.encode(actor) + "&url=" + Uri.encode(url);
        request(context, params, "es");
    }

    /**
     * Sends the id unencoded through the v3 request and ignores the reply.
     */
    public static void sumMovieViews(Context context, String movie_id, String lang) {
        String params = "method=sum_views&id=" + movie_id;
        request(context, params, lang);
    }

    /**
     * Seconds since the epoch: for example, 12345678 ms becomes 12345 by integer division. Both
     * builders put this value in t and in the hashed text.
     */
    public static long getTimestamp() {
        Date date = new Date();
        return date.getTime() / 1000;
    }

}
