/*
 * Runs the library's two Twitter uploads against a StandInServer. setUp starts the server and
 * hands its base address to the "server" property, to TwitterHost.use, and to a fresh activity.
 * tearDown clears them again in reverse order. The picture post waits for the sign-in dialog,
 * which TwitterHost.approve completes; the file post afterwards goes out at once. Both posts are
 * read back from the requests the server recorded.
 */
package com.ixvarex.socialmedialibrary.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvarex.catpunch.AppHost;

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

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {

	private StandInServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
		// This points twitter4j's REST and OAuth addresses at the server, so no real Twitter
		// address is reached.
		TwitterHost.use(server.base());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		TwitterHost.use(null);
		System.clearProperty("server");
		server.stop();
	}

	/** With the picture the first post waits for the sign-in and goes out after it. */
	@Test
	public void postsThePictureAfterSigningInAndTheFileAtOnce() throws Exception {
		Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		Twitter_IxvaRexSocialMediaLibrary.postStatusUpdateWithBitmap(activity, "My best punch", picture);
		// The post is held until the sign-in dialog becomes the latest dialog.
		assertTrue(AppHost.idleUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof IxvaRex_TwitterDialog));
		TwitterHost.approve(ShadowDialog.getLatestDialog(), "catfan");
		assertTrue(AppHost.idleUntil(10000, () -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast())));
		// Index 0 is the first request recorded on the upload endpoint.
		StandInServer.Request sent = server.requests("/1.1/statuses/update_with_media.json").get(0);
		assertEquals("My best punch", sent.get("status"));
		// ISO-8859-1 maps each character to one byte, which turns the recorded media part back
		// into the PNG bytes to decode.
		byte[] png = sent.get("media[]").getBytes(StandardCharsets.ISO_8859_1);
		Bitmap got = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(20, got.getWidth());
		assertEquals(10, got.getHeight());

		File file = new File(activity.getFilesDir(), "score.txt");
		Files.write(file.toPath(), "Cat Punch score: 42".getBytes(StandardCharsets.UTF_8));
		// The latest toast already reads "Posted to Twitter" from the first post, so the test
		// waits for the toast count to grow instead.
		int toasts = ShadowToast.shownToastCount();
		Twitter_IxvaRexSocialMediaLibrary.postStatusUpdateWithFile(activity, "My score", file);
		assertTrue(AppHost.idleUntil(10000, () -> ShadowToast.shownToastCount() > toasts));
		assertEquals("Posted to Twitter", ShadowToast.getTextOfLatestToast());
		// Index 1 is the second upload to the same endpoint.
		sent = server.requests("/1.1/statuses/update_with_media.json").get(1);
		assertEquals("My score", sent.get("status"));
		// The file's text is sent as the media part unchanged.
		assertEquals("Cat Punch score: 42", sent.get("media[]"));
	}
}
