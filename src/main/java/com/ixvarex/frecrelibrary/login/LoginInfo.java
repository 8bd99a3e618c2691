/*
 * Holds a parsed daily-login reply: whether to show the dialog, the message, and the time until
 * the next login.
 */
package com.ixvarex.frecrelibrary.login;

import org.json.JSONException;
import org.json.JSONObject;

class LoginInfo {
	private String loginMessage;
	private long nextDaylyLoginTime;

	private boolean result;

	/**
	 * Expects the JSON keys result, message and content. On a JSONException, parsing stops at the
	 * failing key, the fields already set keep their values, and the object is still returned.
	 * LoginIo.save treats content as milliseconds to add to the current time.
	 */
	LoginInfo build(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			setResult(json.getBoolean("result"));
			this.loginMessage = json.getString("message");
			setNextDaylyLoginTime(json.getLong("content"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public String getLoginMessage() {
		return loginMessage;
	}

	public void setLoginMessage(String loginMessage) {
		this.loginMessage = loginMessage;
	}

	public long getNextDaylyLoginTime() {
		return nextDaylyLoginTime;
	}

	public void setNextDaylyLoginTime(long nextDaylyLoginTime) {
		this.nextDaylyLoginTime = nextDaylyLoginTime;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
