/*
 * Drives the library's Facebook calls from a plain caller activity through the Host activity
 * below. Each library call starts Host by intent, run() builds Host from that intent and idles
 * until it is finishing, and the test then checks the active Session and the latest toast. The
 * steps must stay in order: the status post, then the photo post, then log out. They share one
 * active Session, so the photo post and the log out build on the sign-in from the first step.
 */
package com.ixvarex.socialmedialibrary.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.Session;
import com.ixvarex.catpunch.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FacebookPostTest {

	/** A caller's Facebook activity. */
	public static class Host extends IxvaRex_BaseFacebookActivity {
		/**
		 * The hooks are empty because the test judges each step only by the Session and the
		 * toasts.
		 */
		protected void fbLoginActivityOnCreate() {
		}

		protected void onLoggedIn() {
		}

		protected void onLoggedOut() {
		}

		protected void onCloseCleanUpResources() {
		}
	}

	/**
	 * The library is given this class name, so the activity it starts is Host.
	 */
	private static final String HOST = Host.class.getName();

	/** Starts the activity the library asked for and waits until it finishes. */
	private static Activity run() {
		// This takes one queued activity start, so run() must follow each library call exactly
		// once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(Host.class, intent).setup().get();
		// The test fails unless the activity is finishing within the limit of 10000 passed to
		// AppHost.idleUntil.
		assertTrue(AppHost.idleUntil(10000, activity::isFinishing));
		return activity;
	}

	@Test
	public void logsInAsksForPublishingPostsThenLogsOut() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The first post also signs in and asks for the publishing permission checked on the next
		// line.
		Facebook_IxvaRexSocialMediaLibrary.postStatusUpdate(caller, HOST, "I scored 42 in Cat Punch!");
		run();
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		// The toast ends with the post id, matched as digits, an underscore and digits.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Success: Posted I scored 42 in Cat Punch! \\d+_\\d+"));

		// A real 20 by 10 PNG is written into the caller's files directory so that postPhoto reads
		// an actual file path.
		File photo = new File(caller.getFilesDir(), "score.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Facebook_IxvaRexSocialMediaLibrary.postPhoto(caller, HOST, photo.getPath(), "My best punch");
		run();
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Success: Posted photo \\d+_\\d+"));

		Facebook_IxvaRexSocialMediaLibrary.logOut(caller, HOST);
		run();
		assertEquals("Logged out of Facebook", ShadowToast.getTextOfLatestToast());
		assertTrue(!Session.getActiveSession().isOpened());
	}
}
