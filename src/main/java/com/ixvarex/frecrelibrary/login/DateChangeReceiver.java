/*
 * On a broadcast, works out when the next daily login is due and arms an alarm that delivers
 * LoginNotification at that time. The time stored by LoginIo is used unless it is 0, in which case
 * the server is asked. goAsync keeps the broadcast alive until onPostExecute calls finish. A
 * network or parse failure returns early, and no alarm is armed.
 */
package com.ixvarex.frecrelibrary.login;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Calendar;

public class DateChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d("login", "onReceive");
		final PendingResult pendingResult = goAsync();
		// The server is asked off the main thread; the broadcast ends once the alarm is armed.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// A missing key reads as -1, not 0, so it skips the server query and lands in the
				// fire-now branch.
				long nextDaylyLoginTime = LoginIo.getNextDaylyLoginTime(context);
				// 0 is the value LoginIo.reset stores.
				if(nextDaylyLoginTime == 0){
					String nextLoginTimeStr = LoginServer.getNextLoginTime(context);
					if(nextLoginTimeStr == null){
						Log.d("trace", "network failed");
						return null;
					}else{
						try{
							nextDaylyLoginTime = Long.parseLong(nextLoginTimeStr);
						}catch(NumberFormatException e){
							Log.d("trace", "parse failed");
							return null;
						}
					}

				}
				Log.d("login", "nextDaylyLoginTime" + nextDaylyLoginTime);
				// Example: now is 1000 and the next time is 61000, so the delay is 60000 ms. A
				// time already past fires at once.
				if(System.currentTimeMillis() < nextDaylyLoginTime){
					showNotificationWhen(context,nextDaylyLoginTime - System.currentTimeMillis());
				}else{
					showNotificationWhen(context,0);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				pendingResult.finish();
			}
		}.execute();
	}
	
	/**
	 * The delay is cut to whole seconds, so 61500 ms becomes 61 s. The same request code and
	 * intent mean a new call replaces the alarm set earlier.
	 */
	public static void showNotificationWhen(Context context, long delayMillis) {
		Intent alarmIntent = new Intent(context, LoginNotification.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,
				alarmIntent, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, (int) (delayMillis / 1000)); 
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device, so the alarm is delivered when the device is next awake.
		am.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
	}
}
