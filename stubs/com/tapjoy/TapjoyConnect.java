/*
 * Stand-in for Tapjoy's ad and offer-wall service, which can't be had here.
 * Its display ad, a plain view of one colour, comes a second later from another thread;
 * it shows no offer wall and no featured app.
 */
package com.tapjoy;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

public class TapjoyConnect {

	private static TapjoyConnect instance;
	private static String deviceID;

	public static synchronized TapjoyConnect getTapjoyConnectInstance(Context context) {

		if (instance == null) {
			instance = new TapjoyConnect();
			deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return instance;
	}

	public static String getDeviceID() {

		return deviceID;
	}

	public void getDisplayAd(final Context context, final TapjoyDisplayAdNotifier notifier) {

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { public void run() {
			new Thread() {
				public void run() {
					View ad = new View(context);
					ad.setBackgroundColor(Color.rgb(255, 193, 7));
					notifier.getDisplayAdResponse(ad);
				}
			}.start();
		} }, 1000);
	}

	public void showOffers(Context context) {
	}

	public void showFeaturedAppFullScreenAd(Context context) {
	}

	// Lets the instance go.
	public void finalize() {

		if (instance == this) instance = null;
	}
}
