/*
 * Stand-in for Google Analytics v2's GAServiceManager: there is nothing queued to send.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {
	private static final GAServiceManager INSTANCE = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	public void dispatch() {
		Log.i(EasyTracker.TAG, "dispatch");
	}
}
