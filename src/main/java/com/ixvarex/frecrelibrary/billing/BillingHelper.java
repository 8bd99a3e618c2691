/*
 * Wraps the Google Play in-app billing service (API version 3, "inapp" items). The constructor
 * binds to the Play Store's service and reports setup through the listener; queries, purchases and
 * consumes then go through the bound service. Every result reaches a listener from an AsyncTask's
 * background thread. A purchase takes two calls: launchPurchaseFlow opens Play's screen under a
 * request code, and the activity must pass its onActivityResult to handleActivityResult, which
 * matches that code. finish unbinds and drops the service.
 */
package com.ixvarex.frecrelibrary.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.ixvarex.frecrelibrary.debug.LogUtil;

import java.util.List;

import org.json.JSONException;

/**
 * Google Playのアプリ内課金（version 3）を扱うヘルパー<br>
 * 生成すると初期化を始める。結果はリスナーにバックグラウンドで返す（リスナーがサーバーに送信するため）
 */
class BillingHelper {
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private final String packageName;
	private final BillingListerner listener;
	private IInAppBillingService service;
	private ServiceConnection connection;
	/**
	 * 購入中のリクエストコード
	 */
	private int requestCode = -1;

	BillingHelper(Activity ac, BillingListerner listener) {
		this.packageName = ac.getPackageName();
		this.listener = listener;
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// The local copy lets the background check use the service as bound now, even if
				// onServiceDisconnected clears the field meanwhile.
				final IInAppBillingService s = service;
				background(new Runnable() {
					@Override
					public void run() {
						// Starts as unavailable, so a null binder or a RemoteException reports
						// RESPONSE_BILLING_UNAVAILABLE.
						int response = BillingResult.RESPONSE_BILLING_UNAVAILABLE;
						try {
							if (s != null) {
								response = s.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
							}
						} catch (RemoteException e) {
							LogUtil.showException(e);
						}
						BillingHelper.this.listener.onIabSetupFinished(new BillingResult(response));
					}
				});
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When binding fails no connection callback follows, so setup failure is reported here,
		// and the null connection makes finish skip unbinding.
		if (!ac.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			background(new Runnable() {
				@Override
				public void run() {
					BillingHelper.this.listener.onIabSetupFinished(new BillingResult(BillingResult.RESPONSE_BILLING_UNAVAILABLE));
				}
			});
		}
	}

	/**
	 * 所有している購入情報を取得する
	 */
	void queryInventoryAsync(final BillingListerner l) {
		// Read once; with no connected service the call on null throws inside the task and is
		// reported as RESPONSE_ERROR with a null inventory.
		final IInAppBillingService s = service;
		background(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				int response = BillingResult.RESPONSE_ERROR;
				try {
					String continuation = null;
					// Play returns owned items in pages; each page's continuation token is sent
					// back until a page has none.
					do {
						Bundle owned = s.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuation);
						response = owned.getInt("RESPONSE_CODE");
						if (response != BillingResult.RESPONSE_OK) {
							break;
						}
						List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The data and signature lists run in parallel: entry i of each belongs to
						// the same purchase.
						for (int i = 0; i < data.size(); i++) {
							inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
						}
						continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
					} while (continuation != null);
				} catch (RemoteException | JSONException | RuntimeException e) {
					LogUtil.showException(e);
					response = BillingResult.RESPONSE_ERROR;
				}
				// The inventory is passed only on success, so a failing page discards items
				// gathered from earlier pages.
				l.onQueryInventoryFinished(new BillingResult(response), response == BillingResult.RESPONSE_OK ? inv : null);
			}
		});
	}

	/**
	 * Google Playの購入画面を開く。結果はhandleActivityResultで受け取る
	 */
	void launchPurchaseFlow(Activity ac, String sku, int requestCode, String payload) {
		int response;
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, payload);
			response = buy.getInt("RESPONSE_CODE");
			if (response == BillingResult.RESPONSE_OK) {
				PendingIntent pi = buy.getParcelable("BUY_INTENT");
				// Stored before the screen opens so handleActivityResult can pick this result out
				// from other activity results.
				this.requestCode = requestCode;
				ac.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (RemoteException | IntentSender.SendIntentException | RuntimeException e) {
			LogUtil.showException(e);
			response = BillingResult.RESPONSE_ERROR;
		}
		// A non-OK code or an exception is reported through the same background purchase path,
		// with no Purchase.
		purchaseFinished(new BillingResult(response), null);
	}

	/**
	 * 購入画面の結果を処理する
	 * @return 購入画面の結果だった場合true
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode) {
			return false;
		}
		// Cleared to -1 so a second result with the same code is not handled.
		this.requestCode = -1;
		// Any result other than RESULT_OK, or no data, is reported as a user cancel, code 1.
		if (resultCode != Activity.RESULT_OK || data == null) {
			purchaseFinished(new BillingResult(BillingResult.RESPONSE_USER_CANCELED), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as success.
		int response = data.getIntExtra("RESPONSE_CODE", BillingResult.RESPONSE_OK);
		Purchase p = null;
		if (response == BillingResult.RESPONSE_OK) {
			try {
				p = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			} catch (JSONException | RuntimeException e) {
				LogUtil.showException(e);
				response = BillingResult.RESPONSE_ERROR;
			}
		}
		purchaseFinished(new BillingResult(response), p);
		return true;
	}

	private void purchaseFinished(final BillingResult result, final Purchase p) {
		background(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(result, p);
			}
		});
	}

	/**
	 * 購入情報を消費する
	 */
	void consumeAsync(final BillingListerner l, final Purchase p) {
		final IInAppBillingService s = service;
		background(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					response = s.consumePurchase(API_VERSION, packageName, p.getToken());
				} catch (RemoteException | RuntimeException e) {
					LogUtil.showException(e);
					response = BillingResult.RESPONSE_ERROR;
				}
				l.onIabConsumeFinished(p, new BillingResult(response));
			}
		});
	}

	/**
	 * 課金サービスから切断する
	 */
	void finish(Context context) {
		if (connection != null) {
			context.unbindService(connection);
			connection = null;
		}
		service = null;
	}

	/**
	 * Listener code therefore runs off the UI thread and must not touch views directly.
	 */
	private static void background(final Runnable r) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				r.run();
				return null;
			}
		}.execute();
	}
}
