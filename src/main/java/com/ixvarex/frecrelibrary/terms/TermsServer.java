/*
 * POSTs the app's package name, version code, language and country to the terms endpoint. It
 * returns the raw response for TermsFace to parse with TermsModel.
 */
package com.ixvarex.frecrelibrary.terms;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixvarex.frecrelibrary.debug.LogUtil;
import com.ixvarex.frecrelibrary.network.HttpClientWrapper;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**NO VIEW Model*/
class TermsServer {

	static String getTermsInfo(Context context) {
		HttpClientWrapper httpWrapper = new HttpClientWrapper("https://library-server.example/Terms");
		
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pkg", context.getPackageName()));
		int ver;
		try {
			// If the package can't be found, the version is sent as 0.
			ver = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			ver = 0;
			e.printStackTrace();
		}
		param.add(new BasicNameValuePair("ver", ver+""));
		param.add(new BasicNameValuePair("la", Locale.getDefault().getLanguage()));
		param.add(new BasicNameValuePair("lo", Locale.getDefault().getCountry()));
		
		String result = httpWrapper.getStringByPost(param);
		// On failure the exception is logged and null is returned. The caller treats null as
		// leaving the stored terms unchanged.
		if (result == null) {
			LogUtil.showException(httpWrapper.getException());
		}
		
		return result;
	}
}
