/*
 * Process-wide singleton over SQLiteOpenHelperWrapper that runs each write statement in its own
 * transaction. query copies the result into a DataBox and closes the cursor before returning.
 */
package jp.co.valraria.library.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteDatabaseWrapper {

	private static SQLiteDatabaseWrapper customDB;
	private SQLiteOpenHelperWrapper dbHelper;

	private SQLiteDatabaseWrapper(Context context){
		dbHelper = new SQLiteOpenHelperWrapper(context);
	}

	public static void setContext(Context context){
		// Only the first context is kept; later calls do nothing.
		if(customDB == null){
			customDB = new SQLiteDatabaseWrapper(context);
		}
	}

	public static SQLiteDatabaseWrapper getInstance(){
		if(customDB == null){
			// getInstance throws until setContext has run at least once.
			throw new RuntimeException("先にsetContextする必要があります！");
		}
		return customDB;
	}

	public long insert(String table, ContentValues values){
		long id;
		SQLiteDatabase db = null;

		try{
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and this
			// value is passed back to the caller.
			id = db.insert(table, null, values);

			// endTransaction commits only when this line was reached; if the statement throws, the
			// work is rolled back and the exception propagates.
			db.setTransactionSuccessful();
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}

		return id;
	}

	public void createTable(String sql){

		SQLiteDatabase db = null;

		try{
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			db.execSQL(sql);

			db.setTransactionSuccessful();
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}
	}

	public int update(String table, ContentValues values,String whereClause, String[] whereArgs){

		int updateNumber;
		SQLiteDatabase db = null;

		try{
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			// Returns the number of rows changed.
			updateNumber = db.update(table, values, whereClause, whereArgs);

			db.setTransactionSuccessful();
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}

		return updateNumber;
	}

	public int delete(String table, String whereClause, String[] whereArgs){

		int deleteNumber;
		SQLiteDatabase db = null;

		try{
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			deleteNumber = db.delete(table, whereClause, whereArgs);

			db.setTransactionSuccessful();
		}finally{
			if(db != null){
				db.endTransaction();
			}
		}

		return deleteNumber;
	}

	public DataBox query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy){

		Cursor cursor = null;
		DataBox dataBox;

		try{
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			cursor = db.query(table,
					columns, selection, selectionArgs, groupBy, having, orderBy);

			dataBox = new DataBox(cursor);
		}finally{
			// The cursor is closed even when the query or the copy fails; on success the DataBox
			// already holds every row.
			if(cursor != null){
				cursor.close();
			}
		}

		return dataBox;
	}
}
