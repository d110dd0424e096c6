/*
 * Fills the rows of a bookmark list from a list of maps, one map per row. The from keys and the to
 * view ids are parallel arrays read by index. getView treats index 0 as the time, 1 as the page
 * and 2 as the summary, and skips any later index.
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

public class BookMarkItemAdapter extends BaseAdapter {
	private Context mcontext = null;
	private LayoutInflater mLayoutInflater;

	private List<Map<String, Object>> mData;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;

	public BookMarkItemAdapter(Context context, List<Map<String, Object>> data, int resource,
			String[] from, int[] to) {
		this.mcontext = context;
		this.mData = data;
		this.mResource = resource;
		this.mFrom = from;
		this.mTo = to;
		this.mLayoutInflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates the row layout only when the list passes no recycled view. Otherwise the old row is
	 * reused, so every branch below must overwrite its TextView to keep an earlier row's text from
	 * showing.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) 
		{

			convertView = mLayoutInflater.inflate (mResource, parent, false);

		}

		for (int i = 0; i < mTo.length; i ++)
		{
			// 书签时间
			if (i==0)
			{
				TextView bookMarkTime= (TextView)convertView.findViewById(mTo[i]);

				String strbookMarkTime = mData.get (position).get (mFrom[i]).toString();

				if (strbookMarkTime != null && !strbookMarkTime.equals(""))
				{
					bookMarkTime.setText(strbookMarkTime);
				}
				else
				{
					// Clearing the field matters here because a recycled row may still show the
					// previous bookmark's time.
					bookMarkTime.setText("");
				}
				
			}else if (i == 1)
			{
				// 书签所在页
				TextView bookmarkpage = (TextView)convertView.findViewById(mTo[i]);
				
				String strbookmarkpage = mData.get (position).get (mFrom[i]).toString();
				
				if(strbookmarkpage.contains(":"))
				{
					// Keeps only the text after the first colon, so a stored "3:12" shows as "12".
					// A value with no colon is shown whole.
					int splitindex = strbookmarkpage.indexOf(":");
					
					strbookmarkpage = strbookmarkpage.substring(splitindex+1, strbookmarkpage.length());
					
				}

				bookmarkpage.setText(strbookmarkpage);
				
			}else if (i == 2)
			{
				// 书签对应摘要
				TextView bookmarkcontent 		= (TextView)convertView.findViewById(mTo[i]);
				
				String strbookmarkcontent  		= mData.get(position).get(mFrom[i]).toString();
				
				if (strbookmarkcontent != null && !strbookmarkcontent.equals("")) 
				{
					// The two leading spaces indent the summary. An empty summary clears the field
					// instead.
					bookmarkcontent.setText("  " + strbookmarkcontent);
				}
				else
				{
					bookmarkcontent.setText("");
				}
				
			}
		}

		return convertView;
	}
}
