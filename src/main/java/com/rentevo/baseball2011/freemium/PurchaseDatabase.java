/*
 * Keeps a SQLite log of purchase changes in one table, history, with one row per change holding
 * the product id, the state's enum name, the time and the developer payload.
 * ResponseHandler.purchaseResponse opens a helper, calls insertPurchase and closes it for each
 * change the market reports, so rows only accumulate; nothing here reads or deletes them.
 */
package com.rentevo.baseball2011.freemium;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Every purchase change the market reports.
public class PurchaseDatabase extends SQLiteOpenHelper {

	public PurchaseDatabase(Context context) {

		// Raising this version runs onUpgrade, which does nothing, so the table stays as first
		// created.
		super(context, "purchase.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id TEXT,"
				+ " state TEXT, purchase_time INTEGER, developer_payload TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertPurchase(String productId, Consts.PurchaseState state, long purchaseTime, String developerPayload) {

		ContentValues values = new ContentValues();
		values.put("product_id", productId);
		values.put("state", state.toString());
		values.put("purchase_time", purchaseTime);
		values.put("developer_payload", developerPayload);
		getWritableDatabase().insert("history", null, values);
	}
}
