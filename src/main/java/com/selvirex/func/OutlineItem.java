/*
 * Immutable outline entry holding a title, page, parent flag and level; because it is
 * Serializable, a list of them can travel as an Intent extra.
 */
package com.selvirex.func;

import java.io.Serializable;

/**
 * 文件大纲条目，由阅读器放入"outlineitem"列表传给文件信息界面
 */
public class OutlineItem implements Serializable {
	private static final long serialVersionUID = 1L;
	// 标题
	private String title;
	// 所在页
	private int pageNum;
	// 是否有上级，0为没有
	private int hasParent;
	// 层级
	private int level;

	public OutlineItem(String title, int pageNum, int hasParent, int level) {
		this.title = title;
		this.pageNum = pageNum;
		this.hasParent = hasParent;
		this.level = level;
	}

	public String getTitle() {
		return title;
	}

	public int getPageNum() {
		return pageNum;
	}

	/**
	 * Returns the raw int flag rather than a boolean.
	 */
	public int hasParent() {
		return hasParent;
	}

	public int getLevel() {
		return level;
	}
}
