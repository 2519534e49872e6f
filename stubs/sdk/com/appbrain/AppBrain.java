/*
 * Stand-in for the AppBrain ad SDK, which no registry serves and which only reaches a remote ad
 * service: initialising it does nothing and its ads never show.
 */
package com.appbrain;

import android.content.Context;

public class AppBrain {
    private static final AdService ADS = new AdService();

    public static void init(Context context) {
    }

    public static AdService getAds() {
        return ADS;
    }
}
