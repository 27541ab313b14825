/*
 * Stand-in for Google Analytics, a hosted service that can't be reached here. Trackers read their
 * tracking id from the configuration resource and log each hit; nothing leaves the machine.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	private final Context mContext;
	private volatile boolean mAppOptOut;

	private GoogleAnalytics(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new GoogleAnalytics(context);
		}
		return sInstance;
	}

	public void setAppOptOut(boolean optOut) {
		mAppOptOut = optOut;
	}

	boolean isAppOptOut() {
		return mAppOptOut;
	}

	/** Hits are only logged here, so a dry run changes nothing. */
	public void setDryRun(boolean dryRun) {
	}

	/** Hits are logged as they are sent, so there is no dispatch to schedule. */
	public void setLocalDispatchPeriod(int seconds) {
	}

	/** Reads the tracking id from the string "ga_trackingId" of the given xml resource. */
	public Tracker newTracker(int configResId) {
		String trackingId = null;
		XmlResourceParser parser = mContext.getResources().getXml(configResId);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
						&& "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
					trackingId = parser.nextText().trim();
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Unreadable tracker configuration " + configResId, e);
		} finally {
			parser.close();
		}
		return new Tracker(this, trackingId);
	}
}
