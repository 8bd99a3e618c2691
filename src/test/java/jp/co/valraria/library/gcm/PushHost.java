package jp.co.valraria.library.gcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The device's part of push in tests (and the start command): Google's push service
 * (package com.google.android.gsf) and Android running the services the app starts.
 */
public class PushHost {
	public static final String GSF = "com.google.android.gsf";
	private static int registrations;

	/** Installs Google's push service on the device, so GCMRegistrar.checkDevice passes. */
	public static void installGoogleServices() {
		PackageInfo info = new PackageInfo();
		info.packageName = GSF;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Runs what the app has started until nothing is left: its own services get onHandleIntent
	 * (IntentService) or onStartCommand, and a REGISTER intent to Google's push service is answered
	 * with a REGISTRATION broadcast carrying a new registration_id. Returns the last id given, or null.
	 */
	public static String runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = shadowOf(app);
		String id = null;
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent = shadow.getNextStartedService(); intent != null; intent = shadow.getNextStartedService()) {
			if ("com.google.android.c2dm.intent.REGISTER".equals(intent.getAction()) && GSF.equals(intent.getPackage())) {
				PendingIntent pending = intent.getParcelableExtra("app");
				id = intent.getStringExtra("sender") + ":" + pending.getCreatorPackage() + ":" + (++registrations);
				app.sendBroadcast(gcmIntent("com.google.android.c2dm.intent.REGISTRATION", pending.getCreatorPackage())
						.putExtra("registration_id", id));
			} else if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
				runService(intent);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		return id;
	}

	/** Delivers a push message as Google's push service does, then runs the services it starts. */
	public static void push(String message, String title, String link, String messageId) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(gcmIntent("com.google.android.c2dm.intent.RECEIVE", app.getPackageName())
				.putExtra("message", message).putExtra("title", title).putExtra("link", link)
				.putExtra("messageID", messageId), app.getPackageName() + ".permission.C2D_MESSAGE");
		runServices();
	}

	private static Intent gcmIntent(String action, String pkg) {
		return new Intent(action).setPackage(pkg).addCategory(pkg);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void runService(Intent intent) throws Exception {
		Class cls = Class.forName(intent.getComponent().getClassName());
		ServiceController controller = Robolectric.buildService(cls, intent).create();
		if (controller.get() instanceof IntentService) {
			Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			try {
				handle.invoke(controller.get(), intent);
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}
		} else {
			controller.startCommand(0, 1);
		}
		controller.destroy();
	}
}
