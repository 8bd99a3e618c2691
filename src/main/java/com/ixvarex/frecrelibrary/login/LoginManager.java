/*
 * Downloads login info, saves it through LoginIo, and opens the login dialog on request.
 */
package com.ixvarex.frecrelibrary.login;

import android.app.Activity;

class LoginManager {

	public static void showNeedDialog(Activity ac) {
		LoginDialog.showLogin(ac);
	}

	public static LoginInfo downloadLoginInfo(Activity ac) {
		String response = LoginServer.getLoginInfo(ac);
		// A null response means the request failed. Nothing is saved, so the stored next time
		// stays as it was.
		if (response == null) {
			return null;
		} else {
			LoginInfo loginInfo = new LoginInfo().build(response);
			LoginIo.save(ac, loginInfo);
			return loginInfo;
		}
	}
}
