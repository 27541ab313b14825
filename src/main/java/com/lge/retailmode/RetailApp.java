/*
 * Application subclass that builds one Google Analytics tracker at process start and hands that
 * same instance to every later caller.
 */
package com.lge.retailmode;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lge.retailmode.odm.R;

public class RetailApp extends Application {
	private static final String TAG = "RetailApp";
	private Tracker mDefaultTracker;

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate()");

		// Creates the tracker eagerly, so it exists before any screen asks for it.
		getTracker();
	}

	/**
	 * Synchronized lazy creation, so concurrent first callers cannot build two trackers. Hits are
	 * dispatched locally every 2 seconds.
	 */
	synchronized public Tracker getTracker() {
		if(mDefaultTracker != null) {
			return mDefaultTracker;
		}

		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		analytics.setAppOptOut(false);
		analytics.setDryRun(false);
		analytics.setLocalDispatchPeriod(2);
		mDefaultTracker = analytics.newTracker(R.xml.retail_tracker);

		return mDefaultTracker;
	}
}
