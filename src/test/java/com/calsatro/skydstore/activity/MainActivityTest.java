/*
 * Tests the main screen's pages against data put on the back end through Shell: the home page's
 * figures, home layouts that depend on the user's role, menu tiles that pass through ResUtil's
 * balance and device checks, and the choose and sort screens that rewrite a menu page. The helpers
 * reach into the FragmentMainControl in content_frame2. homeRows reads one section of the home
 * ListView's wrapped adapter, grids builds each group row of a menu page to get its GridView, and
 * tiles and tap work over those grids. Most reads sit inside Backend.waitFor because the pages
 * fill from the back end asynchronously.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Function;
import com.calsatro.skydstore.fragment.FragmentMainControl;
import com.calsatro.skydstore.shell.Shell;
import com.calsatro.skydstore.utils.ResUtil;

/** Main screen and home page, menu tiles through ResUtil's gate, customising a page (choice and order). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static FragmentMainControl pages(MainActivity main) {
		// Page 0 is the home page and pages 1 to 4 are menu pages, all reached through this
		// fragment's getFragment.
		return (FragmentMainControl) main.getSupportFragmentManager().findFragmentById(R.id.content_frame2);
	}

	/** The home page's list rows of one section: {name, value}. */
	private static List<String[]> homeRows(MainActivity main, int section) {
		ListView lv = (ListView) pages(main).getFragment(0).getView().findViewById(R.id.lv_homepage);
		// The ListView has header views, so its adapter is a HeaderViewListAdapter; the section
		// data lives in the wrapped adapter, whose items are lists of {name, value} rows.
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		@SuppressWarnings("unchecked")
		List<String[]> rows = (List<String[]>) a.getItem(section);
		return rows;
	}

	private static String value(List<String[]> rows, String name) {
		// Linear search by row name; the first match wins, and null means the row is absent, which
		// the waits treat as not ready yet.
		for (String[] r : rows) {
			if (r[0].equals(name)) {
				return r[1];
			}
		}
		return null;
	}

	/** The tiles of a menu page (index 1 to 4), one grid per group. */
	private static List<GridView> grids(MainActivity main, int index) {
		ListView lv = (ListView) pages(main).getFragment(index).getView().findViewById(R.id.lv_options);
		List<GridView> grids = new ArrayList<GridView>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView is called with no convert view, so each call builds a fresh row and grid;
			// tiles and tap count and search these fresh grids.
			grids.add((GridView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.gv_options_item));
		}
		return grids;
	}

	private static int tiles(MainActivity main, int index) {
		int n = 0;
		for (GridView g : grids(main, index)) {
			n += g.getAdapter().getCount();
		}
		return n;
	}

	private static boolean tap(MainActivity main, int index, String progid) {
		for (GridView g : grids(main, index)) {
			for (int k = 0; k < g.getAdapter().getCount(); k++) {
				// Tiles are matched by the progid of the Function behind them; performItemClick
				// gets a null view, with both position and id set to k.
				if (((Function) g.getAdapter().getItem(k)).getProgid().equals(progid)) {
					return g.performItemClick(null, k, k);
				}
			}
		}
		// A missing tile fails the test at once instead of returning false.
		throw new AssertionError("no tile " + progid);
	}

	/**
	 * lines is read in triples of ware id, amount and price; for example "1","2","50","2","1","30"
	 * adds two lines, 2 at 50 and 1 at 30. The NOTENO from the head call ties each line to the
	 * note, and a length that is not a multiple of three throws.
	 */
	private static String note(String head, String line, String house, String... lines) throws Exception {
		String no = Shell.send("add" + head, "houseid", house).getString("NOTENO");
		for (int i = 0; i < lines.length; i += 3) {
			Shell.send("add" + line, "noteno", no, "wareid", lines[i], "colorid", "1", "amount", lines[i + 1],
					"price", lines[i + 2]);
		}
		return no;
	}

	@Test
	public void homePageShowsTodaysSalesFromStoredNotes() throws Exception {
		final MainActivity main = Backend.login();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for 开单数 "0" first makes sure the page has loaded before notes are added,
				// so the refresh below is what brings them in.
				return "0".equals(value(homeRows(main, 0), "开单数"));
			}
		});
		JSONObject house = Shell.send("addwarehouse", "housename", "一店");
		// addwarehouse answers with the new house id in msg, which both notes use.
		note("waresaleh", "waresalem", house.getString("msg"), "1", "2", "50", "2", "1", "30");
		note("wareouth", "wareoutm", house.getString("msg"), "1", "3", "20");
		Backend.click(main, R.id.im_main_refresh);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(value(homeRows(main, 0), "开单数"));
			}
		});
		List<String[]> sales = homeRows(main, 0);
		// Both notes count as sales: amounts 2+1+3 = 6, value 2×50 + 1×30 + 3×20 = 190, over ware
		// ids 1 and 2 for SKC 2; with no stock received, stock drops to -6.
		assertEquals("6", value(sales, "销售量"));
		assertEquals("190", value(sales, "销售额"));
		assertEquals("2", value(sales, "SKC"));
		assertEquals("-6", value(homeRows(main, 1), "库存数"));
		// 昨日: nothing was sold yesterday
		LinearLayout tabs = (LinearLayout) pages(main).getFragment(0).getView().findViewById(R.id.llyt_date);
		// Child 1 of llyt_date is the 昨日 tab; the notes were made today, so that day shows 开单数
		// "0".
		assertEquals("昨日", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(value(homeRows(main, 0), "开单数"));
			}
		});
		assertEquals("0", value(homeRows(main, 0), "销售额"));
		// the first back press only warns
		main.onBackPressed();
		// A single onBackPressed only shows this toast and leaves the activity running.
		assertEquals("再按一次退出蓝窗易批发", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void homePageFollowsTheUsersRole() throws Exception {
		Backend.login();
		String accname = MainActivity.accname;
		String[] types = { Shell.send("addwaretype", "typename", "T恤").getString("msg"),
				Shell.send("addwaretype", "typename", "裤子").getString("msg") };
		String w1 = Shell.send("addwarecode", "wareno", "A1", "typeid", types[0]).getString("msg");
		String w2 = Shell.send("addwarecode", "wareno", "B1", "typeid", types[1]).getString("msg");
		// Stock in is 10 of A1 and 5 of B1, then one sale of 2 A1 at 80, with an empty house id on
		// both notes.
		note("wareinh", "wareinm", "", w1, "10", "40", w2, "5", "60");
		note("waresaleh", "waresalem", "", w1, "2", "80");
		Shell.addEmployee("CLERK", "abc123", "1");
		Shell.addEmployee("STORE", "abc123", "9");

		// a shop assistant: today's sales in the assistant's rows
		final MainActivity clerk = Shell.login(accname, "CLERK", "abc123");
		// Logged in as CLERK, the home page shows one note, 2 pieces and 2×80 = 160, and the same
		// 160 appears in tv4.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(value(homeRows(clerk, 0), "开单数"));
			}
		});
		assertEquals("2", value(homeRows(clerk, 0), "销售量"));
		assertEquals("160", value(homeRows(clerk, 0), "销售额"));
		assertEquals("160", ((TextView) pages(clerk).getFragment(0).getView().findViewById(R.id.tv4)).getText().toString());

		// a storekeeper: stock by type in the two pies (amount, SKC)
		final MainActivity store = Shell.login(accname, "STORE", "abc123");
		final View home = pages(store).getFragment(0).getView();
		// The pie's data stays null until the storekeeper page has loaded.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((com.github.mikephil.charting.charts.PieChart) home.findViewById(R.id.chart1)).getData() != null;
			}
		});
		com.github.mikephil.charting.data.PieData amounts = ((com.github.mikephil.charting.charts.PieChart) home
				.findViewById(R.id.chart1)).getData();
		// Stock by type: A1's type holds 10−2 = 8 and B1's holds 5, as entries 0 and 1.
		assertEquals(8f, amounts.getDataSetByIndex(0).getEntryForXIndex(0).getVal(), 0);
		assertEquals(5f, amounts.getDataSetByIndex(0).getEntryForXIndex(1).getVal(), 0);
		assertEquals("0", ((TextView) home.findViewById(R.id.tv_storekeeper1)).getText().toString());
		// btn_storekeeper4 goes through the balance check, and this account gets the empty-balance
		// toast.
		home.findViewById(R.id.btn_storekeeper4).performClick();
		assertEquals("您的枫杨果已消耗完毕,请充值后再使用!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuTilesGoThroughTheBalanceAndDeviceGate() {
		final MainActivity main = Backend.login();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tiles(main, 2) > 0;
			}
		});
		assertEquals(53, tiles(main, 2));
		// For the default login, tile 1302 is stopped by the balance check, so the toast shows and
		// no activity starts.
		tap(main, 2, "1302");
		assertEquals("您的枫杨果已消耗完毕,请充值后再使用!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		final MainActivity paid = com.calsatro.skydstore.shell.Shell.login(50, "pw8888");
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tiles(paid, 4) > 0;
			}
		});
		// Under this login the balance check lets taps through, so each tile meets its own check:
		// 1309 is not open and 1019 needs an authorised device.
		tap(paid, 2, "1309");
		assertEquals("暂未开放!", ShadowToast.getTextOfLatestToast());
		tap(paid, 4, "1019");
		Shell.toast("此设备未经授权,请联系管理员!");
		assertEquals(null, shadowOf(paid).getNextStartedActivity());
		// ResUtil.startActivity is the gate the tiles use; called directly with progid "9999", it
		// answers with the coming-soon toast.
		new ResUtil().startActivity(paid, "9999", "");
		assertEquals("新加功能，敬请期待！", ShadowToast.getTextOfLatestToast());

		// a low balance warns, then the device check still refuses
		final MainActivity low = Shell.login(5, "pw8888");
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tiles(low, 4) > 0;
			}
		});
		// Clearing toasts first lets showedToast below see only this tap's toasts: here the
		// balance warning shows and the device check still refuses.
		ShadowToast.reset();
		tap(low, 4, "1019");
		Shell.toast("此设备未经授权,请联系管理员!");
		assertTrue(ShadowToast.showedToast("您的枫杨果即将消耗完毕,请尽快充值!"));
	}

	@Test
	public void choosingFunctionsRefreshesThePage() {
		final MainActivity main = Backend.login();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tiles(main, 1) > 0;
			}
		});
		// Page 1 starts with 13 tiles, which the unticking below brings to 11.
		assertEquals(13, tiles(main, 1));
		pages(main).getView().findViewById(R.id.vp_main_control);
		((android.support.v4.view.ViewPager) pages(main).getView().findViewById(R.id.vp_main_control)).setCurrentItem(1);
		Backend.click(main, R.id.btn_main_control_choose);
		// The chooser is started for a result, and the test later hands that result back to main
		// through receiveResult.
		Intent it = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(1, it.getIntExtra("index", 0));
		final MainTop1Activity choose = Backend.start(it);
		final ExpandableListView ex = (ExpandableListView) choose.findViewById(R.id.expand_main_top);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ex.getExpandableListAdapter() != null;
			}
		});
		assertEquals("功能选择-采购", ((TextView) choose.findViewById(R.id.tv_maintop_title)).getText().toString());
		// untick the first two functions of the first group
		for (int child = 0; child < 2; child++) {
			View v = ex.getExpandableListAdapter().getChildView(0, child, false, null, ex);
			ex.performItemClick(v, ex.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
		}
		Backend.click(choose, R.id.btn_maintop_baocun);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return choose.isFinishing();
			}
		});
		// Result code 1 and its intent are passed to main, and that is what makes page 1 reload
		// with the new choice.
		assertEquals(1, shadowOf(choose).getResultCode());
		Intent result = shadowOf(choose).getResultIntent();
		shadowOf(main).receiveResult(it, shadowOf(choose).getResultCode(), result);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tiles(main, 1) == 11;
			}
		});

		// 排序: the second function dragged above the first, saved: the page keeps that order
		Backend.click(main, R.id.btn_main_control_choose);
		Intent it2 = shadowOf(main).getNextStartedActivityForResult().intent;
		final MainTop1Activity sort = Backend.start(it2);
		final ExpandableListView ex2 = (ExpandableListView) sort.findViewById(R.id.expand_main_top);
		Backend.waitFor(() -> ex2.getExpandableListAdapter() != null);
		Backend.click(sort, R.id.btn_maintop_sort);
		final com.calsatro.skydstore.view.DragView drag = (com.calsatro.skydstore.view.DragView) sort.findViewById(R.id.dragView);
		Backend.waitFor(() -> drag.getChildCount() > 1);
		assertEquals("1104", ((Function) drag.getItemAtPosition(1)).getProgid());
		// The long click on item 1 starts a drag; a move to just below child 0's top and a release
		// drop it at position 0, so 1104 comes first.
		drag.getOnItemLongClickListener().onItemLongClick(drag, drag.getChildAt(1), 1, 1);
		float y = drag.getChildAt(0).getTop() + 1;
		drag.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 1, y, 0));
		drag.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, y, 0));
		assertEquals("1104", ((Function) drag.getItemAtPosition(0)).getProgid());
		Backend.click(sort, R.id.btn_maintop_baocun);
		Backend.waitFor(() -> sort.isFinishing());
		shadowOf(main).receiveResult(it2, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
		// After saving, page 1 keeps its 11 tiles, with 1104 first and 1103 second in the first
		// group.
		Backend.waitFor(() -> tiles(main, 1) == 11
				&& "1104".equals(((Function) grids(main, 1).get(0).getAdapter().getItem(0)).getProgid()));
		assertEquals("1103", ((Function) grids(main, 1).get(0).getAdapter().getItem(1)).getProgid());
	}
}
