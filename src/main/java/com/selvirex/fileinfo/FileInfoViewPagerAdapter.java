/*
 * Pager adapter over a fixed list of prebuilt views: the page at a position is that list item,
 * added to the container when instantiated and removed when destroyed, and the view itself serves
 * as the page key.
 */
package com.selvirex.fileinfo;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 文件信息ViewPager适配器，页面为大纲、书签、笔记三个控件
 */
public class FileInfoViewPagerAdapter extends PagerAdapter {
	private List<View> viewlist;

	public FileInfoViewPagerAdapter(List<View> viewlist) {
		this.viewlist = viewlist;
	}

	@Override
	public int getCount() {
		return viewlist.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewlist.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
