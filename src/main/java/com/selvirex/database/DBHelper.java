/*
 * Creates the reader's SQLite database with bookmark, note and config tables and offers one
 * generic read. query runs raw SQL with bound arguments and returns each row as a map from column
 * name to string, and each DAO builds its own helper on this database.
 */
package com.selvirex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读器数据库：书签、笔记及配置表
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "selvirex.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Text columns default to '' so rows inserted without them read back as empty strings;
		// AUTOINCREMENT ids grow with each insert, which is why the DAOs order by id.
		db.execSQL("CREATE TABLE bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, bookId TEXT,"
				+ " createTime TEXT DEFAULT '', pageNum TEXT DEFAULT '', content TEXT DEFAULT '')");
		db.execSQL("CREATE TABLE booknote (id INTEGER PRIMARY KEY AUTOINCREMENT, bookId TEXT,"
				+ " context TEXT DEFAULT '', serverId TEXT DEFAULT '')");
		db.execSQL("CREATE TABLE config (id INTEGER PRIMARY KEY AUTOINCREMENT, server TEXT DEFAULT '')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 查询结果转为map集合，列名为key
	 */
	public List<Map<String, Object>> query(String sql, String[] args) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every column is read with getString, so an integer id 3 arrives as "3".
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(row);
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			cursor.close();
		}
		return list;
	}
}
