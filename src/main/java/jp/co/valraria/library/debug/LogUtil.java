package jp.co.valraria.library.debug;

import android.util.Log;

/**
 * Logs where it is called from, with android.util.Log under the tag "LogUtil".
 */
public class LogUtil {
	private static final String TAG = "LogUtil";

	public static void trace() {
		Log.d(TAG, caller());
	}

	public static void trace(String message) {
		Log.d(TAG, caller() + " " + message);
	}

	public static void showException(Exception e) {
		Log.w(TAG, caller(), e);
	}

	/**
	 * Reports a state the caller did not expect; it logs and does not throw, so the caller goes on.
	 */
	public static void throwException() {
		Log.e(TAG, caller(), new IllegalStateException());
	}

	private static String caller() {
		StackTraceElement e = new Throwable().getStackTrace()[2];
		return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
	}
}
