/*
 * Adds two employees and two wares, records two of today's notes for 张三 and one for 李四, then runs
 * 销售业绩提成. It checks the pieces total and each salesperson's row of counts and shares.
 */
package com.calsatro.skydstore.report;

import static com.calsatro.skydstore.report.ReportSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.table.XsyjtjActivity;

/** 销售业绩提成: today's sales per salesperson: pieces, wares, notes, money and shares. */
@RunWith(RobolectricTestRunner.class)
public class XsyjtjTest {
	@Test
	public void salesPerSalesperson() {
		MainActivity main = Backend.login();
		String zhang = add("addemploye", "epno", "Z1", "epname", "张三"), li = add("addemploye", "epno", "L1", "epname", "李四");
		String a = ware("A1", "", "", "春"), b = ware("B1", "", "", "夏");
		// The fourth argument of sale decides whose sales a note counts as in the report: n1 and
		// n2 go to 张三, and n3 to 李四.
		String n1 = sale(XszkfxTest.today(), "", "", zhang), n2 = sale(XszkfxTest.today(), "", "", zhang),
				n3 = sale(XszkfxTest.today(), "", "", li);
		line(n1, a, "", 1, 100, "1");
		line(n2, b, "", 2, 50, "1");
		line(n3, a, "", 2, 150, "1");
		XsyjtjActivity filter = Backend.open(main, XsyjtjActivity.class, "1710", "销售业绩提成");
		Backend.click(filter, R.id.Btn_select_rank_yj);
		Activity result = next(filter);
		List<List<String>> rows = waitRows((ListView) result.findViewById(R.id.infoList), 2);
		// The total of 5 is 1 + 2 pieces for 张三 plus 2 for 李四.
		assertEquals("5", text(result, R.id.numberamount));
		// 张三: 3 of 5 pieces (60%) on 2 notes, 200 of 500 (40%); 李四: 2 pieces (40%), 300 (60%).
		assertTrue(rows.toString(), rows.get(0).containsAll(Arrays.asList("张三", "3", "2", "60.00%", "200.00", "40.00%")));
		// containsAll checks values, not column order; 李四's single note is n3.
		assertTrue(rows.toString(), rows.get(1).containsAll(Arrays.asList("李四", "2", "1", "40.00%", "300.00", "60.00%")));
	}
}
