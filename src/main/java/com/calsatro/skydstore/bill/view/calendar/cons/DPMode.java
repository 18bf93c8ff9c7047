package com.calsatro.skydstore.bill.view.calendar.cons;

/**
 * 日历的选择模式：SINGLE 点一天即选定并回报这一天，NONE 只显示不可选
 */
public enum DPMode {
	SINGLE, NONE
}
