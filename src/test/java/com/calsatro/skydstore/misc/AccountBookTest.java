/*
 * Drives the account-book screens against the backend. Each call to open starts a new
 * AccountBookActivity, so a reopened screen shows what the server holds. addBook walks the add
 * cell into NewBooksActivity and saves. The test makes two books, reopens to check names and
 * two-decimal balances, deletes one through the long-press notice and its dialog, then seeds
 * entries through Books requests and checks one book's chart total. Toasts are reset after each
 * check so a later expectation can't match an earlier toast.
 */
package com.calsatro.skydstore.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.activity.AccountBookActivity;
import com.calsatro.skydstore.bill.activity.NewBooksActivity;

/**
 * The account books opened from the drawer: two books made through the add cell (a nameless
 * one refused), listed back with their balances, one deleted; the chart of one book's income.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBookTest {
	/**
	 * Starting a new activity makes its grid load again from the server instead of reusing an
	 * earlier screen's list.
	 */
	static AccountBookActivity open(MainActivity main) {
		return Backend.start(new Intent(main, AccountBookActivity.class));
	}

	static void addBook(AdapterView<?> grid, AccountBookActivity books, String name, String money, boolean emptyFirst) {
		// The add cell is the grid's last item, so the click goes to count minus one: with no
		// books that is position 0, with one book position 1.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		Intent it = Backend.nextStarted(books);
		assertEquals(NewBooksActivity.class.getName(), it.getComponent().getClassName());
		NewBooksActivity add = Backend.start(it);
		if (emptyFirst) {
			Backend.click(add, R.id.tv_newbooks_save);
			Screens.toast("请输入账本名称");
			// Clears the refusal toast so the success toast below is checked on its own.
			ShadowToast.reset();
		}
		Backend.type(add, R.id.et_newbooks_name, name);
		Backend.type(add, R.id.et_newbooks_money, money);
		Backend.click(add, R.id.tv_newbooks_save);
		Screens.toast("操作成功");
		ShadowToast.reset();
	}

	@Test
	public void addsListsAndDeletesBooks() throws Exception {
		MainActivity main = Backend.login();
		AccountBookActivity books = open(main);
		AdapterView<?> grid = (AdapterView<?>) books.findViewById(R.id.gg_channel_image);
		Screens.toast("暂无账本  请去添加");
		addBook(grid, books, "门店", "250.5", true);
		// Saved with an empty balance, which is listed later as 0.00.
		addBook(grid, books, "网店", "", false);
		// Two books plus the add cell.
		assertEquals(3, grid.getAdapter().getCount());

		AccountBookActivity again = open(main);
		AdapterView<?> grid2 = (AdapterView<?>) again.findViewById(R.id.gg_channel_image);
		Screens.rows(grid2, 3);
		String first = Screens.text(grid2, 0), second = Screens.text(grid2, 1);
		// The balance typed as 250.5 comes back formatted to two decimals as 250.50.
		assertTrue(first, first.contains("门店") && first.contains("250.50"));
		assertTrue(second, second.contains("网店") && second.contains("0.00"));

		// The listener is called directly for the first book; it brings up the delete notice
		// clicked next.
		grid2.getOnItemLongClickListener().onItemLongClick(grid2, null, 0, 0);
		Backend.click(again, R.id.deletenotice);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_go_quit).performClick();
		Screens.toast("删除成功");
		AccountBookActivity third = open(main);
		AdapterView<?> grid3 = (AdapterView<?>) third.findViewById(R.id.gg_channel_image);
		// A third open shows the delete held on the server: one book plus the add cell.
		Screens.rows(grid3, 2);
		assertTrue(Screens.text(grid3, 0).contains("网店"));

		// income of 30 in 网店 and 50 in a second book: the chart of 网店 alone
		String shop = Books.post("listaccbook", new org.json.JSONObject()).getJSONArray("rows").getJSONObject(0).getString("BOOKID");
		// The remaining book 网店 is the first row listed; 仓库 is a second book so the chart has
		// another book's income to leave out.
		String other = Books.book("仓库", "0");
		String item = Books.item("销售", 1);
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		// One entry of 30 goes to 网店 and one of 50 to 仓库, both under the same income item.
		for (String[] entry : new String[][] { { shop, "30" }, { other, "50" } }) {
			Books.post("addbookdetail", new org.json.JSONObject().put("bookid", entry[0]).put("subid", item).put("remark", "")
					.put("curr", entry[1]).put("notedate", now));
		}
		AccountBookActivity chart = open(main);
		final AdapterView<?> choices = (AdapterView<?>) chart.findViewById(R.id.gg_channel_size3);
		// One choice per book must be loaded before a box can be ticked.
		Backend.waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 2);
		((android.widget.CheckBox) choices.getAdapter().getView(0, null, choices).findViewById(R.id.cb_waremadd_itme)).setChecked(true);
		// Only the first choice is ticked; the expected 30.00 is 网店 alone, without the 50 of 仓库.
		Backend.click(chart, R.id.btn_save_gv_m);
		Backend.waitFor(() -> "30.00".equals(((android.widget.TextView) chart.findViewById(R.id.tv_bookschart_income)).getText().toString()));
		// the chart's other loads finish here, not in the next test
		Backend.waitForTasks();
	}
}
