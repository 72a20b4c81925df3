/*
 * Routes billing results from BillingService to the single observer held in a static field, each
 * wrapped in a Runnable posted to that observer's Handler. Purchase changes are first written to
 * PurchaseDatabase, synchronously on the caller's thread, and only then posted, so the record
 * exists even when no observer is registered; the other results are simply dropped in that case.
 */
package com.rentevo.baseball2011.freemium;

import android.content.Context;

// Hands every answer from the market to the registered observer.
public class ResponseHandler {

	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {

		sPurchaseObserver = observer;
	}

	private static synchronized void post(Runnable callback) {

		if (sPurchaseObserver != null) sPurchaseObserver.post(callback);
	}

	static void checkBillingSupportedResponse(final boolean supported) {

		post(new Runnable() { public void run() { sPurchaseObserver.onSupported(supported); } });
	}

	static void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode code) {

		post(new Runnable() { public void run() { sPurchaseObserver.onRequestPurchaseCallback(request, code); } });
	}

	static void responseCodeReceived(final BillingService.RestoreTransactions request, final Consts.ResponseCode code) {

		post(new Runnable() { public void run() { sPurchaseObserver.onRestoreTransactionsCallback(request, code); } });
	}

	// Records a purchase change, then tells the observer.
	static void purchaseResponse(Context context, final Consts.PurchaseState state, final String itemId,
			final long purchaseTime, final String developerPayload) {

		PurchaseDatabase db = new PurchaseDatabase(context);
		db.insertPurchase(itemId, state, purchaseTime, developerPayload);
		db.close();
		post(new Runnable() { public void run() {
			// Quantity is fixed at 1, since each call reports one item.
			sPurchaseObserver.onPurchaseChange(state, itemId, 1, purchaseTime, developerPayload);
		} });
	}
}
