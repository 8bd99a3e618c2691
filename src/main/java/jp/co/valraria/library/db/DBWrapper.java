/*
 * Maps a class T to an SQLite table named after T's simple class name, using reflection over
 * fields annotated with DBAnno. initialize creates the table from those annotations. Writes turn
 * the annotated fields into ContentValues, and reads fill fresh objects from getTargetObj with
 * string values for each column. Every call goes through the SQLiteDatabaseWrapper singleton, so
 * setContext must run first.
 */
package jp.co.valraria.library.db;

import android.content.ContentValues;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.valraria.library.other.ReflectUtil;
import jp.co.valraria.library.other.StringUtil;

public abstract class DBWrapper<T> {

	private static final int NOT_FOUND = -1;
	private static final String AUTOINCREMENT = "autoincrement";
	private static final String INTEGER = "integer";
	private static final String TEXT = "text";
	protected abstract T getTargetObj();
	/**
	 * This initializer runs inside the base constructor, before subclass fields are set, so
	 * getTargetObj must not depend on subclass instance state.
	 */
	private String tableName = getTargetObj().getClass().getSimpleName();

	public long insert(T obj){
		return SQLiteDatabaseWrapper.getInstance().insert(tableName, getContentValues(obj));
	}

	public void insert(List<T> list){
		for(T obj:list){
			insert(obj);
		}
	}

	public void deleteAll(){
		SQLiteDatabaseWrapper.getInstance().delete(tableName, null, null);
	}

	public void delete(String whereClause, String[] whereArgs){
		SQLiteDatabaseWrapper.getInstance().delete(tableName, whereClause, whereArgs);
	}

	public void update(T obj, String whereClause, String[] whereArgs){
		SQLiteDatabaseWrapper.getInstance().update(tableName, getContentValues(obj), whereClause, whereArgs);
	}

	public List<T> getAllList(){
		return getList(null,null);
	}

	public List<T> getList(String selection, String[] selectionArgs, String orderBy){

		List<T> list = new ArrayList<T>();

		DataBox dataBox = query(null, selection, selectionArgs, orderBy);
		String[] columnNames = dataBox.getColumnNames();
		while(dataBox.moveToNext()){

			// getTargetObj is called once per row and must return a new instance, or every list
			// entry would be the same object.
			T obj = getTargetObj();
			for(int i = 0 ; i < dataBox.getColumnCount(); i ++){
				// Each value is passed as a String, or as null for a database null;
				// ReflectUtil.set does any conversion to the field's type.
				ReflectUtil.set(StringUtil.changeToFieldName(columnNames[i]), obj, dataBox.getString(i));
			}

			list.add(obj);
		}
		return list;
	}

	/**
	 * このテーブルに対してクエリを実行し、結果をDataBoxで返す。
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param orderBy
	 * @return
	 */
	private DataBox query(String[] columns, String selection, String[] selectionArgs, String orderBy){

		return SQLiteDatabaseWrapper.getInstance()
				.query(tableName, columns, selection, selectionArgs, null, null, orderBy);
	}

	public List<T> getList(String selection, String[] selectionArgs){
		return getList(selection, selectionArgs, null);
	}

	public T getSingle(String selection, String[] selectionArgs){
		List<T> list = getList(selection, selectionArgs);
		T obj;
		// No match gives null and exactly one gives that object; two or more throw a
		// RuntimeException.
		if(list.size() == 1){
			obj = list.get(0);
		}else if(list.size() == 0){
			obj = null;
		}else{
			throw new RuntimeException("該当するオブジェクトが複数ある場合はgetListを使用してください。");
		}

		return obj;
	}

	public void initialize(){

		try {

			// With IF NOT EXISTS an existing table is left unchanged, so annotation changes do not
			// alter its columns.
			SQLiteDatabaseWrapper.getInstance().createTable(
					"create table IF NOT EXISTS " + tableName +  " (" + getCreateSQL(getTargetObj()) + ")");

		} catch (SQLException e) {

			throw new SQLException("テーブルの生成に失敗しました。DBAnnoが適切に付されていることを確かめてください。");
		}
	}

	private String getCreateSQL(T obj){

		StringBuffer createBuffer = new StringBuffer();
		Map<String, DBAnno> annotationMap = ReflectUtil.getAnnotationMap(obj, DBAnno.class);
		for(String fieldName : annotationMap.keySet()){

			DBAnno dbAnno = annotationMap.get(fieldName);
			createBuffer.append(StringUtil.changeToColumnName(fieldName));
			createBuffer.append(" ");
			createBuffer.append(dbAnno.datatype());
			createBuffer.append(",");
		}
		// Drops the trailing comma; for example, two annotated fields give "A integer,B text," and
		// then "A integer,B text". Without at least one annotated field the buffer is empty and
		// this call throws.
		createBuffer.deleteCharAt(createBuffer.length()-1);
		return createBuffer.toString();
	}

	private ContentValues getContentValues(T obj){

		ContentValues con = new ContentValues();
		Map<String, DBAnno> map = ReflectUtil.getAnnotationMap(obj, DBAnno.class);
		for(String fieldName : map.keySet()){

			DBAnno dbAnno = map.get(fieldName);
			// Autoincrement columns are left out so SQLite assigns the key.
			if(dbAnno.datatype().indexOf(AUTOINCREMENT) != NOT_FOUND){
				continue;
			}

			String name = StringUtil.changeToColumnName(fieldName);
			// A null field is stored as a database null.
			Object field = ReflectUtil.get(fieldName, obj);
			String value = field == null ? null : String.valueOf(field);

			// "integer" is tested before "text", so "integer primary" is stored as an Integer; for
			// example, a field value of 42 becomes "42" and then 42. Non-numeric text or values
			// outside int range make Integer.valueOf throw, and a datatype with neither word
			// throws a RuntimeException.
			if(dbAnno.datatype().indexOf(INTEGER) != NOT_FOUND){

				con.put(name, value == null ? null : Integer.valueOf(value));
			}else if(dbAnno.datatype().indexOf(TEXT) != NOT_FOUND){

				con.put(name, value);
			}else{

				throw new RuntimeException("DBAnnoがおかしいと考えられます。");
			}
		}

		return con;
	}
}
