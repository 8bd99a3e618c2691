/*
 * Checks the library's score store on the application context. Scores start at "0", and a lower
 * score replaces the current score but not the high score. None of it is written to the game's
 * "myAppPrefs" file.
 */
package com.ixvarex.socialmedialibrary.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreManagerTest {

	@Test
	public void keepsScoreAndHighScore() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("0", ScoreManager_IxvaRexSocialMediaLibrary.getUserHighScore(ctx, null));

		// The call returns true for a new high score. Here 12 beats 0, while 7 is below 12 and so
		// returns false.
		assertTrue(ScoreManager_IxvaRexSocialMediaLibrary.updateUserScore(ctx, "12", true, null));
		assertFalse(ScoreManager_IxvaRexSocialMediaLibrary.updateUserScore(ctx, "7", true, null));

		// The score was stored with a null key and is read back with "", so both keys reach the
		// same entry.
		assertEquals("7", ScoreManager_IxvaRexSocialMediaLibrary.getUserScore(ctx, ""));
		assertEquals("12", ScoreManager_IxvaRexSocialMediaLibrary.getUserHighScore(ctx, null));
		// The key "hard" has never been written, so it falls back to "0".
		assertEquals("0", ScoreManager_IxvaRexSocialMediaLibrary.getUserScore(ctx, "hard"));
		// The scores live in the library's own file, not in the game's "myAppPrefs".
		assertTrue(ctx.getSharedPreferences("myAppPrefs", 0).getAll().isEmpty());
	}
}
