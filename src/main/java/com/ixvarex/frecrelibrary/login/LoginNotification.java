/*
 * Alarm target that posts a notification opening the host app's launch activity, unless the
 * disable flag in LoginIo is set. The ticker is the login text, and the body joins "From ", the
 * app name and a further string resource.
 */
package com.ixvarex.frecrelibrary.login;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvarex.frecrelibrary.R;

public class LoginNotification extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(LoginIo.isDisable(context)){
			Log.d("trece","user set disable for login notification");
			return;
		}
        NotificationManager notificationManager =
        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		String packageName = context.getPackageName();
		Intent i = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		// Request code 0 with flags 0 reuses a matching PendingIntent that already exists.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
		// Auto-cancel removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText =
			context.getResources().getString(R.string.login_text);
		notification.setLatestEventInfo(
				context,
				notification.tickerText,
				"From " + context.getResources().getString(R.string.app_name) + context.getResources().getString(R.string.login_delete),
				pendingIntent);
		// A fixed id means a newer login notification replaces the earlier one instead of
		// stacking.
		int identifierId = 1;
		notificationManager.notify(identifierId, notification);
	}

}
