/*
 * Keeps the invite state through PreferencesUtil in one preferences store named by
 * PREFERENCES_NAME. It holds this device's register id and the message received with it, plus the
 * entered id and its message. Each getter turns NoKeyException into null, and hasRegisterId and
 * isEntried treat null as absent, so a stored empty string still counts as present.
 * InviteIdManager writes these values after server replies, and showEntryFail's close button also
 * writes the entered id.
 */
package com.ixvarex.frecrelibrary.inviteid;

import android.app.Activity;

import com.ixvarex.frecrelibrary.io.PreferencesUtil;
import com.ixvarex.frecrelibrary.io.PreferencesUtil.NoKeyException;

class InviteIdIo {
	private static final String PREFERENCES_NAME ="com.ixvarex.frecrelibrary.inviteid";
	/**
	 * 招待登録IDを保存しておくKey。
	 */
	private static final String PREFERENCES_KEY_REGISTER_ID ="preferences_key_register_id";
	/**
	 * 招待登録時に取得したメッセージを保存しておくKey。
	 */
	private static final String PREFERENCES_KEY_REGISTER_MESSAGE ="preferences_key_register_message";
	
	/**
	 * 招待登録元のIDキーを保存しておく
	 */
	private static final String PREFERENCES_KEY_ENTRIED_ID ="preferences_key_entried_id";
	/**
	 * 招待登録元からのメッセージを保存しておくKey。
	 */
	private static final String PREFERENCES_KEY_ENTRIED_MESSAGE ="preferences_key_entried_message";
	
	/**
	 * IDが登録されているかを返す。trueの場合は登録されている。ただし、サーバーとの同期は取れていない。
	 * @param ac	Activity
	 * @return		IDが登録されていた場合true、されていない場合false
	 */
	static boolean hasRegisterId(Activity ac){
		// Any non-null value counts as registered, including an empty string.
		if(getRegisterId(ac)==null) return false;
		return true;
	}
	/**
	 * 招待IDを取得する。
	 * @param ac	Activity
	 * @return		登録されている招待ID。登録されていない場合はnull。
	 */
	static String getRegisterId(Activity ac){
		String registerId=null;
		try {
			// NoKeyException is swallowed, so a missing key returns the null set above, which
			// callers read as not set.
			registerId=PreferencesUtil.getString(ac, PREFERENCES_NAME, PREFERENCES_KEY_REGISTER_ID);
		} catch (NoKeyException e) {
		}
		return registerId;
	}
	/**
	 * 招待IDを設定する。
	 * @param ac		Activity
	 * @param inviteId	招待ID。
	 */
	static void setRegisterId(Activity ac,String inviteId){
		PreferencesUtil.setString(ac, PREFERENCES_NAME, PREFERENCES_KEY_REGISTER_ID, inviteId);	
	}
	/**
	 * 登録時にサーバーサイドから受け取ったメッセージを設定する。
	 * @param ac		Activity
	 * @param message	メッセージ。
	 */
	static void setRegisterMessage(Activity ac,String message){
		PreferencesUtil.setString(ac, PREFERENCES_NAME, PREFERENCES_KEY_REGISTER_MESSAGE, message);
	}
	/**
	 * 登録時にサーバーサイドから受け取ったメッセージを取得する。
	 * @param ac		Activity
	 * @return	message		メッセージ。
	 */
	static String getRegisterMessage(Activity ac){
		String message=null;
		try {
			 message=PreferencesUtil.getString(ac, PREFERENCES_NAME, PREFERENCES_KEY_REGISTER_MESSAGE);
		} catch (NoKeyException e) {
		}
		return message;
	}
	/**
	 * ID入力済みかを返す。すでに済みの場合はtrue。
	 * @param ac
	 */
	static boolean isEntried(final Activity ac){
		// Tests only for null, so any stored string, even an empty one, makes this return true.
		String invitedId=getEntriedId(ac);
		if(invitedId==null) return false;
		return true;
	}
	/**
	 * 招待元IDを取得する。
	 * @param ac	Activity
	 * @return		登録されている招待ID。登録されていない場合はnull。
	 */
	static String getEntriedId(Activity ac){
		String invitedId=null;
		try {
			invitedId=PreferencesUtil.getString(ac, PREFERENCES_NAME, PREFERENCES_KEY_ENTRIED_ID);
		} catch (NoKeyException e) {
		}
		return invitedId;
	}
	/**
	 * 招待元IDを設定する。
	 * @param ac		Activity
	 * @param invitedId	招待ID。
	 */
	static void setEntriedId(Activity ac,String invitedId){
		// Called with the server's content after a successful send, and with an empty string when
		// the user closes the entry failure dialog.
		PreferencesUtil.setString(ac, PREFERENCES_NAME, PREFERENCES_KEY_ENTRIED_ID, invitedId);	
	}
	/**
	 * 登録元からのメッセージを取得。
	 * @param ac
	 */
	static String getEntriedMessage(final Activity ac){
		String message=null;
		try {
		 message=PreferencesUtil.getString(ac, PREFERENCES_NAME, PREFERENCES_KEY_ENTRIED_MESSAGE);
		} catch (NoKeyException e) {
		}
		return message;
	}
	/**
	 * 登録元からのメッセージを設定。
	 * @param ac
	 */
	static void setEntriedMessage(final Activity ac,String message){
		// Written after any parsed server reply to a send, success or not, so the latest message
		// replaces any earlier one.
		PreferencesUtil.setString(ac, PREFERENCES_NAME, PREFERENCES_KEY_ENTRIED_MESSAGE, message);
	}
}
