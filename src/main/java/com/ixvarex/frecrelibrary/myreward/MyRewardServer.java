/*
 * Talks to the reward server synchronously: getListJson and sendInstalledPkg each POST a form to a
 * fixed endpoint and return the response body, and getIcon fetches an image by GET. Both POSTs
 * carry the same six fields: this app's package name and version code, the ID and password from
 * IxvaRexInfoFace, and the default locale's language and country. The register call adds the
 * installed package name. Each call builds its own HttpClientWrapper and blocks until the request
 * ends. On a null result it passes the wrapper's recorded exception to LogUtil before returning
 * null.
 */
package com.ixvarex.frecrelibrary.myreward;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.ixvarex.frecrelibrary.debug.LogUtil;
import com.ixvarex.frecrelibrary.ixvarexInfo.IxvaRexInfoFace;
import com.ixvarex.frecrelibrary.network.HttpClientWrapper;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * MyRewardのサーバと通信用のクラス
 */
class MyRewardServer {
	
	/**
	 * リスト情報を取得するためのJSONを返す。
	 */
	public static String getListJson(Context context){
		HttpClientWrapper client = new HttpClientWrapper("https://reward-server.example/MyRewardWall");
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pkg", context.getPackageName()));
		// Sent as a decimal string, which is "0" when the package lookup fails.
		params.add(new BasicNameValuePair("ver", ""+versionCode(context)));
		params.add(new BasicNameValuePair("id", IxvaRexInfoFace.getIxvaRexId(context)));
		params.add(new BasicNameValuePair("pass", IxvaRexInfoFace.getPassword(context)));
		// Language and country come from the device default locale, e.g. "ja" and "JP"; the
		// country may be empty when the locale has none.
		params.add(new BasicNameValuePair("la", Locale.getDefault().getLanguage()));
		params.add(new BasicNameValuePair("lo", Locale.getDefault().getCountry()));
		
		String str = client.getStringByPost(params);
		if(str == null){
			LogUtil.showException(client.getException());
		}
		return str;
	}
	
	/**
	 * アイコンを取得する。
	 */
	public static Bitmap getIcon(Context context, String url){
		HttpClientWrapper client = new HttpClientWrapper(url);
		Bitmap bitmap = client.getBitmapByGet();
		if(bitmap == null){
			LogUtil.showException(client.getException());
		}
		return bitmap;
	}

	/**
	 * インストールしたアプリの情報を送信し、サーバの応答を返す。
	 */
	public static String sendInstalledPkg(Context context, String installedPkgName) {
		HttpClientWrapper client = new HttpClientWrapper("https://reward-server.example/MyRewardRegister");
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pkg", context.getPackageName()));
		params.add(new BasicNameValuePair("ver", ""+versionCode(context)));
		params.add(new BasicNameValuePair("id", IxvaRexInfoFace.getIxvaRexId(context)));
		params.add(new BasicNameValuePair("pass", IxvaRexInfoFace.getPassword(context)));
		params.add(new BasicNameValuePair("la", Locale.getDefault().getLanguage()));
		params.add(new BasicNameValuePair("lo", Locale.getDefault().getCountry()));
		// Extra field naming the package that was installed; the other six fields match
		// getListJson.
		params.add(new BasicNameValuePair("installPkgName", installedPkgName));
		
		String result = client.getStringByPost(params);
		if(result == null){
			LogUtil.showException(client.getException());
		}
		return result;
	}
	
	/**
	 * versionCodeを取得。取得できない場合は0。
	 */
	private static int versionCode(Context context) {
		int verCode = 0;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}
}
