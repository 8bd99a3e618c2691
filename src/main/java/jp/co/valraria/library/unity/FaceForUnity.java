/*
 * Static entry points that post to the activity's UI thread and forward to BackKeyAd, casting the
 * activity to FragmentActivity, so any other activity fails inside the posted task.
 */
package jp.co.valraria.library.unity;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import jp.co.valraria.library.myad.BackKeyAd;

public class FaceForUnity {

	public static void tryBackKeyShow(final Activity activity) {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				BackKeyAd.show((FragmentActivity) activity);
			}
		});

	}

	public static void tryBackKeyInit(final Activity activity) {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				BackKeyAd.init((FragmentActivity) activity);
			}
		});
	}

}
