/*
 * Shows two plain alert dialogs for the login bonus: the message LoginIo has stored for the
 * activity, and a fixed network-failure text from resources. Each has one button with no listener,
 * so pressing it only dismisses the dialog.
 */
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
		AlertDialog.Builder builder = new AlertDialog.Builder(ac);
		builder.setMessage("" + LoginIo.getLoginMessage(ac));
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	/**
	 * ログイン情報の取得に失敗したダイアログを表示する
	 * @param ac Activity
	 */
	static void showNetworkError(final Activity ac) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ac);
		builder.setMessage(R.string.frecrelibrary_login_fail);
		builder.setPositiveButton("close", null);
		builder.create().show();
	}
}
