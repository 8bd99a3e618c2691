package jp.co.valraria.library.io;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * プリファレンスを楽に操作するためのクラス
 */
public class PreferencesUtil {

  /**
   * プリファレンスに追加する
   * 
   * @param c コンテキスト
   * @param name プリファレンス識別名
   * @param key キー名
   * @param value 値
   */
  public static void setPreferences(Context c, String name, String key, String value) {
    SharedPreferences pref = c.getSharedPreferences(name, Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString(key, value);
    // commit writes to storage synchronously before returning.
    editor.commit();
  }

  /**
   * プリファレンスに追加する
   * 
   * @param c コンテキスト
   * @param name プリファレンス識別名
   * @param key キー名
   * @param value 値
   */
  public static void setBoolean(Context c, String name, String key, boolean value) {
    SharedPreferences pref = c.getSharedPreferences(name, Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  /**
   * プリファレンスに追加する
   * 
   * @param c コンテキスト
   * @param name プリファレンス識別名
   * @param key キー名
   * @param value 値
   */
  public static void setLong(Context c, String name, String key, long value) {
    SharedPreferences pref = c.getSharedPreferences(name, Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putLong(key, value);
    editor.commit();
  }

  /**
   * プリファレンスを取得する
   * 
   * @param c コンテキスト
   * @param name プリファレンス識別名
   * @param key キー名
   * @return 値
   */
  public static long getLong(Context c, String name, String key) {
    SharedPreferences pref = c.getSharedPreferences(name, Activity.MODE_PRIVATE);
    // A missing key returns -1, so it cannot be told apart from a stored -1.
    long result = pref.getLong(key, -1);
    return result;
  }	
  
  /**
   * プリファレンスに追加する
   * 
   * @param c コンテキスト
   * @param name プリファレンス識別名
   * @param key キー名
   * @param value 値
   */
  public static void setInt(Context c, String name, String key, int value) {
    SharedPreferences pref = c.getSharedPreferences(name, Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  /**
   * プリファレンスを取得する
   * 
   * @param c コンテキスト
   * @param name プリファレンス識別名
   * @param key キー名
   * @return 値
   */
  public static int getInt(Context c, String name, String key) {
    SharedPreferences pref = c.getSharedPreferences(name, Activity.MODE_PRIVATE);
    // A missing key returns -1, so it cannot be told apart from a stored -1.
    int result = pref.getInt(key, -1);
    return result;
  }

  /**
   * プリファレンスを取得する
   * 
   * @param c コンテキスト
   * @param name プリファレンス識別名
   * @param key キー名
   * @return 値
   * @throws NoKeyException キーが存在しない
   */
  public static String getPreferences(Context c, String name, String key) throws NoKeyException {
    SharedPreferences pref = c.getSharedPreferences(name, Activity.MODE_PRIVATE);
    // The sentinel default stands for a missing key, which is then reported as NoKeyException.
    String result = pref.getString(key, "?error?");
    if (result == "?error?") {
      throw new NoKeyException("プリファレンスにkeyが登録されていません。");
    }
    return result;
  }

  /**
   * プリファレンスより真偽値を取得する
   * 
   * @param c コンテキスト
   * @param name プリファレンス識別名
   * @param key キー名
   * @return 真偽値
   */
  public static boolean getBoolean(Context c, String name, String key) {
    SharedPreferences pref = c.getSharedPreferences(name, Activity.MODE_PRIVATE);
    // A missing key reads as false, just like a stored false.
    boolean result = pref.getBoolean(key, false);
    return result;
  }

  /**
   * プリファレンスの情報を削除
   * 
   * @param c コンテキスト
   * @param name プリファレンス識別名
   * @param key キー名
   */
  public static void remove(Context c, String name, String key) {
    SharedPreferences pref = c.getSharedPreferences(name, Activity.MODE_PRIVATE);
    SharedPreferences.Editor edit = pref.edit();
    edit.remove(key);
    edit.commit();
  }

  /**
   * プリファレンスを全て削除
   * 
   * @param c コンテキスト
   * @param name プリファレンス識別名
   */
  public static void remove(Context c, String name) {
    SharedPreferences pref = c.getSharedPreferences(name, Activity.MODE_PRIVATE);
    SharedPreferences.Editor edit = pref.edit();
    edit.clear();
    edit.commit();
  }

  /**
   * モデルを取得 プリファレンスにはパッケージ名とクラス名で保存されている
   * 
   * @param c コンテキスト
   * @param model 取得したい値を含んだクラス
   * @return モデルクラス
   * @throws NoKeyException キーが登録されていない
   */
  public static <T> T getModel(Context c, T model) throws NoKeyException {
    return getModel(c, model, "");
  }

  /**
   * モデルを削除
   * 
   * @param c コンテキスト
   * @param model 削除するモデル
   * @param suffix プリファレンス名に付加する識別子
   */
  public static void removeModel(Context c, Object model, String suffix) {
    // The file name must be built exactly as in getModel and setModel. For example, package a.b,
    // class Item and suffix "1" give "a.b.Item1". Only the simple class name is used, so
    // same-named classes in different packages share one file.
    String prefName = c.getPackageName() + "." + model.getClass().getSimpleName() + suffix;
    remove(c, prefName);
  }

  /**
   * モデルを取得 プリファレンスにはパッケージ名とクラス名に識別子を付けた名前で保存されている
   * 
   * @param c コンテキスト
   * @param model 取得したい値を含んだクラス
   * @param suffix プリファレンス名に付加する識別子
   * @return モデルクラス
   * @throws NoKeyException キーが登録されていない
   */
  public static <T> T getModel(Context c, T model, String suffix) throws NoKeyException {
    String prefName = c.getPackageName() + "." + model.getClass().getSimpleName() + suffix;
    SharedPreferences pref = c.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
    // getDeclaredFields also returns static fields, so every declared field, static ones included,
    // needs a stored key.
    Field[] fields = model.getClass().getDeclaredFields();

    for (Field field : fields) {
      field.setAccessible(true);
      String result = pref.getString(field.getName(), "?error?");
      if (result == "?error?") {
        // The first missing key stops the loop, and fields already set keep their new values.
        throw new NoKeyException("プリファレンスにkeyが登録されていません。");
      }

      set(model, field, result);
    }
    // The model passed in is filled in place and returned.
    return model;
  }

  /**
   * モデルをプリファレンスに保存
   * 
   * @param c コンテキスト
   * @param model 保存するモデル
   **/
  public static <T> void setModel(Context c, T model) {
    setModel(c, model, "");
  }

  /**
   * モデルをプリファレンスに保存
   * 
   * @param c コンテキスト
   * @param model 保存するモデル
   * @param suffix プリファレンス名に付加する識別子
   **/
  public static <T> void setModel(Context c, T model, String suffix) {
    // プリファレンス名
    String prefName = c.getPackageName() + "." + model.getClass().getSimpleName() + suffix;
    // プリファレンス取得
    SharedPreferences pref = c.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
    // プリファレンスのエディタ取得
    SharedPreferences.Editor editor = pref.edit();
    // プリファレンスに保存
    Field[] fields = model.getClass().getDeclaredFields();
    try {
      String value;
      for (Field field : fields) {
        field.setAccessible(true);
        // 文字列配列はJSON配列の文字列として保存する
        if (field.getType().equals(String[].class) && field.get(model) != null) {
          // 一度JSONにして、アクセスしやすく
          JSONArray json = new JSONArray();
          String[] values = (String[]) field.get(model);
          // 配列にして保存しやすいように
          for (int i = 0; i < values.length; i++) {
            json.put(values[i]);
          }
          value = json.toString();
        } else {
          // Every other type, and a null array, is stored as its String.valueOf text, so a null
          // field is saved as the text "null".
          value = String.valueOf(field.get(model));
        }
        editor.putString(field.getName(), value);
      }
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    // The commit still runs after a reflection error, so fields written before the error are
    // saved.
    editor.commit();
  }

  /**
   * Objectに対してフィールドの型を見て値をセットするユーティリティ
   * 
   * @param object 値をセットする先
   * @param field フィールド
   * @param value 値
   */
  private static void set(Object object, Field field, String value) {
    field.setAccessible(true);
    try {
      // Only String, int, float, long, double, boolean (and their boxed types) and String[] are
      // supported. Any other type throws a RuntimeException that the catches below do not handle,
      // which ends getModel.
      if (field.getType().equals(String.class)) {
        field.set(object, value);
      } else if (!field.getType().isPrimitive() && value.equals("null")) {
        // A null array or boxed field was saved as the text "null".
        field.set(object, null);
      } else if (field.getType().equals(int.class) || field.getType().equals(Integer.class)) {
        // NumberFormatException is an IllegalArgumentException, so a bad number is only printed
        // and the field keeps its old value.
        field.set(object, Integer.parseInt(value));
      } else if (field.getType().equals(float.class) || field.getType().equals(Float.class)) {
        field.set(object, Float.parseFloat(value));
      } else if (field.getType().equals(long.class) || field.getType().equals(Long.class)) {
        field.set(object, Long.parseLong(value));
      } else if (field.getType().equals(double.class) || field.getType().equals(Double.class)) {
        field.set(object, Double.parseDouble(value));
      } else if (field.getType().equals(boolean.class) || field.getType().equals(Boolean.class)) {
        // Boolean.parseBoolean never throws; any text other than "true", in any letter case,
        // becomes false.
        field.set(object, Boolean.parseBoolean(value));
      } else if (field.getType().equals(String[].class)) {
        // いったんjsonにして制御しやすく
        JSONArray json = new JSONArray(value);
        // stringの配列にしてもう一度すっきり
        String[] array = new String[json.length()];
        for (int i = 0; i < json.length(); i++) {
          array[i] = json.getString(i);
        }
        field.set(object, array);
      } else {
        throw new RuntimeException("ViewUtilのsetはこのフィールドの型をサポートしていません。型を追加してください。" + field.getType().getName());
      }
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * プリファレンスのすべての値を取得する。
   * 
   * @param c コンテキスト
   * @param prefName プリファレンス識別名
   * @return 値の一覧
   */
  public static Collection<String> getValues(Context c, String prefName) {
    Collection<String> result = null;
    SharedPreferences pref = c.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
    // getAll returns values of every stored type, so values put with setInt, setLong or setBoolean
    // are turned into their text.
    result = new ArrayList<String>();
    for (Object value : pref.getAll().values()) {
      result.add(String.valueOf(value));
    }
    return result;
  }

  /**
   * プリファレンスのすべてのキーを取得する。
   * 
   * @param c コンテキスト
   * @param prefName プリファレンス識別名
   * @return キーの一覧
   */
  public static Collection<String> getKeys(Context c, String prefName) {
    Collection<String> result = null;
    SharedPreferences pref = c.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
    result = pref.getAll().keySet();
    return result;
  }

  /**
   * キーが存在しない exception
   */
  public static class NoKeyException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoKeyException(String str) {
      super(str);
    }
  }
}
