/*
 * Checks TermsFace's agreement dialog against the local server. Agreeing runs the follow-up action
 * once, and every later call runs it at once without showing the dialog. Disagreeing finishes the
 * activity and never runs the action. If the terms were never fetched because the server is down,
 * a failure dialog appears whose close also finishes the activity.
 */
package com.ixvarex.frecrelibrary.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.ixvarex.frecrelibrary.R;

import java.util.concurrent.atomic.AtomicInteger;

import jp.co.valraria.library.analytics.CommonFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TermsFaceTest {
	private StandInServer server;
	private CommonFragmentActivity ac;
	/**
	 * Counts runs of the action passed to TermsFace.
	 */
	private final AtomicInteger after = new AtomicInteger();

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

	/** Asks for the terms; returns the dialog left open, if any. */
	private AlertDialog showTerms() {
		// Idles so the dialog is posted; returns null when none is showing.
		TermsFace.showTermsDialogIfNotYetAgreeSync(ac, after::incrementAndGet);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void agreeingRunsTheActionNowAndLaterWithoutAsking() {
		AlertDialog d = showTerms();
		assertEquals(ac.getString(R.string.agreementdialog_title), shadowOf(d).getTitle());
		// The dialog's view is a TextView holding the terms text.
		assertTrue(((TextView) shadowOf(d).getView()).getText().toString().startsWith("Terms of use of com.ixvarex.catpunch"));
		// The action waits for the positive click.
		assertEquals(0, after.get());
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, after.get());

		// Already agreed: no dialog, and the action runs straight away.
		assertNull(showTerms());
		assertEquals(2, after.get());
	}

	@Test
	public void disagreeingFinishesTheActivity() {
		click(showTerms(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ac.isFinishing());
		assertEquals(0, after.get());
	}

	@Test
	public void noTermsEverFetchedShowsFailureThatFinishes() {
		// Stopped before any fetch, so there are no terms to show at all.
		server.stop();
		AlertDialog d = showTerms();
		assertEquals(ac.getString(R.string.library_failed_terms), shadowOf(d).getMessage());
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(ac.isFinishing());
		assertEquals(0, after.get());
	}
}
