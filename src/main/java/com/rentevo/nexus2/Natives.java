/*
 * Bridges Java and the native engine. Loading the class loads the nexus2 library, and the native
 * methods drive rendering and pass billing, offer and keyboard results to the engine. The static
 * methods hold the UI view and record page views through the running activity's tracker.
 */
package com.rentevo.nexus2;

import android.view.View;

// The Java side of the native engine.
public class Natives {

	static { System.loadLibrary("nexus2"); }

	// The view the engine drives the game's UI through.
	public static View uiListener;

	public static native void NativeInit();
	public static native void NativeResize(int width, int height);
	public static native void NativeRender();
	public static native void NativeHandleInAppBiiling(String result, int type, int index);
	public static native void NativeHandleTapjoyOffer(int type, int points);
	public static native void SetDpadDrawingBlock(boolean block);

	public static void setUIListener(View listener) {

		uiListener = listener;
	}

	public static void TrackPageViewDispatch(String page) {

		NexusGLActivity activity = NexusGLActivity.myActivity;
		activity.tracker.trackPageView(page);
		activity.tracker.dispatch();
		activity.beforePage = page;
	}
}
