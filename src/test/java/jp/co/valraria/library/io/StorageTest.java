/*
 * Covers FileIOUtil on files and bitmaps under the app's files directory, and PreferencesUtil and
 * JSONable on plain model objects. The first test writes, copies, overwrites, saves and prunes
 * files in one folder, each step reading back what the step before left. The second stores a
 * Settings object's private fields under a key and restores them into another object. It then
 * round-trips a JSONable through its JSON text.
 */
package jp.co.valraria.library.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/**
	 * The fields are private and have no accessors. They cover a string, primitives, an array and
	 * a boxed Long, all of which setModel and getModel must carry.
	 */
	public static class Settings {
		private String name;
		private int lives;
		private long bestTime;
		private boolean sound;
		private String[] friends;
		private double volume;
		private Long coins;
	}

	/**
	 * The type argument lets fromJSON return a Cat directly.
	 */
	public static class Cat extends JSONable<Cat> {
		private String name;
		private int lives;
		private float weight;
	}

	@Test
	public void filesAndBitmapsAreWrittenReadCopiedAndPruned() throws Exception {
		String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/io";
		// Japanese text and newlines come back unchanged.
		FileIOUtil.setString(dir + "/a.txt", "neko\nにゃん\n");
		assertEquals("neko\nにゃん\n", FileIOUtil.getString(dir + "/a.txt"));
		FileIOUtil.copyFile(dir + "/a.txt", dir + "/b.txt");
		assertEquals("neko\nにゃん\n", FileIOUtil.getString(dir + "/b.txt"));
		// A stream that has only part of its data ready at first is still saved whole.
		FileIOUtil.setInputStream(dir + "/b.txt", new SequenceInputStream(new ByteArrayInputStream("ne".getBytes()), new ByteArrayInputStream("ko\n".getBytes())));
		// The earlier copied text is replaced, not appended to.
		assertEquals("neko\n", FileIOUtil.getString(dir + "/b.txt"));

		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		assertTrue(FileIOUtil.saveBitmap(dir + "/c.idt", bitmap));
		assertEquals(40, FileIOUtil.getBitmap(dir + "/c.idt").getWidth());
		// A folder that does not exist is reported as false rather than thrown.
		assertFalse(FileIOUtil.saveBitmap(dir + "/missing/d.idt", bitmap));

		// Every file in the folder not on the keep list is deleted, so a.txt goes.
		FileIOUtil.deleteNeedlessFiles(dir, Arrays.asList("b.txt", "c.idt"));
		assertFalse(FileIOUtil.exists(dir + "/a.txt"));
		// File.list gives no set order, so the names are sorted before comparing.
		assertArrayEquals(new String[] {"b.txt", "c.idt"}, sorted(new File(dir).list()));
	}

	private static String[] sorted(String[] names) {
		Arrays.sort(names);
		return names;
	}

	@Test
	public void aModelsFieldsAreStoredAndRestored() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Settings s = new Settings();
		s.name = "tama";
		s.lives = 3;
		s.bestTime = 1234567890123L;
		s.sound = true;
		s.friends = new String[] {"mike", "kuro"};
		s.volume = 0.5;
		s.coins = 100L;
		PreferencesUtil.setModel(c, s, "1");

		// The stored fields are copied into the object passed in, which is then returned.
		Settings back = PreferencesUtil.getModel(c, new Settings(), "1");
		assertEquals("tama", back.name);
		assertEquals(3, back.lives);
		assertEquals(1234567890123L, back.bestTime);
		assertTrue(back.sound);
		assertArrayEquals(new String[] {"mike", "kuro"}, back.friends);
		assertEquals(0.5, back.volume, 0);
		assertEquals(Long.valueOf(100), back.coins);
		s.friends = null;
		PreferencesUtil.setModel(c, s, "3");
		// A null array is stored as null and overwrites the friends set earlier in back.
		assertNull(PreferencesUtil.getModel(c, back, "3").friends);
		PreferencesUtil.setInt(c, "counts", "lives", 9);
		// getValues returns stored values as strings, so the int 9 reads as "9".
		assertEquals("9", PreferencesUtil.getValues(c, "counts").iterator().next());
		try {
			// Nothing was stored under key "2", so NoKeyException is expected.
			PreferencesUtil.getModel(c, new Settings(), "2");
			throw new AssertionError("no NoKeyException");
		} catch (PreferencesUtil.NoKeyException expected) {
		}

		Cat cat = new Cat();
		cat.name = "tama";
		cat.lives = 9;
		cat.weight = 4.5f;
		Cat copy = new Cat().fromJSON(cat.toJSON());
		assertEquals("tama", copy.name);
		assertEquals(9, copy.lives);
		assertEquals(4.5f, copy.weight, 0);
		// A field missing from the JSON keeps its default, so lives is 0.
		assertEquals(0, new Cat().fromJSON("{\"name\":\"mike\"}").lives);
	}
}
