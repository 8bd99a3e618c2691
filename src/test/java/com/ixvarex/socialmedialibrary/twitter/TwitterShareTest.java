package com.ixvarex.socialmedialibrary.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {

	private StandInServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
		TwitterHost.use(server.base());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		TwitterHost.use(null);
		System.clearProperty("server");
		server.stop();
	}

	@Test
	public void firstShareSignsInThenPostsLaterSharesPostAtOnce() throws Exception {
		Twitter_IxvaRexSocialMediaLibrary.postStatusUpdate(activity, "I scored 42 in Cat Punch!");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof IxvaRex_TwitterDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(TwitterHost.webView(dialog)).getLastLoadedUrl()
				.startsWith(server.base() + "/oauth/authorize?oauth_token="));

		TwitterHost.approve(dialog, "catfan");
		waitFor(() -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		assertTrue(ShadowToast.showedToast("Connected to Twitter as catfan"));
		assertEquals("I scored 42 in Cat Punch!", server.requests("/1.1/statuses/update.json").get(0).get("status"));

		Twitter_IxvaRexSocialMediaLibrary.postStatusUpdate(activity, "I scored 7 in Cat Punch!");
		waitFor(() -> server.requests("/1.1/statuses/update.json").size() == 2);
		assertEquals("I scored 7 in Cat Punch!", server.requests("/1.1/statuses/update.json").get(1).get("status"));
		assertEquals(1, server.requests("/oauth/request_token").size());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
