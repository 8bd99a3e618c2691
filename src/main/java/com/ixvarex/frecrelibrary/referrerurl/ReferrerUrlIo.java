/*
 * Keeps all referral state in one preferences file: the register URL and message, the entry id
 * captured by the receiver, the entry reply's id and message, and a success flag. Getters return
 * null for a missing key instead of throwing, and hasRegisterUrl and hasEntryId rely on that null
 * test. Nothing here clears a key, so once the URL or the success flag is stored, registration or
 * entry does not run again.
 */
package com.ixvarex.frecrelibrary.referrerurl;

import android.app.Activity;
import android.content.Context;

import com.ixvarex.frecrelibrary.io.PreferencesUtil;

class ReferrerUrlIo {
	private static final String PREFERENCES_KEY_ENTRY_ID = "preferences_key_entry_id";
	private static final String PREFERENCES_NAME = "com.ixvarex.frecrelibrary.referrerurl";
	private static final String PREFERENCES_KEY_REGISTER_MESSAGE = "preferences_key_register_message";
	/**
	 * Holds the register URL despite the key text. Changing any key string would orphan values
	 * already saved on devices.
	 */
	private static final String PREFERENCES_KEY_REGISTER_URL = "preferences_key_register_id";
	/**
	 * Both entry success and failure replies write here, so it holds the message of whichever send
	 * finished last.
	 */
	private static final String PREFERENCES_KEY_ENTRY_MESSAGE = "preferences_key_entry_message";
	private static final String PREFERENCES_KEY_ENTRY_SUCCESS = "preferences_key_entry_success";
	private static final String PREFERENCES_KEY_ENTRIED_ID = "preferences_key_entried_id";

	static boolean hasRegisterUrl(Activity ac) {
		// A stored empty string still counts as having a URL; only an absent key gives false.
		return getRegisterUrl(ac) != null;
	}

	static String getRegisterUrl(Activity ac) {
		String registeredUrl = null;
		try {
			registeredUrl = PreferencesUtil.getString(ac, PREFERENCES_NAME,
					PREFERENCES_KEY_REGISTER_URL);
		} catch (PreferencesUtil.NoKeyException e) {
		}
		return registeredUrl;
	}

	static String getRegisterMessage(Activity ac) {
		String message = null;
		try {
			message = PreferencesUtil.getString(ac, PREFERENCES_NAME,
					PREFERENCES_KEY_REGISTER_MESSAGE);
		} catch (PreferencesUtil.NoKeyException e) {
		}
		return message;
	}

	static void setRegisterUrl(Activity ac, String content) {

		PreferencesUtil.setString(ac, PREFERENCES_NAME,
				PREFERENCES_KEY_REGISTER_URL, content);
	}

	static void setRegisterMessage(Activity ac, String content) {

		PreferencesUtil.setString(ac, PREFERENCES_NAME,
				PREFERENCES_KEY_REGISTER_MESSAGE, content);
	}

	static void setEntryId(Context context, String id) {
		PreferencesUtil.setString(context, PREFERENCES_NAME,
				PREFERENCES_KEY_ENTRY_ID, id);
	}

	static String getEntryId(Context context) {
		String id = null;
		try {
			id = PreferencesUtil.getString(context, PREFERENCES_NAME,
					PREFERENCES_KEY_ENTRY_ID);
		} catch (PreferencesUtil.NoKeyException e) {
		}
		return id;
	}

	// receiver のエントリidがあるかどうか
	static boolean hasEntryId(Activity ac) {
		return getEntryId(ac) != null;
	}

	static String getEntriedMessage(Activity ac) {
		String message = null;
		try {
			message = PreferencesUtil.getString(ac, PREFERENCES_NAME,
					PREFERENCES_KEY_ENTRY_MESSAGE);
		} catch (PreferencesUtil.NoKeyException e) {
		}
		return message;
	}

	static void setEntriedId(Activity ac, String content) {

		PreferencesUtil.setString(ac, PREFERENCES_NAME,
				PREFERENCES_KEY_ENTRIED_ID, content);
	}

	static void setEntriedMessage(Activity ac, String message) {

		PreferencesUtil.setString(ac, PREFERENCES_NAME,
				PREFERENCES_KEY_ENTRY_MESSAGE, message);
	}

	/**
	 * Only ever written as true; nothing in this class resets it.
	 */
	static void setEntrySuccessFlag(Activity ac) {
		PreferencesUtil.setBoolean(ac, PREFERENCES_NAME,
				PREFERENCES_KEY_ENTRY_SUCCESS, true);
	}

	// エントリが成功したかどうか
	static boolean getEntrySuccessFlag(Activity ac) {
		return PreferencesUtil.getBoolean(ac, PREFERENCES_NAME,
				PREFERENCES_KEY_ENTRY_SUCCESS);
	}
}
