/*
 * Reads and deletes one book's notes through DBHelper; the context column holds note XML in the
 * form ParseNoteXml reads, and rows come oldest insert first.
 */
package com.selvirex.database.dao;

import android.content.Context;

import com.selvirex.database.DBHelper;

import java.util.List;
import java.util.Map;

/**
 * 笔记管理类，context列为笔记xml
 */
public class BookNoteDao {
	private DBHelper dbHelper;

	public BookNoteDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	// 获取文件的笔记
	public List<Map<String, Object>> findList(String bookId) {
		return dbHelper.query("SELECT id, context, serverId FROM booknote"
				+ " WHERE bookId = ? ORDER BY id", new String[] { bookId });
	}

	public void delete(String id) {
		// An id that matches no row deletes nothing.
		dbHelper.getWritableDatabase().delete("booknote", "id = ?", new String[] { id });
	}
}
