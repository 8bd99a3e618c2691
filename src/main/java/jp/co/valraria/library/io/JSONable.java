package jp.co.valraria.library.io;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONとの相互変換を行う基底クラス
 */
public class JSONable<T> {

  /**
   * JSONを読み込み
   * @param json JOSN
   * @return フィールドにJSONの値を格納したインスタンス
   * @throws Exception クラスのフィールドに動的にアクセスし <br>たりで起こったエラー
   * @throws IllegalAccessException フィールドにアクセス出来ないエラー
   */
  @SuppressWarnings("unchecked")
  public T fromJSON(String json) throws Exception {
    JSONObject jo = new JSONObject(json);
    
    // Only fields declared on the runtime subclass are read, not inherited ones, and each field
    // name must match a JSON key.
    Field [] fields = this.getClass().getDeclaredFields();
    for (Field field : fields) {
      field.setAccessible(true);
      try {
        Object value = jo.get(field.getName());
        // JSON numbers with a fraction are read as Double, which a float field does not take.
        field.set(this, field.getType() == float.class ? ((Number) value).floatValue() : value);
      } catch (JSONException e) {
        // A key missing from the JSON sets the field to null; a primitive field keeps its value.
        if (!field.getType().isPrimitive()) {
          field.set(this, null);
        }
      }

    }
    // The instance is filled in place and returned, not copied.
    return (T) this;
  }
  
  /**
   * インスタンスをJSONに変換
   * @return JSON
   * @throws Exception クラスのフィールドに動的にアクセスし <br>たりで起こったエラー
   */
  public String toJSON() throws Exception {
    // 結果のJSONObjectを生成
    JSONObject jo = new JSONObject();
    // クラス上のフィールドをすべて取得
    Field[] fields = this.getClass().getDeclaredFields();
    for (Field field : fields) {
      // クラス上のアクセス制限を解除する
      field.setAccessible(true);
      // フィールド名とフィールドの値をJSONObjectに格納
      jo.put(field.getName(), field.get(this));
    }
    return jo.toString();
  }

}
