/*
 * Receives the install referrer broadcast, URL-decodes its query-style text, and stores the value
 * of its id parameter for a later entry send. Any failure, such as a missing extra, is logged and
 * swallowed. The intent is then forwarded unchanged to the Google Analytics campaign receiver.
 */
package com.ixvarex.frecrelibrary.referrerurl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvarex.frecrelibrary.debug.LogUtil;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;

import java.net.URLDecoder;

public class ReferrerReceiver extends BroadcastReceiver{
	private static final String REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("applib","start:ReferrerReceiver:" );
		try {
			Log.d("applib","start:ReferrerReceiver:" + context.getPackageName());
			String referrer =URLDecoder.decode( intent.getStringExtra(REFERRER));
			String id = ReferrerUrlManager.getId(referrer);
			Log.d("applib","referrer:" + referrer);
			Log.d("applib","id:" + id);
			if (id != null) {
				ReferrerUrlIo.setEntryId(context, id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.showException(e);
		}
		
		//本来のgoogle analyticsのコール
		intent.setClass(context, CampaignTrackingReceiver.class);
		context.sendBroadcast(intent);
	}
}
