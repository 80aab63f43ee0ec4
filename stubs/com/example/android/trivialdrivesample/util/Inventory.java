// Billing stand-in: the items owned.
package com.example.android.trivialdrivesample.util;

import java.util.List;

/**
 * Holds only a list, without the library's lookup by SKU.
 */
public class Inventory {
	private final List<Purchase> mPurchases;

	Inventory(List<Purchase> purchases) {
		mPurchases = purchases;
	}

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}
}
