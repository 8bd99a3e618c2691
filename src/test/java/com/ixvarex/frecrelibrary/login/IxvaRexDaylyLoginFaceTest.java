/*
 * Exercises the daily login bonus under Robolectric against a local server. The bonus dialog shows
 * only on the first call of a day, and the day count comes back as a toast. A stopped server gives
 * the login-failure message. After a clock change, a date change fetches the next time off the
 * main thread, arms an alarm for the next local midnight and, when it fires, posts a notification
 * unless the disable flag is set. AsyncTask work runs inline by default, so idling the main looper
 * is enough before reading dialogs.
 */
package com.ixvarex.frecrelibrary.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.ixvarex.frecrelibrary.R;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import jp.co.valraria.library.analytics.CommonFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IxvaRexDaylyLoginFaceTest {
	private StandInServer server;
	private CommonFragmentActivity ac;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		// The server's base URL is published as the "server" system property and cleared in
		// tearDown so it cannot leak into other tests.
		System.setProperty("server", server.base());
		// Makes AsyncTask background work run at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ac = Robolectric.buildActivity(CommonFragmentActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("server");
	}

	/** The dialog left open once the loading dialog is gone. */
	private static AlertDialog shownDialog() {
		// Idling first lets posted dialogs appear. Only a dialog still showing counts, so an
		// earlier dismissed one reads as null.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void showsBonusOnceADayAndCountsDays() {
		IxvaRexDaylyLoginFace.showDaylyLoginDialogIfNotYetToday(ac);
		assertEquals("Login bonus! Day 1 of logging in.", shadowOf(shownDialog()).getMessage());
		shownDialog().dismiss();

		IxvaRexDaylyLoginFace.showDaylyLoginDialogIfNotYetToday(ac);
		// A second call on the same day shows nothing and makes no second /DaylyLogin request.
		assertNull(shownDialog());
		assertEquals(1, server.requests("/DaylyLogin").size());

		IxvaRexDaylyLoginFace.showLoginCount(ac);
		// Called only to idle the looper so the count toast has been posted.
		shownDialog();
		assertEquals("1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDownShowsNetworkError() {
		server.stop();
		IxvaRexDaylyLoginFace.showDaylyLoginDialogIfNotYetToday(ac);
		assertEquals(ac.getString(R.string.frecrelibrary_login_fail), shadowOf(shownDialog()).getMessage());
	}

	@Test
	public void dateChangeArmsAlarmForNotificationAfterClockChange() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IxvaRexDaylyLoginFace.showDaylyLoginDialogIfNotYetToday(ac);
		shownDialog();
		// A clock change forgets the stored next time, so the date change asks the server for it,
		// off the main thread.
		List<Runnable> background = new ArrayList<>();
		// Background tasks are now queued instead of run, so the test can see that no request
		// leaves before they run.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.requests("/DaylyLoginNextTime").size());
		background.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.requests("/DaylyLoginNextTime").size());

		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Start of tomorrow in the device's zone; the alarm must be within 2000 ms of it.
		long tomorrow = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertTrue(Math.abs(tomorrow - alarm.getTriggerAtMs()) < 2000);

		NotificationManager manager = app.getSystemService(NotificationManager.class);
		ShadowNotificationManager notifications = shadowOf(manager);
		// Firing the alarm's PendingIntent posts notification 1, with login_text as its ticker.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.login_text), notifications.getNotification(1).tickerText);

		manager.cancelAll();
		// Once disabled, the same alarm posts nothing (the manager was emptied first, so size 0
		// proves it).
		IxvaRexDaylyLoginFace.setDisableFlag(app);
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications.size());
	}
}
