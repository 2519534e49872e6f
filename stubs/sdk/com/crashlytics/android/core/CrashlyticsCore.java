/*
 * Stand-in for Fabric Crashlytics' core kit (crash reports): accepts logged exceptions and drops them.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {
    public void logException(Throwable throwable) {
    }
}
