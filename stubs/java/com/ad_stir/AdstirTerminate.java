/*
 * Stand-in for AdStir's AdstirTerminate: the placeholder banners hold nothing to release.
 */
package com.ad_stir;

import android.app.Activity;
import android.util.Log;

public class AdstirTerminate {

	public static void init(Activity activity) {
		Log.i("AdStir", "terminate " + activity.getClass().getName());
	}
}
