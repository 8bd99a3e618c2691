/*
 * Parses referrer query text and runs the two server calls, turning each raw reply into an
 * IxvaRexResult. Content and message are stored through ReferrerUrlIo only when the reply parses
 * and reports success. Every other outcome returns false without storing anything, except that a
 * failed entry still saves its message.
 */
package com.ixvarex.frecrelibrary.referrerurl;

import android.app.Activity;
import android.util.Log;

import com.ixvarex.frecrelibrary.debug.LogUtil;
import com.ixvarex.frecrelibrary.network.IxvaRexResult;
import com.ixvarex.frecrelibrary.network.IxvaRexResultBuilder;

import java.util.HashMap;
import java.util.Map;

class ReferrerUrlManager {
	static String getId(String referrer) {
		return getQueryMap(referrer).get("id");
	}

	static Map<String, String> getQueryMap(String query) {
		String[] params = query.split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (String param : params) {
			// Each pair splits at "=", a pair with no "=" maps to an empty value, and a later
			// duplicate name overwrites an earlier one. For example, "id=42&x" gives {id=42,
			// x=""}, and "a=b=c" keeps only "b" as the value.
			String name = param.split("=", -1)[0];
			String value = param.indexOf('=') < 0 ? "" : param.split("=", -1)[1];
			map.put(name, value);
		}
		return map;
	}

	static boolean regist(Activity ac) {
		String referrerUrlInfoString = ReferrerUrlServer.regist(ac);
		LogUtil.trace(referrerUrlInfoString);
		if (referrerUrlInfoString == null) {
			LogUtil.trace();
			return false;
		}
		IxvaRexResult referrerUrlInfo = IxvaRexResultBuilder
				.build(referrerUrlInfoString);
		if (referrerUrlInfo == null) {
			LogUtil.trace();
			return false;
		}
		if (!referrerUrlInfo.isSuccess()) {
			LogUtil.trace();
			return false;
		}
		ReferrerUrlIo.setRegisterUrl(ac, referrerUrlInfo.getContent());
		ReferrerUrlIo.setRegisterMessage(ac, referrerUrlInfo.getMessage());
		return true;
	}

	static boolean send(Activity ac) {
		String result = ReferrerUrlServer.send(ac, ReferrerUrlIo
				.getEntryId(ac));
		Log.d("applib", "result:" + result);
		LogUtil.trace(result);
		if (result == null) {
			LogUtil.trace();
			return false;
		}
		IxvaRexResult referrerUrlInfo = IxvaRexResultBuilder.build(result);
		if (referrerUrlInfo == null) {
			LogUtil.trace();
			return false;
		}
		if (!referrerUrlInfo.isSuccess()) {
			ReferrerUrlIo.setEntriedMessage(ac, referrerUrlInfo.getMessage());
			LogUtil.trace();
			return false;
		}
		ReferrerUrlIo.setEntriedId(ac, referrerUrlInfo.getContent());
		ReferrerUrlIo.setEntriedMessage(ac, referrerUrlInfo.getMessage());
		return true;
	}
}
