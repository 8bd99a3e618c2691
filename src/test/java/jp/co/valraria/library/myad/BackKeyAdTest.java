/*
 * Checks the back-key ad dialog on the menu screen: the ad list fetched from /BackKeyAd at launch,
 * the dialog shown on back, which ad it offers and how shows are counted. Each test starts a
 * StandInServer, publishes its base URL as the "server" property and runs AsyncTasks in place;
 * open() then builds the menu activity, which sends the first fetch. back() presses the key and
 * requires the screen to stay, play() checks the dialog's image and button and returns the link
 * they open, and shown() reads the per-ad show count from the screen's preferences.
 */
package jp.co.valraria.library.myad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvarex.catpunch.screen.MainMenuScreen;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.BackKeyPaths;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BackKeyAdTest {
	private StandInServer server;
	private MainMenuScreen activity;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void open() {
		activity = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty("server");
		server.stop();
	}

	private AlertDialog back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// Back alone must never finish the screen; only the dialog's positive button leaves.
		assertFalse(activity.isFinishing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private String play(AlertDialog dialog) {
		// The content is expected to be a LinearLayout with the ad image first and the play button
		// second; with no ad known, the dialog has no view at all.
		LinearLayout content = (LinearLayout) shadowOf(dialog).getView();
		assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
		Button play = (Button) content.getChildAt(1);
		assertEquals("Play this game", play.getText().toString());
		play.performClick();
		// getNextStartedActivity consumes the recorded intent, so each play() sees only its own
		// click.
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		return open.getDataString();
	}

	private int shown(String adid) {
		// Gives -1 when no count is stored for the ad id.
		return activity.getSharedPreferences("com.ixvarex.catpunch_backkey", 0).getInt("showNo_of_id_" + adid, -1);
	}

	@Test
	public void backShowsServersAdThenFinishesOrFetchesAgain() {
		open();
		// The launch fetch names the app's own package and downloads the first ad's image once.
		assertEquals("com.ixvarex.catpunch", server.requests("/BackKeyAd").get(0).get("pkg"));
		assertEquals(1, server.requests("/backkey/11.png").size());

		AlertDialog dialog = back();
		assertEquals("Quit Cat Punch?", shadowOf(dialog).getMessage().toString());
		assertEquals("market://details?id=com.example.dogkick", play(dialog));
		// "back" stays and fetches again; the cached image is not fetched twice.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Negative keeps the screen open and starts a second list fetch.
		assertEquals(2, server.requests("/BackKeyAd").size());
		assertEquals(1, server.requests("/backkey/11.png").size());

		// Shows are counted per ad (the first show stores 0), and the least-shown ad comes next.
		dialog = back();
		assertEquals("market://details?id=com.example.dogkick", play(dialog));
		// Ad 11 has now been shown twice, which reads as 1.
		assertEquals(1, shown("11"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = back();
		// Ad 12 has never been shown, so it now has fewer shows than ad 11 and is chosen.
		assertEquals("market://details?id=com.example.birdjump", play(dialog));
		assertEquals(0, shown("12"));

		// Positive is the only way out and finishes the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noAdYetThenSkipsInstalledAppsAndKeepsLastAdOnServerError() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.dogkick";
		// Installing the first ad's package makes it skipped, so the next ad is the one shown once
		// the list comes back.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		// Saves the offered list and empties it so the launch fetch finds nothing; it is put back
		// before the next fetch.
		List<String[]> offered = new ArrayList<>(BackKeyPaths.ads);
		BackKeyPaths.ads.clear();
		open();
		AlertDialog dialog = back();
		// With no ad, the dialog is a plain Quit/Back question with no content view.
		assertNull(shadowOf(dialog).getView());
		assertEquals("Quit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Back", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		BackKeyPaths.ads.addAll(offered);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = back();
		assertEquals("market://details?id=com.example.birdjump", play(dialog));

		// A 500 reply leaves the ad fetched before in place.
		server.handle("/BackKeyAd", (s, r) -> new StandInServer.Reply(500, "text/plain", new byte[0]));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.example.birdjump", play(back()));

		// An image URL whose last segment has no '.' is fetched and shown too.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		server.handle("/img/13", (s, r) -> new StandInServer.Reply(200, "image/png", png.toByteArray()));
		server.handle("/BackKeyAd", (s, r) -> StandInServer.Reply.json("[{\"pkg\":\"com.example.foxrun\",\"adid\":\"13\","
				+ "\"link\":\"market://details?id=com.example.foxrun\",\"imageUrl\":\"" + s.base() + "/img/13\"}]"));
		// Back then negative makes one fetch through the new handler; the following back shows its
		// result.
		back().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.example.foxrun", play(back()));

		// Turned with the dialog open, the recreated screen shows no dialog built for the old one.
		activity.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// getLatestDialog can still be the old dialog; the test requires it dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
