/*
 * Drives the book-entry screens under Robolectric against the test backend. Each test logs in,
 * creates books and income or spending items through Books, and opens the entry screen with
 * open(), which waits until both item grids have adapters. It then presses grid cells, keypad keys
 * and menu buttons the way a person would. Results are checked through the toasts the screens show
 * and through a newly started BusinessBooksActivity, so each check sees what a freshly opened
 * screen loads. grid, record, entries, review and confirmReview are the shared steps; record and
 * confirmReview reset the toast shadow so a later toast check cannot match an earlier toast.
 */
package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.activity.BookAddTypeActivity;
import com.calsatro.skydstore.bill.activity.BookModiTypeActivity;
import com.calsatro.skydstore.bill.activity.BusinessBooksActivity;
import com.calsatro.skydstore.bill.activity.NewAddBookActivity;
import com.calsatro.skydstore.bill.fragment.TransferAccountBooksFragment;
import com.calsatro.skydstore.bill.view.CanAddInListViewGridView;

/**
 * In a book's entry screen (opened as the book's entries screen opens it) the other book offered
 * for a transfer, an income item added through the item screen, an income and a spending entry
 * recorded on the keypad (one without an item refused), then the book's entries listed with the
 * month's totals, and the spending entry deleted; another employee's entry reviewed and the review
 * cancelled; an item renamed (an empty name refused) and another deleted from the item edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAddBookTest {
	/**
	 * Polls until the fragment at index page has a view holding a CanAddInListViewGridView with an
	 * adapter, then returns the first such grid. The tests treat index 0 as the income page and 1
	 * as the spending page.
	 */
	private static AdapterView<?> grid(final FragmentActivity a, final int page) {
		final AdapterView<?>[] g = new AdapterView<?>[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The fragment list is read again on every poll, because the pager adds fragments
				// as it builds them.
				Fragment f = a.getSupportFragmentManager().getFragments().get(page);
				java.util.List<CanAddInListViewGridView> all = Screens.all(f.getView(), CanAddInListViewGridView.class);
				g[0] = all.isEmpty() ? null : all.get(0);
				return g[0] != null && g[0].getAdapter() != null;
			}
		});
		return g[0];
	}

	/**
	 * Starts a new entry screen for bookid and waits for both item grids, so callers can click
	 * items as soon as it returns.
	 */
	private static NewAddBookActivity open(MainActivity main, String bookid) {
		Intent it = new Intent(main, NewAddBookActivity.class);
		it.putExtra("bookid", bookid);
		it.putExtra("pagetag", "aa");
		it.putExtra("colorTag", "#3c444e");
		NewAddBookActivity add = Backend.start(it);
		// Each page loads its items on its own, so both are awaited before any click.
		grid(add, 0);
		grid(add, 1);
		// the screen's loading dialogs close half a second after each load, as time passes
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		return add;
	}

	/**
	 * Selects the item at position item on page page and writes amount straight into the amount
	 * field, bypassing the keypad. It then presses the save icon and requires the success toast;
	 * the reset keeps that toast from satisfying the next check.
	 */
	private static void record(NewAddBookActivity add, int page, int item, String amount) {
		Fragment f = add.getSupportFragmentManager().getFragments().get(page);
		AdapterView<?> g = grid(add, page);
		// An item must be chosen first; without one the save is refused, as the test checks before
		// its first call here.
		g.performItemClick(null, item, 0);
		((TextView) f.getView().findViewById(R.id.call_add2)).setText(amount);
		Backend.click(add, R.id.img_common_filter);
		Screens.toast("操作成功");
		ShadowToast.reset();
	}

	@Test
	public void recordsEntriesAndListsTheBook() throws Exception {
		MainActivity main = Backend.login();
		// The second book exists only to give the transfer page a target other than this book.
		String bookid = Books.book("门店", "100");
		Books.book("网店", "0");
		// Type 1 is used as income and type 2 as spending, so the income grid starts with one
		// item.
		Books.item("工资", 1);
		Books.item("房租", 2);

		NewAddBookActivity add = open(main, bookid);
		AdapterView<?> g = grid(add, 0);
		// There are two cells: the one income item and the trailing add cell, which position 1
		// clicks next.
		assertEquals(2, g.getAdapter().getCount());
		g.performItemClick(null, 1, 0);
		Intent type = Backend.nextStarted(add);
		assertEquals(BookAddTypeActivity.class.getName(), type.getComponent().getClassName());
		BookAddTypeActivity addType = Backend.start(type);
		AdapterView<?> icons = (AdapterView<?>) addType.findViewById(R.id.viewgroup_add_type);
		// Icon 2 is picked for the new item; no assertion depends on which icon it is.
		icons.performItemClick(null, 2, 0);
		Backend.type(addType, R.id.ed_add_type, "利息");
		Backend.click(addType, R.id.tv_add_type_ok);
		Screens.toast("操作成功");
		ShadowToast.reset();
		// The grid is refilled asynchronously, so this polls. Three cells means the new item
		// landed at position 1, ahead of the add cell.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid(add, 0).getAdapter().getCount() == 3;
			}
		});
		assertTrue(Screens.text(grid(add, 0), 1), Screens.text(grid(add, 0), 1).contains("利息"));

		// An amount is set but no item is chosen on this grid, so saving must be refused with the
		// choose-category prompt.
		Fragment income = add.getSupportFragmentManager().getFragments().get(0);
		((TextView) income.getView().findViewById(R.id.call_add2)).setText("120");
		Backend.click(add, R.id.img_common_filter);
		Screens.toast("请选择费用类别");
		ShadowToast.reset();
		// Position 1 is now the new 利息 item, so the 120 income is booked to it.
		record(add, 0, 1, "120");

		NewAddBookActivity add2 = open(main, bookid);
		((ViewPager) add2.findViewById(R.id.viewpager_charge)).setCurrentItem(1);
		// On the spending page, position 0 is 房租, the only type-2 item, so 45.5 is booked as
		// spending.
		record(add2, 1, 0, "45.5");

		Intent it = new Intent(main, BusinessBooksActivity.class);
		it.putExtra("bookid", bookid);
		it.putExtra("colorTag", "#3c444e");
		it.putExtra("position", 0);
		it.putExtra("statetag", "1");
		it.putExtra("bookname", "门店");
		final BusinessBooksActivity book = Backend.start(it);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) book.findViewById(R.id.lv_mybuy)).getAdapter() != null;
			}
		});
		// textView23 and textView21 hold the income and spending totals at two decimals: 120 shows
		// as 120.00 and 45.5 as 45.50.
		assertEquals("120.00", ((TextView) book.findViewById(R.id.textView23)).getText().toString());
		assertEquals("45.50", ((TextView) book.findViewById(R.id.textView21)).getText().toString());
		ListView lv = (ListView) book.findViewById(R.id.lv_mybuy);
		// The row is built through the adapter rather than taken from the list, so its nested
		// views exist without a layout pass.
		android.view.View row = lv.getAdapter().getView(0, null, lv);
		assertTrue(Screens.text(row), Screens.text(row).contains("120.00"));
		// Each outer row holds an inner ListView of entries; both entries are expected in row 0.
		ListView entries = Screens.all(row, ListView.class).get(0);
		assertEquals(2, entries.getAdapter().getCount());
		String both = Screens.text(entries, 0) + Screens.text(entries, 1);
		assertTrue(both, both.contains("利息") && both.contains("120.00") && both.contains("房租") && both.contains("45.50"));

		// The spending entry deleted from its menu, after the app's confirmation
		int spending = Screens.text(entries, 0).contains("房租") ? 0 : 1;
		// Entry order in the inner list is not assumed, so the spending row was located by name.
		// llom2 opens the entry's menu, btn_pick_photo in that dialog starts the deletion, and
		// btn_go_quit in the next dialog confirms it.
		entries.getAdapter().getView(spending, null, entries).findViewById(R.id.llom2).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_go_quit).performClick();
		Screens.toast("删除成功");
		// The same intent is started again to reload the totals: income stays 120.00 while
		// spending drops to 0.00.
		final BusinessBooksActivity again = Backend.start(it);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) again.findViewById(R.id.lv_mybuy)).getAdapter() != null;
			}
		});
		assertEquals("120.00", ((TextView) again.findViewById(R.id.textView23)).getText().toString());
		assertEquals("0.00", ((TextView) again.findViewById(R.id.textView21)).getText().toString());

		// the transfer page offers the other book as the target
		NewAddBookActivity transfer = open(main, bookid);
		((ViewPager) transfer.findViewById(R.id.viewpager_charge)).setCurrentItem(2);
		final String[] shown = new String[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Every fragment is scanned because the transfer page's view exists only once the
				// pager has moved to it; shown keeps the last text found.
				for (Fragment f : transfer.getSupportFragmentManager().getFragments()) {
					shown[0] = f instanceof TransferAccountBooksFragment && f.getView() != null ? Screens.text(f.getView()) : shown[0];
				}
				return shown[0] != null && shown[0].contains("网店");
			}
		});
		// The book the entry screen belongs to must not be offered as its own transfer target.
		assertTrue(shown[0], !shown[0].contains("门店"));
	}

	/**
	 * Opens the book's entries screen and returns the inner entries list of its first outer row,
	 * built through the adapter. Callers rely on all of their entries falling in that first row.
	 */
	private static ListView entries(MainActivity main, String bookid) {
		Intent it = new Intent(main, BusinessBooksActivity.class);
		it.putExtra("bookid", bookid);
		it.putExtra("colorTag", "#3c444e");
		it.putExtra("position", 0);
		it.putExtra("statetag", "1");
		it.putExtra("bookname", "门店");
		final BusinessBooksActivity book = Backend.start(it);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) book.findViewById(R.id.lv_mybuy)).getAdapter() != null;
			}
		});
		ListView lv = (ListView) book.findViewById(R.id.lv_mybuy);
		return Screens.all(lv.getAdapter().getView(0, null, lv), ListView.class).get(0);
	}

	/** The entry's menu opened; returns its review button. */
	private static android.widget.Button review(ListView entries, String name) {
		// These tests hold only two entries, so a miss on row 0 means row 1. name is matched
		// against the row's whole text, here the name of the employee who recorded the entry.
		int i = Screens.text(entries, 0).contains(name) ? 0 : 1;
		entries.getAdapter().getView(i, null, entries).findViewById(R.id.llom2).performClick();
		return (android.widget.Button) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_modi_photo2);
	}

	/**
	 * Presses the review button, confirms in the dialog that follows and requires the success
	 * toast. The same steps both review and cancel a review, depending on the button's current
	 * state.
	 */
	private static void confirmReview(android.widget.Button b) {
		b.performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_go_quit).performClick();
		Screens.toast("操作成功");
		ShadowToast.reset();
	}

	@Test
	public void reviewsAnotherEmployeesEntry() throws Exception {
		MainActivity main = Backend.login();
		String bookid = Books.book("门店", "100");
		String pay = Books.item("工资", 1);
		Books.item("房租", 2);
		NewAddBookActivity add = open(main, bookid);
		// This entry is recorded through the screen as the logged-in employee.
		record(add, 0, 0, "80");
		// an entry recorded by another employee of the account
		String admin = MainActivity.epid;
		// epid is swapped so the next post is sent as the new employee. The finally block restores
		// the logged-in employee's id even if the post throws, so later steps act as that employee
		// again.
		MainActivity.epid = Backend.get().addEmployee(MainActivity.accid, "ZHANG", "abc123");
		try {
			// notedate is the current time, so this entry falls in the same listing as the entry
			// recorded through the screen.
			Books.post("addbookdetail", new org.json.JSONObject().put("bookid", bookid).put("subid", pay).put("remark", "")
					.put("curr", "30").put("notedate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
		} finally {
			MainActivity.epid = admin;
		}

		ListView entries = entries(main, bookid);
		assertEquals(2, entries.getAdapter().getCount());
		// one's own entry offers no review
		assertEquals(android.view.View.GONE, review(entries, "ADMIN").getVisibility());
		android.widget.Button b = review(entries, "ZHANG");
		assertEquals(android.view.View.VISIBLE, b.getVisibility());
		assertEquals("进行审核", b.getText().toString());
		confirmReview(b);

		// listed again: reviewed by this employee, who may cancel the review
		entries = entries(main, bookid);
		// The list is reopened so the button reflects the reloaded entry.
		b = review(entries, "ZHANG");
		assertEquals("取消审核", b.getText().toString());
		confirmReview(b);
		// A third load shows that the cancellation took effect and the review can be offered
		// again.
		assertEquals("进行审核", review(entries(main, bookid), "ZHANG").getText().toString());
	}

	@Test
	public void modifiesAndDeletesCategories() throws Exception {
		MainActivity main = Backend.login();
		String bookid = Books.book("门店", "100");
		Books.item("工资", 1);
		Books.item("利息", 1);
		Books.item("房租", 2);
		NewAddBookActivity add = open(main, bookid);
		AdapterView<?> g = grid(add, 0);
		// There are three cells: two income items and the add cell; 房租 is spending and sits on the
		// other page.
		assertEquals(3, g.getAdapter().getCount());
		int pos = Screens.text(g, 0).contains("工资") ? 0 : 1;
		// The listener is called directly, because performItemClick fires only the click listener;
		// the long click opens the edit screen.
		g.getOnItemLongClickListener().onItemLongClick(g, null, pos, 0);
		Intent it = Backend.nextStarted(add);
		assertEquals(BookModiTypeActivity.class.getName(), it.getComponent().getClassName());
		BookModiTypeActivity modi = Backend.start(it);
		// An empty name is tried first and must be refused with the enter-name prompt.
		Backend.type(modi, R.id.ed_add_type, "");
		Backend.click(modi, R.id.tv_add_type_ok);
		Screens.toast("请输入修改的类别名称");
		ShadowToast.reset();
		Backend.type(modi, R.id.ed_add_type, "薪水");
		((AdapterView<?>) modi.findViewById(R.id.viewgroup_add_type)).performItemClick(null, 10, 0);
		Backend.click(modi, R.id.tv_add_type_ok);
		Screens.toast("操作成功");
		ShadowToast.reset();

		// the modified item listed back by a new entry screen, then the other item deleted
		add = open(main, bookid);
		g = grid(add, 0);
		// Still three cells: the rename kept the count and replaced 工资 with 薪水.
		assertEquals(3, g.getAdapter().getCount());
		String both = Screens.text(g, 0) + Screens.text(g, 1);
		assertTrue(both, both.contains("薪水") && !both.contains("工资") && both.contains("利息"));
		pos = Screens.text(g, 0).contains("利息") ? 0 : 1;
		g.getOnItemLongClickListener().onItemLongClick(g, null, pos, 0);
		modi = Backend.start(Backend.nextStarted(add));
		// housenotice starts the deletion, and the dialog's btn_go_quit confirms it.
		Backend.click(modi, R.id.housenotice);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_go_quit).performClick();
		Screens.toast("操作成功");
		add = open(main, bookid);
		g = grid(add, 0);
		// Two cells remain, 薪水 and the add cell, so 薪水 sits at position 0.
		assertEquals(2, g.getAdapter().getCount());
		assertTrue(Screens.text(g, 0), Screens.text(g, 0).contains("薪水"));
	}

	/** The income, spending and transfer pages of the entry screen, each with its view made. */
	private static Fragment[] pages(final NewAddBookActivity add) {
		((ViewPager) add.findViewById(R.id.viewpager_charge)).setCurrentItem(2);
		// Moving to the last page makes all three views exist. Fragments are then sorted by type
		// into fixed slots whatever their order in the manager, and any other fragment that has a
		// view lands in slot 0.
		final Fragment[] pages = new Fragment[3];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : add.getSupportFragmentManager().getFragments()) {
					if (f.getView() != null) {
						int i = f instanceof TransferAccountBooksFragment ? 2
								: f instanceof com.calsatro.skydstore.bill.fragment.SpendingAddBooksFragment ? 1 : 0;
						pages[i] = f;
					}
				}
				return pages[0] != null && pages[1] != null && pages[2] != null;
			}
		});
		return pages;
	}

	/** Presses the keypad keys of a page as a person does; returns the amount shown. */
	private static String keys(Fragment page, int... ids) {
		for (int id : ids) {
			// Clicks go straight to the key views, so the keypad's own handlers build the text
			// just as taps would.
			page.getView().findViewById(id).performClick();
		}
		// The whole text of call_add2 is returned, which the tests read as the keypad's running
		// expression.
		return ((TextView) page.getView().findViewById(R.id.call_add2)).getText().toString();
	}

	@Test
	public void operatorOnEmptyAmountAddsNothing() throws Exception {
		MainActivity main = Backend.login();
		String bookid = Books.book("门店", "100");
		Books.book("网店", "0");
		Books.item("工资", 1);
		Books.item("房租", 2);
		// The same keypad checks run on all three pages, each with its own keypad.
		for (Fragment page : pages(open(main, bookid))) {
			// Operators on an empty amount leave it empty; after a digit, a single + is appended,
			// so 7 then + reads 7+.
			assertEquals(page.getClass().getSimpleName(), "", keys(page, R.id.plus_btn, R.id.subtract_btn));
			assertEquals(page.getClass().getSimpleName(), "7+", keys(page, R.id.num_seven, R.id.plus_btn));
		}
	}

	@Test
	public void keypadKeepsTheSignOfANegativeFirstOperand() throws Exception {
		MainActivity main = Backend.login();
		String bookid = Books.book("门店", "100");
		Books.book("网店", "0");
		Books.item("工资", 1);
		Books.item("房租", 2);
		for (Fragment page : pages(open(main, bookid))) {
			String name = page.getClass().getSimpleName();
			// 3 − 5 = gives −2. The leading minus is kept as a sign, so − then dot adds an
			// operator and 0., giving −2−0., and = turns −2 − 0 back into −2.
			assertEquals(name, "-2", keys(page, R.id.num_three, R.id.subtract_btn, R.id.num_five, R.id.equal_btn));
			assertEquals(name, "-2-0.", keys(page, R.id.subtract_btn, R.id.dot_btn));
			assertEquals(name, "-2", keys(page, R.id.equal_btn));
			// A − followed by + replaces the operator, so −2− becomes −2+, then 1 is added; =
			// gives −2 + 1 = −1.
			assertEquals(name, "-2+1", keys(page, R.id.subtract_btn, R.id.plus_btn, R.id.num_one));
			assertEquals(name, "-1", keys(page, R.id.equal_btn));
			// Clears any toast so nothing from this page carries over to the next.
			ShadowToast.reset();
		}
	}

	@Test
	public void emptyCellAfterTheLastTransferBookSelectsNothing() throws Exception {
		MainActivity main = Backend.login();
		String bookid = Books.book("门店", "100");
		Books.book("网店", "0");
		Books.item("工资", 1);
		Books.item("房租", 2);
		final Fragment transfer = pages(open(main, bookid))[2];
		final AdapterView<?>[] g = new AdapterView<?>[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				java.util.List<CanAddInListViewGridView> all = Screens.all(transfer.getView(), CanAddInListViewGridView.class);
				g[0] = all.isEmpty() ? null : all.get(0);
				return g[0] != null && g[0].getAdapter() != null;
			}
		});
		// The last cell is an empty one after the books, so count minus one is both its position
		// and the number of books offered: 1, the other book.
		int books = g[0].getAdapter().getCount() - 1;
		assertEquals(1, books);
		g[0].performItemClick(null, books, 0);
		// Clicking the empty cell must show no toast; clicking the real book at position 0 then
		// shows its balance.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		g[0].performItemClick(null, 0, 0);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("余额是"));
	}
}
