/*
 * Holds one row as text: a date, type and number, two remark fields, then groups of amount and
 * curr fields, with price2 in the third group and currrk and currxs between the groups. It does
 * not implement Serializable and does not override equals or hashCode, so two instances are equal
 * only when they are the same object. Values are filled either all at once by the full constructor
 * or one by one through setters after the no-argument constructor.
 */
package com.calsatro.skydstore.domain;

/**
 * Jxcmx 的Bean
 * 
 */
public class Jxcmx {

	private String id;

	private String notedate;

	private String notetype;

	private String noteno;

	private String remark;

	private String wlremark;

	/**
	 * Amount and value fields are stored as text; no parsing or checking happens here.
	 */
	private String amount0;

	private String curr0;

	private String currrk;

	private String amount1;

	private String curr1;

	private String currxs;

	private String amount2;

	private String price2;

	private String curr2;
	
	/**
	 * Leaves every field null, for code that fills the object through setters.
	 */
	public Jxcmx(){}
	
	/**
	 * Takes fourteen strings in the order notedate through curr2. Since all are String, a swapped
	 * argument compiles without any error and simply lands in the wrong field.
	 */
	public Jxcmx(String notedate, String notetype, String noteno,
			String remark, String wlremark, String amount0, String curr0,
			String currrk, String amount1, String curr1, String currxs,
			String amount2, String price2, String curr2) {
		super();
		this.notedate = notedate;
		this.notetype = notetype;
		this.noteno = noteno;
		this.remark = remark;
		this.wlremark = wlremark;
		this.amount0 = amount0;
		this.curr0 = curr0;
		this.currrk = currrk;
		this.amount1 = amount1;
		this.curr1 = curr1;
		this.currxs = currxs;
		this.amount2 = amount2;
		this.price2 = price2;
		this.curr2 = curr2;
	}

	public String getNotedate() {
		return notedate;
	}

	public void setNotedate(String notedate) {
		this.notedate = notedate;
	}

	public String getNoteno() {
		return noteno;
	}

	public void setNoteno(String noteno) {
		this.noteno = noteno;
	}

	public String getNotetype() {
		return notetype;
	}

	public void setNotetype(String notetype) {
		this.notetype = notetype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}



	public String getWlremark() {
		return wlremark;
	}

	public void setWlremark(String wlremark) {
		this.wlremark = wlremark;
	}



	public String getAmount0() {
		return amount0;
	}

	public void setAmount0(String amount0) {
		this.amount0 = amount0;
	}



	public String getCurr0() {
		return curr0;
	}

	public void setCurr0(String curr0) {
		this.curr0 = curr0;
	}



	public String getCurrrk() {
		return currrk;
	}

	public void setCurrrk(String currrk) {
		this.currrk = currrk;
	}



	public String getAmount1() {
		return amount1;
	}

	public void setAmount1(String amount1) {
		this.amount1 = amount1;
	}



	public String getCurr1() {
		return curr1;
	}

	public void setCurr1(String curr1) {
		this.curr1 = curr1;
	}



	public String getCurrxs() {
		return currxs;
	}

	public void setCurrxs(String currxs) {
		this.currxs = currxs;
	}



	public String getAmount2() {
		return amount2;
	}

	public void setAmount2(String amount2) {
		this.amount2 = amount2;
	}



	public String getPrice2() {
		return price2;
	}

	public void setPrice2(String price2) {
		this.price2 = price2;
	}



	public String getCurr2() {
		return curr2;
	}

	public void setCurr2(String curr2) {
		this.curr2 = curr2;
	}



}
