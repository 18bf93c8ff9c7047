package com.calsatro.skydstore.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The next colour or size number offered after the last one (ColorAdd, SizeAdd). */
public class NumberUtilTest {

	@Test
	public void nextNumberKeepsPrefixAndWidth() {
		assertEquals("YS010", NumberUtil.format("YS009"));
		assertEquals("100", NumberUtil.format("99"));
		assertEquals("ABC", NumberUtil.format("ABC"));
		assertEquals("", NumberUtil.format(" "));
	}
}
