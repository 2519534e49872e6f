package com.quavivan.playview;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.util.Patterns;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Application. Holds the two analytics trackers that core/Tracking sends every hit to.
 */
public class YpApp extends Application {
    private static final String TRACKER_R_ID = "YOUR_TRACKER_R_ID";
    private static final String TRACKER_M_ID = "YOUR_TRACKER_M_ID";

    private Tracker trackerR;
    private Tracker trackerM;

    public synchronized Tracker getTrackerR() {
        if (trackerR == null) {
            trackerR = GoogleAnalytics.getInstance(this).newTracker(TRACKER_R_ID);
        }
        return trackerR;
    }

    public synchronized Tracker getTrackerM() {
        if (trackerM == null) {
            trackerM = GoogleAnalytics.getInstance(this).newTracker(TRACKER_M_ID);
        }
        return trackerM;
    }

    /**
     * The e-mail of the device's account: the first Google account, else the first account named
     * by an e-mail. "" when there is none.
     */
    public static String getUserSystemEmail(Context context) {
        AccountManager manager = AccountManager.get(context);
        List<Account> accounts = new ArrayList<>(Arrays.asList(manager.getAccountsByType("com.google")));
        accounts.addAll(Arrays.asList(manager.getAccounts()));
        for (Account account : accounts) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return "";
    }
}
