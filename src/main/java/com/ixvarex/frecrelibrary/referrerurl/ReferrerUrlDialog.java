/*
 * Builds the alert dialogs for the referral flow from messages that ReferrerUrlManager stored in
 * preferences. The register dialogs show the saved sharing URL with copy and share actions, or a
 * failure text with a retry that reruns IxvaRexReferrerUrlFace.showRegister. The entry dialogs do
 * the same for the referral send and pass the caller's runnable along. Deprecation warnings come
 * from the text-only ClipboardManager.
 */
package com.ixvarex.frecrelibrary.referrerurl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvarex.frecrelibrary.R;

@SuppressWarnings("deprecation")
class ReferrerUrlDialog {
	static void showRegisterSuccess(final Activity ac) {
		String registerSuccessMessage = ReferrerUrlIo.getRegisterMessage(ac);
		final String registerUrl = ReferrerUrlIo.getRegisterUrl(ac);
		AlertDialog.Builder bld = new AlertDialog.Builder(ac);

		// Concatenating with an empty string shows "null" instead of failing when no message was
		// saved.
		bld.setMessage("" + registerSuccessMessage);

		LinearLayout urlLayout = new LinearLayout(ac);
		urlLayout.setOrientation(LinearLayout.VERTICAL);
		urlLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView urlView = new TextView(ac);
		urlView.setGravity(Gravity.CENTER_HORIZONTAL);
		urlView.setText("url:" + registerUrl);
		urlView.setTextColor(Color.RED);
		urlView.setTextSize(30);

		Button btn = new Button(ac);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(btnParams);
		btn.setText(R.string.frecrelibrary_copy);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The copy button puts only the bare URL on the clipboard, while the share action
				// below sends it with a "url:" prefix.
				ClipboardManager cm = (ClipboardManager) ac.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(registerUrl);
				/* コピーしたよトースト  */
				Toast.makeText(ac, "copied", Toast.LENGTH_SHORT).show();

			}
		});

		urlLayout.addView(urlView);
		urlLayout.addView(btn);

		bld.setView(urlLayout);

		// Share sits in the negative slot and is the dialog's only button, so any other way of
		// leaving depends on the dialog's default cancel behaviour.
		bld.setNegativeButton("share", new DialogInterface.OnClickListener() {

			 public void onClick(DialogInterface dialog, int which) {
				 Intent intent = new Intent(Intent.ACTION_SEND);
				 intent.setType("text/plain");
				 StringBuilder sb = new StringBuilder();
				 sb.append("url:").append(registerUrl);
				 intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
				 ac.startActivity( Intent.createChooser(intent, "Let's share!" ) );
				 
			 }
		 });
		
		AlertDialog alertDialog = bld.create();
		alertDialog.show();
	}

	static void showRegisterFail(final Activity ac) {
		AlertDialog.Builder bld = new AlertDialog.Builder(ac);

		String registerMessage = ReferrerUrlIo.getRegisterMessage(ac);

		// Falls back to a bundled string when no register message is stored, since regist saves a
		// message only on success.
		if (registerMessage == null) {
			bld.setMessage(R.string.failed_registerInfo);
		} else {
			bld.setMessage(registerMessage);
		}

		bld.setPositiveButton("close", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		bld.setNegativeButton("retry", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// リトライ
				IxvaRexReferrerUrlFace.showRegister(ac);
			}
		});

		AlertDialog alertDialog = bld.create();
		alertDialog.show();
	}

	static void showEntrySuccess(final Activity ac, final Runnable runnable) {
		String entrySuccessMessage = ReferrerUrlIo.getEntriedMessage(ac);

		AlertDialog.Builder bld = new AlertDialog.Builder(ac);

		bld.setMessage("" + entrySuccessMessage);

		bld.setNegativeButton("ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (runnable != null)
					runnable.run();
			}
		});

		AlertDialog alertDialog = bld.create();
		// 検索キーと戻るキーを無効にする
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes the key, so search and back cannot close this dialog,
				// and the caller's runnable is reached only through the ok button.
				if (KeyEvent.KEYCODE_SEARCH == keyCode
						|| KeyEvent.KEYCODE_BACK == keyCode)
					return true;
				else
					return false;
			}
		});
		alertDialog.show();

		// The flag is set as soon as the dialog is shown, so later showEntry calls skip straight
		// to the runnable even if ok is never pressed.
		ReferrerUrlIo.setEntrySuccessFlag(ac);
	}

	static void showEntryFail(final Activity ac, final Runnable runnable) {
		AlertDialog.Builder bld = new AlertDialog.Builder(ac);

		// Reads the same key as showEntrySuccess. ReferrerUrlManager.send fills that key on both
		// success and failure replies.
		String entriedMessage = ReferrerUrlIo.getEntriedMessage(ac);
		if (entriedMessage == null) {
			bld.setMessage(R.string.failed_registerInfo);
		} else {
			bld.setMessage(entriedMessage);
		}

		bld.setPositiveButton("close", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		bld.setNegativeButton("retry", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// リトライ
				IxvaRexReferrerUrlFace.showEntry(ac, runnable);
			}
		});

		AlertDialog alertDialog = bld.create();
		alertDialog.show();
	}
}
