/*
 * Shows a document's outline, bookmarks and notes as three swipeable pages and returns the page
 * the user picks to the calling activity. onCreate wires the header tabs and starts a worker
 * thread. That thread reads the intent extras, loads bookmarks and notes through the DAOs, and
 * inflates one view per page in outline, bookmark, note order. A Handler message then builds the
 * ViewPager, its adapter and the delete popup on the main thread. Long-pressing a bookmark or note
 * stores its index and page in fields and opens the popup, whose buttons read those fields. Each
 * closing path shown sets result code 1 with "gopage" and "bsave", then finishes.
 */
package com.selvirex.fileinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.selvirex.R;
import com.selvirex.booknote.ParseNoteXml;
import com.selvirex.database.dao.BookMarkDao;
import com.selvirex.database.dao.BookNoteDao;
import com.selvirex.func.OutlineItem;
import com.selvirex.func.SelviRex;
import com.selvirex.util.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件信息详情界面
 */
public class FileInfoActivity extends Activity {
	// ViewPager数据集
	private List<View> fileinfoviewlist;
	// 加载数据Viewpager
	private ViewPager pagerfileinfo;
	// ViewPager适配器
	private FileInfoViewPagerAdapter fileinfoviewPagerAdp;

	// TextView标题
	private TextView tvfileinfoname, tvoutlineitem, tvbookmarkitem,
			tvnotesitem;
	// 显示文件信息TextView的横线控件
	private View outlineitemsplit, bookmarkitemsplit, booknoteitemsplit;
	// 文件ID
	private String strbookId;
	// 文件名称
	private String strbookName;
	// 打开文件页
	private int nbookcurPage, curpageindex;
	// 屏幕方向
	private String mstrOrientation = null;
	// 大纲数据列表
	private List<Object> outlineitemList;
	// 大纲数据map集合
	private List<Map<String, Object>> mapoutlineList;
	// 书签数据map集合
	private List<Map<String, Object>> mapbookmarkList = null;
	// 书签数据适配器
	private BookMarkItemAdapter bookmarkitemAdapter;
	// 笔记数据map集合
	private List<Map<String, Object>> mapbooknoteList = null;
	// 大纲，书签，笔记控件
	private View outlineview, bookmarkview, booknoteview;
	// 笔记数据适配器
	private BookNoteItemAdapter booknoteitemAdapter;
	// 书签管理类
	private BookMarkDao bookmarkDao;
	// 笔记管理类
	private BookNoteDao booknoteDao;
	// 笔记xml管理类
	private ParseNoteXml booknotexmlParse;
	// 书签，笔记删除菜单popmenu
	private PopupWindow popmenu = null;
	/**
	 * Dims the window to half brightness while the delete popup is open and restores full
	 * brightness when it closes.
	 */
	private SelviRex selvirex;
	// 书签，笔记删除popmenu对应控件
	private TextView tvitemdel;
	// 长按索引
	private int longclickIndex;
	// 长按书签，笔记跳转页
	private int longclickPage;
	/**
	 * A second inflation of the activity layout, used only as the anchor view passed to
	 * popmenu.showAtLocation.
	 */
	private View mainview;
	/**
	 * Outline format taken from the "filetype" extra: 0 means OutlineItem objects and 1 means
	 * ready-made maps. It is -1 when the extra is absent.
	 */
	private int fileType;
	/**
	 * Returned as "bsave" on each exit and set to true only after a note is deleted.
	 */
	private boolean m_bsave = false;

	/**
	 * Set in onCreate so the static closepage() can finish the current instance from other code.
	 */
	public static FileInfoActivity m_Activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the window
		// already has content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fileinfo_activity);
		m_Activity = FileInfoActivity.this;
		mainview = getLayoutInflater().inflate(R.layout.fileinfo_activity, null);
		if (fileinfoviewlist == null) {
			fileinfoviewlist = new ArrayList<View>();
		}
		if (bookmarkDao == null) {
			bookmarkDao = new BookMarkDao(getApplicationContext());
		}
		if (booknoteDao == null) {
			booknoteDao = new BookNoteDao(getApplicationContext());
		}
		if (booknotexmlParse == null) {
			booknotexmlParse = new ParseNoteXml(getApplicationContext());
		}
		if (selvirex == null) {
			selvirex = new SelviRex(getApplicationContext());
		}
		// 获取屏幕方向
		mstrOrientation = getIntent().getStringExtra("orientation");
		// 加载控件
		initmainview();
		// Loading runs off the main thread. The views it inflates are attached to the pager only
		// later, in the handler, after the success message arrives.
		new Thread(getbookinfodatarun).start();
	}

	@Override
	protected void onResume() {
		// 设置屏幕方向
		if (mstrOrientation.equalsIgnoreCase("1")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (mstrOrientation.equalsIgnoreCase("2")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	/**
	 * 加载主控件
	 */
	private void initmainview() {
		// 初始化控件
		tvfileinfoname = (TextView) findViewById(R.id.tv_fileinfoname);
		tvoutlineitem = (TextView) findViewById(R.id.tv_outlineitem);
		// All three tabs and both popup rows share one listener, which dispatches on the view id.
		tvoutlineitem.setOnClickListener(listener);
		outlineitemsplit = findViewById(R.id.outlineitemsplit);
		tvbookmarkitem = (TextView) findViewById(R.id.tv_bookmarkitem);
		tvbookmarkitem.setOnClickListener(listener);
		bookmarkitemsplit = findViewById(R.id.bookmarkitemsplit);
		tvnotesitem = (TextView) findViewById(R.id.tv_notesitem);
		tvnotesitem.setOnClickListener(listener);
		booknoteitemsplit = findViewById(R.id.booknoteitemsplit);
		pagerfileinfo = (ViewPager) findViewById(R.id.pager_fileinfo);
	}

	/**
	 * 加载大纲控件
	 */
	private void initoutlineview() {
		// 实例化大纲view
		outlineview = getLayoutInflater().inflate(R.layout.bookinfolist, null);
		// A null or empty outline list shows the no-outline text and hides the second hint line
		// instead of filling a grid.
		if (outlineitemList != null && outlineitemList.size() > 0) {
			GridView fileitemgridview = (GridView) outlineview
					.findViewById(R.id.gv_bookinfolist);
			// 转换大纲列表
			if (mapoutlineList == null) {
				mapoutlineList = new ArrayList<Map<String, Object>>();
			}
			Map<String, Object> mapoutlineItem = null;
			Object mapoutlineitemTmp = null;
			for (int i = 0; i < outlineitemList.size(); i++) {
				mapoutlineItem = new HashMap<String, Object>();
				mapoutlineitemTmp = outlineitemList.get(i);
				// For type 0, each OutlineItem is copied into a map under title, pagenum,
				// hasparent and level. Type 1 items are already maps and are used as they are. For
				// type 2 or any other value, an empty map is added.
				if (fileType == 0) {
					mapoutlineItem.put("title", ((OutlineItem) mapoutlineitemTmp).getTitle());
					mapoutlineItem.put("pagenum", ((OutlineItem) mapoutlineitemTmp).getPageNum());
					mapoutlineItem.put("hasparent", ((OutlineItem) mapoutlineitemTmp).hasParent());
					mapoutlineItem.put("level", ((OutlineItem) mapoutlineitemTmp).getLevel());
				} else if (fileType == 1) {
					mapoutlineItem = (Map<String, Object>) mapoutlineitemTmp;
				} else if (fileType == 2) {

				}
				mapoutlineList.add(mapoutlineItem);
			}
			OutLineItemAdapter outlineitemAdapter = new OutLineItemAdapter(
					outlineview.getContext(), mapoutlineList,
					R.layout.outlineitem, new String[] { "title" },
					new int[] { R.id.tv_outlinetitle }, curpageindex);
			fileitemgridview.setAdapter(outlineitemAdapter);
			// 隐藏滚动条
			fileitemgridview.setVerticalScrollBarEnabled(false);
			fileitemgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			fileitemgridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The click position indexes mapoutlineList directly, so the list and
							// the adapter order must match. pagenum is turned into a string and
							// then parsed, which accepts both a number and a numeric string.
							Map<String, Object> item = mapoutlineList
									.get(position);
							int nPage = Integer
									.valueOf(item.get("pagenum").toString());
							// Reuses the launching intent as the result and adds the target page
							// and the save flag. Result code 1 is what every closing path here
							// sends.
							Intent intent = getIntent();
							intent.putExtra("gopage", nPage);
							intent.putExtra("bsave", m_bsave);
							setResult(1, intent);
							finish();
						}
					});
		} else {
			TextView tvbookinfonodata = (TextView) outlineview
					.findViewById(R.id.tv_bookinfonoitem);
			tvbookinfonodata.setVisibility(View.VISIBLE);
			tvbookinfonodata.setText(getApplication().getResources()
					.getString(R.string.nooutlinedata));
			TextView tvbookinfonodatado = (TextView) outlineview
					.findViewById(R.id.tv_bookinfonoitemdo);
			tvbookinfonodatado.setVisibility(View.GONE);
		}
		// 把大纲view加载到viewpager中
		fileinfoviewlist.add(outlineview);
	}

	/**
	 * 加载书签控件
	 */
	private void initbookmarkview() {
		// 实例化书签view
		bookmarkview = getLayoutInflater().inflate(R.layout.bookinfolist, null);
		// A null or empty bookmark list shows the placeholder plus a hint on how to add bookmarks.
		if (mapbookmarkList != null && mapbookmarkList.size() > 0) {
			GridView fileitemgridview = (GridView) bookmarkview
					.findViewById(R.id.gv_bookinfolist);
			// 实例化适配器
			bookmarkitemAdapter = new BookMarkItemAdapter(
					bookmarkview.getContext(), mapbookmarkList,
					R.layout.bookmarkitem, new String[] { "createTime",
							"pageNum", "content" }, new int[] {
							R.id.tv_bookmarktime, R.id.tv_bookmarkpage,
							R.id.tv_bookmarkcontent });
			fileitemgridview.setAdapter(bookmarkitemAdapter);
			fileitemgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// 设置书签listView长按事件
			fileitemgridview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// The popup's dismiss listener restores full brightness, however the
							// popup is closed.
							selvirex.darkenBackground(0.5f, getWindow());
							// The label text doubles as the mode flag: the popup's delete handler
							// compares it with the delbookmark and delbooknote strings to decide
							// what to remove.
							tvitemdel.setText(getApplication().getResources()
									.getString(R.string.delbookmark));
							// 页码为":"后的部分，与列表显示一致
							String strpage = mapbookmarkList.get(arg2).get("pageNum").toString();
							// For example, "P:12" gives 12. With no colon, indexOf returns -1, so
							// substring starts at 0 and the whole string is parsed.
							longclickPage = Integer
									.parseInt(strpage.substring(strpage.indexOf(":") + 1));
							// longclickIndex and longclickPage are read later by the popup's
							// go-page and delete actions.
							longclickIndex = arg2;
							popmenu.showAtLocation(mainview, Gravity.BOTTOM, 0,
									0);
							// Returning false does not consume the long press, so the list can
							// still deliver an item click when the finger lifts. onItemClick
							// returns early while the popup is showing.
							return false;
						}
					});
			// 设置书签listView单击事件
			fileitemgridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Skips navigation when this click follows a long press that opened
							// the popup.
							if (popmenu.isShowing())
								return;
							popmenu.dismiss();
							Intent intent = getIntent();
							// Uses the same split at ":" as the long-press handler, so the page
							// reached matches the page shown.
							String strpage = mapbookmarkList.get(arg2).get("pageNum").toString();
							int nPage = Integer.parseInt(strpage.substring(strpage.indexOf(":") + 1));
							intent.putExtra("gopage", nPage);
							intent.putExtra("bsave", m_bsave);
							setResult(1, intent);
							finish();
						}
					});
		} else {
			TextView tvbookinfonodata = (TextView) bookmarkview
					.findViewById(R.id.tv_bookinfonoitem);
			tvbookinfonodata.setVisibility(View.VISIBLE);
			tvbookinfonodata.setText(getApplication().getResources()
					.getString(R.string.nobookmarkdata));
			TextView tvbookinfonodatado = (TextView) bookmarkview
					.findViewById(R.id.tv_bookinfonoitemdo);
			tvbookinfonodatado.setVisibility(View.VISIBLE);
			tvbookinfonodatado.setText(getApplication().getResources()
					.getString(R.string.addbookmarkwaytip));
		}
		// 把书签view加载到viewpager中
		fileinfoviewlist.add(bookmarkview);
	}

	/**
	 * 加载笔记控件
	 */
	private void initbooknoteview() {
		// 实例化笔记view
		booknoteview = getLayoutInflater().inflate(R.layout.bookinfolist, null);
		// mapbooknoteList stays null when no notes were found, because getfileinfo creates it only
		// when adding the first note.
		if (mapbooknoteList != null && mapbooknoteList.size() > 0) {
			GridView BookItemInfogridview = (GridView) booknoteview
					.findViewById(R.id.gv_bookinfolist);
			// 实例化适配器
			booknoteitemAdapter = new BookNoteItemAdapter(
					booknoteview.getContext(), mapbooknoteList,
					R.layout.booknoteitem, new String[] { "time", "pagenum",
							"notetype", "seltext", "notes" }, new int[] {
							R.id.tv_booknotetime, R.id.tv_booknotepage,
							R.id.tv_booknotetype, R.id.tv_booknoteseltext,
							R.id.tv_booknotes });
			BookItemInfogridview.setAdapter(booknoteitemAdapter);
			BookItemInfogridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// 设置笔记listView长按事件
			BookItemInfogridview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							selvirex.darkenBackground(0.5f, getWindow());
							tvitemdel.setText(getApplication().getResources()
									.getString(R.string.delbooknote));
							// Notes keep a bare page string, so pagenum is parsed with no ":"
							// split. A non-numeric value makes parseInt throw
							// NumberFormatException.
							longclickPage = Integer.parseInt(mapbooknoteList
									.get(arg2).get("pagenum").toString());
							longclickIndex = arg2;
							popmenu.showAtLocation(mainview, Gravity.BOTTOM, 0,
									0);
							return false;
						}
					});
			// 设置笔记listView单击事件
			BookItemInfogridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							if (popmenu.isShowing())
								return;
							popmenu.dismiss();
							Intent intent = getIntent();
							int npage = Integer.parseInt(mapbooknoteList.get(
									arg2).get("pagenum").toString());
							intent.putExtra("gopage", npage);
							intent.putExtra("bsave", m_bsave);
							setResult(1, intent);
							finish();
						}
					});
		} else {
			TextView tvbookinfonodata = (TextView) booknoteview
					.findViewById(R.id.tv_bookinfonoitem);
			tvbookinfonodata.setVisibility(View.VISIBLE);
			tvbookinfonodata.setText(getApplication().getResources()
					.getString(R.string.nobooknotedata));
			TextView tvbookinfonodatado = (TextView) booknoteview
					.findViewById(R.id.tv_bookinfonoitemdo);
			tvbookinfonodatado.setVisibility(View.VISIBLE);
			tvbookinfonodatado.setText(getApplication().getResources()
					.getString(R.string.addbooknotewaytip));
		}
		// 把笔记view加载到viewpager中
		fileinfoviewlist.add(booknoteview);
	}

	// 获取文件详情
	private void getfileinfo() {
		// A missing bookcurpage gives 0 and a missing filetype gives -1. outlineitem may be null,
		// which initoutlineview shows as the empty page.
		strbookId = getIntent().getStringExtra("bookid");
		strbookName = getIntent().getStringExtra("bookname");
		nbookcurPage = getIntent().getIntExtra("bookcurpage", 0);
		fileType = getIntent().getIntExtra("filetype", -1);
		outlineitemList = 
				(List<Object>) getIntent().getSerializableExtra("outlineitem");

		// 获取书签信息集合，倒序排列
		mapbookmarkList = bookmarkDao.find(strbookId);
		// Reverses the DAO result, so [a, b, c] becomes [c, b, a]. A null result leaves
		// mapbookmarkList null, which initbookmarkview shows as empty.
		if (mapbookmarkList != null) {
			List<Map<String, Object>> mapbookmarklistTmp = new ArrayList<Map<String, Object>>();
			final int MapBookMarklistSize = mapbookmarkList.size();
			for (int i = 0; i < MapBookMarklistSize; i++) {
				mapbookmarklistTmp.add(mapbookmarkList.get(MapBookMarklistSize
						- 1 - i));
			}
			// The DAO's own list is emptied and the field is pointed at the reversed copy.
			mapbookmarkList.clear();
			mapbookmarkList = mapbookmarklistTmp;
		}

		// 获取笔记信息集合
		List<Map<String, Object>> mapbooknotelistTmp = booknoteDao
				.findList(strbookId);
		// Each stored note keeps XML under "context". ParseNoteXmlData is called on it first, and
		// the GetXmlData and GetAttributeValue calls for that note follow in the same pass.
		if (mapbooknotelistTmp != null && mapbooknotelistTmp.size() > 0) {
			Map<String, Object> mapBookNote = new HashMap<String, Object>();
			for (int i = 0; i < mapbooknotelistTmp.size(); i++) {
				mapBookNote = mapbooknotelistTmp.get(i);
				String mBookNoteDataItemTmp = mapBookNote
						.get("context").toString();
				// 获取xml数据
				booknotexmlParse.ParseNoteXmlData(mBookNoteDataItemTmp);
				String strData = booknotexmlParse.GetXmlData();
				int NotesLen = strData.indexOf("<Notes>");
				String strNotes = "";
				if (NotesLen != -1) {
					// 去掉<Notes>与</Notes>标签
					strNotes = strData.substring(NotesLen, strData.length());
					// For "<Notes>hi</Notes>", taking the substring from the tag start and then
					// cutting 7 characters at the front and 8 at the end leaves "hi". This relies
					// on the text ending with the closing tag. Without "<Notes>", notes stay
					// empty.
					strNotes = strNotes.substring(7, strNotes.length() - 8);
				}
				Map<String, Object> mapBookNoteTmp = new HashMap<String, Object>();
				mapBookNoteTmp.put("id", mapBookNote.get("id").toString());
				mapBookNoteTmp.put("noteid",
						booknotexmlParse.GetAttributeValue("NoteID"));
				mapBookNoteTmp.put("seltext",
						booknotexmlParse.GetAttributeValue("SelText"));
				mapBookNoteTmp.put("notes", strNotes);
				String StrNotePage = booknotexmlParse
						.GetAttributeValue("PageNum");
				// A page value that holds a URL keeps only what follows "pageNum=", so
				// "...?pageNum=5" becomes "5".
				if (StrNotePage.indexOf("http") != -1) {
					String strtip = "pageNum=";
					int len = StrNotePage.indexOf(strtip);
					StrNotePage = StrNotePage.substring(len + strtip.length(),
							StrNotePage.length());
				}
				mapBookNoteTmp.put("pagenum", StrNotePage);
				mapBookNoteTmp.put("notetype",
						booknotexmlParse.GetAttributeValue("Type"));
				mapBookNoteTmp.put("time",
						booknotexmlParse.GetAttributeValue("Time"));
				if (mapbooknoteList == null) {
					mapbooknoteList = new ArrayList<Map<String, Object>>();
				}
				mapbooknoteList.add(mapBookNoteTmp);
			}
		}
	}

	// 创建书签popmenu
	private void createpopMenu() {
		// Builds the bottom popup with two rows: one jumps to the long-pressed item's page and one
		// deletes that item.
		View layoutmenubottom = getLayoutInflater().inflate(
				R.layout.bookinfopopmenu, null);
		LinearLayout llybookinfopopmenugopage = (LinearLayout) layoutmenubottom
				.findViewById(R.id.lly_bookinfopopmenugopage);
		llybookinfopopmenugopage.setOnClickListener(listener);
		tvitemdel = (TextView) layoutmenubottom.findViewById(R.id.tv_itemdel);
		LinearLayout llybookinfopopmenudel = (LinearLayout) layoutmenubottom
				.findViewById(R.id.lly_bookinfopopmenudel);
		llybookinfopopmenudel.setOnClickListener(listener);
		popmenu = new PopupWindow(layoutmenubottom,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// On older Android releases, PopupWindow reacts to outside touches only when it has a
		// background, so this drawable lets setOutsideTouchable close it.
		popmenu.setBackgroundDrawable(new BitmapDrawable());
		// Focusable, so the popup receives key events such as back before the activity does.
		popmenu.setFocusable(true);
		popmenu.setOutsideTouchable(true);
		popmenu.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.5 dimming applied by either long-press handler.
				selvirex.darkenBackground(1f, getWindow());				
			}
		});
	}

	// 加载文件详情线程
	private Runnable getbookinfodatarun = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread started in onCreate.
			getfileinfodata();
		}
	};

	// 加载文件详情数据
	public void getfileinfodata() {
		// 获得数据
		try {
			// getfileinfo must come first, because the three init methods read the lists it fills.
			// The pages are added in outline, bookmark, note order, matching positions 0, 1 and 2
			// used by the tabs and onPageSelected.
			getfileinfo();
			initoutlineview();
			initbookmarkview();
			initbooknoteview();
			MessageUtil.sendMsg(handler, "result", "fileinfo get succeed");
		} catch (Exception e) {
			// On any exception the trace is printed and no message is sent, so the handler never
			// builds the pager or the popup.
			e.printStackTrace();
		}
	}

	// 获取数据监听
	private Handler handler = new Handler() {
		// The Handler is created during construction on the main thread, so this method runs there
		// and may touch views. It matches the string passed to MessageUtil.sendMsg under key
		// "result".
		public void handleMessage(Message msg) {
			String result = (String) msg.getData().get("result");
			if (result.equals("fileinfo get succeed")) {
				// 设置书名
				tvfileinfoname.setText("\u6587\u4ef6\u540d:" + strbookName);
				// 初始化popmenu
				createpopMenu();
				// 实例化viewpager适配器
				fileinfoviewPagerAdp = new FileInfoViewPagerAdapter(fileinfoviewlist);
				// 设置页面缓存数量
				pagerfileinfo.setOffscreenPageLimit(2);
				// 设置适配器
				pagerfileinfo.setAdapter(fileinfoviewPagerAdp);
				// 设置当前选中
				pagerfileinfo.setCurrentItem(0);

				// 设置viewpager滑动事件监听
				pagerfileinfo
						.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							// The selected tab gets red text and an opaque red underline. The
							// others get black text and an underline with alpha 0, which makes it
							// invisible.
							@Override
							public void onPageSelected(int position) {
								// 设置选中页面效果，未选中的横线透明
								if (position == 0) {
									tvoutlineitem
											.setTextColor(Color.rgb(255, 0, 0));
									tvbookmarkitem.setTextColor(Color.rgb(0, 0,
											0));
									tvnotesitem.setTextColor(Color
											.rgb(0, 0, 0));
									outlineitemsplit.setBackgroundColor(Color
											.rgb(255, 0, 0));
									bookmarkitemsplit
											.setBackgroundColor(Color
													.argb(0, 255, 0, 0));
									booknoteitemsplit.setBackgroundColor(Color
											.argb(0, 255, 0, 0));
								} else if (position == 1) {
									tvoutlineitem
											.setTextColor(Color.rgb(0, 0, 0));
									tvbookmarkitem.setTextColor(Color.rgb(255,
											0, 0));
									tvnotesitem
											.setTextColor(Color.rgb(0, 0, 0));
									outlineitemsplit.setBackgroundColor(Color
											.argb(0, 255, 0, 0));
									bookmarkitemsplit
											.setBackgroundColor(Color
													.rgb(255, 0, 0));
									booknoteitemsplit.setBackgroundColor(Color
											.argb(0, 255, 0, 0));
								} else if (position == 2) {
									tvoutlineitem
											.setTextColor(Color.rgb(0, 0, 0));
									tvbookmarkitem
											.setTextColor(Color.rgb(0, 0, 0));
									tvnotesitem.setTextColor(Color.rgb(255, 0,
											0));
									outlineitemsplit.setBackgroundColor(Color
											.argb(0, 255, 0, 0));
									bookmarkitemsplit
											.setBackgroundColor(Color
													.argb(0, 255, 0, 0));
									booknoteitemsplit.setBackgroundColor(Color
											.rgb(255, 0, 0));
								}
							}

							@Override
							public void onPageScrolled(int position,
									float positionOffset,
									int positionOffsetPixels) {

							}

							@Override
							public void onPageScrollStateChanged(int state) {

							}
						});
			}
		}
	};
	// 标题栏及popmenu监听事件
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tab ids switch pager pages and popup ids act on the long-pressed item. Both checks
			// run on each click, but an id matches at most one branch.
			final int id = v.getId();
			if (id == R.id.tv_outlineitem) {// 点击大纲title
				pagerfileinfo.setCurrentItem(0);
			} else if (id == R.id.tv_bookmarkitem) {// 点击书签title
				pagerfileinfo.setCurrentItem(1);
			} else if (id == R.id.tv_notesitem) {// 点击笔记title
				pagerfileinfo.setCurrentItem(2);
			}

			// Returns the page stored by the last long press.
			if (id == R.id.lly_bookinfopopmenugopage) {
				popmenu.dismiss();
				Intent intent = getIntent();
				intent.putExtra("gopage", longclickPage);
				intent.putExtra("bsave", m_bsave);
				setResult(1, intent);
				finish();
			} else if (id == R.id.lly_bookinfopopmenudel) {
				popmenu.dismiss();
				// 判断是删除书签还是删除笔记
				if (tvitemdel.getText().equals(
						getApplication().getResources().getString(
								R.string.delbookmark))) {// 删除书签
					// Deletes the database row by the item's "id", then removes the same position
					// from the list and notifies the adapter so the grid matches. When the last
					// bookmark goes, the placeholder and hint are shown again.
					bookmarkDao.delete(mapbookmarkList.get(longclickIndex)
							.get("id").toString());
					mapbookmarkList.remove(longclickIndex);
					bookmarkitemAdapter.notifyDataSetChanged();
					if (mapbookmarkList.size() == 0) {
						TextView tvbookinfonodata = (TextView) bookmarkview
								.findViewById(R.id.tv_bookinfonoitem);
						tvbookinfonodata.setVisibility(View.VISIBLE);
						tvbookinfonodata.setText(getApplication()
								.getResources().getString(
										R.string.nobookmarkdata));
						TextView tvbookinfonodatado = (TextView) bookmarkview
								.findViewById(R.id.tv_bookinfonoitemdo);
						tvbookinfonodatado.setVisibility(View.VISIBLE);
						tvbookinfonodatado.setText(getApplication()
								.getResources().getString(
										R.string.addbookmarkwaytip));
					}
				} else if (tvitemdel.getText().equals(
						getApplication().getResources().getString(
								R.string.delbooknote))) {// 删除笔记
					// 获取笔记集合
					List<Map<String, Object>> booknotelisttmp = booknoteDao
							.findList(strbookId);
					String serverId = "";
					String strNoteId = mapbooknoteList.get(longclickIndex)
							.get("noteid").toString();
					Map<String, Object> mapBookNote = new HashMap<String, Object>();
					for (int i = 0; i < booknotelisttmp.size(); i++) {
						mapBookNote = booknotelisttmp.get(i);
						String mBookNoteDataItemTmp = mapBookNote
								.get("context").toString();
						// 获取xml数据
						booknotexmlParse.ParseNoteXmlData(mBookNoteDataItemTmp);
						if (strNoteId.equalsIgnoreCase(booknotexmlParse
								.GetAttributeValue("NoteID"))) {
							serverId = mapBookNote.get("serverId").toString();
							break;
						}
					}
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("noteId", serverId);
					params.put("bookId", strbookId);
					// Marks that notes changed, reported as "bsave" on whichever path closes the
					// page.
					m_bsave = true;
					// The row is deleted by the "id" copied from the DAO row in getfileinfo. The
					// list and adapter are then updated exactly as for bookmarks.
					booknoteDao.delete(mapbooknoteList.get(longclickIndex)
							.get("id").toString());
					mapbooknoteList.remove(longclickIndex);
					booknoteitemAdapter.notifyDataSetChanged();
					if (mapbooknoteList.size() == 0) {
						TextView tvbookinfonodata = (TextView) booknoteview
								.findViewById(R.id.tv_bookinfonoitem);
						tvbookinfonodata.setVisibility(View.VISIBLE);
						tvbookinfonodata.setText(getApplication()
								.getResources().getString(
										R.string.nobooknotedata));
						TextView tvbookinfonodatado = (TextView) booknoteview
								.findViewById(R.id.tv_bookinfonoitemdo);
						tvbookinfonodatado.setVisibility(View.VISIBLE);
						tvbookinfonodatado.setText(getApplication()
								.getResources().getString(
										R.string.addbooknotewaytip));
					}
					return;
				}
			}

		}
	};

	// 重写物理按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back sends -1 as gopage instead of a page number. super.onKeyDown still runs after
		// finish.
		case KeyEvent.KEYCODE_BACK:// 点击返回键回退		
			Intent intent = getIntent();
			intent.putExtra("gopage", -1);
			intent.putExtra("bsave", m_bsave);
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Lets other code close the open page with the same -1 result as the back key. It does nothing
	 * before onCreate has set m_Activity.
	 */
	public static void closepage() {
		if (m_Activity != null) {
			Intent intent = m_Activity.getIntent();
			intent.putExtra("gopage", -1);
			intent.putExtra("bsave", m_Activity.m_bsave);
			m_Activity.setResult(1, intent);
			m_Activity.finish();
		}
	}
}
