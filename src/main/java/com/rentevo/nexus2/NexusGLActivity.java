/*
 * Hosts a GL surface whose renderer hands each callback to native code: surface creation
 * initializes the engine, a size change resizes it, and each frame renders it. onCreate first
 * publishes the instance in a static field so native-side code can reach the activity, then
 * inflates the layout and attaches the renderer. onResume passes the resume on to the surface.
 */
package com.rentevo.nexus2;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.rentevo.baseball2011.freemium.R;

public class NexusGLActivity extends Activity {

	/**
	 * Overwritten by each onCreate, so it holds the most recently created instance.
	 */
	public static NexusGLActivity myActivity;
	public GoogleAnalyticsTracker tracker;
	public GLSurfaceView glSurfaceview;
	public View uiViewControll;
	// The page last tracked through Natives.TrackPageViewDispatch.
	public String beforePage;
	// Set by the engine before it calls requestPurchaceIAP().
	public String pID;
	public int pIdIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		myActivity = this;
		setContentView(R.layout.main);

		glSurfaceview = findViewById(R.id.GLView01);
		// These callbacks run on the surface's render thread, not the UI thread.
		glSurfaceview.setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) { Natives.NativeInit(); }
			public void onSurfaceChanged(GL10 gl, int width, int height) { Natives.NativeResize(width, height); }
			public void onDrawFrame(GL10 gl) { Natives.NativeRender(); }
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
		// GLSurfaceView expects its owner to forward onResume so its render thread can restart
		// drawing.
		glSurfaceview.onResume();
	}

	// Called by the engine to buy the item pID.
	public void requestPurchaceIAP() {
	}
}
