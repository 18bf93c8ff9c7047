/*
 * Robolectric tests for the store sales-plan screen, which works entirely through child positions
 * inside infoLayout, totalLayout and seasonLayout. Typing a yearly or shop total spreads it over
 * twelve month cells, and typing a month cell updates its row's total. Saving a row and reopening
 * the screen shows whether the values were stored. The number of plan rows is four plus one per
 * shop, so each test waits for that count before touching anything. One test picks a later year
 * and waits for that year's seeded plan to load.
 */
package com.calsatro.skydstore.activity.plan;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.Notes;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.plan.MarkedPlanActivity;

/** The yearly plan and two shops' plans typed, saved, and loaded back with the sums. */
@RunWith(RobolectricTestRunner.class)
public class MarkedPlanActivityTest {
	/**
	 * The cast fails with ClassCastException if the id is not a ViewGroup, and the call throws
	 * NullPointerException later if the id is absent from the layout.
	 */
	private static ViewGroup layout(MarkedPlanActivity a, int id) {
		return (ViewGroup) a.findViewById(id);
	}

	/**
	 * Rows are the children of infoLayout and months are the children of each row, both counted
	 * from 0. Any change in the screen's child order breaks every lookup that goes through here.
	 */
	private static EditText month(MarkedPlanActivity a, int row, int month) {
		return (EditText) ((LinearLayout) layout(a, R.id.infoLayout).getChildAt(row)).getChildAt(month);
	}

	/**
	 * button1 is searched inside the given row only, so each row's own save button is clicked.
	 */
	private static void save(MarkedPlanActivity a, int row) {
		((LinearLayout) layout(a, R.id.infoLayout).getChildAt(row)).findViewById(R.id.button1).performClick();
		// The save is expected to raise the "保存成功" toast before the next step runs.
		Notes.toast("保存成功");
		// Clearing Robolectric's recorded toasts keeps this toast from satisfying the toast check
		// of a later save.
		org.robolectric.shadows.ShadowToast.reset();
	}

	/**
	 * The target count of 6 matches the two shops seeded by the caller: four fixed rows plus one
	 * per shop.
	 */
	private static MarkedPlanActivity open(MainActivity main) {
		// These arguments are the same ones every test in the class uses to open the screen.
		final MarkedPlanActivity plan = Backend.open(main, MarkedPlanActivity.class, "1615", "门店销售计划");
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layout(plan, R.id.infoLayout).getChildCount() == 6;
			}
		});
		return plan;
	}

	/**
	 * Row 2 and totalLayout child 2 hold the yearly plan, rows 4 and 5 hold the two shops, and the
	 * reload checks that each saved value came back.
	 */
	@Test
	public void savesTheYearAndShopPlans() {
		MainActivity main = Backend.login();
		Notes.seed("addwarehouse", "housename", "一号店");
		Notes.seed("addwarehouse", "housename", "二号店");
		MarkedPlanActivity plan = open(main);
		((EditText) layout(plan, R.id.totalLayout).getChildAt(2)).setText("1200");
		// 1200 spread over 12 months gives 100.00 in the first month cell.
		assertEquals("100.00", month(plan, 2, 0).getText().toString());
		save(plan, 2);
		((EditText) layout(plan, R.id.totalLayout).getChildAt(4)).setText("600");
		save(plan, 4);
		// Month index 2 of the second shop's row gets 30, and that row's total is the sum of its
		// months, 30.00.
		month(plan, 5, 2).setText("30");
		assertEquals("30.00", ((EditText) layout(plan, R.id.totalLayout).getChildAt(5)).getText().toString());
		save(plan, 5);

		// A fresh instance has to load everything from the backend, because nothing carries over
		// from the first screen.
		MarkedPlanActivity again = open(main);
		// seasonLayout child 4 carries the first shop's name.
		assertEquals("一号店", ((TextView) layout(again, R.id.seasonLayout).getChildAt(4)).getText().toString());
		assertEquals("1200", ((EditText) layout(again, R.id.totalLayout).getChildAt(2)).getText().toString());
		// totalLayout child 3 reads 630.00, the first shop's 600 plus the second shop's 30.
		assertEquals("630.00", ((TextView) layout(again, R.id.totalLayout).getChildAt(3)).getText().toString());
		// The first shop's 600 spread over 12 months gives 50.00 per month.
		assertEquals("50.00", month(again, 4, 0).getText().toString());
		// Row 3, column 2 shows 80.00, which is the first shop's 50.00 for that month plus the 30
		// typed into the same column of the second shop's row.
		assertEquals("80.00", ((TextView) ((LinearLayout) layout(again, R.id.infoLayout).getChildAt(3)).getChildAt(2))
				.getText().toString());
	}

	@Test
	public void buildsTheYearRowsWithoutShops() {
		MainActivity main = Backend.login();
		final MarkedPlanActivity plan = Backend.open(main, MarkedPlanActivity.class, "1615", "门店销售计划");
		// With no shops, only the four fixed rows are built, and totalLayout has four children.
		Backend.waitFor(() -> layout(plan, R.id.infoLayout).getChildCount() == 4);
		assertEquals(4, layout(plan, R.id.totalLayout).getChildCount());
	}

	@Test
	public void aPickedYearIsLoaded() {
		MainActivity main = Backend.login();
		Notes.seed("addwarehouse", "housename", "一号店");
		// The seeded plan is for next year, so it appears only after that year is picked.
		int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
		Notes.seed("savesaleplan", "yearnum", "" + next, "curr", "2400");
		final MarkedPlanActivity plan = Backend.open(main, MarkedPlanActivity.class, "1615", "门店销售计划");
		// Five rows corresponds to the one seeded shop.
		Backend.waitFor(() -> layout(plan, R.id.infoLayout).getChildCount() == 5);
		plan.findViewById(R.id.rl_choiceyear).performClick();
		DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so this sets January 1 of next year.
		pick.updateDate(next, 0, 1);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends only when next year's plan has loaded: five total cells and 2400 in the
		// yearly cell.
		Backend.waitFor(() -> layout(plan, R.id.totalLayout).getChildCount() == 5
				&& "2400".equals(((EditText) layout(plan, R.id.totalLayout).getChildAt(2)).getText().toString()));
	}
}
