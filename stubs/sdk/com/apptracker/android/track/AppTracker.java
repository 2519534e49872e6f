/*
 * Stand-in for Leadbolt's AppTracker ad SDK, which no registry serves and which only reaches a
 * remote ad service: sessions and caching do nothing and no ad is ever ready.
 */
package com.apptracker.android.track;

import android.content.Context;

public class AppTracker {
    public static void startSession(Context context, String apiKey) {
    }

    public static void loadModuleToCache(Context context, String placement) {
    }

    public static boolean isAdReady(String placement) {
        return false;
    }

    public static void loadModule(Context context, String placement) {
    }
}
