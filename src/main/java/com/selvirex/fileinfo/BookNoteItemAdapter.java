/*
 * Fills the rows of an annotation list from a list of maps, one map per row, reading the from keys
 * and to view ids as parallel arrays by index. getView binds index 0 to the time, 1 to the page, 2
 * to a type label, 3 to the annotation text and 4 to the note, and ignores any later index. Type
 * codes become localized labels taken from string resources through the context given to the
 * constructor. The list recycles row views, so each branch sets the text, and for the note also
 * the colour, on every path.
 */
package com.selvirex.fileinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvirex.R;

import java.util.List;
import java.util.Map;

public class BookNoteItemAdapter extends BaseAdapter {
	private Context mcontext = null;
	private LayoutInflater layoutInflater;

	private List<Map<String, Object>> mapData;
	private int nresource;
	private String[] mFrom;
	private int[] mTo;

	public BookNoteItemAdapter(Context context, List<Map<String, Object>> data, int resource,
			String[] from, int[] to) {
		this.mcontext = context;
		this.mapData = data;
		this.nresource = resource;
		this.mFrom = from;
		this.mTo = to;
		this.layoutInflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mapData.size();
	}

	public Object getItem(int position) {
		return mapData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates the row layout only when no recycled view is passed in. Otherwise the old row's
	 * views are reused and overwritten by the branches below.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) 
		{

			convertView = layoutInflater.inflate (nresource, parent, false);

		}

		for (int i = 0; i < mTo.length; i ++)
		{
			// 批注时间
			if (i==0)
			{
				TextView booknotetime = (TextView)convertView.findViewById(mTo[i]);

				String strbooknotetime = mapData.get (position).get (mFrom[i]).toString();

				if (strbooknotetime != null && !strbooknotetime.equals(""))
				{
					booknotetime.setText(strbooknotetime);
				}
				else
				{
					booknotetime.setText("");
				}
				
			}else if (i == 1)
			{
				// 批注所在页
				TextView booknotepage = (TextView)convertView.findViewById(mTo[i]);
				
				String strbooknotepage = mapData.get (position).get (mFrom[i]).toString();

				if (strbooknotepage != null && !strbooknotepage.equals(""))
				{
					booknotepage.setText(strbooknotepage);
				}
				else
				{
					booknotepage.setText("");
				}
				
			}else if (i == 2)
			{
				// 批注类型
				TextView booknotecontent 		= (TextView)convertView.findViewById(mTo[i]);

				// The type is stored as a numeric string. Each listed code adds its label resource
				// after the shared type prefix, so "9" shows the prefix followed by the highlight
				// label. An unlisted code such as "5" leaves the field empty.
				String strbooknotetype  		= mapData.get(position).get(mFrom[i]).toString();
				
				if (strbooknotetype != null && !strbooknotetype.equals("")) 
				{
					if (strbooknotetype.equals("1"))
					{
						booknotecontent.setText(mcontext.getResources().getString(R.string.type)+ mcontext.getResources().getString(R.string.line));
					}else if (strbooknotetype.equals("2"))
					{
						booknotecontent.setText(mcontext.getResources().getString(R.string.type)+ mcontext.getResources().getString(R.string.arrorws));
					}else if (strbooknotetype.equals("3"))
					{
						booknotecontent.setText(mcontext.getResources().getString(R.string.type)+ mcontext.getResources().getString(R.string.ellipse));
					}else if (strbooknotetype.equals("4"))
					{
						booknotecontent.setText(mcontext.getResources().getString(R.string.type)+ mcontext.getResources().getString(R.string.rectangle));
					}else if (strbooknotetype.equals("9"))
					{
						booknotecontent.setText(mcontext.getResources().getString(R.string.type)+ mcontext.getResources().getString(R.string.highlight));
					}else if (strbooknotetype.equals("10"))
					{
						booknotecontent.setText(mcontext.getResources().getString(R.string.type)+ mcontext.getResources().getString(R.string.underline));
					}else if (strbooknotetype.equals("13"))
					{
						booknotecontent.setText(mcontext.getResources().getString(R.string.type)+ mcontext.getResources().getString(R.string.pencil));
					}else if (strbooknotetype.equals("15"))
					{
						booknotecontent.setText(mcontext.getResources().getString(R.string.type)+ mcontext.getResources().getString(R.string.signature));
					}else if (strbooknotetype.equals("16"))
					{
						booknotecontent.setText(mcontext.getResources().getString(R.string.type)+ mcontext.getResources().getString(R.string.puttext));
					}else
					{
						booknotecontent.setText("");
					}
				}
				else
				{
					booknotecontent.setText("");
				}
				
			}else if(i == 3)
			{
				// 批注内容
				TextView booknotecontent 		= (TextView)convertView.findViewById(mTo[i]);
				
				String strbooknotecontent  		= mapData.get(position).get(mFrom[i]).toString();

				// The content is always written with a four-space indent, even when the stored
				// value is empty.
				booknotecontent.setText("    "+ strbooknotecontent);
			}else if (i == 4)
			{
				// 批注说明，为空时显示提示文字
				TextView booknotenote 		= (TextView)convertView.findViewById(mTo[i]);
				
				String strbooknotenote  		= mapData.get(position).get(mFrom[i]).toString();
				
				// A non-empty note is shown indented in black. An empty note is replaced by a
				// placeholder string shown in a different colour.
				if (strbooknotenote != null && !strbooknotenote.equals("")) 
				{
					// The colour is set in both branches because a recycled row may still carry
					// the placeholder colour from an earlier empty note.
					booknotenote.setTextColor(0xFF000000);
					
					booknotenote.setText("  " +strbooknotenote);
				}
				else
				{
					booknotenote.setTextColor(0x99FF0000);
					
					booknotenote.setText(mcontext.getResources().getString(R.string.nobooknotedata));
				} 
			}
		}

		return convertView;
	}
}
