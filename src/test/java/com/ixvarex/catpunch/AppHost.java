package com.ixvarex.catpunch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for tests and the start command: starts the activity an app asked for, as
 * Android would, lets time pass with the main looper running, and swipes.
 */
public class AppHost {

	/** Starts the activity the app asked for last, or returns null when it asked for none. */
	public static ActivityController<? extends Activity> startNext() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) return null;
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the app has asked for an activity that is not started yet. */
	public static boolean askedForActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	/** Waits ms milliseconds of real time, running the main looper's tasks meanwhile. */
	public static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(10);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until the condition holds or timeoutMs passes; returns whether it held. */
	public static boolean idleUntil(long timeoutMs, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			idleFor(20);
		}
		return true;
	}

	/** A fast upward swipe of 400 px over the middle of the view. */
	public static void swipeUp(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() * 0.8f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y - 400, 0));
	}
}
