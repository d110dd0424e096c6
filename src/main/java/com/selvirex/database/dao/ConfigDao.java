/*
 * Returns the lowest-id config row as a map holding only server, or null when the table has no
 * rows.
 */
package com.selvirex.database.dao;

import android.content.Context;

import com.selvirex.database.DBHelper;

import java.util.List;
import java.util.Map;

/**
 * 配置管理类
 */
public class ConfigDao {
	private DBHelper dbHelper;

	public ConfigDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	// 获取配置，没有时返回null
	public Map<String, Object> findOne() {
		List<Map<String, Object>> list = dbHelper.query(
				"SELECT server FROM config ORDER BY id LIMIT 1", null);
		return list.isEmpty() ? null : list.get(0);
	}
}
