/*
 * Base activity for screens that use points, tying in-app billing to the app server. On creation
 * it builds a BillingHelper that reports back through the listener methods here, and it registers
 * a receiver for point-change broadcasts. Billing becomes usable only after setup succeeds, which
 * also starts an inventory query. Each owned or newly bought purchase is posted through
 * BillingServer and consumed only when the server result reports success. Subclasses learn of
 * outcomes through the empty protected hooks and must implement onPointChange.
 */
package com.ixvarex.frecrelibrary.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.ixvarex.frecrelibrary.debug.LogUtil;
import com.ixvarex.frecrelibrary.network.IxvaRexResult;
import com.ixvarex.frecrelibrary.network.IxvaRexResultBuilder;

import java.util.List;

import jp.co.valraria.library.analytics.CommonFragmentActivity;

/**
 * ポイントを使う場合の基底Activity<br>
 * 課金処理を含む<br>
 *
 */
public abstract class BasePointActivity extends CommonFragmentActivity implements BillingListerner {


	/**
	 * ヘルパー
	 */
	private BillingHelper mHelper;
	/**
	 * ポイント受け取りリスナー
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * 課金をするかしないか
	 */
	private boolean canUseBilling = false;

	/**
	 * 在庫の購入情報をサーバーに送信した後、呼ばれる。
	 * @param inv Inventory
	 */
	protected void onQueryInventoryFinishedSuccessFully(Inventory inv) {

	}

	/**
	 * 購入処理が完了したら呼ばれる
	 * （サポート対象）
	 * @param f BillingResult
	 * @param p Purchase
	 */
	protected void onPurchaseFinished(BillingResult f, Purchase p) {

	}

	/**
	 * 消費処理が完了したら呼ばれる
	 * （サポート対象）
	 * @param p Purchase
	 * @param res BillingResult
	 */
	protected void onConsumeFinished(Purchase p, BillingResult res) {

	}

	/**
	 * 本機能のユーザーはポイントを変動されるので、かならずOverrideするように<br>
	 * 値を所得して画面に反映する
	 * @param point ポイント
	 */
	protected abstract void onPointChange(String point);

	/**
	 * 購入処理を投げる<br>
	 * @param ac Activity
	 * @param sku SKU
	 * @param code コードは開発者のお好きに
	 */
	public void purchase(Activity ac, String sku, int code) {
		// 課金が使える場合のみ
		if (canUseBilling) {
			// Until setup succeeds canUseBilling stays false, so an early or failed-setup call
			// does nothing and no callback follows.
			mHelper.launchPurchaseFlow(ac, sku, code, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHelper = new BillingHelper(this, this);

		registerReceiver();
	}

	@Override
	public void onIabSetupFinished(BillingResult result) {
		LogUtil.trace();
		if (result.isFailure()) {
			LogUtil.trace();
			// A failed setup leaves purchase() disabled and skips the inventory query.
			canUseBilling = false;
		}else {
			canUseBilling = true;
			// ヘルパーが有効か
			if (mHelper != null) {
				// mHelper is null after onDestroy, so a setup result arriving after that starts no
				// query.
				mHelper.queryInventoryAsync(this);
			}
		}
	}


	@Override
	public void onQueryInventoryFinished(BillingResult result,
			Inventory inv) {
		LogUtil.trace();
		if (result.isFailure()) {
			LogUtil.trace();
		}else if (inv != null) {// 見つかった場合処理してあげる
			// 消費処理
			List<Purchase> l = inv.getAllPurchases();

			// Purchases are registered one by one with a server call that returns its response
			// directly.
			for (Purchase p : l) {
				String httpresult = BillingServer.sendPurchase(this, p);

				IxvaRexResult r = IxvaRexResultBuilder.build(httpresult);

				// A purchase the server did not accept is left unconsumed, so a later inventory
				// query can send it again.
				if (r.isSuccess()) {
					// 成功したので消費する処理を投げる
					consume(p);
				}
			}

			// 通って入ればOK、トランザクション処理が終わった
			onQueryInventoryFinishedSuccessFully(inv);
		} else {
			LogUtil.trace();
		}

	}

	@Override
	public void onConsumeMultiFinished(List<Purchase> purchases,
			List<BillingResult> results) {

	}

	/**
	 * 消費処理を投げる
	 * @param p Purchase
	 */
	protected void consume(Purchase p) {
		LogUtil.trace();
		mHelper.consumeAsync(this, p);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.trace();
		// The helper sees each result first; only results it does not handle go to the normal
		// activity handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}else {
			LogUtil.trace();
		}
	}

	@Override
	public void onIabPurchaseFinished(BillingResult f,
			Purchase p) {
		LogUtil.trace();
		// With no purchase, as after a failed or cancelled flow, nothing is sent or consumed, but
		// the hook below still runs.
		if (p != null) {
			String httpresult = BillingServer.sendPurchase(this, p);

			IxvaRexResult r = IxvaRexResultBuilder.build(httpresult);

			if (r.isSuccess()) {
				// 成功したので消費する処理を投げる
				consume(p);
			}

		}

		// Runs after the consume request has been started, so consumption may not have finished
		// yet; its outcome comes through onIabConsumeFinished.
		onPurchaseFinished(f, p);

	}


	@Override
	public void onIabConsumeFinished(Purchase p,
			BillingResult res) {
		LogUtil.trace();
		onConsumeFinished(p, res);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration made in onCreate.
		unregisterReceiver(mReceiver);
		LogUtil.trace();
		if (mHelper != null) {
			mHelper.finish(this);
		}
		// Later callbacks see a null helper, which the check in onIabSetupFinished relies on.
		mHelper = null;
	}

	/**
	 * ポイント受け取りのインテントを登録する
	 */
	private void registerReceiver() {
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("pointUpdate", "recieve");

				// データを受け取る
				Bundle extras = intent.getExtras();
				// The point value arrives as text and is handed to onPointChange unchanged.
				String message = extras.getString("message");
				String pkg = extras.getString("pkg");

				// The action is not limited to this app, so only broadcasts whose pkg matches this
				// package update the points.
				if (pkg.equals(getPackageName())) {
					onPointChange(message);
				}
			}
		};
		IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.CHANGEPOINT");
		this.registerReceiver(mReceiver, filter);

	}

}
