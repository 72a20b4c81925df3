/*
 * Replaces three of Natives' methods under Robolectric so that each call is appended to one static
 * list as text, such as a billing result joined by commas or a dpad flag. The tests compare that
 * list and clear it in setUp.
 */
package com.rentevo.baseball2011.freemium;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.rentevo.nexus2.Natives;

// Records what the Java side tells the engine.
@Implements(Natives.class)
public class ShadowNatives {

	static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void NativeHandleInAppBiiling(String result, int type, int index) { calls.add(result + "," + type + "," + index); }

	@Implementation
	protected static void NativeHandleTapjoyOffer(int type, int points) { calls.add(type + "," + points); }

	@Implementation
	protected static void SetDpadDrawingBlock(boolean block) { calls.add("dpad " + block); }
}
