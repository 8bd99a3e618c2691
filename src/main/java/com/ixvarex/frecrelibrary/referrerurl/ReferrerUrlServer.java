package com.ixvarex.frecrelibrary.referrerurl;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.ixvarex.frecrelibrary.debug.LogUtil;
import com.ixvarex.frecrelibrary.ixvarexInfo.IxvaRexInfoFace;
import com.ixvarex.frecrelibrary.network.HttpClientWrapper;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This is a helper class that manage Referrer.
 */
class ReferrerUrlServer {

	/**
	 * This is a method that registers the referrer url to server.
	 * @param ac
	 * @return If succeed in register, return the server response.
	 * If failed, return null.
	 * The thrown exception is shown with LogUtil.showException(Exception e).
	 */
	static String regist(Activity ac) {
		HttpClientWrapper httpWrapper = new HttpClientWrapper("https://library-server.example/ReferrerUrlRegister");
		
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pkg", ac.getPackageName()));
		int ver;
		try {
			ver = ac.getPackageManager().getPackageInfo(ac.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			ver = 0;
			e.printStackTrace();
		}
		param.add(new BasicNameValuePair("ver", ver+""));
		param.add(new BasicNameValuePair("id", IxvaRexInfoFace.getIxvaRexId(ac)));
		param.add(new BasicNameValuePair("pass", IxvaRexInfoFace.getPassword(ac)));
		param.add(new BasicNameValuePair("la", Locale.getDefault().getLanguage()));
		
		String result = httpWrapper.getStringByPost(param);
		if (result == null) {
			LogUtil.showException(httpWrapper.getException());
		}
		
		return result;
	}
	
	/**
	 * This is a method that sends a referrer url entry to server.
	 * @param ac
	 * @param entryId
	 * @return If succeed in sending, return the server response.
	 * If failed, return null.
	 * The thrown exception is shown with LogUtil.showException(Exception e).
	 */
	static String send(Activity ac, String entryId) {
		HttpClientWrapper httpWrapper = new HttpClientWrapper("https://library-server.example/ReferrerUrlEntry");
		
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pkg", ac.getPackageName()));
		int ver;
		try {
			ver = ac.getPackageManager().getPackageInfo(ac.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			ver = 0;
			e.printStackTrace();
		}
		param.add(new BasicNameValuePair("entryId", entryId));
		param.add(new BasicNameValuePair("ver", ver+""));
		param.add(new BasicNameValuePair("id", IxvaRexInfoFace.getIxvaRexId(ac)));
		param.add(new BasicNameValuePair("pass", IxvaRexInfoFace.getPassword(ac)));
		param.add(new BasicNameValuePair("la", Locale.getDefault().getLanguage()));
		
		String result = httpWrapper.getStringByPost(param);
		if (result == null) {
			LogUtil.showException(httpWrapper.getException());
		}
		
		return result;
	}
	
	/**
	 * @param ac
	 * @return If succeed in getting, return register count.
	 * Return -1 when the request failed (the exception is shown with
	 * LogUtil.showException(Exception e)), or -2 when the response is not a number.
	 */
	static int getRegisterCount(Activity ac) {
		HttpClientWrapper httpWrapper = new HttpClientWrapper("https://library-server.example/ReferrerUrlRegisterCount");
		
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pkg", ac.getPackageName()));
		int ver;
		try {
			ver = ac.getPackageManager().getPackageInfo(ac.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			ver = 0;
			e.printStackTrace();
		}
		param.add(new BasicNameValuePair("ver", ver+""));
		param.add(new BasicNameValuePair("id", IxvaRexInfoFace.getIxvaRexId(ac)));
		param.add(new BasicNameValuePair("pass", IxvaRexInfoFace.getPassword(ac)));
		param.add(new BasicNameValuePair("la", Locale.getDefault().getLanguage()));
		
		String result = httpWrapper.getStringByPost(param);
		
		int count;
		if (result == null) {
			LogUtil.showException(httpWrapper.getException());
			count = -1;
		}
		else {
			try {
                count = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                count = -2;
            }
		}
		return count;
	}
	
	/**
	 * @param ac
	 * @return If succeed in getting, return entry count.
	 * Return -1 when the request failed (the exception is shown with
	 * LogUtil.showException(Exception e)), or -2 when the response is not a number.
	 */
	static int getEntryCount(Activity ac) {
		HttpClientWrapper httpWrapper = new HttpClientWrapper("https://library-server.example/ReferrerUrlEntryCount");
		
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pkg", ac.getPackageName()));
		int ver;
		try {
			ver = ac.getPackageManager().getPackageInfo(ac.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			ver = 0;
			e.printStackTrace();
		}
		param.add(new BasicNameValuePair("ver", ver+""));
		param.add(new BasicNameValuePair("id", IxvaRexInfoFace.getIxvaRexId(ac)));
		param.add(new BasicNameValuePair("pass", IxvaRexInfoFace.getPassword(ac)));
		param.add(new BasicNameValuePair("la", Locale.getDefault().getLanguage()));
		
		String result = httpWrapper.getStringByPost(param);
		
		int count;
		if (result == null) {
			LogUtil.showException(httpWrapper.getException());
			count = -1;
		}
		else {
			try {
                count = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                count = -2;
            }
		}
		return count;
	}
}
