/*
 * Holds the app-server requests for account data, each a blocking form post that starts from the
 * package name. getServerPoint returns the point count, -1 on a failed request or -2 on a body
 * that is not an integer. getIxvaRexInfo asks for a new account and returns its JSON or null.
 * sendGCMId sends the stored credentials with the stored GCM id and returns the parsed result or
 * null. IxvaRexInfoFace calls the last two from background work.
 */
package com.ixvarex.frecrelibrary.ixvarexInfo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.ixvarex.frecrelibrary.debug.LogUtil;
import com.ixvarex.frecrelibrary.network.IxvaRexResult;
import com.ixvarex.frecrelibrary.network.IxvaRexResultBuilder;
import com.ixvarex.frecrelibrary.network.HttpClientWrapper;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class IxvaRexInfoServer {

	/**
	 * サーバーにユーザーポイントを問い合わせる
	 * @param ac Context
	 * @return サーバーポイント点数、-1＝通信エラー、-2=変換エラー
	 */
	static int getServerPoint(Context ac) {
		HttpClientWrapper wrapper = new HttpClientWrapper("https://app-server.example/ServerPoint");
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("pkg", ac.getPackageName()));

		PackageInfo pi;
		int version;
		try {
			pi = ac.getPackageManager().getPackageInfo(ac.getPackageName(), PackageManager.GET_META_DATA);
			version = pi.versionCode;
		} catch (NameNotFoundException e) {
			// Version 0 stands in when the package lookup fails, so the point query is still sent.
			version = 0;
			e.printStackTrace();
		}

		param.add(new BasicNameValuePair("ver", version+""));
		// IxvaRexId
		param.add(new BasicNameValuePair("id", IxvaRexInfoFace.getIxvaRexId(ac)));
		// FreCreパスワード
		param.add(new BasicNameValuePair("pass", IxvaRexInfoFace.getPassword(ac)));
		// ロケール
		param.add(new BasicNameValuePair("la", Locale.getDefault().getLanguage()));
		// This request also sends the country code, which BillingServer does not.
		param.add(new BasicNameValuePair("lo", Locale.getDefault().getCountry()));

		String result = wrapper.getStringByPost(param);

		if (result == null) {
			LogUtil.showException(wrapper.getException());
			// -1 marks a failed request, as distinct from a bad body below.
			return -1;
		}

		try {
			// A body of "120" gives 120; "12 " or "abc" throws and falls through to -2.
			return Integer.parseInt(result);
		} catch (NumberFormatException e) {}
		// データ変換エラー
		return -2;
	}

	/**
	 * サーバーに固有IDのJSON文字列を問い合わせる<br>
	 * 失敗した場合、nullを返す
	 * @param ac Activity
	 * @return Json文字列
	 */
	public static String getIxvaRexInfo(Activity ac) {
		HttpClientWrapper wrapper = new HttpClientWrapper("https://app-server.example/IxvaRexInfoRegister");
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		// No id or password is sent, since this request is what creates them.
		param.add(new BasicNameValuePair("pkg", ac.getPackageName()));


		PackageInfo pi;
		int version;
		try {
			pi = ac.getPackageManager().getPackageInfo(ac.getPackageName(), PackageManager.GET_META_DATA);
			version = pi.versionCode;
		} catch (NameNotFoundException e) {
			version = 0;
			e.printStackTrace();
		}

		param.add(new BasicNameValuePair("ver", version+""));

		param.add(new BasicNameValuePair("la", Locale.getDefault().getLanguage()));
		param.add(new BasicNameValuePair("lo", Locale.getDefault().getCountry()));

		String result = wrapper.getStringByPost(param);

		// An empty body is also failure, so the caller never tries to parse "" as JSON.
		if (result == null || result.equals("")) {
			LogUtil.showException(wrapper.getException());
			return null;
		}

		return result;
	}

	/**
	 * コンポーネント固有IDに紐つけて、GCMIdを送信する
	 * @param context Context
	 * @return 成功した場合結果オブジェクト 失敗した場合nullが返る
	 */
	static IxvaRexResult sendGCMId(Context context) {
		HttpClientWrapper wrapper = new HttpClientWrapper("https://app-server.example/IxvaRexGCMIdRegister");
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("pkg", context.getPackageName()));


		try {
			context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		param.add(new BasicNameValuePair("id", IxvaRexInfoFace.getIxvaRexId(context)));
		param.add(new BasicNameValuePair("pass", IxvaRexInfoFace.getPassword(context)));

		// This is the id saved by setGCMId; it is null if none was ever stored.
		param.add(new BasicNameValuePair("gcmId", IxvaRexInfoIo.getGCMId(context)));
		String result = wrapper.getStringByPost(param);

		if (result == null) {
			LogUtil.showException(wrapper.getException());
			return null;
		}


		// confirmGCMIdSendingAsynch clears the need-to-send flag only when this result reports
		// success.
		return IxvaRexResultBuilder.build(result);

	}

}
