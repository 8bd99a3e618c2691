/*
 * Keeps terms state in the preferences file NAME: the latest terms id, its message, and one
 * agreement flag per id. TermsFace writes the id and message after each server fetch, and reads
 * them with the flags to decide whether to show the dialog.
 */
package com.ixvarex.frecrelibrary.terms;

import android.content.Context;

import com.ixvarex.frecrelibrary.io.PreferencesUtil;

/**
 * This is the class I/O terms of use data
 * you will show a dialog in first startup
 */
class TermsIo {
	private static final String NAME = "com.ixvarex.frecrelibrary.terms.termsio";
	static final int NOT_YET_CONFIRM = -1;
	
	private static final String KEY_IS_AGREE = "key_is_agree";
	private static final String KEY_INT_AGREE_IT = "key_int_agree_it";
	private static final String KEY_STRING_AGREE_MESSAGE = "key_string_agree_message";
	
	/**
	 * Agreement is stored per id, for example under key_is_agree_5 for id 5. A new terms id from
	 * the server therefore needs a fresh agreement, even if an older one was accepted.
	 */
	public static boolean isAgreed(Context ac, int termsId) {
		return PreferencesUtil.getBoolean(ac, NAME, KEY_IS_AGREE+"_"+termsId);
	}
	
	public static void agreed(Context ac, int termsId) {
		PreferencesUtil.setBoolean(ac, NAME, KEY_IS_AGREE+"_"+termsId, true);
	}
	
	public static void setLatestTermsId(Context ac, int termsId) {
		PreferencesUtil.setInt(ac, NAME, KEY_INT_AGREE_IT, termsId);
	}
	
	public static int getLatestTermsId(Context ac) {
		int termId = PreferencesUtil.getInt(ac, NAME, KEY_INT_AGREE_IT);
		// A stored -1 is reported as NOT_YET_CONFIRM, which TermsFace treats as no terms cached.
		if (termId == -1) {
			termId = NOT_YET_CONFIRM;
		}
		return termId;
	}
	
	public static String getLatestTermsMessage(Context ac) {
		String message;
		try {
			message = PreferencesUtil.getString(ac, NAME, KEY_STRING_AGREE_MESSAGE);
		}
		catch (PreferencesUtil.NoKeyException e) {
			message = null;
		}
		return message;
	}
	
	public static void setLatestTermsMessage(Context ac, String termsMessage) {
		PreferencesUtil.setString(ac, NAME, KEY_STRING_AGREE_MESSAGE, termsMessage);
	}
}
