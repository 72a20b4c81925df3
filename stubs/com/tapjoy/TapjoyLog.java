/* Stand-in for Tapjoy's ad and offer-wall service, which can't be had here: its log switch, which logs nothing. */
package com.tapjoy;

public class TapjoyLog {

	public static void enableLogging(boolean enable) {
	}
}
