package com.rentevo.baseball2011.freemium;

public class Consts {

	// The market's response codes, in the order of their numbers.
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR;

		public static ResponseCode valueOf(int index) { return values()[index]; }
	}

	// The market's purchase states, in the order of their numbers.
	public enum PurchaseState {
		PURCHASED, CANCELED;

		public static PurchaseState valueOf(int index) { return values()[index]; }
	}
}
