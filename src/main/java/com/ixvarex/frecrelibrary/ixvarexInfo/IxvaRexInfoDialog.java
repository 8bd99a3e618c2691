/*
 * Shows an alert saying the account info could not be obtained, whose only button closes the
 * activity, since the app cannot go on without an id.
 */
package com.ixvarex.frecrelibrary.ixvarexInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvarex.frecrelibrary.R;

/**
 * IxvaRexInfoダイアログ
 *
 */
class IxvaRexInfoDialog {

	/**
	 * 固有情報を受け取ることに失敗したダイアログを表示する
	 * @param ac Activity
	 */
	static void showFailIxvaRexInfo(final Activity ac) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ac);
		builder.setMessage(R.string.failed_frecreinfo);
		builder.setPositiveButton("close", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ac.finish();
			}
		});
		builder.create().show();
	}

}
