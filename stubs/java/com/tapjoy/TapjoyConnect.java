/*
 * Stand-in for TapJoy's TapjoyConnect (the legacy offer-wall SDK can't be had here): connect
 * keeps the app id and the user, and the offer wall is a plain dialog naming them.
 */
package com.tapjoy;

import android.app.Activity;
import android.app.AlertDialog;

public class TapjoyConnect {
	private static TapjoyConnect instance;
	private final Activity activity;
	private final String appId;
	private String userId;

	private TapjoyConnect(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	public static void requestTapjoyConnect(Activity activity, String appId, String secretKey) {
		instance = new TapjoyConnect(activity, appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	public void showOffers() {
		new AlertDialog.Builder(activity).setTitle("Tapjoy offers")
				.setMessage("app " + appId + "\nuser " + userId)
				.setPositiveButton("close", null).show();
	}
}
