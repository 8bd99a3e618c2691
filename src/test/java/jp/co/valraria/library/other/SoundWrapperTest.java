package jp.co.valraria.library.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundWrapperTest {
	/**
	 * A caller's raw resource id. R has no raw resources and aapt can't add test-only ones, so
	 * Robolectric's MediaPlayer is told the length of the sound behind this id (the
	 * android.resource:// source MediaPlayer.create opens).
	 */
	private static final int PUNCH = 0x7f0b0001;
	private static final int MISS = 0x7f0b0002;

	@After
	public void tearDown() {
		SoundWrapper.reset();
	}

	@Test
	public void playsACallersRawSoundAndStopsIt() {
		Context c = RuntimeEnvironment.getApplication();
		for (int id : new int[] {PUNCH, MISS}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + c.getPackageName() + "/" + id),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		SoundWrapper.init(c);
		SoundWrapper.get().start(PUNCH);
		MediaPlayer punch = ReflectionHelpers.getField(SoundWrapper.get(), "mp");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(punch).getState());
		assertEquals(PUNCH, shadowOf(punch).getSourceResId());

		// Starting another sound releases the first; stopping the old id leaves the new one playing.
		SoundWrapper.get().start(MISS);
		MediaPlayer miss = ReflectionHelpers.getField(SoundWrapper.get(), "mp");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(punch).getState());
		SoundWrapper.get().stop(PUNCH);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(miss).getState());
		SoundWrapper.get().stop(MISS);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(miss).getState());
	}
}
