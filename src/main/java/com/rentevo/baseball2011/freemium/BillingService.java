package com.rentevo.baseball2011.freemium;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;

// Sends requests to the market; its answers go out through ResponseHandler.
public class BillingService {

	// The requests, handed back in the observer's callbacks.
	public class RequestPurchase {}
	public class RestoreTransactions {}

	private Context mContext;

	public void setContext(Context context) {

		mContext = context;
	}

	// False when the market can't be reached.
	public boolean checkBillingSupported() {

		if (!MarketBillingService.bind()) return false;
		ResponseHandler.checkBillingSupportedResponse(
				MarketBillingService.checkBillingSupported() == MarketBillingService.RESULT_OK);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {

		if (!MarketBillingService.bind()) return false;
		Consts.ResponseCode code = Consts.ResponseCode.valueOf(MarketBillingService.requestPurchase(productId));
		ResponseHandler.responseCodeReceived(new RequestPurchase(), code);
		if (code == Consts.ResponseCode.RESULT_OK) {
			ResponseHandler.purchaseResponse(mContext, Consts.PurchaseState.valueOf(MarketBillingService.purchaseState(productId)),
					productId, System.currentTimeMillis(), developerPayload);
		}
		return true;
	}

	// The market reports every item it holds as bought again.
	public boolean restoreTransactions() {

		if (!MarketBillingService.bind()) return false;
		for (String productId : MarketBillingService.restoreTransactions()) {
			ResponseHandler.purchaseResponse(mContext, Consts.PurchaseState.PURCHASED, productId, System.currentTimeMillis(), null);
		}
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		return true;
	}
}
