/*
 * Stand-in for the Google Analytics tracker, an analytics service that can't be had here:
 * it logs each page it would send.
 */
package com.google.android.apps.analytics;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
	private final List<String> pages = new ArrayList<String>();
	private String account;

	public static GoogleAnalyticsTracker getInstance() {

		return instance;
	}

	public void start(String accountId, Context context) {

		account = accountId;
	}

	public void trackPageView(String page) {

		pages.add(page);
	}

	public void dispatch() {

		for (String page : pages) Log.i(TAG, "send " + account + " " + page);
		pages.clear();
	}

	public void stop() {

		Log.i(TAG, "stop " + account);
		account = null;
	}
}
