package com.calsatro.skydstore;

import android.app.Activity;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A fund note job as a user runs it: the list screen behind the menu gate, its add button, the
 * add screen's own check on an empty note, then two notes (one saved, one submitted through the
 * confirm dialog) with the pickers' results handed back, and the list opened again.
 */
public final class FundJob {
	private final Activity main;
	private final Class<? extends Activity> listScreen;
	private final String progid, progname;
	private final List<Object[]> picks = new ArrayList<Object[]>();
	private int amount, save, commit;
	private String refused;

	public FundJob(Activity main, Class<? extends Activity> listScreen, String progid, String progname) {
		this.main = main;
		this.listScreen = listScreen;
		this.progid = progid;
		this.progname = progname;
	}

	/** A picker: the view clicked, the result code and the extra it hands back. */
	public FundJob pick(int view, int resultCode, String key, Serializable value) {
		picks.add(new Object[] { view, resultCode, key, value });
		return this;
	}

	public FundJob ids(int amount, int save, int commit) {
		this.amount = amount;
		this.save = save;
		this.commit = commit;
		return this;
	}

	/** The toast the add screen shows when saved empty. */
	public FundJob refuses(String toast) {
		this.refused = toast;
		return this;
	}

	/** Adds a saved note of the first amount and a submitted one of the second; lists them again. */
	public Activity run(String first, String second, int listId) {
		Activity list = Backend.open(main, listScreen, progid, progname);
		Backend.click(list, R.id.img_common_add);
		Activity add = Backend.start(Backend.nextStarted(list));
		Backend.click(add, save);
		Notes.toast(refused);
		fill(add, first);
		Backend.click(add, save);
		Notes.toast("添加成功");
		fill(add, second);
		Backend.click(add, commit);
		Notes.confirm();
		Notes.toast("提交成功");
		Activity again = Backend.open(main, listScreen, progid, progname);
		Notes.rows(again, listId, 2);
		return again;
	}

	/** Opens the listed note at position (the modify screen fills currId), revokes it (撤单) and lists again. */
	public Activity revoke(Activity list, int listId, int position, int currId) {
		ListView rows = list(list, listId);
		rows.performItemClick(rows.getChildAt(position), position, position);
		Activity modi = Backend.start(org.robolectric.Shadows.shadowOf(list).peekNextStartedActivityForResult().intent);
		Notes.filled(modi, currId);
		Backend.click(modi, R.id.img_common_options_option);
		Notes.popup(modi, "mPopupWindow", R.id.re_revoke);
		Notes.confirm();
		Notes.toast("撤单成功");
		Activity again = Backend.open(main, listScreen, progid, progname);
		Notes.rows(again, listId, 2);
		return again;
	}

	private void fill(Activity add, String curr) {
		for (Object[] p : picks) {
			Backend.click(add, (Integer) p[0]);
			Notes.back(add, (Integer) p[1], (String) p[2], (Serializable) p[3]);
		}
		Backend.type(add, amount, curr);
	}

	public static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}
}
