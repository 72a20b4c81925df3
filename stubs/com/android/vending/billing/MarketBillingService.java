/*
 * Stand-in for Android Market's in-app billing service, which can't be had here.
 * By default it is reachable, supports billing and answers unpaid: every purchase ends canceled.
 * Only a test's own call to set(...) makes it unreachable, unsupported or paid.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

public final class MarketBillingService {

	public static final int RESULT_OK = 0, RESULT_BILLING_UNAVAILABLE = 3, RESULT_DEVELOPER_ERROR = 5;
	public static final int PURCHASED = 0, CANCELED = 1;

	private static boolean reachable = true, supported = true, paid;
	private static final List<String> owned = new ArrayList<String>();

	public static void set(boolean isReachable, boolean isSupported, boolean isPaid) {

		reachable = isReachable;
		supported = isSupported;
		paid = isPaid;
		if (!paid) owned.clear();
	}

	public static boolean bind() {

		return reachable;
	}

	public static int checkBillingSupported() {

		return supported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	public static int requestPurchase(String productId) {

		return productId == null || productId.length() == 0 ? RESULT_DEVELOPER_ERROR : RESULT_OK;
	}

	// How the buyer ends a purchase that the market took; a paid one is owned from then on.
	public static int purchaseState(String productId) {

		if (!paid) return CANCELED;
		owned.add(productId);
		return PURCHASED;
	}

	public static List<String> restoreTransactions() {

		return new ArrayList<String>(owned);
	}
}
