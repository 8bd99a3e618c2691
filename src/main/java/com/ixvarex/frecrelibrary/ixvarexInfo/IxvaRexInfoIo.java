package com.ixvarex.frecrelibrary.ixvarexInfo;

import android.content.Context;

import com.ixvarex.frecrelibrary.io.PreferencesUtil;

/**
 * コンポーネント固有IDをストレージに保存したり、環境設定を行ったりするクラス<br>
 *
 */
class IxvaRexInfoIo {

	// 環境設定のフィールド名
	private static final String NAME = "com.ixvarex.frecrelibrary.ixvarexInfo.frecreinfoio";
	// IxvaRexId保存のキー
	private static final String KEY_STRING_IXVAREX_ID = "key_string_ixvarex_id";
	// FreCreパスワード保存のキー
	private static final String KEY_STRING_IXVAREX_PASSWORD = "key_string_ixvarex_password";
	// GCMId送信が必要かどうかの真偽値キー
	private static final String KEY_NEED_SEND_GCMID = "key_need_send_gcmid";
	// GCMId保存のキー
	private static final String KEY_STRING_SEND_GCMID = "key_string_send_gcmid";

	/**
	 * GCMIdの送信が必要かどうか<br>
	 * @param ac Context
	 * @return 送信が必要=true
	 */
	public static boolean needSendGCMId(Context ac) {
		return PreferencesUtil.getBoolean(ac, NAME, KEY_NEED_SEND_GCMID);
	}

	/**
	 * GCMId送信完了に設定する<br>
	 *  GCMIdが変わるようなときはacquireSendGCMIdメソッドを呼ぶ
	 * @param ac Context
	 */
	public static void doneSendGCMId(Context ac) {
		PreferencesUtil.setBoolean(ac, NAME, KEY_NEED_SEND_GCMID, false);
	}

	/**
	 * GCMIdの送信が必要な状態に設定する
	 * @param ac Context
	 */
	public static void acquireSendGCMId(Context ac) {
		PreferencesUtil.setBoolean(ac, NAME, KEY_NEED_SEND_GCMID, true);
	}

	/**
	 *　GCMIdを提供する、
	 * @param ac Context
	 * @return GCMId
	 */
	public static String getGCMId(Context ac) {
		try {
			return PreferencesUtil.getString(ac, NAME, KEY_STRING_SEND_GCMID);
		} catch (PreferencesUtil.NoKeyException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GCMIdをインテントから取得するためにインテント環境設定に保存する
	 * @param ac Context
	 * @param registrationId GCMId
	 */
	public static void setGCMId(Context ac, String registrationId) {
		PreferencesUtil.setString(ac, NAME, KEY_STRING_SEND_GCMID, registrationId);
		
	}

	/**
	 * コンポーネント固有IDをストレージに保存する
	 * @param ac Context
	 * @param ixvarexId コンポーネント固有ID
	 */
	public static void saveIxvaRexId(Context ac, String ixvarexId) {
		PreferencesUtil.setString(ac, NAME, KEY_STRING_IXVAREX_ID, ixvarexId);
	}

	/**
	 * 固有IDを取得する
	 * @param ac Context
	 * @return 固有ID
	 */
	public static String getIxvaRexId(Context ac) {
		String data = null;
		try {

			data = PreferencesUtil
					.getString(ac, NAME, KEY_STRING_IXVAREX_ID);
		} catch (PreferencesUtil.NoKeyException e) {

		}
		return data;
	}

	/**
	 * FreCreアカウントパスワードを取得する
	 * @param ac Context
	 * @return FreCreアカウントパスワード
	 */
	public static String getIxvaRexPassword(Context ac) {
		String data = null;
		try {

			data = PreferencesUtil
					.getString(ac, NAME, KEY_STRING_IXVAREX_PASSWORD);
		} catch (PreferencesUtil.NoKeyException e) {

		}
		return data;
	}

	/**
	 * FreCreアカウントパスワードを保存する
	 * @param ac Context
	 * @param pass FreCreアカウントパスワード
	 */
	public static void saveIxvaRexPassword(Context ac, String pass) {
		PreferencesUtil.setString(ac, NAME, KEY_STRING_IXVAREX_PASSWORD, pass);

	}

}
