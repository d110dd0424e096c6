/*
 * Reads and deletes one book's bookmarks through DBHelper; find returns id, createTime, pageNum
 * and content as strings, with the oldest insert first.
 */
package com.selvirex.database.dao;

import android.content.Context;

import com.selvirex.database.DBHelper;

import java.util.List;
import java.util.Map;

/**
 * 书签管理类
 */
public class BookMarkDao {
	private DBHelper dbHelper;

	public BookMarkDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	// 获取文件的书签，按添加先后排列
	public List<Map<String, Object>> find(String bookId) {
		return dbHelper.query("SELECT id, createTime, pageNum, content FROM bookmark"
				+ " WHERE bookId = ? ORDER BY id", new String[] { bookId });
	}

	public void delete(String id) {
		// An id that matches no row deletes nothing.
		dbHelper.getWritableDatabase().delete("bookmark", "id = ?", new String[] { id });
	}
}
