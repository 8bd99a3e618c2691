package com.ixvarex.frecrelibrary.terms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixvarex.frecrelibrary.R;

/**
 * This is the class easy to shared dialog in terms package.
 */
class TermsDialog {
	/**
	 * This is the method show new dialog, text and message, of latest terms.
	 * @param activity
	 * @param afterAction This is the runnable what you want to do, after click OK.
	 */
	public static void show(final Activity activity, final Runnable afterAction) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.agreementdialog_title);

		final int termsId = TermsIo.getLatestTermsId(activity);
		TextView textview = new TextView(activity);
		textview.setText(TermsIo.getLatestTermsMessage(activity));
		textview.setTextColor(Color.WHITE);
		textview.setBackgroundColor(Color.BLACK);
		Linkify.addLinks(textview, Linkify.ALL);
		dialog.setView(textview);
		dialog.setPositiveButton(R.string.agreementdialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TermsIo.agreed(activity, termsId);
						afterAction.run();
					}
				});
		dialog.setNegativeButton(R.string.agreementdialog_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				});

		AlertDialog alert = dialog.create();
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_SEARCH == keyCode) {
					return true;
				}
				else if (KeyEvent.KEYCODE_BACK == keyCode) {
					return true;
				}
				return false;
			}
		});
		try {
            alert.show();
        } catch (Exception e) {
        }
	}
	
	/**
	 * This is the method what you will call when building terms dialog commit failed.
	 * @param ac
	 */
	static void showFailed(final Activity ac) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ac);
		builder.setMessage(R.string.library_failed_terms);
		builder.setPositiveButton("close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				ac.finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
