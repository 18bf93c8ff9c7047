package com.calsatro.skydstore.ordermeet;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static com.calsatro.skydstore.ordermeet.OrderMeetDealersTest.cells;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderAllMeetActivity;
import com.calsatro.skydstore.activity.OrderMeetDetailActivity;
import com.calsatro.skydstore.activity.OrderMeetHelpActivity;
import com.calsatro.skydstore.activity.OrderMeetSeeDoneActivity;
import com.calsatro.skydstore.activity.OrderMeetSeeTotalMeetActivity;
import com.calsatro.skydstore.activity.OrderMeetTotalDetailActivity;

/**
 * 现场订货, the meeting's tabs as a member sees them: a ware scanned (an unknown code refused); the wares it ordered and those not yet,
 * its orders ranked and summed per ware and in all (another member's orders left out), one ware
 * by colour and size, and the same summary from the meetings list.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderMeetTabsTest {
	@Test
	public void theMembersOrdersPerTab() {
		MainActivity main = Backend.login();
		String supplier = Backend.get().addAccount("衣厂" + System.nanoTime());
		String om = callAs(supplier, "addomsubject", "omname", "春季订货会", "begindate", "2026-03-02", "enddate", "2026-03-09").optString("msg");
		callAs(supplier, "writeommember", "omid", om, "paccid", MainActivity.accid, "value", "1");
		callAs(supplier, "changeomsubject", "omid", om, "zt", "1");
		String a = sware(supplier, "A1", "100"), b = sware(supplier, "B1", "80"), c = sware(supplier, "C1", "50");
		callAs(supplier, "addomwarecode", "omid", om, "count", "3", "wareid1", a, "wareid2", b, "wareid3", c);
		String red = callAs(supplier, "addcolor", "colorname", "红").optString("msg");
		String s = callAs(supplier, "addsizecode", "sizename", "S").optString("msg");
		String m = callAs(supplier, "addsizecode", "sizename", "M").optString("msg");
		// This member orders 3 of A1 (S) and 2 of B1 (M); another one 4 of A1.
		call("writeomdetailmx", "omid", om, "wareid", a, "count", "1", "colorid1", red, "sizeid1", s, "amount1", "3");
		call("writeomdetailmx", "omid", om, "wareid", b, "count", "1", "colorid1", red, "sizeid1", m, "amount1", "2");
		callAs(Backend.get().addAccount("乙" + System.nanoTime()), "writeomdetailmx", "omid", om, "wareid", a, "count", "1",
				"colorid1", red, "sizeid1", m, "amount1", "4");

		OrderMeetHelpActivity help = Backend.open(main, OrderMeetHelpActivity.class, "1811", "参加订货会");
		ListView meets = (ListView) help.findViewById(R.id.lv_guestvip);
		waitRows(meets, 1);
		meets.performItemClick(meets.getAdapter().getView(0, null, (ViewGroup) meets), 0, 0);
		OrderAllMeetActivity meeting = next(help);

		// A1 scanned by its barcode opens its order page; a code the meeting lacks says so.
		callAs(supplier, "addwarebarcode", "barcode", "6900011", "wareid", a, "colorid", red, "sizeid", s);
		for (String code : new String[] { "6900099", "6900011" }) {
			Backend.click(meeting, R.id.img_scanbar_order);
			Intent capture = Backend.nextStarted(meeting);
			shadowOf(meeting).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent().putExtra("code", code));
			if (code.endsWith("99")) {
				toast("无此条码记录");
				org.robolectric.shadows.ShadowToast.reset();
			}
		}
		Intent scanned = Backend.nextStarted(meeting);
		assertEquals(OrderMeetDetailActivity.class.getName(), scanned.getComponent().getClassName());
		assertEquals(a, scanned.getStringExtra("wareid"));

		// Ordered (number, price, name, pieces) and not yet.
		assertEquals(Arrays.asList(Arrays.asList("A1", "￥100.00", "衣A1", "3件"), Arrays.asList("B1", "￥80.00", "衣B1", "2件")),
				tab(meeting, R.id.info, "fragmentW", R.id.list, 2));
		assertEquals(Arrays.asList(Arrays.asList("C1", "￥50.00", "衣C1", "0件")), tab(meeting, R.id.nodecise, "fragmentF", R.id.list, 1));
		// Ranked by pieces, fewest first, then most first: number, name, pieces, price, value, rank.
		tab(meeting, R.id.infoorder, "fragmentWSort", R.id.infoList, 2);
		View sort = ((Fragment) ReflectionHelpers.getField(meeting, "fragmentWSort")).getView();
		sort.findViewById(R.id.rdb_man_gv_a).performClick();
		Backend.waitFor(() -> tab(meeting, R.id.infoorder, "fragmentWSort", R.id.infoList, 2).get(0).get(0).equals("B1"));
		sort.findViewById(R.id.rdb_man_gv_down).performClick();
		Backend.waitFor(() -> tab(meeting, R.id.infoorder, "fragmentWSort", R.id.infoList, 2).get(0).get(0).equals("A1"));
		assertEquals(Arrays.asList(Arrays.asList("A1", "衣A1", "3", "100.00", "300.00", "1"), Arrays.asList("B1", "衣B1", "2", "80.00", "160.00", "2")),
				tab(meeting, R.id.infoorder, "fragmentWSort", R.id.infoList, 2));
		// Per ware and in all: pieces, retail value, wares.
		List<List<String>> perWare = Arrays.asList(Arrays.asList("A1", "衣A1", "3", "100.00", "300.00", "查看图片"), Arrays.asList("B1", "衣B1", "2", "80.00", "160.00", "查看图片"));
		assertEquals(perWare, tab(meeting, R.id.total, "fragmentTotal", R.id.infoList, 2));
		View total = ((Fragment) ReflectionHelpers.getField(meeting, "fragmentTotal")).getView();
		assertEquals(Arrays.asList("5", "460.00", "2"), Arrays.asList(text(total, R.id.textView6d1), text(total, R.id.textView71), text(total, R.id.sortName1)));
		ListView wares = (ListView) total.findViewById(R.id.infoList);
		wares.performItemClick(wares.getAdapter().getView(0, null, wares), 0, 0);
		OrderMeetTotalDetailActivity detail = next(meeting);
		TableLayout grid = (TableLayout) detail.findViewById(R.id.tablelayout);
		Backend.waitFor(() -> grid.getChildCount() == 2);
		// A1 by size (S, M) in 红: this member's 3, not the other one's 4.
		assertEquals(Arrays.asList("3", ""), cells(grid));
		assertEquals("3", text(detail, R.id.tv_warem_quickadd_money2));

		// Per member: this one alone, then its wares.
		List<List<String>> jxs = tab(meeting, R.id.jxshz, "fragmentJxs", R.id.infoList, 1);
		assertEquals(1, jxs.size());
		assertEquals(Arrays.asList("5", "2", "460"), jxs.get(0).subList(2, 5));
		ListView members = (ListView) ((Fragment) ReflectionHelpers.getField(meeting, "fragmentJxs")).getView().findViewById(R.id.infoList);
		members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
		OrderMeetSeeDoneActivity mine = next(meeting);
		assertEquals(perWare, waitRows((ListView) mine.findViewById(R.id.infoList), 2));

		// The same summary from the meetings list's button.
		OrderMeetHelpActivity again = Backend.open(main, OrderMeetHelpActivity.class, "1811", "参加订货会");
		ListView list = (ListView) again.findViewById(R.id.lv_guestvip);
		waitRows(list, 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_modi).performClick();
		OrderMeetSeeTotalMeetActivity seen = next(again);
		assertEquals(perWare, waitRows((ListView) seen.findViewById(R.id.infoList), 2));
		assertEquals(Arrays.asList("5", "460.00"), Arrays.asList(text(seen, R.id.textView6d1), text(seen, R.id.textView71)));
	}

	/** The ordered wares could not be had: the member is told. */
	@Test
	public void orderedWaresNotHadIsTold() {
		MainActivity main = Backend.login();
		String supplier = Backend.get().addAccount("衣厂" + System.nanoTime());
		String om = callAs(supplier, "addomsubject", "omname", "春季订货会", "begindate", "2026-03-02", "enddate", "2026-03-09").optString("msg");
		callAs(supplier, "writeommember", "omid", om, "paccid", MainActivity.accid, "value", "1");
		callAs(supplier, "changeomsubject", "omid", om, "zt", "1");
		OrderMeetHelpActivity help = Backend.open(main, OrderMeetHelpActivity.class, "1811", "参加订货会");
		ListView meets = (ListView) help.findViewById(R.id.lv_guestvip);
		waitRows(meets, 1);
		meets.performItemClick(meets.getAdapter().getView(0, null, (ViewGroup) meets), 0, 0);
		OrderAllMeetActivity meeting = next(help);
		Backend.waitForTasks();
		String host = com.calsatro.skydstore.utils.Constants.HOST;
		// the server is out of reach
		com.calsatro.skydstore.utils.Constants.HOST = "http://127.0.0.1:1/skydstore?";
		try {
			Backend.click(meeting, R.id.info);
			toast("您的网络不佳，请检查连接是否正常");
			Backend.waitForTasks();
		} finally {
			com.calsatro.skydstore.utils.Constants.HOST = host;
		}
	}

	private static String sware(String supplier, String no, String retail) {
		return callAs(supplier, "addwarecode", "wareno", no, "warename", "衣" + no, "units", "件", "retailsale", retail).optString("msg");
	}

	/** The tab chosen by its button: the rows its list shows once it holds n. */
	private static List<List<String>> tab(OrderAllMeetActivity meeting, int button, String fragment, int list, int n) {
		Backend.click(meeting, button);
		final Fragment f = ReflectionHelpers.getField(meeting, fragment);
		Backend.waitFor(() -> f.getView() != null);
		final ViewGroup view = (ViewGroup) f.getView().findViewById(list);
		Backend.waitFor(() -> adapter(view) != null && adapter(view).getCount() >= n);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < adapter(view).getCount(); i++) {
			View row = adapter(view).getView(i, null, view);
			if (row != null && adapter(view).getItemViewType(i) >= 0) {
				out.add(texts(row));
			}
		}
		return out;
	}

	/** The list's adapter (a ListView's or a MultiColumnListView's). */
	private static android.widget.Adapter adapter(ViewGroup list) {
		return ReflectionHelpers.callInstanceMethod(list, "getAdapter");
	}
}
