/*
 * Wraps a Google Play billing response code; isFailure is true for every code but RESPONSE_OK, so
 * a user cancel (1) counts as a failure too.
 */
package com.ixvarex.frecrelibrary.billing;

/**
 * 課金処理の結果<br>
 * Google Playの応答コード（0が成功）を保持する
 */
public class BillingResult {
	/**
	 * 成功
	 */
	static final int RESPONSE_OK = 0;
	/**
	 * ユーザーがキャンセルした
	 */
	static final int RESPONSE_USER_CANCELED = 1;
	/**
	 * 課金が使えない
	 */
	static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	/**
	 * エラー
	 */
	static final int RESPONSE_ERROR = 6;

	private int response;

	BillingResult(int response) {
		this.response = response;
	}

	public boolean isFailure() {
		return response != RESPONSE_OK;
	}
}
