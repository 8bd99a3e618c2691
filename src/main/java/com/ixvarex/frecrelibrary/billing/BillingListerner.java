package com.ixvarex.frecrelibrary.billing;

import java.util.List;

interface BillingListerner {

	/**
	 * 初期化処理が完了した
	 */
	public abstract void onIabSetupFinished(BillingResult result);

	/**
	 * 在庫確認が完了した
	 * @param result BillingResult
	 * @param inventory Inventory
	 */
	public abstract void onQueryInventoryFinished(BillingResult result, Inventory inventory);

	/**
	 * 購入処理が完了した
	 * @param result BillingResult
	 * @param purchase Purchase
	 */
	public abstract void onIabPurchaseFinished(BillingResult result,
			Purchase purchase);

	public abstract void onConsumeMultiFinished(List<Purchase> purchases, List<BillingResult> results);

	public abstract void onIabConsumeFinished(Purchase purchase, BillingResult result);

}
