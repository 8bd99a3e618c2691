/*
 * Carries one server reply's message, success flag and content as plain fields; nothing is parsed
 * or checked here, and unset fields stay null or false.
 */
package com.ixvarex.frecrelibrary.network;

/**
 * サーバーの結果JSON（message, result, content）を保持するクラス
 */
public class IxvaRexResult {
	private String message;
	private boolean success;
	private String content;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
