/*
 * Runs the library's push registration and message handling. PushHost plays Google's push service
 * and runs the services the app starts, and a StandInServer plays the app's push server. Each test
 * calls C2DMUtil.enable, then PushHost.runServices to get a registration id. The library sends
 * that id to /GCMRegister on the server named by the "server" property. isRegisteredState and a
 * CHANGEGCMID broadcast show whether that send succeeded: the flag stays true while the id has not
 * reached the server and turns false once it has. Later messages go through PushHost.push and are
 * checked through notification id 1 and the broadcasts sent.
 */
package jp.co.valraria.library.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import jp.co.valraria.library.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private StandInServer server;
	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Google's push service is installed on the device so the registrar's device check passes.
		PushHost.installGoogleServices();
	}

	@After
	public void tearDown() {
		System.clearProperty("server");
		server.stop();
	}

	/**
	 * Broadcasts are scanned in the order sent, so the last match wins; null means none was sent.
	 */
	private Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) found = i;
		}
		return found;
	}

	@Test
	public void startRegistersWithGoogleAndThePushServer() throws Exception {
		C2DMUtil.enable(app);
		String id = PushHost.runServices();

		assertNotNull(id);
		assertEquals(id, C2DMUtil.getRegistrationId(app));
		List<StandInServer.Request> sent = server.requests("/GCMRegister");
		assertEquals(1, sent.size());
		assertEquals("com.ixvarex.catpunch", sent.get(0).get("package_name"));
		// The server is told the app's package name, version "1", the default locale and the new
		// id.
		assertEquals("1", sent.get(0).get("app_version"));
		assertEquals(Locale.getDefault().toString(), sent.get(0).get("locale"));
		assertEquals(id, sent.get(0).get("register_id"));
		assertFalse(C2DMUtil.isRegisteredState(app));
		assertNotNull(lastBroadcast("com.google.android.c2dm.intent.CHANGEGCMID"));

		// A fresh id is not asked for again on the next start.
		C2DMUtil.enable(app);
		// runServices returns null because no REGISTER went to Google this time.
		assertNull(PushHost.runServices());
		assertEquals(1, server.requests("/GCMRegister").size());
	}

	@Test
	public void failedNotifyIsRetriedOnNextStart() throws Exception {
		// The server is stopped before registering, so the send fails while the id is still kept
		// on the device.
		server.stop();
		C2DMUtil.enable(app);
		String id = PushHost.runServices();
		assertEquals(id, C2DMUtil.getRegistrationId(app));
		assertTrue(C2DMUtil.isRegisteredState(app));
		assertNull(lastBroadcast("com.google.android.c2dm.intent.CHANGEGCMID"));

		// A new server is started and its address is published again before the next start.
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
		C2DMUtil.enable(app);
		// No new id is asked for, yet the kept id is sent to the new server. That clears the flag
		// and sends the broadcast.
		assertNull(PushHost.runServices());
		assertEquals(id, server.requests("/GCMRegister").get(0).get("register_id"));
		assertFalse(C2DMUtil.isRegisteredState(app));
		assertNotNull(lastBroadcast("com.google.android.c2dm.intent.CHANGEGCMID"));
	}

	@Test
	public void pushShowsNotificationThatOpensTheLink() throws Exception {
		C2DMUtil.enable(app);
		PushHost.runServices();

		PushHost.push("New stage!", "Cat Punch", "http://www.example.com/news", "m1");
		// Each message in these tests is posted as notification 1.
		Notification n = notifications.getNotification(1);
		assertEquals(R.drawable.ic_launcher, n.icon);
		assertEquals("Cat Punch", shadowOf(n).getContentTitle());
		assertEquals("New stage!", shadowOf(n).getContentText());
		// Firing the notification's intent starts a VIEW activity for the link.
		n.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://www.example.com/news"), opened.getData());

		// A link that is a package name opens that app.
		ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
		// The link names a package that has a launcher activity, so the notification opens that
		// component instead of a URL.
		PushHost.push("Try this", "Friends", "com.example.other", "m2");
		notifications.getNotification(1).contentIntent.send();
		assertEquals(other, shadowOf(app).getNextStartedActivity().getComponent());

		// A message without a link is still shown.
		PushHost.push("No link", "Friends", null, "m7");
		assertEquals("No link", shadowOf(notifications.getNotification(1)).getContentText());
	}

	@Test
	public void updatePointPushBroadcastsPointChange() throws Exception {
		C2DMUtil.enable(app);
		PushHost.runServices();

		// The title "updatePoint" makes the message a CHANGEPOINT broadcast carrying the link as
		// pkg and the text as message, with no notification.
		PushHost.push("120", "updatePoint", "com.ixvarex.catpunch", "m3");
		Intent change = lastBroadcast("com.google.android.c2dm.intent.CHANGEPOINT");
		assertEquals("com.ixvarex.catpunch", change.getStringExtra("pkg"));
		assertEquals("120", change.getStringExtra("message"));
		assertEquals(0, notifications.size());
	}

	@Test
	public void sameMessageIdIsHandledOnceAndShared() throws Exception {
		C2DMUtil.enable(app);
		PushHost.runServices();

		PushHost.push("Hello", "Cat Punch", "http://www.example.com/", "m4");
		// Handling m4 broadcasts its id under LASTMASSAGEID.
		assertEquals("m4", lastBroadcast("com.google.android.c2dm.intent.LASTMASSAGEID").getStringExtra("messageId"));
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Notifications were cancelled first, so a count of 0 after this push shows the repeated
		// m4 was dropped.
		PushHost.push("Hello", "Cat Punch", "http://www.example.com/", "m4");
		assertEquals(0, notifications.size());

		// Another app with this library got m5 first and says so; this app then drops it.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.LASTMASSAGEID").putExtra("messageId", "m5"));
		// Running services here lets anything the broadcast started finish before m5 arrives.
		PushHost.runServices();
		PushHost.push("Hello", "Cat Punch", "http://www.example.com/", "m5");
		assertEquals(0, notifications.size());
		PushHost.push("Hello", "Cat Punch", "http://www.example.com/", "m6");
		// m6 is the only id not seen before, so it is the one shown.
		assertEquals(1, notifications.size());
	}
}
