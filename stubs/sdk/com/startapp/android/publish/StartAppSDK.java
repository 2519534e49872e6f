/*
 * Stand-in for the StartApp ad SDK, which no registry serves and which only reaches a remote ad
 * service: initialising it does nothing.
 */
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
