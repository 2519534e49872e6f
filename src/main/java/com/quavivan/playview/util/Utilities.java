/*
 * Static helpers for logging under one tag, MD5 hex digests, version and device id lookups,
 * connectivity checks, dp-to-pixel sizes, and typed reads and writes of the default
 * SharedPreferences. The preference helpers and clearApplicationData all go through prefs, so they
 * act on one store.
 */
package com.quavivan.playview.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;

/**
 * Shared helpers. Preferences live in the app's default SharedPreferences, the same store the
 * settings screen writes.
 */
public class Utilities {

    private static final String TAG = "PlayView";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void warnlog(String message) {
        Log.w(TAG, message);
    }

    /**
     * Lowercase hex md5 of the UTF-8 text, 32 chars.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            // BigInteger(1, hash) reads the 16 bytes as a positive number and drops leading zero
            // digits; %032x pads them back, so a hash that starts with byte 0x0a still prints as
            // 32 chars beginning "0a".
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            // A null text fails inside the try and comes out, like a missing MD5 algorithm,
            // wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * The versionCode, as text.
     */
    public static String getAppVersion(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked NameNotFoundException becomes unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The device's ANDROID_ID, "" when it has none.
     */
    public static String getUniqueDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static boolean haveInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active; the null check turns that
        // case into false.
        return info != null && info.isConnected();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String readSharedPreference(Context context, String key, String defaultValue) {
        // getString throws ClassCastException when the key holds another type, so each key must be
        // read and written through the same overload.
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean readSharedPreference(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static long readSharedPreference(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void writeSharedPreference(Context context, String key, String value) {
        // commit writes synchronously, so the value is on disk by the time this returns.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void writeSharedPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void writeSharedPreference(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static String getBundleString(Bundle bundle, String key, String defaultValue) {
        String value = bundle != null ? bundle.getString(key) : null;
        return value != null ? value : defaultValue;
    }

    public static int getPixels(Context context, int dp) {
        // applyDimension multiplies by the display density and the cast drops the fraction: at
        // density 1.5, 3 dp is 4.5 and becomes 4 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Deletes the app's own data (preferences, databases, files, cache), all but its native libraries.
     */
    public static void clearApplicationData(Context context) {
        // Clearing through the editor also empties the copy that SharedPreferences keeps in
        // memory, which deleting its file below would leave.
        prefs(context).edit().clear().commit();
        File appDir = new File(context.getApplicationInfo().dataDir);
        String[] children = appDir.list();
        if (children != null) {
            for (String child : children) {
                if (!child.equals("lib")) {
                    deleteFile(new File(appDir, child));
                }
            }
        }
    }

    private static void deleteFile(File file) {
        // listFiles gives null for a plain file, so only directories recurse; children go first
        // because File.delete leaves a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * A random int from min to max, both included.
     */
    public static int rand(int min, int max) {
        // nextInt(max - min + 1) gives 0 to max - min, then min shifts it: rand(2, 5) calls
        // nextInt(4), gets 0 to 3 and returns 2 to 5.
        return new Random().nextInt(max - min + 1) + min;
    }
}
