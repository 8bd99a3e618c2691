/*
 * Drives the app end to end under Robolectric as a scripted run. It starts the StandInServer,
 * points the "server" property and TwitterHost at it, registers the device services, launches the
 * launcher activity and then applies each whitespace-separated step from "steps". A deque mirrors
 * the activity back stack: settle pushes activities the app asked for and pops finishing ones,
 * resuming the one beneath. After every step settle runs before report, so each screenshot and
 * notification listing shows the state once started activities and services have run.
 */
package com.ixvarex.catpunch;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Set;

import com.android.vending.billing.InAppBillingService;
import com.ixvarex.frecrelibrary.billing.PlayStoreHost;
import com.ixvarex.socialmedialibrary.twitter.TwitterHost;

import jp.co.valraria.library.gcm.PushHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start command's runner (./start): opens the manifest's launcher activity with the stand-in
 * server running and `server` pointing at it, plays the host's part (starting the activity an app
 * asks for, running started services, the device's Google account and push service), and runs
 * the steps given in the system property "steps", printing the notifications the app posted, the
 * top activity and saving a screenshot to target/screens/ after each. Not part of the normal test run.
 * Steps: tap:ID, back, swipe, wait:MS, positive, negative, neutral, type:TEXT,
 * push:MESSAGE|TITLE|LINK|MESSAGEID, twitter:NAME (signs in on the Twitter dialog shown).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final File screens = new File("target/screens");
	private int shot;
	/**
	 * Compared by identity, so a notification object is printed once across reports, while a newly
	 * posted object prints again.
	 */
	private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());

	@Test
	public void run() throws Exception {
		StandInServer server = new StandInServer(Integer.getInteger("port", 0)).start();
		// Set before any activity starts, so ServerSetting.resolve sends the app's requests to
		// this server from the first one.
		System.setProperty("server", server.base());
		TwitterHost.use(server.base());
		System.out.println("stand-in server at " + server.base());
		screens.mkdirs();
		PushHost.installGoogleServices();
		PlayStoreHost.register(InAppBillingService.class);
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("player@example.com", "com.google"));

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		stack.push(Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup());
		settle();
		report("start");
		String steps = System.getProperty("steps", "").trim();
		// The isEmpty check keeps a blank property from running a blank step; otherwise each
		// whitespace-separated word is one step, such as wait:500 back.
		for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
			if (stack.isEmpty()) break;
			step(step);
			settle();
			report(step);
		}
		server.stop();
	}

	private void step(String step) throws Exception {
		Activity top = stack.peek().get();
		// Only the first colon splits, so an argument may itself hold colons.
		String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
		Dialog dialog = ShadowDialog.getLatestDialog();
		boolean dialogShown = dialog != null && dialog.isShowing();
		String name = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
		// Dialog steps are skipped with a message, not failed, when no dialog is showing.
		if (!dialogShown && "positive negative neutral type twitter".contains(name)) {
			System.out.println("no dialog shown for " + step);
			return;
		}
		switch (name) {
			case "tap":
				// The argument is an id name looked up in the app package: tap:gameRenderer finds
				// R.id.gameRenderer.
				View view = top.findViewById(top.getResources().getIdentifier(arg, "id", top.getPackageName()));
				if (view == null) throw new IllegalArgumentException("no view " + arg + " on " + top);
				view.performClick();
				break;
			case "back":
				if (dialogShown) {
					// A showing dialog takes the back press instead of the activity, as on a
					// device.
					dialog.onBackPressed();
				} else {
					top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
				break;
			case "swipe":
				View surface = top.findViewById(R.id.gameRenderer);
				if (surface != null) AppHost.swipeUp(surface);
				else System.out.println("no game surface on " + top.getClass().getName());
				break;
			case "wait":
				AppHost.idleFor(Long.parseLong(arg));
				break;
			case "positive":
			case "negative":
			case "neutral":
				// Only these three exact step names get here, so negative maps to BUTTON_NEGATIVE
				// and neutral to BUTTON_NEUTRAL.
				int which = step.equals("positive") ? AlertDialog.BUTTON_POSITIVE
						: step.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
				((AlertDialog) dialog).getButton(which).performClick();
				break;
			case "type":
				EditText field = findEditText(dialog.getWindow().getDecorView());
				// Underscores become spaces so text with spaces fits in one step: type:Cat_Fan
				// sets "Cat Fan".
				field.setText(arg.replace('_', ' '));
				break;
			case "twitter":
				TwitterHost.approve(dialog, arg);
				break;
			case "push":
				// The -1 limit keeps empty trailing fields, so push:hi||| gives four parts with
				// empty title, link and id; fewer than three bars throws on p[3].
				String[] p = arg.split("\\|", -1);
				PushHost.push(p[0], p[1], p[2], p[3]);
				break;
			default:
				throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/**
	 * Depth-first search returning the first EditText in child order, or null when the tree has
	 * none.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = findEditText(group.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Runs what the app started: services, then the activities it asked for, as Android would. */
	private void settle() throws Exception {
		// Runs the main looper for 200 ms so work the step posted, such as startActivity calls,
		// has happened before the stack is updated.
		AppHost.idleFor(200);
		PushHost.runServices();
		// Repeats until a pass starts and finishes nothing, because a started activity may finish
		// at once or start another, as MainMenuScreen finishes right after starting GameScreen.
		for (boolean changed = true; changed; ) {
			changed = false;
			ActivityController<? extends Activity> next = AppHost.startNext();
			if (next != null) {
				// The covered activity is paused and stopped only if it is not already finishing;
				// a finishing one is destroyed below instead.
				if (!stack.isEmpty() && !stack.peek().get().isFinishing()) stack.peek().pause().stop();
				stack.push(next);
				changed = true;
			}
			for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
				if (c.get().isFinishing()) {
					boolean wasTop = c == stack.peek();
					stack.remove(c);
					c.pause().stop().destroy();
					// Only a finished top uncovers a new top, which is restarted and resumed like
					// an activity returned to with back.
					if (wasTop && !stack.isEmpty()) stack.peek().restart().resume();
					changed = true;
				}
			}
			AppHost.idleFor(50);
		}
	}

	private void report(String step) throws Exception {
		reportNotifications(step);
		if (stack.isEmpty()) {
			System.out.println("[" + step + "] the app has closed");
			return;
		}
		Activity top = stack.peek().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		boolean dialogShown = dialog != null && dialog.isShowing();
		View root = top.getWindow().getDecorView().getRootView();
		// Sizes are raised to at least 1 because createBitmap rejects a zero width or height, as
		// before the first layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialogShown) {
			View d = dialog.getWindow().getDecorView();
			canvas.drawColor(Color.argb(128, 0, 0, 0));
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		// Names sort in step order: shot 3 of step tap:gameRenderer is saved as
		// 03-tap_gameRenderer.png, other characters becoming underscores.
		File file = new File(screens, String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9_-]", "_")));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[" + step + "] top: " + top.getClass().getName()
				+ (dialogShown ? " (dialog shown)" : "") + "; screenshot " + file);
	}

	/** Prints each notification posted since the last report: its id, title, text and where a tap leads. */
	private void reportNotifications(String step) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
			Notification n = posted.getNotification();
			if (!notified.add(n)) continue;
			// The saved intent is what the notification's PendingIntent would send on a tap; its
			// data URI is printed if set, else its target component.
			Intent tap = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
			String leads = tap == null ? "nothing"
					: tap.getAction() + " " + (tap.getData() != null ? tap.getData() : tap.getComponent());
			System.out.println("[" + step + "] notification " + posted.getId() + ": \"" + shadowOf(n).getContentTitle()
					+ "\" \"" + shadowOf(n).getContentText() + "\"; a tap opens " + leads);
		}
	}
}
