/*
 * Decides whether the user must agree to terms before afterAction runs. A background load reads
 * the stored terms id and its agreement flag, fetching fresh terms from the server first when no
 * id is stored. On completion it shows the terms dialog, shows a failure dialog, or runs
 * afterAction. Fetched terms are saved through TermsIo, and the dialog reads the id and message
 * from there.
 */
package com.ixvarex.frecrelibrary.terms;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ixvarex.frecrelibrary.network.LoadingTask;

import org.json.JSONException;

public class TermsFace {
	/** Shows the terms dialog if the latest terms are not agreed yet, otherwise runs afterAction. */
	public static void showTermsDialogIfNotYetAgreeSync(final Activity activity, final Runnable afterAction) {
		LoadingTask task = new LoadingTask(activity, true) {
			@Override
			protected void before() {}
			@Override
			protected Object background() {
				Boolean isNotCloseFlag;
				int latestTermsId = TermsIo.getLatestTermsId(activity);
				// With no stored id there is nothing to show yet, so the fetch runs synchronously
				// before the dialog is chosen. With a stored id, the check uses the cached id, and
				// the refresh started below only changes what later calls see.
				if (latestTermsId == TermsIo.NOT_YET_CONFIRM) {
					if (TermsIo.isAgreed(activity, latestTermsId)) {
						isNotCloseFlag = false;
					}
					else {
						updateTerms(activity);
						isNotCloseFlag = true;
					}
				}
				else {
					updateTermsAsync(activity);
					if (TermsIo.isAgreed(activity, latestTermsId)) {
						isNotCloseFlag = false;
					}
					else {
						isNotCloseFlag = true;
					}
				}
				return isNotCloseFlag;
			}
			@Override
			protected void after(Object object) {
				Boolean isNotCloseFlag = (Boolean) object;
				if (isNotCloseFlag) {
					// A null message means no terms were ever saved, for example because the first
					// fetch returned null or bad JSON. showFailed then closes the activity from
					// its button.
					if (TermsIo.getLatestTermsMessage(activity) == null) {
						TermsDialog.showFailed(activity);
					}
					else {
						TermsDialog.show(activity, afterAction);
					}
				}
				else {
					afterAction.run();
				}
			}
		};
		task.execute(new Runnable[0]);
	}
	
	/** Updates the stored terms in the background. */
	private static void updateTermsAsync(final Context context) {
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				updateTerms(context);
				return null;
			}
		};
		task.execute();
	}
	
	/**
	 * This is the method what you can see terms dialog with this method.
	 * @param activity
	 */
	public static void showTermsDialog(final Activity activity) {
		TermsDialog.show(activity, new Runnable() {
			@Override
			public void run() {}
		});
	}
	
	//// PRIVATE METHODS ////
	private static void updateTerms(final Context context) {
		// The id and message are saved only after both fields parse. On a null response or a
		// JSONException, the stored terms stay as they were.
		String json = TermsServer.getTermsInfo(context);
		if (json != null) {
			try {
				TermsModel model = new TermsModel().build(json);
				TermsIo.setLatestTermsId(context, model.getTermsId());
				TermsIo.setLatestTermsMessage(context, model.getTermsMessage());
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
