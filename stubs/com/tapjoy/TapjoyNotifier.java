/* Stand-in for Tapjoy's ad and offer-wall service, which can't be had here: the points callbacks. */
package com.tapjoy;

public interface TapjoyNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
