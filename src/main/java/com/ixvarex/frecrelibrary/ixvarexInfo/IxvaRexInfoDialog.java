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
		AlertDialog.Builder builer = new AlertDialog.Builder(ac);
		builer.setMessage(R.string.failed_frecreinfo);
		builer.setPositiveButton("close", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ac.finish();
			}
		});
		builer.create().show();
	}

}
