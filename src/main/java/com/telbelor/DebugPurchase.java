package com.telbelor;

import android.util.Log;

/**
 * A purchase started from the game's debug menu. It goes through the same store as every other
 * purchase and grants nothing by itself.
 */
public class DebugPurchase {
	private static final String TAG = "DebugPurchase";
	private static DebugPurchase instance;

	public static synchronized DebugPurchase getInstance() {
		if (instance == null) {
			instance = new DebugPurchase();
		}
		return instance;
	}

	public void buy(NeActivity activity, String sku) {
		Log.d(TAG, "buy " + sku + " from " + activity.getLocalClassName());
		PurchaseController.getInstance().buyItem(sku);
	}

	/** True while the store holds a purchase whose token PurchaseController keeps. */
	public boolean isBought() {
		return !PurchaseController.getInstance().tokenForReset.isEmpty();
	}
}
