/*
 * Collects the purchases BillingHelper reads page by page; getAllPurchases returns the live list
 * itself, not a copy.
 */
package com.ixvarex.frecrelibrary.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * 在庫（所有している購入情報）
 */
public class Inventory {
	private List<Purchase> purchases = new ArrayList<Purchase>();

	void addPurchase(Purchase p) {
		purchases.add(p);
	}

	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}
