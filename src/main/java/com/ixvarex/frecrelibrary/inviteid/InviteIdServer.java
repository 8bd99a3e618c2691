/*
 * Posts form parameters to four server endpoints through HttpClientWrapper and returns the reply:
 * raw text for register and send, and an integer for the two counts. Every request carries the
 * package name, version code, account id and password, and device language; send also adds the
 * typed invite id. A failed request is logged from the wrapper's exception and becomes null for
 * the text calls or -1 for the counts. A count reply that is not a plain integer becomes -2. Each
 * call waits for the reply, so it must run off the UI thread.
 */
package com.ixvarex.frecrelibrary.inviteid;

import android.app.Activity;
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
 * 招待IDをサーバーサイドに送受信する。
 *
 */
class InviteIdServer {

	static String regist(Activity ac){
		String url="https://invite-server.example/InviteIdRegister";
		HttpClientWrapper httpClientWrapper=new HttpClientWrapper(url);

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pkg",ac.getPackageName()));
		// Stays 0 if the package lookup throws, so the server then receives ver=0.
		int versionCode=0;
		try {
			versionCode = ac.getPackageManager().getPackageInfo(ac.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		param.add(new BasicNameValuePair("ver",""+versionCode));
		// Every request carries the id and pass pair from IxvaRexInfoFace, so all four endpoints
		// depend on that account being set up.
		param.add(new BasicNameValuePair("id",IxvaRexInfoFace.getIxvaRexId(ac)));
		param.add(new BasicNameValuePair("pass",IxvaRexInfoFace.getPassword(ac)));
		// Only the language code is sent, for example ja for a Japanese locale or en for English,
		// with no country part.
		param.add(new BasicNameValuePair("la",Locale.getDefault().getLanguage()));
		
		String result = httpClientWrapper.getStringByPost(param);
		if(result==null){
			LogUtil.showException(httpClientWrapper.getException());
			result=null;
		}
		return result;
	}
	static String send(Activity ac,String registerId){
		String url="https://invite-server.example/InviteIdEntry";
		HttpClientWrapper httpClientWrapper=new HttpClientWrapper(url);

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pkg",ac.getPackageName()));
		int versionCode=0;
		try {
			versionCode = ac.getPackageManager().getPackageInfo(ac.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// The typed id goes out exactly as entered, empty string included, with no trimming.
		param.add(new BasicNameValuePair("inviteId",registerId));
		param.add(new BasicNameValuePair("ver",""+versionCode));
		param.add(new BasicNameValuePair("id",IxvaRexInfoFace.getIxvaRexId(ac)));
		param.add(new BasicNameValuePair("pass",IxvaRexInfoFace.getPassword(ac)));
		param.add(new BasicNameValuePair("la",Locale.getDefault().getLanguage()));

		
		String result = httpClientWrapper.getStringByPost(param);
		if(result==null){
			LogUtil.showException(httpClientWrapper.getException());
			result=null;
		}
		return result;
	}
	
	static int getRegisterCount(Activity ac){
		String url="https://invite-server.example/InviteRegisterCount";
		HttpClientWrapper httpClientWrapper=new HttpClientWrapper(url);

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pkg",ac.getPackageName()));
		int versionCode=0;
		try {
			versionCode = ac.getPackageManager().getPackageInfo(ac.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		param.add(new BasicNameValuePair("ver",""+versionCode));
		param.add(new BasicNameValuePair("id",IxvaRexInfoFace.getIxvaRexId(ac)));
		param.add(new BasicNameValuePair("pass",IxvaRexInfoFace.getPassword(ac)));
		param.add(new BasicNameValuePair("la",Locale.getDefault().getLanguage()));

		
		String result = httpClientWrapper.getStringByPost(param);
		if(result==null){
			LogUtil.showException(httpClientWrapper.getException());
			// -1 means no response. It is shown as-is by the toast in IxvaRexInviteIdFace.
			return -1;
		}
		
		try {
			// Integer.parseInt accepts only an optional sign and digits. A body of 42 gives 42,
			// but a trailing newline or leading space throws and ends as -2.
			return Integer.parseInt(result);
		} catch (NumberFormatException e) {

		}
		// -2 marks a reply that arrived but was not a number, as distinct from -1 for no reply at
		// all.
		return -2;
	}
	static int getEntryCount(Activity ac){
		String url="https://invite-server.example/InviteEntryCount";
		HttpClientWrapper httpClientWrapper=new HttpClientWrapper(url);

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pkg",ac.getPackageName()));
		int versionCode=0;
		try {
			versionCode = ac.getPackageManager().getPackageInfo(ac.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		param.add(new BasicNameValuePair("ver",""+versionCode));
		param.add(new BasicNameValuePair("id",IxvaRexInfoFace.getIxvaRexId(ac)));
		param.add(new BasicNameValuePair("pass",IxvaRexInfoFace.getPassword(ac)));
		param.add(new BasicNameValuePair("la",Locale.getDefault().getLanguage()));

		
		String result = httpClientWrapper.getStringByPost(param);
		if(result==null){
			LogUtil.showException(httpClientWrapper.getException());
			// Uses the same codes as getRegisterCount: -1 with no reply, -2 for a non-integer
			// body, otherwise the parsed count.
			return -1;
		}
		try {
			return Integer.parseInt(result);
		} catch (NumberFormatException e) {
		
		}
		return -2;
	}

}
