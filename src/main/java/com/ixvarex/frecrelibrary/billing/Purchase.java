/*
 * Parses one purchase from Play's JSON, keeping the raw JSON and its signature as given. JSON that
 * fails to parse, or lacks purchaseToken, makes the constructor throw JSONException, while orderId
 * is optional. The token is what BillingHelper sends to consume the purchase.
 */
package com.ixvarex.frecrelibrary.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購入情報<br>
 * Google Playが返すJSONとその署名を保持する
 */
public class Purchase {
	private String orderId;
	private String token;
	private String originalJson;
	private String signature;

	Purchase(String originalJson, String signature) throws JSONException {
		JSONObject json = new JSONObject(originalJson);
		this.orderId = json.optString("orderId");
		this.token = json.getString("purchaseToken");
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	/**
	 * 消費に使うトークン
	 */
	String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
