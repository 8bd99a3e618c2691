/*
 * Keeps the daily login state in one private preference file. It stores the next login time as
 * absolute epoch ms, the last login message, and a flag that silences the login notification.
 * LoginManager writes the state through save, TimeSettingChangeReceiver through reset, and the
 * public face through the flag methods. The receivers and the face read it.
 */
package com.ixvarex.frecrelibrary.login;

import android.app.Activity;
import android.content.Context;

import com.ixvarex.frecrelibrary.io.PreferencesUtil;

class LoginIo {
	private static final String PREFERENCES_NAME = "com.ixvarex.frecrelibrary.login.loginio";
	private static final String PREFERENCES_KEY_NEED_LOGIN_NEXTDAYLYLOGINTIME = "preferences_key_need_login_nextDaylyLoginTime";
	private static final String PREFERENCES_KEY_STRING_LOGIN_MESSAGE = "preferences_key_string_login_message";
	private static final String PREFERENCES_KEY_FLAG_DISABLE_NOTIFICATION = "preferences_key_flag_disable_notification";

	/**
	 * Converts the server's relative delay to an absolute time. Example: content 3600000 saved at
	 * time 1000 stores 3601000.
	 */
	public static void save(Activity ac, LoginInfo loginInfo) {
		PreferencesUtil.setLong(ac, PREFERENCES_NAME,
				PREFERENCES_KEY_NEED_LOGIN_NEXTDAYLYLOGINTIME,
				loginInfo.getNextDaylyLoginTime() + System.currentTimeMillis());
		// A null message, left when build fails before reading it, removes the key, so
		// getLoginMessage then returns null.
		PreferencesUtil.setString(ac, PREFERENCES_NAME,
				PREFERENCES_KEY_STRING_LOGIN_MESSAGE,
				loginInfo.getLoginMessage());
	}

	/**
	 * Returns -1 if never saved and 0 after reset.
	 */
	public static long getNextDaylyLoginTime(Context ac) {
		return PreferencesUtil.getLong(ac, PREFERENCES_NAME,
				PREFERENCES_KEY_NEED_LOGIN_NEXTDAYLYLOGINTIME);
	}

	public static String getLoginMessage(Activity ac) {
		String message = null;
		try {
			message = PreferencesUtil.getString(ac, PREFERENCES_NAME,
					PREFERENCES_KEY_STRING_LOGIN_MESSAGE);
		} catch (PreferencesUtil.NoKeyException e) {
			// 未登録の場合はnullを返す
		}
		// null when no message is stored.
		return message;
	}

	public static void reset(Context context) {
		// 0 makes DateChangeReceiver ask the server for a new time, and makes the face treat the
		// login as due.
		PreferencesUtil.setLong(context, PREFERENCES_NAME,
				PREFERENCES_KEY_NEED_LOGIN_NEXTDAYLYLOGINTIME, 0);
	}

	public static void setDisableFlag(Context context) {
		PreferencesUtil.setBoolean(context, PREFERENCES_NAME,
				PREFERENCES_KEY_FLAG_DISABLE_NOTIFICATION, true);
	}

	public static void removeDisableFlag(Context context) {
		PreferencesUtil.setBoolean(context, PREFERENCES_NAME,
				PREFERENCES_KEY_FLAG_DISABLE_NOTIFICATION, false);
	}

	/**
	 * Returns false if the flag was never set.
	 */
	public static boolean isDisable(Context context) {
		return PreferencesUtil.getBoolean(context, PREFERENCES_NAME,
				PREFERENCES_KEY_FLAG_DISABLE_NOTIFICATION);
	}
}
