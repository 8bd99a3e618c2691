/*
 * On a broadcast, logs its action and resets the stored next login time to 0. The next
 * DateChangeReceiver run then asks the server for a fresh time, and the face treats the login as
 * due.
 */
package com.ixvarex.frecrelibrary.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TimeSettingChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("reset", intent.getAction());
		LoginIo.reset(context);
	}

}
