package com.calsatro.skydstore.ordermeet;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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
import com.calsatro.skydstore.activity.OrderMeetActivity;
import com.calsatro.skydstore.activity.OrderMeetBuyHelpActivity;
import com.calsatro.skydstore.activity.OrderMeetBuyTotalActivity;
import com.calsatro.skydstore.activity.OrderMeetSeeDoneActivity;
import com.calsatro.skydstore.activity.OrderMeetShanjiaActivity;
import com.calsatro.skydstore.activity.OrderMeetTotalDetailActivity;

/**
 * 发布订货会, the dealers' side: the meeting's merchants (this account's dealers) made
 * members one by one and all at once; what each dealer ordered summed per dealer, per ware for
 * one dealer or all, and one ware by colour and size; an ended meeting's merchants are read-only.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderMeetDealersTest {
	@Test
	public void dealersJoinAndTheirOrdersAreSummed() {
		MainActivity main = Backend.login();
		String d1 = dealer("甲商贸"), d2 = dealer("乙服饰");
		String a = ware("A1", "", "", "春"), b = ware("B1", "", "", "夏");
		String red = add("addcolor", "colorname", "红"), s = add("addsizecode", "sizename", "S"), m = add("addsizecode", "sizename", "M");
		String om = add("addomsubject", "omname", "春季订货会", "begindate", "2026-03-02", "enddate", "2026-03-09");
		call("addomwarecode", "omid", om, "count", "2", "wareid1", a, "wareid2", b);

		OrderMeetShanjiaActivity shops = button(main, R.id.moneyBtn_item);
		ListView dealers = (ListView) shops.findViewById(R.id.wareLV_wh);
		List<List<String>> rows = waitRows(dealers, 2);
		assertEquals(true, rows.get(0).get(2).startsWith("账户名称: 甲商贸"));
		assertEquals(true, rows.get(1).get(2).startsWith("账户名称: 乙服饰"));
		assertEquals(Arrays.asList(false, false), checked(dealers));
		dealers.performItemClick(dealers.getAdapter().getView(1, null, dealers), 1, 1);
		Backend.waitFor(() -> checked(dealers).equals(Arrays.asList(false, true)));
		assertEquals(Arrays.asList(false, true), checked(button(main, R.id.moneyBtn_item).findViewById(R.id.wareLV_wh)));
		// 全选: every dealer a member.
		Backend.click(shops, R.id.img_ordermeet_choice);
		PopupWindow popup = ReflectionHelpers.getField(shops, "mPopupWindow");
		popup.getContentView().findViewById(R.id.re_limit_checkall4).performClick();
		toast("操作成功");
		assertEquals(Arrays.asList(true, true), checked(button(main, R.id.moneyBtn_item).findViewById(R.id.wareLV_wh)));

		// The dealers order: 甲 5 of A1, 乙 1 of A1 and 6 of B1.
		callAs(d1, "writeomdetailmx", "omid", om, "wareid", a, "count", "2", "colorid1", red, "sizeid1", s, "amount1", "2",
				"colorid2", red, "sizeid2", m, "amount2", "3");
		callAs(d2, "writeomdetailmx", "omid", om, "wareid", a, "count", "1", "colorid1", red, "sizeid1", m, "amount1", "1");
		callAs(d2, "writeomdetailmx", "omid", om, "wareid", b, "count", "1", "colorid1", red, "sizeid1", m, "amount1", "6");
		OrderMeetBuyTotalActivity total = button(main, R.id.btn_see);
		ListView perDealer = (ListView) total.findViewById(R.id.infoList);
		rows = waitRows(perDealer, 2);
		// Name, company, pieces, wares, retail value; the totals: pieces, retail value, wares.
		assertEquals(true, rows.get(0).get(0).startsWith("乙服饰") && rows.get(0).subList(2, 5).equals(Arrays.asList("7", "2", "700")));
		assertEquals(true, rows.get(1).get(0).startsWith("甲商贸") && rows.get(1).subList(2, 5).equals(Arrays.asList("5", "1", "500")));
		assertEquals(Arrays.asList("12", "1200.00", "2"), Arrays.asList(text(total, R.id.textView6d1), text(total, R.id.textView71), text(total, R.id.textView7d1)));
		perDealer.performItemClick(perDealer.getAdapter().getView(0, null, perDealer), 0, 0);
		OrderMeetSeeDoneActivity one = next(total);
		ListView wares = (ListView) one.findViewById(R.id.infoList);
		rows = waitRows(wares, 2);
		// 乙's wares: number, name, pieces, retail price, retail value, and the row's 查看图片.
		assertEquals(Arrays.asList(Arrays.asList("A1", "衣A1", "1", "100.00", "100.00", "查看图片"), Arrays.asList("B1", "衣B1", "6", "100.00", "600.00", "查看图片")), rows);
		assertEquals(Arrays.asList("7", "700.00"), Arrays.asList(text(one, R.id.textView6d1), text(one, R.id.textView71)));
		wares.performItemClick(wares.getAdapter().getView(1, null, wares), 1, 1);
		OrderMeetTotalDetailActivity detail = next(one);
		TableLayout grid = (TableLayout) detail.findViewById(R.id.tablelayout);
		Backend.waitFor(() -> grid.getChildCount() == 2);
		// B1 by size (S, M) in 红, as 乙 ordered it.
		assertEquals(Arrays.asList("", "6"), cells(grid));

		Backend.click(total, R.id.linearLayout11);
		OrderMeetSeeDoneActivity all = next(total);
		rows = waitRows((ListView) all.findViewById(R.id.infoList), 2);
		assertEquals(Arrays.asList(Arrays.asList("A1", "衣A1", "6", "100.00", "600.00", "查看图片"), Arrays.asList("B1", "衣B1", "6", "100.00", "600.00", "查看图片")), rows);
		assertEquals(Arrays.asList("12", "1200.00"), Arrays.asList(text(all, R.id.textView6d1), text(all, R.id.textView71)));
		Backend.click(all, R.id.imgBtn_jxs_jxchz);
		OrderMeetBuyHelpActivity pick = next(all);
		ListView members = (ListView) pick.findViewById(R.id.lv_mybuy);
		rows = waitRows(members, 2);
		assertEquals(true, rows.get(0).get(1).startsWith("甲商贸") && rows.get(1).get(1).startsWith("乙服饰"));
		members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
		Backend.waitFor(() -> rows((ListView) all.findViewById(R.id.infoList)).size() == 1);
		assertEquals(Arrays.asList("A1", "衣A1", "5", "100.00", "500.00", "查看图片"), rows((ListView) all.findViewById(R.id.infoList)).get(0));

		// Once the meeting has ended its merchants can't be changed: a tap leaves the dealer a member.
		call("changeomsubject", "omid", om, "zt", "2");
		OrderMeetShanjiaActivity ended = button(main, R.id.moneyBtn_item);
		ListView after = (ListView) ended.findViewById(R.id.wareLV_wh);
		waitRows(after, 2);
		android.view.View first = after.getAdapter().getView(0, null, after);
		after.performItemClick(first, 0, 0);
		assertEquals(true, ((CheckBox) first.findViewById(R.id.headcheck)).isChecked());
		assertEquals(Arrays.asList(true, true), checked(button(main, R.id.moneyBtn_item).findViewById(R.id.wareLV_wh)));
	}

	/** The per-dealer sums: a tap on the list's footer row opens nothing. */
	@Test
	public void footerTapOfTheDealerSumsOpensNothing() {
		MainActivity main = Backend.login();
		add("addomsubject", "omname", "春季订货会", "begindate", "2026-03-02", "enddate", "2026-03-09");
		OrderMeetBuyTotalActivity total = button(main, R.id.btn_see);
		ListView perDealer = (ListView) total.findViewById(R.id.infoList);
		Backend.waitFor(() -> perDealer.getAdapter() != null);
		int footer = perDealer.getAdapter().getCount() - 1;
		perDealer.performItemClick(perDealer.getAdapter().getView(footer, null, perDealer), footer, 0);
		assertNull(shadowOf(total).getNextStartedActivity());
	}

	/** A dealer account linked to this one (asked by this account, agreed by the dealer). */
	private static String dealer(String name) {
		String accname = name + System.nanoTime();
		String id = Backend.get().addAccount(accname);
		call("addmybuyeracclink", "buyaccname", accname);
		callAs(id, "addmyseller", "sellaccid", MainActivity.accid, "tag", "1");
		return id;
	}

	/** 发布订货会 opened from the menu, its first meeting's button clicked: the screen it starts. */
	private static <T extends Activity> T button(MainActivity main, int id) {
		OrderMeetActivity meets = Backend.open(main, OrderMeetActivity.class, "1810", "发布订货会");
		ListView list = (ListView) meets.findViewById(R.id.lv_guestvip);
		waitRows(list, 1);
		list.getAdapter().getView(0, null, (ViewGroup) list).findViewById(id).performClick();
		return next(meets);
	}

	private static List<Boolean> checked(Object list) {
		ListView l = (ListView) list;
		Backend.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 1);
		List<Boolean> out = new ArrayList<Boolean>();
		for (int i = 0; i < l.getAdapter().getCount() - 1; i++) {
			out.add(((CheckBox) l.getAdapter().getView(i, null, l).findViewById(R.id.headcheck)).isChecked());
		}
		return out;
	}

	/** A colour/size grid's cells, row by row. */
	static List<String> cells(TableLayout grid) {
		List<String> out = new ArrayList<String>();
		for (int r = 0; r < grid.getChildCount(); r++) {
			TableRow row = (TableRow) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				out.add(((TextView) row.getChildAt(c)).getText().toString());
			}
		}
		return out;
	}

	/** A tap on the line under the dealers (the list's loading footer) picks no dealer and keeps the screen. */
	@Test
	public void tapBelowTheDealers() {
		MainActivity main = Backend.login();
		dealer("甲商贸");
		add("addomsubject", "omname", "春季订货会", "begindate", "2026-03-02", "enddate", "2026-03-09");
		OrderMeetShanjiaActivity shops = button(main, R.id.moneyBtn_item);
		ListView dealers = (ListView) shops.findViewById(R.id.wareLV_wh);
		waitRows(dealers, 1);
		int below = dealers.getCount() - 1;
		dealers.performItemClick(dealers.getAdapter().getView(below, null, dealers), below, below);
		Backend.waitForTasks();
		assertEquals(false, shops.isFinishing());
		assertEquals(Arrays.asList(false), checked(dealers));
	}
}
