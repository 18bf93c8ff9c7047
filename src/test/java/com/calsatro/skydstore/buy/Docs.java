package com.calsatro.skydstore.buy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.utils.HttpUtils;

/**
 * What the purchasing and transfer tests share: a login whose role may see prices, records the
 * test makes through the app's own signed post, pickers run and their results handed back, and
 * waiting for what the screens show.
 */
public final class Docs {
	private Docs() {
	}

	private static MainActivity main;

	/**
	 * Logs in as Backend.login() does, as an employee whose role shows prices (rolepublic 1...).
	 * The main screens of earlier tests stay alive in the shared sandbox: a fresh event bus keeps
	 * them from answering this test's events (MsgCountRefreshEvent) with dialogs of their own.
	 */
	public static MainActivity login() {
		toastsSeen = 0;
		try {
			java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		backend.BackendServer server = Backend.get();
		String accname = "shop" + System.nanoTime();
		String accid = server.addAccount(accname);
		String epid = server.addEmployee(accid, "ADMIN", "abc123");
		try {
			InputStream in = new URL(server.getUrl() + "/?action=updateemployebyid&accid=" + accid + "&epid=" + epid
					+ "&rolepublic=1111111111").openStream();
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Activity login = Backend.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Backend.click(login, R.id.layout_regist);
		Activity company = Backend.start(Backend.nextStarted(login));
		Backend.type(company, R.id.et_company_account, accname);
		Backend.click(company, R.id.btn_company_sure);
		Activity login2 = Backend.start(Backend.nextStarted(company));
		Backend.type(login2, R.id.et_username, "ADMIN");
		Backend.type(login2, R.id.et_userPasswords, "abc123");
		Backend.click(login2, R.id.btn_login);
		main = Backend.start(Backend.nextStarted(login2));
		return main;
	}

	/** Takes the test's main screen off the event bus, so later tests' events don't reach it. */
	public static void logout() {
		if (main != null && org.greenrobot.eventbus.EventBus.getDefault().isRegistered(main)) {
			org.greenrobot.eventbus.EventBus.getDefault().unregister(main);
		}
		main = null;
	}

	/** Stores a record through the logged-in app's signed post; returns the answer's msg (the id). */
	public static String seed(String action, String... kv) {
		try {
			JSONObject j = new JSONObject();
			for (int i = 0; i < kv.length; i += 2) {
				j.put(kv[i], kv[i + 1]);
			}
			return new JSONObject(HttpUtils.doPost(action, j, 0)).getString("msg");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The answer of an action sent through the logged-in app's signed post. */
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

	/**
	 * A submitted note of the kind named (provorder, allotorder ...) with the head fields given and one
	 * line of the ware: colorid/sizeid/amount cells; returns its number.
	 */
	public static String note(String kind, String wareid, String price, String[] head, String... cells) {
		try {
			JSONObject h = post("add" + kind + "h", (Object[]) head);
			String noteno = h.getString("NOTENO");
			org.json.JSONArray list = new org.json.JSONArray();
			for (int i = 0; i < cells.length; i += 3) {
				list.put(new JSONObject().put("colorid", cells[i]).put("sizeid", cells[i + 1]).put("amount", cells[i + 2]));
			}
			post("add" + kind + "mbatch", "noteno", noteno, "wareid", wareid, "price0", price, "price", price, "discount", "1",
					"colorsizelist", list);
			post("update" + kind + "hbyid", "id", h.getString("ID"), "noteno", noteno, "statetag", "1");
			return noteno;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A supplier, two colours, two sizes and wares (wareno, name, purchase price ...). */
	public static String[] goods(String... wares) {
		String provid = seed("addprovide", "provname", "东方服饰", "discount", "0.9", "pricetype", "0");
		colors = new String[] { seed("addcolor", "colorname", "红"), seed("addcolor", "colorname", "蓝") };
		sizes = new String[] { seed("addsizecode", "sizename", "S"), seed("addsizecode", "sizename", "M") };
		String[] ids = new String[wares.length / 2 + 1];
		ids[0] = provid;
		for (int i = 0; i < wares.length; i += 2) {
			ids[i / 2 + 1] = seed("addwarecode", "wareno", wares[i], "warename", "衬衫" + wares[i], "units", "件",
					"entersale", wares[i + 1], "retailsale", String.valueOf(2 * Integer.parseInt(wares[i + 1])));
		}
		return ids;
	}

	/** The colours and sizes goods() made. */
	public static String[] colors, sizes;

	/** The screen a caller started (for a result), started as the caller started it. */
	public static <T extends Activity> T next(Activity caller, Class<T> screen) {
		Intent it = Backend.nextStarted(caller);
		org.junit.Assert.assertEquals(screen.getName(), it.getComponent().getClassName());
		lastIntent = it;
		return Backend.start(it);
	}

	private static Intent lastIntent;

	/** Hands a finished screen's result back to the caller that started it. */
	public static void back(Activity caller, Activity screen) {
		waitFinished(screen);
		shadowOf(caller).receiveResult(intentOf(screen), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private static Intent intentOf(Activity screen) {
		return screen.getIntent();
	}

	/** Runs a picker the caller started: taps its data row and hands its result back. */
	public static Activity pick(Activity caller, Class<? extends Activity> picker, int row) {
		Activity p = next(caller, picker);
		ListView lv = rows(firstList(p.getWindow().getDecorView()), row + 1);
		shadowOf(lv).performItemClick(row + lv.getHeaderViewsCount());
		back(caller, p);
		return p;
	}

	/** Waits until the list holds at least n data rows (headers and footers left out). */
	public static ListView rows(final ListView lv, final int n) {
		try {
			Backend.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return count(lv) >= n;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("expected " + n + " rows but were " + count(lv));
		}
		return lv;
	}

	public static int count(ListView lv) {
		return lv.getAdapter() == null ? 0
				: lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	public static ListView firstList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView lv = firstList(((ViewGroup) v).getChildAt(i));
				if (lv != null) {
					return lv;
				}
			}
		}
		return null;
	}

	/** The edit boxes under a view, in order (a quantity grid's cells). */
	public static List<EditText> cells(View v, List<EditText> out) {
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				cells(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	public static List<EditText> cells(Activity a, int id) {
		return cells(a.findViewById(id), new ArrayList<EditText>());
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the text view shows the value. */
	public static void shows(final Activity a, final int id, final String value) {
		try {
			Backend.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return value.equals(text(a, id));
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("expected " + value + " but was " + text(a, id));
		}
	}

	/** The toasts already waited for: each wait looks at the ones shown after them. */
	private static int toastsSeen;

	/**
	 * Waits for a toast with the text, shown after the last one waited for (background tasks may
	 * show others in between).
	 */
	public static void toast(final String text) {
		final int[] at = { -1 };
		try {
			Backend.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					List<android.widget.Toast> shown = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
					java.lang.reflect.Field f = ShadowToast.class.getDeclaredField("text");
					f.setAccessible(true);
					for (int i = toastsSeen; i < shown.size(); i++) {
						if (text.equals(f.get(org.robolectric.shadow.api.Shadow.extract(shown.get(i))))) {
							at[0] = i;
							return true;
						}
					}
					return false;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("expected toast " + text + " but was " + ShadowToast.getTextOfLatestToast());
		}
		toastsSeen = at[0] + 1;
	}

	/** Presses the latest alert dialog's button (DialogInterface.BUTTON_POSITIVE ...). */
	public static void confirm(int which) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		Robolectric.flushForegroundThreadScheduler();
	}

	public static void waitFinished(final Activity a) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** The value of a screen's private field (a popup the screen keeps, say). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Clicks a view of the popup window a screen keeps in the named field. */
	public static void popup(Activity a, String field, int id) {
		android.widget.PopupWindow w = field(a, field);
		w.getContentView().findViewById(id).performClick();
	}

	/** Picks the ware in the quick-add screen and fills the first colour's sizes (the grid's rows are sizes). */
	public static void quickLine(final android.app.Activity quick, int ware, String... amounts) {
		Backend.click(quick, R.id.img_warem_quickadd_huohao);
		pick(quick, com.calsatro.skydstore.activity.WarecodeHelpActivity.class, ware);
		Backend.waitFor(() -> cells(quick, R.id.tablelayout).size() == 4);
		List<EditText> cells = cells(quick, R.id.tablelayout);
		for (int i = 0; i < amounts.length; i++) {
			EditText cell = cells.get(2 * i);
			cell.requestFocus();
			cell.setText(amounts[i]);
		}
		Backend.click(quick, R.id.btn_warem_quickadd_save);
		toast("增加成功");
	}
}
