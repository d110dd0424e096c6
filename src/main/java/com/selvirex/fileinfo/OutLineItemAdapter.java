/*
 * Fills the rows of an outline list from a list of maps, setting each TextView id in to from the
 * value under the from key at the same index. Only the first view gets extra layout: its padding
 * indents the entry by depth, using the map's hasparent and level values.
 */
package com.selvirex.fileinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class OutLineItemAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater layoutInflater;
	private List<Map<String, Object>> itemlist = null;
	private int nresource;
	
	private String[] mFrom;
	private int[] mTo;
	private int ncurindex = 0 ;
		
	public OutLineItemAdapter(Context context, List<Map<String, Object>> itemlist,
			int resource, String[] from, int[] to, int ncurindex) {
		this.context = context;
		this.itemlist = itemlist;
		this.nresource = resource;
		this.mFrom = from;
		this.mTo = to;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
		this.ncurindex = ncurindex;

	}

	public int getCount() {
		return itemlist.size();
	}

	public Object getItem(int position) {
		return itemlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View contentView, ViewGroup parent) 
	{
		if (contentView == null) 
		{
			contentView = layoutInflater.inflate(nresource, parent, false);
		}

		Map<String, Object> item = itemlist.get(position);

		// Every bound view receives the toString of its mapped value. The indentation step below
		// applies only to index 0.
		for (int i = 0; i < mTo.length; i++)
		{
			TextView textView = (TextView) contentView.findViewById(mTo[i]);

			textView.setText((itemlist.get(position).get(mFrom[i]).toString()));

			if (i == 0)
			{
				Object hasparent = item.get("hasparent");

				int nhasparent = 0;

				if (hasparent != null)
				{
					nhasparent = Integer.valueOf(hasparent.toString());
				}

				// A missing or zero hasparent marks a top-level entry, which gets an even 30-pixel
				// padding on all sides.
				if (nhasparent == 0)
				{
					textView.setPadding(30, 30, 30, 30);
				}

				else
				{
					Object level = item.get("level");

					if (level != null)
					{
						int nlevel = Integer.valueOf(item.get("level").toString());

						// The left padding is 50 pixels per level minus 10, so level 1 gives 40
						// and level 3 gives 140. The other sides stay at 30.
						textView.setPadding(nlevel * 50-10, 30, 30, 30);	
					}
				}
			}
		}

		return contentView;
	}
}
