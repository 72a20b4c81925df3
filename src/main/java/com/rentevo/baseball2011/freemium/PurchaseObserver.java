/*
 * Lets a screen receive billing results. ResponseHandler keeps one registered observer and calls
 * post with a Runnable, which lands on the Handler given here, so each abstract callback runs on
 * that Handler's thread rather than on the caller's.
 */
package com.rentevo.baseball2011.freemium;

import android.app.Activity;
import android.os.Handler;

// Receives the market's answers through ResponseHandler, on its handler's thread.
public abstract class PurchaseObserver {

	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {

		mHandler = handler;
	}

	public abstract void onSupported(boolean supported);

	public abstract void onPurchaseChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseCallback(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsCallback(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	void post(Runnable callback) {

		mHandler.post(callback);
	}
}
