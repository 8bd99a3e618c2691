/*
 * Copies every row of a cursor into memory as strings, so the cursor can be closed at once, and
 * then gives cursor-style forward iteration over the copy.
 */
package jp.co.valraria.library.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursorはcloseしなければならないので、すべてのデータを保持するDataBoxを作成する
 */
public class DataBox {

	private List<String[]> list;
	private int index;
	private String[] columnNames;
	private int columnCount;
	private int count;

	public DataBox(Cursor cursor){
		list = new ArrayList<String[]>();
		// Starts before the first row, so moveToNext must be called before the first getString.
		index = -1;
		columnNames = cursor.getColumnNames();
		columnCount = cursor.getColumnCount();
		count = cursor.getCount();
		while(cursor.moveToNext()){
			String[] stringArray = new String[columnCount];
			for(int i = 0 ; i < columnCount; i ++){
				stringArray[i] = cursor.getString(i);
			}
			list.add(stringArray);
		}
	}

	public String[] getColumnNames(){
		return columnNames;
	}

	public boolean moveToNext(){
		index++;
		// With a count of 2, the calls return true at index 0, true at index 1, then false at
		// index 2.
		return index != count;
	}

	public int getColumnCount(){
		return columnCount;
	}

	public String getString(int i){
		return list.get(index)[i];
	}

	public int getCount(){
		return count;
	}
}
