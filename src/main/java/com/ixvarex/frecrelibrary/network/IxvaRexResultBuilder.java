package com.ixvarex.frecrelibrary.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 結果のJSONをFreCreResultクラスに変換する。
 */
public class IxvaRexResultBuilder {
	/**
	 * JSONをFreCreResultクラスに変換する。変換できない場合はnull。
	 */
	public static IxvaRexResult build(String json){
		IxvaRexResult result;
		try {
			JSONObject jsObj = new JSONObject(json);
			// A missing key throws JSONException and yields null. A JSON null message or content
			// gives null; a key holding another type throws ClassCastException, which is not caught here.
			String message = jsObj.get("message") == JSONObject.NULL ? null : (String)jsObj.get("message");
			boolean success = (Boolean)jsObj.get("result");
			String content = jsObj.get("content") == JSONObject.NULL ? null : (String)jsObj.get("content");
			
			result = new IxvaRexResult();
			result.setContent(content);
			result.setSuccess(success);
			result.setMessage(message);
			
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
