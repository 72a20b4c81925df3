/* Stand-in for Tapjoy's ad and offer-wall service, which can't be had here: a featured app. */
package com.tapjoy;

public class TapjoyFeaturedAppObject {
}
