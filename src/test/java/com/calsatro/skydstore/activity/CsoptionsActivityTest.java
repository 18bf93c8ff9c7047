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

/** J13 system parameters from the drawer: an option switched on is kept; only the administrator may. */
@RunWith(RobolectricTestRunner.class)
public class CsoptionsActivityTest {

	private static CsoptionsActivity open(MainActivity main) {
		main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.linear26)
				.performClick();
		final CsoptionsActivity cs = Backend.start(shadowOf(main).getNextStartedActivity());
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = ((ListView) cs.findViewById(R.id.lv_csoptions)).getAdapter();
				return a != null && a.getCount() > 10;
			}
		});
		return cs;
	}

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
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	@Test
	public void optionsAreSwitchedAndKept() {
		MainActivity main = Backend.login();
		final CsoptionsActivity cs = open(main);
		assertEquals("0", value(cs, 2));
		assertEquals("0", value(cs, 12));
		tap(cs, 2);
		tap(cs, 12);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(value(cs, 2)) && "1".equals(value(cs, 12));
			}
		});
		tap(cs, 102); // 锁定 (usetag)
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(MainActivity.locked);
			}
		});
		CsoptionsActivity again = open(main);
		assertEquals("1", value(again, 2));
		assertEquals("1", value(again, 12));
		assertEquals("0", value(again, 3));
		assertEquals("1", value(again, 102));

		Shell.addClerk("CLERK", "abc123");
		MainActivity clerk = Shell.login(MainActivity.accname, "CLERK", "abc123");
		CsoptionsActivity denied = open(clerk);
		tap(denied, 3);
		assertEquals("只允许系统管理员更改此系统参数！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", value(denied, 3));
	}
}
