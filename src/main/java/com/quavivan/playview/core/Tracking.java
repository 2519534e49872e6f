/*
 * Sends Google Analytics hits for the app. Each call fetches two trackers from the YpApp
 * application object and sends the same screen view or event to both, R first and then M. The
 * activity's Application must be a YpApp, or the cast throws ClassCastException.
 */
package com.quavivan.playview.core;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavivan.playview.YpApp;
import com.quavivan.playview.util.Utilities;

public class Tracking {

	private static Tracker getTrackerR(Activity activity) {
		return ((YpApp) activity.getApplication()).getTrackerR();
	}

	private static Tracker getTrackerM(Activity activity) {
		return ((YpApp) activity.getApplication()).getTrackerM();
	}

	/**
	 * setScreenName stays on each tracker, so later hits from both trackers carry this name until
	 * it is changed again.
	 */
	public static void trackView(Activity activity, String screenName) {
		Tracker t = Tracking.getTrackerR(activity);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());

		t = Tracking.getTrackerM(activity);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());

		Utilities.log("TrackingAnalytics " + screenName);
	}

	/**
	 * Sends the same event to both trackers.
	 */
	public static void trackEvent(Activity activity, String category,
								  String action, String label, long value) {

		// Builds a separate hit for each tracker. No screen name is set here, so the event carries
		// whatever name trackView last set.
		Tracker t = Tracking.getTrackerR(activity);
		t.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(action).setLabel(label).setValue(value).build());

		t = Tracking.getTrackerM(activity);
		t.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(action).setLabel(label).setValue(value).build());
	}

}
