package com.ixvarex.frecrelibrary.login;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixvarex.frecrelibrary.R;

/**
 * ログインボーナスのダイアログ
 *
 */
class LoginDialog {

	/**
	 * サーバーから受け取ったログインボーナスのメッセージを表示する
	 * @param ac Activity
	 */
	static void showLogin(final Activity ac) {
		AlertDialog.Builder builer = new AlertDialog.Builder(ac);
		builer.setMessage("" + LoginIo.getLoginMessage(ac));
		builer.setPositiveButton("OK", null);
		builer.create().show();
	}

	/**
	 * ログイン情報の取得に失敗したダイアログを表示する
	 * @param ac Activity
	 */
	static void showNetworkError(final Activity ac) {
		AlertDialog.Builder builer = new AlertDialog.Builder(ac);
		builer.setMessage(R.string.frecrelibrary_login_fail);
		builer.setPositiveButton("close", null);
		builer.create().show();
	}
}
