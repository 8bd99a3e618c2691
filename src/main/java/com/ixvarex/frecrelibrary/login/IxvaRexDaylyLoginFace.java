/*
 * Public entry points for the daily login. They check the stored next-login time, fetch login info
 * or the login count inside a LoadingTask, and set or clear the flag that silences the login
 * notification.
 */
package com.ixvarex.frecrelibrary.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixvarex.frecrelibrary.network.LoadingTask;

public class IxvaRexDaylyLoginFace {

	public static void showDaylyLoginDialogIfNotYetToday(final Activity ac) {
		// The stored value is absolute epoch ms written by LoginIo.save. A missing value (-1) or a
		// reset value (0) is earlier than now, so the download runs.
		if (System.currentTimeMillis() < LoginIo.getNextDaylyLoginTime(ac)) {
			Log.d("loging", "alreadydone");
		} else {
			new LoadingTask(ac, true) {

				@Override
				protected void before() {
				}

				@Override
				protected Object background() {
					// downloadLoginInfo also saves the info, which moves the stored next-login
					// time forward before after runs.
					return LoginManager.downloadLoginInfo(ac);
				}

				@Override
				protected void after(Object object) {
					if (object == null) {
						// ネットワークエラー
						LoginDialog.showNetworkError(ac);
					} else {
						LoginInfo loginInfo = (LoginInfo) object;
						if (loginInfo.isResult()) {
							// 結果がtrueならダイアログを表示
							LoginManager.showNeedDialog(ac);
						}
					}
				}
			}.execute();
		}
	}

	public static void showLoginCount(final Activity ac) {
		new LoadingTask(ac, false) {

			@Override
			protected void before() {
			}

			@Override
			protected Object background() {
				return LoginServer.getLoginCount(ac);
			}

			@Override
			protected void after(Object object) {
				// getLoginCount returns 0 on a network or parse failure, so a failure also shows
				// 0.
				Toast.makeText(ac, object + "", Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	/**
	 * LoginNotification reads this flag and skips posting, but alarms are still armed.
	 */
	public static void setDisableFlag(Context context) {
		LoginIo.setDisableFlag(context);
	}

	public static void removeDisableFlag(Context context) {
		LoginIo.removeDisableFlag(context);
	}
}
