/*
 * Stand-in for Google Play's in-app billing service, version 3 (the Play Store app's service behind
 * com.android.vending.billing.InAppBillingService.BIND, which can't be had here). It answers as Play
 * does for a user who does not pay: billing is supported, nothing is owned, and Play's purchase
 * screen, which it also answers for (purchaseScreenResult), ends cancelled. Only test code makes a
 * paying user, by overriding pays(); what such a user buys stays owned until it is consumed.
 * A SHA-256 digest of the purchase data stands in for Play's signature.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	/** Owned purchases by purchase token: {purchase data, signature}. */
	private final Map<String, String[]> owned = new LinkedHashMap<>();
	private int orders;

	/** Whether the user pays at Play's purchase screen. */
	protected boolean pays() {
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
					.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
			Bundle reply = new Bundle();
			reply.putInt("RESPONSE_CODE", RESULT_OK);
			reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return reply;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> skus = new ArrayList<>();
			ArrayList<String> data = new ArrayList<>();
			ArrayList<String> signatures = new ArrayList<>();
			synchronized (owned) {
				for (String[] purchase : owned.values()) {
					try {
						skus.add(new JSONObject(purchase[0]).getString("productId"));
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
					data.add(purchase[0]);
					signatures.add(purchase[1]);
				}
			}
			Bundle reply = new Bundle();
			reply.putInt("RESPONSE_CODE", RESULT_OK);
			reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return reply;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (owned) {
				return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
			}
		}
	};

	/**
	 * What Play's purchase screen, opened with a buy intent's intent, hands back to the app: null when
	 * the user leaves without paying, otherwise the purchase data and signature (the purchase is then owned).
	 */
	public Intent purchaseScreenResult(Intent screen) {
		if (!pays()) {
			return null;
		}
		String json;
		String token;
		synchronized (owned) {
			orders++;
			token = screen.getStringExtra("packageName") + "." + screen.getStringExtra("sku") + "." + orders;
			try {
				json = new JSONObject().put("orderId", "standin." + orders)
						.put("packageName", screen.getStringExtra("packageName"))
						.put("productId", screen.getStringExtra("sku"))
						.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", screen.getStringExtra("developerPayload"))
						.put("purchaseToken", token).toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			owned.put(token, new String[] {json, sign(json)});
		}
		return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", json)
				.putExtra("INAPP_DATA_SIGNATURE", sign(json));
	}

	private static String sign(String data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
