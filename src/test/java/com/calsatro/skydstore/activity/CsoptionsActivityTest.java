/*
 * Drives the system-parameter screen through Robolectric against a back end. The open helper
 * reaches the screen by clicking an entry in the main screen's menu fragment, starts the activity
 * that click queues, and waits for the option list to fill. Options are addressed by their
 * location number, not their list position: position finds the row whose Csoption has that
 * location, and value, tap and name all go through it. One test sets the default customer and size
 * group through their pickers; the other switches options, reopens the screen to see them kept,
 * and checks that a clerk's change is refused.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Csoption;
import com.calsatro.skydstore.shell.Shell;

/** System parameters from the drawer: an option switched on is kept; only the administrator may. */
@RunWith(RobolectricTestRunner.class)
public class CsoptionsActivityTest {

	/**
	 * Each call builds a new CsoptionsActivity, so reopening the screen reads the options as the
	 * server now holds them.
	 */
	private static CsoptionsActivity open(MainActivity main) {
		main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.linear26)
				.performClick();
		final CsoptionsActivity cs = Backend.start(shadowOf(main).getNextStartedActivity());
		// The list counts as ready once the adapter exists, holds more than ten rows and the row
		// at location 105 has a name. The && stops before name is called while the list is short,
		// so position is not asked for a row that has not loaded.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = ((ListView) cs.findViewById(R.id.lv_csoptions)).getAdapter();
				// The defaults and size groups load next (behind the loading dialog); they are
				// in when the rows 103-105 get their names.
				return a != null && a.getCount() > 10 && name(cs, 105) != null;
			}
		});
		return cs;
	}

	/**
	 * Scans the adapter from the top and returns the first row with that location. If no row has
	 * it, an AssertionError naming the location fails the test.
	 */
	private static int position(CsoptionsActivity cs, int location) {
		ListAdapter a = ((ListView) cs.findViewById(R.id.lv_csoptions)).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (((Csoption) a.getItem(i)).getLocation() == location) {
				return i;
			}
		}
		throw new AssertionError("no option " + location);
	}

	private static String value(CsoptionsActivity cs, int location) {
		return ((Csoption) ((ListView) cs.findViewById(R.id.lv_csoptions)).getAdapter().getItem(position(cs, location)))
				.getValue();
	}

	private static void tap(CsoptionsActivity cs, int location) {
		ListView lv = (ListView) cs.findViewById(R.id.lv_csoptions);
		int i = position(cs, location);
		// getView builds a new row view for index i, which is passed with i as both position and
		// id. This fires the list's item click listener as a real tap would.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	private static String name(CsoptionsActivity cs, int location) {
		return ((Csoption) ((ListView) cs.findViewById(R.id.lv_csoptions)).getAdapter().getItem(position(cs, location)))
				.getCsoptionName();
	}

	@Test
	public void defaultCustomerAndSizeGroupAreWrittenAndShown() throws Exception {
		MainActivity main = Backend.login();
		String custid = Shell.send("addcustomer", "custname", "华东批发").getString("msg");
		Shell.send("addcustomer", "custname", "零售散客");
		for (String[] size : new String[][] { { "G1", "S" }, { "G1", "M" }, { "G2", "28" }, { "G2", "29" } }) {
			Shell.send("addsizecode", "groupno", size[0], "sizename", size[1]);
		}
		CsoptionsActivity cs = open(main);
		// 默认客户 from the customer picker, as it hands its choice back
		tap(cs, 103);
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(cs).getNextStartedActivityForResult();
		assertEquals(CustomerHelpActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(cs).receiveResult(pick.intent, 31,
				new android.content.Intent().putExtra("customer", new com.calsatro.skydstore.domain.Customer(custid, "华东批发")));
		Shell.toast("操作成功");
		// 默认尺码组 from the size groups the back end lists
		tap(cs, 105);
		android.app.AlertDialog groups = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Two groups, G1 and G2, were added above. Each dialog item reads the group number, a
		// CRLF, then its sizes joined by commas, so item 1 is "G2\r\n28,29".
		assertEquals(2, groups.getListView().getAdapter().getCount());
		assertEquals("G2\r\n28,29", groups.getListView().getAdapter().getItem(1));
		groups.getListView().performItemClick(null, 1, 1);
		groups.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// A second screen reads back what was saved. The customer's name is waited for rather than
		// read at once.
		final CsoptionsActivity again = open(main);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "华东批发".equals(name(again, 103));
			}
		});
		assertEquals("G2", name(again, 105));
	}

	@Test
	public void optionsAreSwitchedAndKept() {
		MainActivity main = Backend.login();
		final CsoptionsActivity cs = open(main);
		// Locations 2 and 12 both start at "0", and one tap on each turns it to "1".
		assertEquals("0", value(cs, 2));
		assertEquals("0", value(cs, 12));
		tap(cs, 2);
		tap(cs, 12);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(value(cs, 2)) && "1".equals(value(cs, 12));
			}
		});
		// Location 102 is the lock, and the wait is on MainActivity.locked taking its new value.
		tap(cs, 102); // 锁定 (usetag)
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(MainActivity.locked);
			}
		});
		CsoptionsActivity again = open(main);
		assertEquals("1", value(again, 2));
		assertEquals("1", value(again, 12));
		// Location 3 was never tapped and stays "0", which shows that only the tapped options
		// changed.
		assertEquals("0", value(again, 3));
		assertEquals("1", value(again, 102));

		Shell.addClerk("CLERK", "abc123");
		MainActivity clerk = Shell.login(MainActivity.accname, "CLERK", "abc123");
		CsoptionsActivity denied = open(clerk);
		// The clerk's tap on location 3 is refused with the administrator-only toast, and its
		// value stays "0".
		tap(denied, 3);
		assertEquals("只允许系统管理员更改此系统参数！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", value(denied, 3));
	}
}
