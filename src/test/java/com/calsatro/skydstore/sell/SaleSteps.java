package com.calsatro.skydstore.sell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthAddActivity;
import com.calsatro.skydstore.activity.Sell.singleSell.ShopsalehAdd2Activity;
import com.calsatro.skydstore.utils.HttpUtils;

/** What the sales tests share: base records sent through the app's client, and picking screens. */
public final class SaleSteps {
	private SaleSteps() {
	}

	/** Sends one action through the app's own client (as the logged-in user) and returns the answer. */
	public static JSONObject post(String action, Object... kv) {
		try {
			JSONObject j = new JSONObject();
			for (int i = 0; i < kv.length; i += 2) {
				j.put((String) kv[i], kv[i + 1]);
			}
			return new JSONObject(HttpUtils.doPost(action, j, 0));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Two colours, two sizes, a shop, a customer buying at retail and a ware priced 100 (retail) / 80 (售价一). */
	public static String[] seed() {
		post("addcolor", "colorname", "红色", "colorno", "R");
		post("addcolor", "colorname", "蓝色", "colorno", "B");
		post("addsizecode", "sizename", "M", "sizeno", "M");
		post("addsizecode", "sizename", "L", "sizeno", "L");
		String houseid = post("addwarehouse", "housename", "一号店").optString("msg");
		String custid = post("addcustomer", "custname", "张三商行", "discount", "1", "pricetype", "0").optString("msg");
		String wareid = post("addwarecode", "wareno", "A001", "warename", "衬衫", "units", "件", "retailsale", "100",
				"sale1", "80").optString("msg");
		post("addsalecode", "salename", "正常销售", "saleid", "2");
		post("addpayway", "payname", "现金", "payno", "A");
		post("addpayway", "payname", "银行卡", "payno", "B");
		return new String[] { houseid, custid, wareid };
	}

	/**
	 * Clicks the view, runs the helper screen it starts, picks the row at index (after its list
	 * loaded) and hands its result back to the caller as the system does.
	 */
	public static Activity pick(Activity caller, int clickId, int listId, final int index) {
		Backend.click(caller, clickId);
		Intent started = Backend.nextStarted(caller);
		final Activity helper = Backend.start(started);
		final ListView list = (ListView) helper.findViewById(listId);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > index
				&& list.getAdapter().getItem(index) != null);
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		Backend.waitFor(() -> helper.isFinishing());
		giveBack(caller, started, helper);
		return helper;
	}

	/**
	 * The quick-add grid as a note screen opens it: the ware picked through its help screen, the
	 * given quantities typed into the first cells, saved, and the result handed back.
	 */
	public static Activity quickAdd(Activity note, int clickId, String... amounts) {
		Backend.click(note, clickId);
		Intent started = Backend.nextStarted(note);
		final Activity quick = Backend.start(started);
		pick(quick, R.id.img_warem_quickadd_huohao, R.id.wareLV_wh, 0);
		final View grid = quick.findViewById(R.id.tablelayout);
		try {
			Backend.waitFor(() -> edits(grid).size() >= amounts.length);
		} catch (AssertionError e) {
			throw new AssertionError("no grid; ware " + text(quick, R.id.et_warem_quickadd_huohao) + ", toast "
					+ ShadowToast.getTextOfLatestToast() + ", dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
		}
		for (int i = 0; i < amounts.length; i++) {
			edits(grid).get(i).setText(amounts[i]);
		}
		ShadowToast.reset();
		Backend.click(quick, R.id.btn_warem_quickadd_save);
		waitToast("增加成功");
		giveBack(note, started, quick);
		return quick;
	}

	/** Opening stock of the ware in the shop: 10 of each colour in size M. */
	public static void openingStock(String[] seeded) throws org.json.JSONException {
		String sizes = post("sizecodelist").optJSONArray("rows").optJSONObject(0).optString("SIZEID");
		org.json.JSONArray cells = new org.json.JSONArray();
		org.json.JSONArray colors = post("colorlist").optJSONArray("rows");
		for (int i = 0; i < colors.length(); i++) {
			cells.put(new JSONObject().put("colorid", colors.optJSONObject(i).optString("COLORID")).put("sizeid", sizes).put("amount", "10"));
		}
		post("addfirsthousembatch", "noteno", "FH1", "wareid", seeded[2], "houseid", seeded[0], "price", "50", "colorsizelist", cells);
	}

	/**
	 * A retail note as a cashier makes it from 零售开单: new note, shop picked, 2 + 1 of the ware
	 * (100 each) added through the quick-add grid.
	 */
	public static ShopsalehAdd2Activity retailNote(Activity main) {
		final ShopsalehAdd2Activity add = Backend.open(main, ShopsalehAdd2Activity.class, "1201", "零售开单");
		Backend.click(add, R.id.btn_shopsaleh_add);
		Backend.waitFor(() -> text(add, R.id.tv_shopsaleh_add_danjuhao).length() > 0);
		pick(add, R.id.re_shopsaleh_add_house, R.id.lv_shop_help, 0);
		quickAdd(add, R.id.img_shopsaleh_add_quickadd, "2", "1");
		waitText(add, R.id.tv_shopsaleh_showSumAmount, "3");
		return add;
	}

	/**
	 * Starts a screen and gives its first edit box the focus before the back end answers its first
	 * request (the stand-in is held meanwhile), as a device focuses a window when it shows.
	 */
	public static <T extends Activity> T startFocused(Intent intent) {
		synchronized (Backend.get()) {
			T a = Backend.start(intent);
			focus(a);
			return a;
		}
	}

	/** The first edit box of the screen takes the focus, as a device gives it when the window shows. */
	public static void focus(Activity a) {
		for (EditText e : edits(a.getWindow().getDecorView())) {
			if (e.isShown() && e.isEnabled()) {
				e.setFocusableInTouchMode(true);
				e.requestFocus();
				return;
			}
		}
	}

	/** Pays the open retail note at its checkout, the amounts in the first pay ways, and confirms. */
	public static void payRetail(ShopsalehAdd2Activity add, String... amounts) {
		Backend.click(add, R.id.btn_shopsaleh_shoukuan);
		final Activity pay = startFocused(Backend.nextStarted(add));
		final View ways = pay.findViewById(R.id.linear_shopsalepay);
		Backend.waitFor(() -> edits(ways).size() >= amounts.length);
		for (int i = 0; i < amounts.length; i++) {
			edits(ways).get(i).requestFocus();
			edits(ways).get(i).setText(amounts[i]);
		}
		ShadowToast.reset();
		Backend.click(pay, R.id.btn_shopsalepay_commit);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("提交成功");
	}

	/**
	 * A document made as a user makes it from its menu list: 新增, the quick add refused before
	 * its partner is picked (with the screen's message), the pickers run (click id, list id pairs),
	 * 2 + 1 of the ware added through the quick-add grid; then the list opened again from the menu.
	 * Returns the note number and the list's one row.
	 */
	public static String[] document(Activity main, Class<? extends Activity> listScreen, String progid, int notenoId,
			int quickId, String refusal, int... picks) {
		Activity list = Backend.open(main, listScreen, progid, "单据");
		Backend.click(list, R.id.btn_common_searchadd);
		final Activity add = Backend.start(Backend.nextStarted(list));
		Backend.waitFor(() -> text(add, notenoId).length() > 0);
		org.robolectric.shadows.ShadowToast.reset();
		Backend.click(add, quickId);
		waitToast(refusal);
		for (int i = 0; i < picks.length; i += 2) {
			pick(add, picks[i], picks[i + 1], 0);
		}
		quickAdd(add, quickId, "2", "1");
		Activity again = Backend.open(main, listScreen, progid, "单据");
		final ListView notes = (ListView) again.findViewById(R.id.lv_wareinh);
		Backend.waitFor(() -> notes.getAdapter() != null && rows(notes).size() == 1 && rows(notes).get(0).contains("|3|"));
		return new String[] { text(add, notenoId), rows(notes).get(0), text(again, R.id.tv_totalSum) };
	}

	/** Opens the screen's options menu (a popup window) and clicks its item. */
	public static void menu(Activity a, int optionsId, int itemId) {
		Backend.click(a, optionsId);
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(itemId).performClick();
	}

	/**
	 * A wholesale note as 客户销售 makes it: list screen, 新增, shop and customer picked, 2 + 1 of
	 * the ware (100 each) added through the quick-add grid.
	 */
	public static WareouthAddActivity wholesaleNote(Activity main) {
		WareouthActivity list = Backend.open(main, WareouthActivity.class, "1302", "客户销售");
		Backend.click(list, R.id.btn_common_searchadd);
		final WareouthAddActivity add = Backend.start(Backend.nextStarted(list));
		Backend.waitFor(() -> text(add, R.id.tv_wareouth_add_danjuhao).length() > 0);
		pick(add, R.id.re_wareouth_add_house, R.id.lv_shop_help, 0);
		pick(add, R.id.re_wareouth_add_customer, R.id.helpLV, 0);
		quickAdd(add, R.id.img_wareouth_add_quickadd, "2", "1");
		waitText(add, R.id.tv_wareouth_showSumAmount, "3");
		return add;
	}

	/** Presses the screen's share button, picks the first platform offered and returns what the shared link shows. */
	public static JSONObject shared(Activity screen) throws Exception {
		final android.app.AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		Backend.click(screen, R.id.img_share);
		Backend.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != before);
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent sent = Backend.nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
		String[] text = sent.getStringExtra(Intent.EXTRA_TEXT).split("\n");
		java.io.InputStream in = new java.net.URL(text[text.length - 1]).openStream();
		JSONObject shown = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		return shown;
	}

	/** Hands a finished screen's result back to the screen that started it. */
	public static void giveBack(Activity caller, Intent started, Activity callee) {
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void waitText(final Activity a, final int id, final String want) {
		try {
			Backend.waitFor(() -> want.equals(text(a, id)));
		} catch (AssertionError e) {
			throw new AssertionError("expected " + want + " but shown: " + text(a, id));
		}
	}

	public static void waitToast(final String want) {
		Backend.waitFor(() -> ShadowToast.showedToast(want));
	}

	/** The edit boxes under a view, in layout order. */
	public static List<EditText> edits(View v) {
		List<EditText> out = new ArrayList<EditText>();
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(edits(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The texts of a list's rows (each row's text views joined by |). */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && list.getAdapter().getItem(i) != null) {
				out.add(texts(row));
			}
		}
		return out;
	}

	public static String texts(View v) {
		if (v instanceof TextView && !(v instanceof EditText)) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (!t.isEmpty()) {
					sb.append(sb.length() > 0 ? "|" : "").append(t);
				}
			}
		}
		return sb.toString();
	}
}
