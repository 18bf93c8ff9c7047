/*
 * Serializable expense-bill row, built by one of two constructors that fill overlapping fields.
 * The first also takes the operator; the second takes the hand number, remark and today flag
 * instead. Store, department and program names are filled only through setters. Amounts and dates
 * are strings; only the status and the today flag are ints.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 费用单
 */
public class Paycost implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String noteno;
	private String notedate;
	private String handno;
	private String provname;
	/**费用项目*/
	private String cgname;
	private String curr;
	private String remark;
	/**单据状态*/
	private int statetag;
	/**是否当天单据*/
	private int isToday;
	private String operant;
	private String houseName;
	private String dptid;
	private String dptname;
	private String progname;

	/**
	 * curr comes before cgname here but after it in the other constructor. handno, remark and
	 * isToday stay null or 0.
	 */
	public Paycost(String id, String noteno, String notedate, String provname, String curr, String cgname, int statetag, String operant) {
		super();
		this.id = id;
		this.noteno = noteno;
		this.notedate = notedate;
		this.provname = provname;
		this.curr = curr;
		this.cgname = cgname;
		this.statetag = statetag;
		this.operant = operant;
	}

	/**
	 * operant stays null here. isToday is an int flag that holds whatever the caller passes.
	 */
	public Paycost(String id, String noteno, String notedate, String handno, String provname, String cgname, String curr, String remark, int statetag, int isToday) {
		super();
		this.id = id;
		this.noteno = noteno;
		this.notedate = notedate;
		this.handno = handno;
		this.provname = provname;
		this.cgname = cgname;
		this.curr = curr;
		this.remark = remark;
		this.statetag = statetag;
		this.isToday = isToday;
	}

	public String getId() {
		return id;
	}

	public String getNoteno() {
		return noteno;
	}

	public String getNotedate() {
		return notedate;
	}

	public String getHandno() {
		return handno;
	}

	public String getProvname() {
		return provname;
	}

	public String getCgname() {
		return cgname;
	}

	public String getCurr() {
		return curr;
	}

	public void setCurr(String curr) {
		this.curr = curr;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * The status is an int code, and this class does not define what the codes mean.
	 */
	public int getStatetag() {
		return statetag;
	}

	public int getIsToday() {
		return isToday;
	}

	public String getOperant() {
		return operant;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public void setDptid(String dptid) {
		this.dptid = dptid;
	}

	public String getDptname() {
		return dptname;
	}

	public void setDptname(String dptname) {
		this.dptname = dptname;
	}

	public String getProgname() {
		return progname;
	}

	public void setProgname(String progname) {
		this.progname = progname;
	}
}
