/*
 * Drives the mail-magazine prompt from the menu and ranking screens against a StandInServer,
 * checking what is posted and when the back key asks or leaves. Each test starts a fresh server,
 * publishes its base URL in the "server" system property, and makes AsyncTask work run on the
 * calling thread, so requests are recorded before the assertions read them. openRanking is called
 * first, then back, which compares the latest dialog before and after the key presses so that a
 * dialog left from an earlier step is not taken for a new one.
 */
package jp.co.valraria.library.mailmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.ixvarex.catpunch.AppHost;
import com.ixvarex.catpunch.R;
import com.ixvarex.catpunch.screen.MainMenuScreen;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MailMagazinRegisterTest {
	private static final String EMAIL = "player@example.com";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
		// Background work runs at once on the calling thread, so the server has seen each request
		// by the time openRanking returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// The property is cleared before the server stops, so no later test picks up this server's
		// URL.
		System.clearProperty("server");
		server.stop();
	}

	/** Opens the app, then the ranking screen from the menu's button. */
	private Activity openRanking() {
		Robolectric.buildActivity(MainMenuScreen.class).setup().get().findViewById(R.id.mainmenu_btn_ranking).performClick();
		return AppHost.startNext().get();
	}

	/** Presses back on the ranking screen; returns the question shown, or null. */
	private AlertDialog back(Activity ranking) {
		// getLatestAlertDialog keeps returning the last dialog ever shown, so an unchanged
		// reference after the key presses means the back press opened no dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Activity's default back handling acts on the release of a tracked press, so both DOWN
		// and UP are sent.
		ranking.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ranking.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs what the key posted to the main looper, such as showing the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == before ? null : dialog;
	}

	@Test
	public void agreeingPostsFormAndNoticeThenLeavesAndIsNotAskedAgain() {
		// A com.google account named by the address gives the app an address to send; without one,
		// as in the second test, the hash sent is empty.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(EMAIL, "com.google"));
		Activity ranking = openRanking();
		// The expected hash is MailMagazinRegister.encrypt with the address as both arguments, and
		// the first /MailMagazineSystem request must carry it.
		String hash = MailMagazinRegister.encrypt(EMAIL, EMAIL);
		assertEquals(hash, server.requests("/MailMagazineSystem").get(0).get("hash"));

		AlertDialog dialog = back(ranking);
		// The first back press only asks; the screen stays open until the question is answered.
		assertFalse(ranking.isFinishing());
		assertEquals("Cat Punch news", shadowOf(dialog).getTitle().toString());
		assertEquals("Get new games and events by mail?", shadowOf(dialog).getMessage().toString());
		assertEquals("Yes, monthly", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("No thanks", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		StandInServer.Request form = server.requests("/MailMagazineForm").get(0);
		Calendar today = Calendar.getInstance();
		// attr5 is today as year/month/day with no zero padding, and Calendar.MONTH counts from 0,
		// so month index 2 is written as 3.
		assertEquals(today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/"
				+ today.get(Calendar.DAY_OF_MONTH), form.get("attr5"));
		// Five form fields are joined into one string, so a single assertion checks them all.
		assertEquals(EMAIL + " 100 200 add 1", form.get("email") + " " + form.get("mag_id") + " "
				+ form.get("form_id") + " " + form.get("act") + " " + form.get("attr3"));
		StandInServer.Request notice = server.requests("/MailMagazineRegisterSystem").get(0);
		assertEquals("1 " + hash, notice.get("mailmagazine_id") + " " + notice.get("hash"));
		assertTrue(ranking.isFinishing());

		// A second visit after agreeing: back opens no dialog and leaves at once.
		ranking = openRanking();
		assertNull(back(ranking));
		assertTrue(ranking.isFinishing());
	}

	@Test
	public void withoutAccountServerAnswersEmptyAndBackLeavesAtOnce() {
		Activity ranking = openRanking();
		assertEquals("", server.requests("/MailMagazineSystem").get(0).get("hash"));
		assertNull(back(ranking));
		assertTrue(ranking.isFinishing());
	}

	@Test
	public void refusingPostsNothingAndServerIsAskedOnceADay() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(EMAIL, "com.google"));
		Activity ranking = openRanking();
		back(ranking).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ranking.isFinishing());
		// A sum of zero means neither the form nor the notice was posted.
		assertEquals(0, server.requests("/MailMagazineForm").size() + server.requests("/MailMagazineRegisterSystem").size());

		ranking = openRanking();
		assertNull(back(ranking));
		// Both visits together made one status request, so the second open asked nothing.
		assertEquals(1, server.requests("/MailMagazineSystem").size());
	}
}
