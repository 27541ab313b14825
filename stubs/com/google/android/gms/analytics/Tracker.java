/*
 * Stand-in for Google Analytics' tracker: logs each hit with its tracking id and fields under the
 * tag "GATracker" instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private static final String TAG = "GATracker";

	private final GoogleAnalytics mAnalytics;
	private final String mTrackingId;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		mAnalytics = analytics;
		mTrackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		if (!mAnalytics.isAppOptOut()) {
			Log.i(TAG, mTrackingId + " " + params);
		}
	}
}
