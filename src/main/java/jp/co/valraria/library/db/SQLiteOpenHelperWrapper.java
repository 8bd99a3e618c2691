package jp.co.valraria.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's database file. DBWrapper.initialize creates each table, so there is nothing to
 * create or upgrade here.
 */
public class SQLiteOpenHelperWrapper extends SQLiteOpenHelper {

	private static final String DB_NAME = "valraria.db";
	private static final int DB_VERSION = 1;

	public SQLiteOpenHelperWrapper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
