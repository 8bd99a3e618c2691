/*
 * Sends POST requests through HttpClientWrapper to three login endpoints, each with the same base
 * fields. These are the package name, its version code, the id and password from IxvaRexInfoFace,
 * and the device language and country. The info and next-time requests also send the time zone id.
 * A null body from the wrapper counts as failure: its exception is logged through LogUtil and null
 * or 0 is returned. The calls block on the network, and the shown callers run them in a
 * LoadingTask or AsyncTask.
 */
package com.ixvarex.frecrelibrary.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ixvarex.frecrelibrary.debug.LogUtil;
import com.ixvarex.frecrelibrary.ixvarexInfo.IxvaRexInfoFace;
import com.ixvarex.frecrelibrary.network.HttpClientWrapper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class LoginServer {

	/**
	 * The reply body is JSON that LoginInfo.build parses.
	 */
	public static String getLoginInfo(Activity ac) {
		HttpClientWrapper httpClientWrapper = new HttpClientWrapper(
				"https://login-server.example/DaylyLogin");

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pkg", ac.getPackageName()));
		// 0 is sent as the version when the package lookup fails.
		int ver = 0;
		try {
			ver = ac.getPackageManager().getPackageInfo(ac.getPackageName(),
					PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		param.add(new BasicNameValuePair("ver", ver + ""));
		param.add(new BasicNameValuePair("id",IxvaRexInfoFace.getIxvaRexId(ac)));
		param.add(new BasicNameValuePair("pass",IxvaRexInfoFace.getPassword(ac)));
		// Language and country are ISO codes such as "en" and "US". The country is empty for a
		// language-only locale.
		param.add(new BasicNameValuePair("la",Locale.getDefault().getLanguage()));
		param.add(new BasicNameValuePair("lo",Locale.getDefault().getCountry()));
		// The time zone id looks like "Europe/Paris".
		param.add(new BasicNameValuePair("timezone",TimeZone.getDefault().getID()));
		String result = httpClientWrapper.getStringByPost(param);
		if (result == null) {
			LogUtil.showException(httpClientWrapper.getException());
			return null;
		}
		return result;
	}
	
	/**
	 * Returns 0 both on a network failure and on a body that is not an integer, the same as a real
	 * count of zero. parseInt does not trim, so a body of "12\n" also gives 0.
	 */
	public static int getLoginCount(Activity ac) {
		HttpClientWrapper httpClientWrapper = new HttpClientWrapper(
				"https://login-server.example/LoginCount");

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pkg", ac.getPackageName()));
		int ver = 0;
		try {
			ver = ac.getPackageManager().getPackageInfo(ac.getPackageName(),
					PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		param.add(new BasicNameValuePair("ver", ver + ""));
		param.add(new BasicNameValuePair("id",IxvaRexInfoFace.getIxvaRexId(ac)));
		param.add(new BasicNameValuePair("pass",IxvaRexInfoFace.getPassword(ac)));
		param.add(new BasicNameValuePair("la",Locale.getDefault().getLanguage()));
		param.add(new BasicNameValuePair("lo",Locale.getDefault().getCountry()));
		String result = httpClientWrapper.getStringByPost(param);
		if (result == null) {
			LogUtil.showException(httpClientWrapper.getException());
			return 0;
		}else{
			try{
				return Integer.parseInt(result);
			}catch(NumberFormatException e){
				return 0;
			}
		}
	}

	/**
	 * Takes a Context because DateChangeReceiver calls it. That receiver parses the raw body as an
	 * absolute epoch-ms time, unlike the relative content in LoginInfo.
	 */
	public static String getNextLoginTime(Context ac) {
		HttpClientWrapper httpClientWrapper = new HttpClientWrapper(
				"https://login-server.example/DaylyLoginNextTime");

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pkg", ac.getPackageName()));
		int ver = 0;
		try {
			ver = ac.getPackageManager().getPackageInfo(ac.getPackageName(),
					PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		param.add(new BasicNameValuePair("ver", ver + ""));
		param.add(new BasicNameValuePair("id",IxvaRexInfoFace.getIxvaRexId(ac)));
		param.add(new BasicNameValuePair("pass",IxvaRexInfoFace.getPassword(ac)));
		param.add(new BasicNameValuePair("la",Locale.getDefault().getLanguage()));
		param.add(new BasicNameValuePair("lo",Locale.getDefault().getCountry()));
		param.add(new BasicNameValuePair("timezone",TimeZone.getDefault().getID()));
		String result = httpClientWrapper.getStringByPost(param);
		if (result == null) {
			LogUtil.showException(httpClientWrapper.getException());
			return null;
		}
		return result;
	}
}
