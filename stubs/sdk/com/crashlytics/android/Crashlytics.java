/*
 * Stand-in for Fabric Crashlytics (crash reports), which no registry serves and which only reaches a
 * remote service: it accepts what the app logs and drops it.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void logException(Throwable throwable) {
        INSTANCE.core.logException(throwable);
    }
}
