/*
 * Each test covers one of the library's small helpers: the coin balance, the storage and language
 * checks, appending lines to a text file, and drawing a number into a row of digit ImageViews. The
 * tests use the Robolectric application or a built activity. The language test restores the
 * default Locale in a finally block so that later tests see the original language.
 */
package com.ixvarex.socialmedialibrary.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ixvarex.socialmedialibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void coinsStartAtTheInitialValueThenAddAndSpend() {
		Context ctx = RuntimeEnvironment.getApplication();
		// With nothing stored yet, the initial value 100 is returned.
		assertEquals(100, CoinManager_IxvaRexSocialMediaLibrary.getTotalCoins(ctx, 100));
		CoinManager_IxvaRexSocialMediaLibrary.addCoins(ctx, 50, 100);
		CoinManager_IxvaRexSocialMediaLibrary.buyItem(ctx, 30, 100);
		// The result is 100 + 50 - 30 = 120. The initial value of 0 passed here is ignored because
		// a balance is now stored.
		assertEquals(120, CoinManager_IxvaRexSocialMediaLibrary.getTotalCoins(ctx, 0));
	}

	@Test
	public void phoneSettingsReadStorageAndLanguage() {
		// Only a fully mounted card counts as available; a read-only card does not.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(PhoneSettings_IxvaRexSocialMediaLibrary.isSDCardAvailable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(PhoneSettings_IxvaRexSocialMediaLibrary.isSDCardAvailable());

		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.JAPAN);
			assertTrue(PhoneSettings_IxvaRexSocialMediaLibrary.isLanguageJapanese());
			Locale.setDefault(Locale.US);
			assertFalse(PhoneSettings_IxvaRexSocialMediaLibrary.isLanguageJapanese());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void appendsLinesToATextFile() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log.txt");
		TextFiles_IxvaRexSocialMediaLibrary.appendLineToTextFile(file, "first");
		TextFiles_IxvaRexSocialMediaLibrary.appendLineToTextFile(file, "second");
		// The platform line separator is normalised to "\n" so the expected text holds on any OS.
		assertEquals("first\nsecond\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				.replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void numbersToBitmapShowsTheDigitsUnitsFirst() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView[] views = new ImageView[3];
		for (int i = 0; i < views.length; i++) {
			views[i] = new ImageView(activity);
			// Every view starts hidden, so the VISIBLE check below proves the call showed each
			// one.
			views[i].setVisibility(View.INVISIBLE);
		}
		int[] digits = { R.drawable.score_0, R.drawable.score_1, R.drawable.score_2, R.drawable.score_3,
				R.drawable.score_4, R.drawable.score_5, R.drawable.score_6, R.drawable.score_7,
				R.drawable.score_8, R.drawable.score_9 };
		// The number 305 is drawn units first: view 0 shows 5, view 1 shows 0 and view 2 shows 3.
		Media_IxvaRexSocialMediaLibrary.numbersToBitmap(activity, views, digits, 305);
		// Queued main-looper work is run before the views are checked.
		shadowOf(Looper.getMainLooper()).idle();
		int[] shown = { R.drawable.score_5, R.drawable.score_0, R.drawable.score_3 };
		for (int i = 0; i < views.length; i++) {
			assertEquals(View.VISIBLE, views[i].getVisibility());
			// The drawable's source resource id is compared with the expected digit image.
			assertEquals(shown[i], shadowOf(views[i].getDrawable()).getCreatedFromResId());
		}
	}
}
