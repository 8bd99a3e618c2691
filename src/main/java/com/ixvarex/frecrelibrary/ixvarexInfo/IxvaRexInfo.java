/*
 * Holds the account id, password and GCM id. build fills id and password from a JSON object with
 * "id" and "password" keys and returns the same object, which IxvaRexInfoFace then passes to
 * storage.
 */
package com.ixvarex.frecrelibrary.ixvarexInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コンポーネント固有IDの構造体<br>
 *
 */
class IxvaRexInfo {

	/**
	 * GooleCloudMessagingのId
	 */
	private String gcmId;

	/**
	 * FreCreのアカウント
	 */
	private String id;
	// パスワード
	private String password;

	public String getIxvaRexId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getIxvaRexPassword() {
		return password;
	}

	public void setPassword(String pass) {
		password = pass;
	}

	/**
	 * JSON文字列からコンポーネント固有IDデータを作成する<br>
	 * 失敗した場合は例外を投げる
	 * @param str Json文字列
	 * @return 固有ＩＤデータ
	 * @throws JSONException JSON解析例外
	 */
	public IxvaRexInfo build(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		id = json.getString("id");
		// If "password" is missing, the exception comes after id has been set; the caller then
		// discards the object.
		password = json.getString("password");
		return this;
	}

	public String getGcmId() {
		return gcmId;
	}

	public void setGcmId(String gcmId) {
		this.gcmId = gcmId;
	}

}
