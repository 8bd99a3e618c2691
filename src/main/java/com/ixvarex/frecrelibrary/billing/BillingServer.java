/*
 * Posts one purchase to the billing registration endpoint and returns the raw response text, or
 * null when the request fails. The request carries the package name, version code, stored account
 * id and password, language, and the purchase's order id, original JSON and signature.
 * BasePointActivity parses the returned text and consumes the purchase only on success.
 */
package com.ixvarex.frecrelibrary.billing;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.ixvarex.frecrelibrary.debug.LogUtil;
import com.ixvarex.frecrelibrary.ixvarexInfo.IxvaRexInfoFace;
import com.ixvarex.frecrelibrary.network.HttpClientWrapper;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 課金情報をサーバーに送信する<br>
 *
 */
class BillingServer {

	/**
	 * 課金情報をサーバーに送信する<br>
	 * 戻り値をチェックしてOKだったら、消費処理を行う
	 * @param ac Activity
	 * @param p Purchase
	 * @return 成功した場合、サーバーの応答文字列、失敗した場合null
	 */
	public static String sendPurchase(Activity ac, Purchase p) {
		HttpClientWrapper wrapper = new HttpClientWrapper("https://app-server.example/BillingRegister");
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("pkg", ac.getPackageName()));

		PackageInfo pi;
		int version;
		try {
			pi = ac.getPackageManager().getPackageInfo(ac.getPackageName(), PackageManager.GET_META_DATA);
			version = pi.versionCode;
		} catch (NameNotFoundException e) {
			// If the package cannot be looked up, version 0 is sent so the request still goes out.
			version = 0;
			e.printStackTrace();
		}
		param.add(new BasicNameValuePair("ver", version + ""));

		// Id and password can be null when the account has not been set up yet, since the
		// stored-value readers return null for a missing key.
		param.add(new BasicNameValuePair("id", IxvaRexInfoFace.getIxvaRexId(ac)));
		param.add(new BasicNameValuePair("pass", IxvaRexInfoFace.getPassword(ac)));

		param.add(new BasicNameValuePair("la", Locale.getDefault().getLanguage()));

		
		// 課金情報
		param.add(new BasicNameValuePair("orderId", p.getOrderId()));
		param.add(new BasicNameValuePair("originalJson", p.getOriginalJson()));
		param.add(new BasicNameValuePair("signature", p.getSignature()));
		
		String result = wrapper.getStringByPost(param);

		// A null body means the post failed; the wrapper's stored exception is logged and the
		// caller gets null.
		if (result == null) {
			LogUtil.showException(wrapper.getException());
			return null;
		}

		return result;
	}

}
