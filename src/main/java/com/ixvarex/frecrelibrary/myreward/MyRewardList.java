/*
 * Parses the reward list JSON into models and can filter out packages that are registered or
 * already installed on the device. getList returns whichever list is current.
 */
package com.ixvarex.frecrelibrary.myreward;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* マイリワードのリスト保持クラス
*/
class MyRewardList {
	// [{"iconUrl":"http://...","point":123,"free":true(or false),"appName":"hogehoge","pkg":"com.xxx.yyy"},
	// {"iconUrl":"http://...","point":234,"free":false(or false),"appName":"fugafuga","pkg":"com.aaa.bbb"}]
	List<MyRewardInfoModel> list;

	/**
	 * Replaces any earlier list. Every entry needs all five fields with the right types; a missing
	 * or mistyped field throws a JSONException that stops the whole build.
	 */
	public MyRewardList build(String listJson) throws JSONException {
		list = new ArrayList<>();
		JSONArray array = new JSONArray(listJson);
		int count = array.length();
		for ( int i = 0; i < count; ++i ) {
			MyRewardInfoModel model = new MyRewardInfoModel();
			JSONObject object = array.getJSONObject(i);
			model.setIconUrl(object.getString("iconUrl"));
			model.setFree(object.getBoolean("free"));
			model.setPoint(object.getInt("point"));
			model.setAppName(object.getString("appName"));
			model.setPkg(object.getString("pkg"));
			list.add(model);
		}
		return this;
	}

	public void trimAlreadyRegistered(Context context) {
		ArrayList<MyRewardInfoModel> newList = new ArrayList<>();
		List<ApplicationInfo> apiList = null;
		try {
			// Flag 0 asks for no extra metadata, and only package names are used. If the query
			// fails, the filter falls back to the registered check alone.
			apiList = context.getPackageManager().getInstalledApplications(0);
		}catch(Exception e) {
			e.printStackTrace();
		}
		ArrayList<String> pkgNameList = new ArrayList<>();
		if ( apiList != null ) {
			for ( ApplicationInfo iter : apiList) {
				pkgNameList.add(iter.packageName);
			}
		}

		for (MyRewardInfoModel model : list) {
			boolean alreadyregistered = MyRewardIo.isRegistered(context, model.getPkg());
			// Keeps a model only if it is neither registered nor installed, so an app that is
			// installed but not yet reported is hidden too.
			if ( ! alreadyregistered && ! pkgNameList.contains(model.getPkg()) ) {
				newList.add(model);
			}
		}
		list = newList;
	}

	public List<MyRewardInfoModel> getList() {
		return list;
	}
}
