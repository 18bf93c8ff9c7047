package com.calsatro.skydstore.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The money and discount arithmetic that the document screens' lines and totals rest on. */
public class ArithUtilsTest {

	@Test
	public void moneyIsExactAndRoundsHalfUp() {
		assertEquals("12.35", ArithUtils.format(0, "12.345"));
		assertEquals("1.00", ArithUtils.format(1, "1"));
		assertEquals("37.50", ArithUtils.mul3("3", "12.5", 2));
		assertEquals("0.33", ArithUtils.div("1", "3"));
		assertEquals("149.5", ArithUtils.sub("200", "50.5"));
		assertEquals("95.00", ArithUtils.sub2("100.00", "5"));
		assertEquals(0.3, ArithUtils.add3(0.1, 0.2), 0);
		assertEquals("12.5", ArithUtils.subZeroAndDot4("12.500"));
	}

	@Test
	public void datesAndSignatureTime() {
		assertEquals(29, DateUtil.getMonthDays(2024, 1));
		assertEquals(60, CommonUtils.getGapCount(AppUtility.String3Date("2024-01-01"),
				AppUtility.String3Date("2024-03-01")));
		assertEquals(12, CommonUtils.getGMTChina().length());
	}
}
