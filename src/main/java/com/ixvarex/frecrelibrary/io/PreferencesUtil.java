/*
 * Wraps Android SharedPreferences so that each call opens the named preference file in private
 * mode and reads or writes one key. Each write commits before it returns. When a key is absent,
 * the typed getters fall back to fixed values: -1 for long and int, false for boolean, and a
 * NoKeyException for strings. The model methods store every declared field of an object as a
 * string. They use a file named from the package name, the class's simple name and an optional
 * frame id. Reading the model back parses each string according to the field's type.
 */
package com.ixvarex.frecrelibrary.io;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferencesUtil {

	/**
	 * Checked exception thrown by getString and getModel when the requested key has not been
	 * stored in the file.
	 */
	public static class NoKeyException extends Exception {

		private static final long serialVersionUID = 1L;

		public NoKeyException(String string) {
			super(string);
		}
	}

	public static void setString(Context context, String filename, String key,
			String value) {
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes on the calling thread rather than in the background. Each setter opens its
		// own editor, so several values set in a row are separate commits.
		editor.commit();
	}

	public static void setBoolean(Context context, String filename,
			String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void setLong(Context context, String filename,
			String key, long value) {
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static long getLong(Context context, String filename,
			String key) {
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		// A missing key reads as -1, so a stored -1 cannot be told apart from an absent key.
		return pref.getLong(key, -1);
	}

	public static void setInt(Context context, String filename,
			String key, int value) {
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int getInt(Context context, String filename,
			String key) {
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		// The same -1 fallback as getLong applies to a missing int key.
		return pref.getInt(key, -1);
	}

	public static String getString(Context context, String filename, String key)
			throws NoKeyException {
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		// The sentinel default marks an absent key, which is reported as NoKeyException instead of
		// being returned.
		String value = pref.getString(key, "?error?");
		if (value == "?error?")
			throw new NoKeyException("プリファレンスにkeyが登録されていません。");
		return value;
	}

	public static boolean getBoolean(Context context, String filename,
			String key) {
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		// A missing key reads as false, the same as a stored false.
		return pref.getBoolean(key, false);
	}

	public static void remove(Context context, String filename, String key) {
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.remove(key);
		edit.commit();
	}

	/**
	 * Clears every key in the file in a single commit.
	 */
	public static void remove(Context context, String filename) {
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * Uses an empty frame id, so it reads the file "<package>.<SimpleName>" that the two-argument
	 * setModel writes.
	 */
	public static <T> T getModel(Context context, T model) throws NoKeyException {
		return getModel(context, model, "");
	}

	/**
	 * The file name must be built exactly as in getModel and setModel, or the clear hits a
	 * different file.
	 */
	public static void removeModel(Context context, Object model, String frameId) {
		String filename = context.getPackageName() + "."
				+ model.getClass().getSimpleName() + frameId;
		remove(context, filename);
	}

	/**
	 * Fills the fields of the passed instance in place and returns that same instance. If a field
	 * is missing from the file, NoKeyException is thrown after the earlier fields have already
	 * been set. getDeclaredFields covers only fields declared on that class, not inherited ones.
	 * Example: package com.a, class User and frame id "2" give the file "com.a.User2".
	 */
	public static <T> T getModel(Context context, T model, String frameId)
			throws NoKeyException {
		String filename = context.getPackageName() + "."
				+ model.getClass().getSimpleName() + frameId;
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		Field[] fields = model.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			String value = pref.getString(field.getName(), "?error?");
			if (value == "?error?")
				throw new NoKeyException("プリファレンスにkeyが登録されていません。");
			set(model, field, value);
		}
		return model;
	}

	public static <T> void setModel(Context context, T model) {
		setModel(context, model, "");
	}

	public static <T> void setModel(Context context, T model, String frameId) {
		String filename = context.getPackageName() + "."
				+ model.getClass().getSimpleName() + frameId;
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		Field[] fields = model.getClass().getDeclaredFields();

		try {
			for (Field field : fields) {
				field.setAccessible(true);
				// A String[] is stored as JSON array text so that set can split it back into
				// elements. Every other type goes through String.valueOf, and set parses that text
				// with the matching parse method.
				if (field.getType().equals(String[].class)) {
					String[] dat = (String[]) field.get(model);
					JSONArray array = new JSONArray();
					for (int i = 0; i < dat.length; ++i) {
						array.put(dat[i]);
					}
					edit.putString(field.getName(), array.toString());
				} else {
					edit.putString(field.getName(),
							String.valueOf(field.get(model)));
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// The commit runs even after a reflection exception, so the fields put before the failure
		// are still saved.
		edit.commit();
	}

	/**
	 * Converts a stored string back to the field's type: String, int, float, long, boolean or
	 * String[]. Any other type throws an uncaught RuntimeException, which stops getModel. A
	 * malformed number throws an uncaught NumberFormatException. Boolean.parseBoolean yields true
	 * only for "true", ignoring case.
	 */
	private static void set(Object model, Field field, String object) {
		field.setAccessible(true);
		try {
			if (field.getType().equals(String.class)) {
				field.set(model, object);
			} else if (field.getType().equals(int.class)) {
				field.set(model, Integer.parseInt(object));
			} else if (field.getType().equals(float.class)) {
				field.set(model, Float.parseFloat(object));
			} else if (field.getType().equals(long.class)) {
				field.set(model, Long.parseLong(object));
			} else if (field.getType().equals(boolean.class)) {
				field.set(model, Boolean.parseBoolean(object));
			} else if (field.getType().equals(String[].class)) {
				// Expects the JSON array text written by setModel. A JSONException is logged and
				// leaves the field unchanged.
				JSONArray dat = new JSONArray(object);
				String[] retdat = new String[dat.length()];
				for (int i = 0; i < dat.length(); ++i) {
					retdat[i] = dat.getString(i);
				}
				field.set(model, retdat);
			} else {
				throw new RuntimeException("ViewUtilのsetはこのフィールドの型をサポートしていません。型を追加してください。"
						+ field.getType().getName());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static Collection<String> getValues(Context context, String filename) {
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		// The cast is unchecked, so values written by setLong, setInt or setBoolean still appear
		// as Long, Integer or Boolean objects.
		return (Collection<String>) pref.getAll().values();
	}

	public static Collection<String> getKeys(Context context, String filename) {
		SharedPreferences pref = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		// The keys come from the map snapshot that getAll returns.
		return pref.getAll().keySet();
	}
}
