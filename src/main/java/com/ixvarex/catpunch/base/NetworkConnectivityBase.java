/*
 * Network helpers: one reports whether the device has a connected active network, and the other
 * turns a ranking server's JSON reply into user entries.
 */
package com.ixvarex.catpunch.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import jp.co.valraria.library.network.HttpClientWrapper;

import org.json.JSONArray;
import org.json.JSONException;

public class NetworkConnectivityBase {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means there is no network, so the result is false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Performs a GET through the wrapper and expects a JSON array of objects, each with a name
	 * string and a numeric score. Entries keep the server's order. A malformed reply or a missing
	 * field throws JSONException to the caller.
	 */
	public static ArrayList<UserStatsBase> downloadJSONString(
			HttpClientWrapper internetCheck) throws JSONException {
		ArrayList<UserStatsBase> userStat = new ArrayList<UserStatsBase>();

		JSONArray listArray = new JSONArray(internetCheck.getStringByGet());

		for (int i = 0; i < listArray.length(); i++) {
			UserStatsBase user = new UserStatsBase();
			user.setUserName(listArray.getJSONObject(i).getString(ConstBase.JSON_OBJECT_USERNAME));
			user.setUserScore(listArray.getJSONObject(i).getDouble(ConstBase.JSON_OBJECT_USERSCORE));
			userStat.add(user);
		}
		return userStat;
	}
}
