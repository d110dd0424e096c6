/*
 * Robolectric tests that open FileInfoActivity with the reader's extras, seed the database through
 * DBHelper, and check the outline, bookmark and note pages, the long-press menu, the tabs and the
 * result. Every exit must carry result code 1 with gopage and bsave extras, which assertResult
 * checks. Pages are read from private fields by reflection, and start waits because the pager's
 * adapter arrives later through the main looper.
 */
package com.selvirex.fileinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvirex.R;
import com.selvirex.database.DBHelper;
import com.selvirex.func.OutlineItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileInfoActivityTest {
	/**
	 * Writable handle on the same database the activity's DAOs open, so rows inserted here are the
	 * ones its pages list.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * Every value goes in as text, so pageNum can hold forms like "第:9" as well as plain numbers.
	 */
	private void addBookmark(String bookId, String time, String page, String content) {
		ContentValues v = new ContentValues();
		v.put("bookId", bookId);
		v.put("createTime", time);
		v.put("pageNum", page);
		v.put("content", content);
		db.insert("bookmark", null, v);
	}

	private void addNote(String bookId, String xml, String serverId) {
		ContentValues v = new ContentValues();
		v.put("bookId", bookId);
		v.put("context", xml);
		v.put("serverId", serverId);
		db.insert("booknote", null, v);
	}

	/**
	 * Builds a complete note with every attribute and a Notes child; SelText is "sel " plus the
	 * id, so note("n1", ...) gives the selected text "sel n1".
	 */
	private static String note(String id, String page, String type, String notes) {
		return "<Note NoteID=\"" + id + "\" PageNum=\"" + page + "\" Type=\"" + type
				+ "\" Time=\"2026-12-01\" SelText=\"sel " + id + "\"><Notes>" + notes + "</Notes></Note>";
	}

	/** The reader's Intent; the screen's pages are built on a thread, then handed on by the Handler. */
	private FileInfoActivity start(String orientation, int fileType, ArrayList<?> outline) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileInfoActivity.class);
		// The DAOs filter by this id, which is why rows stored under "b2" stay hidden.
		intent.putExtra("bookid", "b1");
		intent.putExtra("bookname", "demo.pdf");
		intent.putExtra("bookcurpage", 2);
		intent.putExtra("filetype", fileType);
		// Null for no outline, a list of OutlineItem for file type 0, or a list of string maps for
		// file type 1.
		intent.putExtra("outlineitem", outline);
		intent.putExtra("orientation", orientation);
		FileInfoActivity activity = Robolectric.buildActivity(FileInfoActivity.class, intent).setup().get();
		ViewPager pager = activity.findViewById(R.id.pager_fileinfo);
		// Polls at most 200 rounds of 10 ms: the sleep lets the worker thread finish and idle runs
		// the message it posted, which installs the adapter. If the adapter never appears, start
		// still returns and the test's own checks fail.
		for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private FileInfoActivity start() throws Exception {
		return start("0", 0, null);
	}

	/**
	 * Reads a private View field by name, such as "bookmarkview", so renaming that field makes
	 * this throw NoSuchFieldException.
	 */
	private static View page(FileInfoActivity activity, String name) throws Exception {
		Field f = FileInfoActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return (View) f.get(activity);
	}

	/**
	 * Every page holds a GridView with the same id, so the lookup runs inside the named page
	 * rather than on the activity.
	 */
	private static GridView grid(FileInfoActivity activity, String name) throws Exception {
		return page(activity, name).findViewById(R.id.gv_bookinfolist);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int visibility(View view, int id) {
		return view.findViewById(id).getVisibility();
	}

	/**
	 * The defaults are -99 and the opposite of the expected bsave, so a missing extra fails
	 * instead of matching by chance; for example, expecting true with no extra reads false.
	 */
	private static void assertResult(FileInfoActivity activity, int page, boolean bsave) {
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(page, result.getIntExtra("gopage", -99));
		assertEquals(bsave, result.getBooleanExtra("bsave", !bsave));
	}

	/**
	 * Calls the long-click listener directly with a null view and the position as id, then takes
	 * the newest popup the application created as the menu.
	 */
	private static PopupWindow longPress(GridView grid, int position) {
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void menu(PopupWindow menu, int id) {
		menu.getContentView().findViewById(id).performClick();
	}

	@Test
	public void opensWithNameTabsAndThreePages() throws Exception {
		FileInfoActivity activity = start();
		assertEquals("文件名:demo.pdf", text(activity.getWindow().getDecorView(), R.id.tv_fileinfoname));
		assertEquals("大纲", text(activity.getWindow().getDecorView(), R.id.tv_outlineitem));
		ViewPager pager = activity.findViewById(R.id.pager_fileinfo);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void orientationExtraLocksOrLeavesIt() throws Exception {
		// Each call starts a new activity: "1" expects portrait, "2" landscape and "0" no locked
		// orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, start("1", 0, null).getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start("2", 0, null).getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, start("0", 0, null).getRequestedOrientation());
	}

	@Test
	public void outlineItemsAreIndentedAndTapGoesToTheirPage() throws Exception {
		ArrayList<OutlineItem> items = new ArrayList<OutlineItem>();
		items.add(new OutlineItem("Chapter 1", 1, 0, 1));
		items.add(new OutlineItem("Section 1.1", 4, 1, 2));
		FileInfoActivity activity = start("0", 0, items);
		GridView grid = grid(activity, "outlineview");
		TextView row = (TextView) grid.getAdapter().getView(1, null, grid);
		assertEquals("Section 1.1", row.getText().toString());
		// Level 2 expects a left padding of 2 * 50 - 10 = 90, while level 1 expects 30.
		assertEquals(2 * 50 - 10, row.getPaddingLeft());
		assertEquals(30, ((TextView) grid.getAdapter().getView(0, null, grid)).getPaddingLeft());
		// Tapping position 1 finishes with that item's page 4 and bsave false.
		grid.performItemClick(null, 1, 1);
		assertResult(activity, 4, false);
	}

	@Test
	public void outlineMapsOfFileTypeOneAndNoOutline() throws Exception {
		// With file type 1 the outline is a list of maps with string values; the "7" under pagenum
		// becomes gopage 7 when tapped.
		ArrayList<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "Part A");
		map.put("pagenum", "7");
		map.put("hasparent", "0");
		map.put("level", "1");
		maps.add(map);
		FileInfoActivity activity = start("0", 1, maps);
		GridView grid = grid(activity, "outlineview");
		assertEquals("Part A", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
		grid.performItemClick(null, 0, 0);
		assertResult(activity, 7, false);

		// A start without an outline shows the no-outline text and hides the second hint line.
		View empty = page(start(), "outlineview");
		assertEquals(View.VISIBLE, visibility(empty, R.id.tv_bookinfonoitem));
		assertEquals("此文件没有大纲", text(empty, R.id.tv_bookinfonoitem));
		assertEquals(View.GONE, visibility(empty, R.id.tv_bookinfonoitemdo));
	}

	@Test
	public void bookmarksNewestFirstAndTapGoesToPage() throws Exception {
		// Inserted as ids 1, 2 and 3; the first has an empty time and content, so a recycled row
		// can be checked for leftovers.
		addBookmark("b1", "", "3", "");
		addBookmark("b1", "2026-12-02", "第:9", "new");
		addBookmark("b1", "2026-12-03", "5", "newest");
		FileInfoActivity activity = start();
		GridView grid = grid(activity, "bookmarkview");
		assertEquals(3, grid.getAdapter().getCount());
		// BookMarkDao.find returns ascending ids, yet position 0 must show the last insert, so
		// this page lists the newest first.
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("2026-12-03", text(row, R.id.tv_bookmarktime));
		assertEquals("5", text(row, R.id.tv_bookmarkpage));
		assertEquals("  newest", text(row, R.id.tv_bookmarkcontent));
		// Position 1 holds the page "第:9", which must show as 9.
		assertEquals("9", text(grid.getAdapter().getView(1, null, grid), R.id.tv_bookmarkpage));
		// a recycled row keeps nothing of the bookmark it showed before
		grid.getAdapter().getView(2, row, grid);
		// Position 2 is the first bookmark, whose empty time and content must overwrite what the
		// row showed for position 0.
		assertEquals("", text(row, R.id.tv_bookmarktime));
		assertEquals("", text(row, R.id.tv_bookmarkcontent));
		grid.performItemClick(null, 2, 2);
		assertResult(activity, 3, false);
		// a page given as "第:9" goes to page 9
		activity = start();
		grid(activity, "bookmarkview").performItemClick(null, 1, 1);
		assertResult(activity, 9, false);
	}

	@Test
	public void anotherBooksRowsDoNotShow() throws Exception {
		// Only book b2 has rows, so both pages must show their empty texts, the bookmark page with
		// its hint on adding one.
		addBookmark("b2", "2026-12-01", "3", "other book");
		addNote("b2", note("n1", "3", "1", "other"), "");
		FileInfoActivity activity = start();
		View bookmarks = page(activity, "bookmarkview");
		assertEquals("暂无书签", text(bookmarks, R.id.tv_bookinfonoitem));
		assertEquals("阅读时点击菜单中的书签按钮即可添加书签", text(bookmarks, R.id.tv_bookinfonoitemdo));
		View notes = page(activity, "booknoteview");
		assertEquals("暂无笔记", text(notes, R.id.tv_bookinfonoitem));
		assertEquals(View.VISIBLE, visibility(notes, R.id.tv_bookinfonoitemdo));
	}

	@Test
	public void bookmarkLongPressMenuGoesToThePressedRow() throws Exception {
		addBookmark("b1", "2026-12-01", "3", "a");
		addBookmark("b1", "2026-12-02", "8", "b");
		FileInfoActivity activity = start();
		GridView grid = grid(activity, "bookmarkview");
		// Position 1 is the older bookmark at page 3, since the list shows the newest first; the
		// menu opens with the window dimmed to alpha 0.5.
		PopupWindow menu = longPress(grid, 1);
		assertTrue(menu.isShowing());
		assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);
		assertEquals("删除书签", text(menu.getContentView(), R.id.tv_itemdel));
		// the tap that follows a long press is ignored while the menu shows
		grid.performItemClick(null, 0, 0);
		// Position 0 would go to page 8, so a finishing activity here would mean the tap was acted
		// on.
		assertFalse(activity.isFinishing());
		// Choosing go-to-page restores alpha 1 and finishes with the pressed row's page 3, not 8.
		menu(menu, R.id.lly_bookinfopopmenugopage);
		assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
		assertResult(activity, 3, false);
	}

	@Test
	public void bookmarkDeleteDownToTheEmptyTexts() throws Exception {
		addBookmark("b1", "2026-12-01", "3", "a");
		addBookmark("b1", "2026-12-02", "8", "b");
		FileInfoActivity activity = start();
		GridView grid = grid(activity, "bookmarkview");
		View bookmarks = page(activity, "bookmarkview");
		// Deleting position 0 removes the newest bookmark, "b", leaving "a" and hiding the empty
		// text.
		menu(longPress(grid, 0), R.id.lly_bookinfopopmenudel);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("  a", text(grid.getAdapter().getView(0, null, grid), R.id.tv_bookmarkcontent));
		assertEquals(View.GONE, visibility(bookmarks, R.id.tv_bookinfonoitem));
		menu(longPress(grid, 0), R.id.lly_bookinfopopmenudel);
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, visibility(bookmarks, R.id.tv_bookinfonoitem));
		assertEquals("暂无书签", text(bookmarks, R.id.tv_bookinfonoitem));
		// The row is gone from the table too, and deleting never finishes the activity.
		assertEquals(0, db.query("bookmark", null, null, null, null, null, null).getCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void notesAreParsedWithTypeLabelsAndTapGoesToPage() throws Exception {
		// Type "9" must be labeled 类型:高亮; notes are listed in insertion order, unlike bookmarks.
		addNote("b1", note("n1", "3", "9", "my note"), "s1");
		// The &amp; entity reaches the page value as &, and the expected page 12 is the pageNum
		// value inside that query string.
		addNote("b1", "<Note NoteID=\"n2\" PageNum=\"http://h/v?id=1&amp;pageNum=12\" Type=\"99\" Time=\"t2\"/>", "");
		addNote("b1", "<Note NoteID=\"n3\"/>", "");
		FileInfoActivity activity = start();
		GridView grid = grid(activity, "booknoteview");
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("2026-12-01", text(row, R.id.tv_booknotetime));
		assertEquals("3", text(row, R.id.tv_booknotepage));
		assertEquals("类型:高亮", text(row, R.id.tv_booknotetype));
		// Selected text carries a four-space prefix and note text a two-space prefix.
		assertEquals("    sel n1", text(row, R.id.tv_booknoteseltext));
		assertEquals("  my note", text(row, R.id.tv_booknotes));
		// no <Notes>, no SelText, an unknown type and a page given as a link
		View bare = grid.getAdapter().getView(1, null, grid);
		assertEquals("12", text(bare, R.id.tv_booknotepage));
		assertEquals("", text(bare, R.id.tv_booknotetype));
		assertEquals("    ", text(bare, R.id.tv_booknoteseltext));
		// Without a Notes child the placeholder text shows in 0x99FF0000, which is red with alpha
		// 0x99.
		assertEquals("暂无笔记", text(bare, R.id.tv_booknotes));
		assertEquals(0x99FF0000, ((TextView) bare.findViewById(R.id.tv_booknotes)).getCurrentTextColor());
		// recycled rows: a real note shows in black, a note without time, page or type clears them
		grid.getAdapter().getView(0, bare, grid);
		assertEquals("  my note", text(bare, R.id.tv_booknotes));
		assertEquals(Color.BLACK, ((TextView) bare.findViewById(R.id.tv_booknotes)).getCurrentTextColor());
		// Note n3 has only an id, so time, page and type must all come out empty.
		grid.getAdapter().getView(2, row, grid);
		assertEquals("", text(row, R.id.tv_booknotetime) + text(row, R.id.tv_booknotepage) + text(row, R.id.tv_booknotetype));
		grid.performItemClick(null, 1, 1);
		assertResult(activity, 12, false);
	}

	@Test
	public void noteDeleteSetsBsaveAndShowsEmptyTexts() throws Exception {
		addNote("b1", note("n1", "3", "1", "x"), "s1");
		FileInfoActivity activity = start();
		GridView grid = grid(activity, "booknoteview");
		assertEquals("类型:直线", text(grid.getAdapter().getView(0, null, grid), R.id.tv_booknotetype));
		PopupWindow menu = longPress(grid, 0);
		assertEquals("删除笔记", text(menu.getContentView(), R.id.tv_itemdel));
		// Deleting from the menu removes the table row and shows the note page's empty texts.
		menu(menu, R.id.lly_bookinfopopmenudel);
		assertEquals(0, grid.getAdapter().getCount());
		View notes = page(activity, "booknoteview");
		assertEquals("暂无笔记", text(notes, R.id.tv_bookinfonoitem));
		assertEquals("阅读时长按选中文字即可添加笔记", text(notes, R.id.tv_bookinfonoitemdo));
		assertEquals(0, db.query("booknote", null, null, null, null, null, null).getCount());
		// After a note deletion the back key reports bsave true, while the plain back key below
		// reports false.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertResult(activity, -1, true);
	}

	@Test
	public void tabTapsShowTheirPageInRed() throws Exception {
		FileInfoActivity activity = start();
		ViewPager pager = activity.findViewById(R.id.pager_fileinfo);
		TextView outline = activity.findViewById(R.id.tv_outlineitem);
		TextView notes = activity.findViewById(R.id.tv_notesitem);
		// Tapping the notes tab selects page 2, turns its text red and the others black, paints
		// its split line red and leaves the outline split at alpha 0.
		notes.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Color.RED, notes.getCurrentTextColor());
		assertEquals(Color.BLACK, outline.getCurrentTextColor());
		assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.booknoteitemsplit).getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) activity.findViewById(R.id.outlineitemsplit).getBackground()).getAlpha());
		// Bookmarks is page 1 and outline page 0, and each tap moves the red color to the tapped
		// tab.
		activity.findViewById(R.id.tv_bookmarkitem).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Color.BLACK, notes.getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.tv_bookmarkitem)).getCurrentTextColor());
		outline.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(Color.RED, outline.getCurrentTextColor());
	}

	@Test
	public void backKeyAndClosepageReturnNoPage() throws Exception {
		FileInfoActivity activity = start();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertResult(activity, -1, false);
		FileInfoActivity second = start();
		// The static closepage must finish the most recently started activity, here second, with
		// gopage -1.
		FileInfoActivity.closepage();
		assertResult(second, -1, false);
	}
}
