/*
 * Holds one terms record parsed from the server's JSON.
 */
package com.ixvarex.frecrelibrary.terms;

import org.json.JSONException;
import org.json.JSONObject;

class TermsModel {
	private int termsId;
	private String termsMessage;

	int getTermsId() {
		return termsId;
	}

	void setTermsId(int termsId) {
		this.termsId = termsId;
	}

	String getTermsMessage() {
		return termsMessage;
	}

	void setTermsMessage(String termsMessage) {
		this.termsMessage = termsMessage;
	}
	
	/**
	 * Expects an object with an int termsId and a string termsMessage. A missing or mistyped field
	 * throws JSONException. Returns this so parsing and reading can be chained.
	 */
	TermsModel build(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		this.termsId = object.getInt("termsId");
		this.termsMessage = object.getString("termsMessage");
		return this;
	}
}
