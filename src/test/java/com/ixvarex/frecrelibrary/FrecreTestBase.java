/*
 * Sets up each library test in a fixed order: the server and its "server" property first, then the
 * inline AsyncTask executor, then the host activity ac. Helpers idle the main looper, read and
 * click the latest AlertDialog, and imitate another install by emptying preference files with
 * newInstall and writing them back with restore.
 */
package com.ixvarex.frecrelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/** A stand-in server and a host activity; AsyncTasks run on the calling thread. */
public abstract class FrecreTestBase {
	public static final String INFO = "com.ixvarex.frecrelibrary.ixvarexInfo.frecreinfoio";

	protected StandInServer server;
	protected Activity ac;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
		// The executor is swapped before the activity is built, so tasks started during setup
		// already run inline.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ac = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("server");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	protected static void click(AlertDialog d, int which) {
		// click idles the main looper afterwards, so whatever the button queued has run before the
		// test checks.
		d.getButton(which).performClick();
		idle();
	}

	/** Another install on this device: the given preference files are emptied; returns what they held. */
	protected static Map<String, Map<String, ?>> newInstall(String... files) {
		Map<String, Map<String, ?>> old = new HashMap<>();
		for (String f : files) {
			// A copy is taken because the file is cleared on the next line.
			old.put(f, new HashMap<>(prefs(f).getAll()));
			prefs(f).edit().clear().commit();
		}
		return old;
	}

	/** Puts back preference files saved by newInstall. */
	protected static void restore(Map<String, Map<String, ?>> saved) {
		for (Map.Entry<String, Map<String, ?>> f : saved.entrySet()) {
			android.content.SharedPreferences.Editor e = prefs(f.getKey()).edit().clear();
			for (Map.Entry<String, ?> v : f.getValue().entrySet()) {
				// Only Boolean values keep their type; every other value is written back as a
				// string, so an int or long comes back as a string.
				if (v.getValue() instanceof Boolean) e.putBoolean(v.getKey(), (Boolean) v.getValue());
				else e.putString(v.getKey(), String.valueOf(v.getValue()));
			}
			e.commit();
		}
	}

	private static android.content.SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
