/*
 * Holds the web account profile sent by the server and keeps it in shared preferences as Gson JSON
 * under the WebUser key. saveUser writes that JSON with an is_logged flag and a second flag whose
 * key includes the app version. getUser reads the JSON back and fills downloads_number from the
 * local downloads count. isLogged and isYoupass build on getUser, so a missing or unreadable
 * profile makes both return false. logout blanks the stored profile and posts a login event on the
 * default EventBus.
 */
package com.quavivan.playview.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quavivan.playview.R;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.util.Utilities;

import de.greenrobot.event.EventBus;

public class WebUser {

    @SerializedName("id")
    public String id;

    @SerializedName("first_name")
    public String first_name;

    @SerializedName("last_name")
    public String last_name;

    @SerializedName("username")
    public String username;

    @SerializedName("photo")
    public String photo;

    @SerializedName("cover_photo")
    public String cover_photo;

    @SerializedName("photo_upload")
    public String photo_upload;

    @SerializedName("activity_number")
    public String activity_number;

    @SerializedName("favorites_number")
    public String favorites_number;

    @SerializedName("following_number")
    public String following_number;

    @SerializedName("created_at")
    public String created_at;

    @SerializedName("gender")
    public String gender;

    @SerializedName("trial")
    public int trial;

    @SerializedName("trial_end")
    public String trial_end;

    @SerializedName("email")
    public String email;

    @SerializedName("typeaccount")
    public String typeaccount;

    @SerializedName("status")
    public int status;

    @SerializedName("error")
    public String error;

    @SerializedName("downloads_number")
    public String downloads_number;

    /**
     * Only when username is empty and first_name is set, username becomes first_name, then a
     * space and last_name when there is one.
     */
    public void saveUser(Context mContext) {
        if (TextUtils.isEmpty(this.username) && !TextUtils.isEmpty(this.first_name)) {
            this.username = this.first_name + (TextUtils.isEmpty(this.last_name) ? "" : " " + this.last_name);
        }

        // Nothing is stored when email is empty, so a profile without an email never counts as
        // logged in. The versioned flag marks the login for the app version now running.
        if (!TextUtils.isEmpty(this.email)) {
            Utilities.writeSharedPreference(mContext, "WebUser", new Gson().toJson(this));
            Utilities.writeSharedPreference(mContext, "is_logged", true);
            //Datos independientes en versión
            Utilities.writeSharedPreference(mContext, "is_logged_"+Utilities.getAppVersion(mContext), true);
        }

    }

    /**
     * When nothing is stored, parsing the empty default gives null and the next line throws, so
     * the method returns null. downloads_number is refreshed from the local download count on
     * every call.
     */
    public static WebUser getUser(Context mContext) {
        WebUser mWebUser = new WebUser();

        try {
            mWebUser = new Gson().fromJson(Utilities.readSharedPreference(mContext, "WebUser", ""), WebUser.class);
            mWebUser.downloads_number = String.valueOf(Movie.getDownloadsNumber(mContext));
        } catch (Exception e) {
            mWebUser = null;
        }

        return mWebUser;
    }

    /**
     * True only when typeaccount equals "1"; a null user or a null typeaccount lands in the catch
     * and gives false.
     */
    public static Boolean isYoupass(Context mContext) {
        Boolean isYoupass = false;
        try {
            isYoupass = getUser(mContext).typeaccount.equals("1");
        } catch (Exception e) {
            isYoupass = false;
        }
        return isYoupass;
    }

    /**
     * Has side effects beyond the check. A stored status other than 1 wipes app data and ends the
     * process. If the flag for the running version is absent, for example after an update from an
     * earlier version, a background thread asks the server to unset this device's session (the md5
     * of the device id), and the method returns false. Otherwise the result is true only with a
     * non-empty id and that flag set.
     */
    public static Boolean isLogged(Context mContext) {
        Boolean isLogged = false;

        try {
            if (getUser(mContext) != null) {
                //Por si no está activo
                if (getUser(mContext).status != 1) {
                    Utilities.clearApplicationData(mContext.getApplicationContext());
                    System.exit(0);
                }

                //Comprobación primera vez que logea una version nueva
                if (!Utilities.readSharedPreference(mContext, "is_logged_" + Utilities.getAppVersion(mContext), false)) {
                    new Thread() {
                        @Override
                        public void run() {
                            Api.unsetUserSession(mContext, Utilities.md5(Utilities.getUniqueDeviceId(mContext)), mContext.getString(R.string.lang));
                        }
                    }.start();
                }

                isLogged = (!TextUtils.isEmpty(getUser(mContext).id) && Utilities.readSharedPreference(mContext, "is_logged_"+Utilities.getAppVersion(mContext), false));
            } else {
                isLogged = false;
            }

        } catch (Exception e) {
            isLogged = false;
        }

        return isLogged;
    }

    /**
     * Clears only WebUser and is_logged; the versioned flag remains. isLogged still returns false
     * afterwards, because getUser then yields null.
     */
    public static void logout(Context mContext) {
        Utilities.writeSharedPreference(mContext, "WebUser", "");
        Utilities.writeSharedPreference(mContext, "is_logged", false);

        EventBus.getDefault().post("login");
    }
}
