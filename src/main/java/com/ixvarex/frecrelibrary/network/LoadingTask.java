/*
 * Shows a progress dialog around background work. onPreExecute sets the dialog's message, shows it
 * and calls before on the UI thread. doInBackground calls background off that thread, and
 * onPostExecute dismisses the dialog and passes background's result to after. The Runnable
 * arguments given to execute are ignored.
 */
package com.ixvarex.frecrelibrary.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

/**
 * 通信中の処理を行うためのAsyncTask
 */
public abstract class LoadingTask extends AsyncTask<Runnable, Integer, Object> {
	
	private String progressMessage = "londing...";
	private ProgressDialog progressDialog = null;

	/**
	 * Activityで利用する場合。
	 * @param cancelable backbottunを有効にするか
	 */
	public LoadingTask(Activity activity, boolean cancelable,String message) {
		this.progressMessage = message;
		this.progressDialog = new ProgressDialog(activity);
		if (!cancelable) {
			prohibitBackKey();
		}
	}

	/**
	 * その他
	 * @param cancelable backbottunを有効にするか
	 */
	public LoadingTask(Context context, boolean cancelable) {
		// This constructor keeps the default progress message.
		this.progressDialog = new ProgressDialog(context);
		if (!cancelable) {
			prohibitBackKey();
		}
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage(progressMessage);
		// Exceptions from show and dismiss are swallowed, so before and after still run when the
		// dialog's window is gone.
		try {
			progressDialog.show();
		} catch (Exception e) {}
		before();
	}

	@Override
	protected void onPostExecute(Object obj) {
		try {
			progressDialog.dismiss();
		} catch (Exception e) {}
		after(obj);
	}

	@Override
	protected Object doInBackground(Runnable... params) {
		return background();
	}

	private void prohibitBackKey() {
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the back and search keys, so they cannot cancel the
				// dialog; other keys get default handling.
				if (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	protected abstract void before();

	protected abstract Object background();

	protected abstract void after(Object obj);
}
