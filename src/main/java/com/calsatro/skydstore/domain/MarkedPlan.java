/*
 * Read-only serializable sales plan row for one store: a yearly total and one value per month. All
 * of them are strings, set once by the fifteen-argument constructor.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 店铺销售计划（全年及各月）
 */
public class MarkedPlan implements Serializable {

	private static final long serialVersionUID = 1L;

	private String houseId;
	private String houseName;
	private String total;
	private String jan;
	private String feb;
	private String mar;
	private String apr;
	private String may;
	private String june;
	private String july;
	private String aug;
	private String sept;
	private String oct;
	private String nov;
	private String dec;

	/**
	 * Arguments are positional: store id, store name, total, then January through December in
	 * order, so one shifted argument moves every later month. The total is stored as given and is
	 * not summed from the months.
	 */
	public MarkedPlan(String houseId, String houseName, String total, String jan, String feb, String mar, String apr, String may, String june, String july, String aug, String sept, String oct, String nov, String dec) {
		super();
		this.houseId = houseId;
		this.houseName = houseName;
		this.total = total;
		this.jan = jan;
		this.feb = feb;
		this.mar = mar;
		this.apr = apr;
		this.may = may;
		this.june = june;
		this.july = july;
		this.aug = aug;
		this.sept = sept;
		this.oct = oct;
		this.nov = nov;
		this.dec = dec;
	}

	public String getHouseId() {
		return houseId;
	}

	public String getHouseName() {
		return houseName;
	}

	public String getTotal() {
		return total;
	}

	/**
	 * Each month has its own getter, and each returns its constructor argument unchanged.
	 */
	public String getJan() {
		return jan;
	}

	public String getFeb() {
		return feb;
	}

	public String getMar() {
		return mar;
	}

	public String getApr() {
		return apr;
	}

	public String getMay() {
		return may;
	}

	public String getJune() {
		return june;
	}

	public String getJuly() {
		return july;
	}

	public String getAug() {
		return aug;
	}

	public String getSept() {
		return sept;
	}

	public String getOct() {
		return oct;
	}

	public String getNov() {
		return nov;
	}

	public String getDec() {
		return dec;
	}
}
