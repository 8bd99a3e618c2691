/*
 * Checks that NewsFace shows each news item from the local server only once, and that its positive
 * button opens the item's URL in an ACTION_VIEW activity. After the first item is read, a second
 * call shows nothing. An item published later is the only one shown next.
 */
package com.ixvarex.frecrelibrary.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import jp.co.valraria.library.analytics.CommonFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.FrecreLoginPaths;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFaceTest {
	private StandInServer server;
	private CommonFragmentActivity ac;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ac = Robolectric.buildActivity(CommonFragmentActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("server");
	}

	/** Downloads the news, then asks for it to be shown; returns the dialog left open, if any. */
	private AlertDialog downloadAndShow() {
		// Both calls are made before the main looper idles; then the latest dialog is read, or
		// null if it is not showing.
		NewsFace.downloadNewsAsync(ac);
		NewsFace.showNewsIfNotShown(ac);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * Idles after the click so work posted by the button runs before the checks.
	 */
	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsEachNewsOnceAndOpensItsUrl() {
		AlertDialog d = downloadAndShow();
		assertEquals("Welcome to com.ixvarex.catpunch!", shadowOf(d).getMessage());
		click(d, AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(ac).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The first item links to the app's own Play page.
		assertEquals("https://play.google.com/store/apps/details?id=com.ixvarex.catpunch", view.getDataString());

		// The item already shown is not shown again.
		assertNull(downloadAndShow());

		// A newly published item is shown next, and its own URL opens.
		FrecreLoginPaths.publishNews(server, "Double points this week", "https://catpunch.example/news/2");
		d = downloadAndShow();
		assertEquals("Double points this week", shadowOf(d).getMessage());
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://catpunch.example/news/2", shadowOf(ac).getNextStartedActivity().getDataString());
	}
}
