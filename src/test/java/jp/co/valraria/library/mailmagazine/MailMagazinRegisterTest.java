package jp.co.valraria.library.mailmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.Calendar;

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
public class MailMagazinRegisterTest {
	private static final String EMAIL = "player@example.com";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		System.clearProperty("server");
		server.stop();
	}

	private FragmentActivity open(boolean account) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		if (account) shadowOf(AccountManager.get(activity)).addAccount(new Account(EMAIL, "com.google"));
		MailMagazinRegister.init(activity);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private AlertDialog back(FragmentActivity activity) {
		assertFalse(MailMagazinRegister.show(activity));
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void agreeingPostsFormAndNoticeThenLeavesAndIsNotAskedAgain() {
		FragmentActivity activity = open(true);
		String hash = MailMagazinRegister.encrypt(EMAIL, EMAIL);
		assertEquals(hash, server.requests("/MailMagazineSystem").get(0).get("hash"));

		AlertDialog dialog = back(activity);
		assertEquals("Cat Punch news", shadowOf(dialog).getTitle().toString());
		assertEquals("Get new games and events by mail?", shadowOf(dialog).getMessage().toString());
		assertEquals("Yes, monthly", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("No thanks", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		StandInServer.Request form = server.requests("/MailMagazineForm").get(0);
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/"
				+ today.get(Calendar.DAY_OF_MONTH), form.get("attr5"));
		assertEquals(EMAIL + " 100 200 add 1", form.get("email") + " " + form.get("mag_id") + " "
				+ form.get("form_id") + " " + form.get("act") + " " + form.get("attr3"));
		StandInServer.Request notice = server.requests("/MailMagazineRegisterSystem").get(0);
		assertEquals("1 " + hash, notice.get("mailmagazine_id") + " " + notice.get("hash"));
		assertTrue(activity.isFinishing());

		assertTrue(MailMagazinRegister.show(open(true)));
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutAccountServerAnswersEmptyAndBackLeavesAtOnce() {
		FragmentActivity activity = open(false);
		assertEquals("", server.requests("/MailMagazineSystem").get(0).get("hash"));
		assertTrue(MailMagazinRegister.show(activity));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refusingPostsNothingAndServerIsAskedOnceADay() {
		FragmentActivity activity = open(true);
		back(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(0, server.requests("/MailMagazineForm").size() + server.requests("/MailMagazineRegisterSystem").size());

		assertTrue(MailMagazinRegister.show(open(true)));
		assertEquals(1, server.requests("/MailMagazineSystem").size());
	}
}
