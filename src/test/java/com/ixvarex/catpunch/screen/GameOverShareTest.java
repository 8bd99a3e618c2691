/*
 * Checks the game-over share button against a Twitter API served by StandInServer, which
 * TwitterHost.use points the library at. The first share, with no stored session, loads the OAuth
 * authorize page in the library's dialog; after approval the score is posted, and a later share
 * posts at once with the stored token and no new request token. A stored token the server refuses
 * ends in a failure toast.
 */
package com.ixvarex.catpunch.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.ixvarex.catpunch.AppHost;
import com.ixvarex.catpunch.R;
import com.ixvarex.socialmedialibrary.tools.ScoreManager_IxvaRexSocialMediaLibrary;
import com.ixvarex.socialmedialibrary.twitter.IxvaRex_TwitterDialog;
import com.ixvarex.socialmedialibrary.twitter.IxvaRex_TwitterSession;
import com.ixvarex.socialmedialibrary.twitter.TwitterHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class GameOverShareTest {

	private static final String UPDATE = "/1.1/statuses/update.json";
	private StandInServer server;
	private GameOverScreen screen;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
		// Both the "server" property and TwitterHost point at the same server; tearDown resets
		// TwitterHost with null so later tests don't reach a stopped server.
		TwitterHost.use(server.base());
		// As after a round started from the menu.
		Robolectric.buildActivity(MainMenuScreen.class).setup();
		// The score 42 is stored before the screen is built, so the first shared text reads 42.
		ScoreManager_IxvaRexSocialMediaLibrary.updateUserScore(RuntimeEnvironment.getApplication(), "42", true, null);
		screen = Robolectric.buildActivity(GameOverScreen.class).setup().get();
	}

	@After
	public void tearDown() {
		TwitterHost.use(null);
		System.clearProperty("server");
		server.stop();
	}

	@Test
	public void firstShareSignsInToTwitterAndPostsTheScoreLaterSharesPostAtOnce() throws Exception {
		screen.findViewById(R.id.gameover_btn_share).performClick();
		assertTrue(AppHost.idleUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof IxvaRex_TwitterDialog));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's web view must have loaded this server's authorize page with a request
		// token.
		assertTrue(shadowOf(TwitterHost.webView(dialog)).getLastLoadedUrl()
				.startsWith(server.base() + "/oauth/authorize?oauth_token="));

		// approve signs in as catfan; the post, its toast and the dialog closing follow later,
		// hence the wait.
		TwitterHost.approve(dialog, "catfan");
		assertTrue(AppHost.idleUntil(10000, () -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(dialog.isShowing());
		assertTrue(ShadowToast.showedToast("Connected to Twitter as catfan"));
		assertEquals("I scored 42 in Cat Punch!", server.requests(UPDATE).get(0).get("status"));

		ScoreManager_IxvaRexSocialMediaLibrary.updateUserScore(screen, "7", true, null);
		screen.findViewById(R.id.gameover_btn_share).performClick();
		assertTrue(AppHost.idleUntil(10000, () -> server.requests(UPDATE).size() == 2));
		assertEquals("I scored 7 in Cat Punch!", server.requests(UPDATE).get(1).get("status"));
		// Only one request token in total: the second share reused the access token saved by the
		// first.
		assertEquals(1, server.requests("/oauth/request_token").size());
	}

	@Test
	public void shareRefusedByTwitterShowsTheFailureToast() throws Exception {
		// An account whose token Twitter no longer knows.
		new IxvaRex_TwitterSession(screen).storeAccessToken(new AccessToken("1-revoked", "secret"), "ghost");
		screen.findViewById(R.id.gameover_btn_share).performClick();
		assertTrue(AppHost.idleUntil(10000, () -> ShadowToast.getLatestToast() != null));
		assertEquals("Could not post to Twitter", ShadowToast.getTextOfLatestToast());
		// The update was tried once, and the server's refusal is reported by the toast.
		assertEquals(1, server.requests(UPDATE).size());
	}
}
