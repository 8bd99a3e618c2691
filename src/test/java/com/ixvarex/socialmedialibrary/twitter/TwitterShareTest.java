package com.ixvarex.socialmedialibrary.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import twitter4j.auth.AccessToken;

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
		waitFor(TwitterShareTest::dialogShows);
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

	@Test
	public void postsThePictureAfterSigningInAndTheFileAtOnce() throws Exception {
		Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		Twitter_IxvaRexSocialMediaLibrary.postStatusUpdateWithBitmap(activity, "My best punch", picture);
		waitFor(TwitterShareTest::dialogShows);
		TwitterHost.approve(ShadowDialog.getLatestDialog(), "catfan");
		waitFor(() -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast()));
		StandInServer.Request sent = server.requests("/1.1/statuses/update_with_media.json").get(0);
		assertEquals("My best punch", sent.get("status"));
		byte[] png = sent.get("media[]").getBytes(StandardCharsets.ISO_8859_1);
		Bitmap got = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(20, got.getWidth());
		assertEquals(10, got.getHeight());

		File file = new File(activity.getFilesDir(), "score.txt");
		Files.write(file.toPath(), "Cat Punch score: 42".getBytes(StandardCharsets.UTF_8));
		Twitter_IxvaRexSocialMediaLibrary.postStatusUpdateWithFile(activity, "My score", file);
		waitFor(() -> server.requests("/1.1/statuses/update_with_media.json").size() == 2);
		sent = server.requests("/1.1/statuses/update_with_media.json").get(1);
		assertEquals("My score", sent.get("status"));
		assertEquals("Cat Punch score: 42", sent.get("media[]"));
	}

	@Test
	public void postRefusedByTheServiceShowsTheFailureToast() throws Exception {
		new IxvaRex_TwitterSession(activity).storeAccessToken(new AccessToken("1-revoked", "secret"), "ghost");
		Twitter_IxvaRexSocialMediaLibrary.postStatusUpdate(activity, "I scored 3 in Cat Punch!");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Could not post to Twitter", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.requests("/1.1/statuses/update.json").size());
	}

	private static boolean dialogShows() {
		return ShadowDialog.getLatestDialog() instanceof IxvaRex_TwitterDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
