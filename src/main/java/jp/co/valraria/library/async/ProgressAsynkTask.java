/*
 * AsyncTask base that shows a progress dialog with a message before the background work starts and
 * dismisses it in onPostExecute.
 */
package jp.co.valraria.library.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

public abstract class ProgressAsynkTask<T, R, S> extends AsyncTask<T, R, S>{

	private ProgressDialog progressDialog = null;
	private String message;
	private boolean canClose;

	/**
	 * When is_close is false, the back and search keys are consumed, so the user cannot close the
	 * dialog until the task ends.
	 */
	public ProgressAsynkTask(Activity activity, Boolean is_close, String message) {
		progressDialog = new ProgressDialog(activity);
		this.canClose = is_close;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {

		progressDialog.setMessage(message);
		if(!canClose){
			// 処理終了まではダイアログを閉じないようにする
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					// KeyEventが検索キーか戻るキーの場合には、trueを返す
					// １つ目の引数のkeyCodeで、押されたキーを判定できる
					return (KeyEvent.KEYCODE_SEARCH == keyCode ||
							KeyEvent.KEYCODE_BACK == keyCode);
				}
			});
		}
		// Errors from show and dismiss are ignored, so a dialog whose activity is gone does not
		// crash the task.
		try{ progressDialog.show();}catch(Exception e){}
	}

	@Override
	protected void onPostExecute(S result) {
		// Subclasses that override onPostExecute must call super, or the dialog stays on screen.
		try{ progressDialog.dismiss();}catch(Exception e){}

	}
}
