/*
 * Stand-in for Google Analytics v2's CampaignTrackingReceiver: logs the install referrer.
 */
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(EasyTracker.TAG, "campaign " + intent.getStringExtra("referrer"));
	}
}
