/*
 * Carries the header fields of one note tied to a warehouse, all as strings: ids, date, state,
 * operator, totals, and the warehouse name, address and phone. Identity rests on noteid alone,
 * while natural order is the lexical order of noteno, so the two can disagree.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Warecheckh implements Serializable,Comparable<Warecheckh> {
	private String noteid;// 单据编号 主键
	private String noteno;// 单号
	private String accid;
	private String notedate;// 单据日期
	private String houseid;// 仓库编号
	private String operant;
	private String statetag;// 单据状态
	private String handno;
	private String totalamt;
	private String totalcurr;
	private String housename;// 仓库名称
	private String remark;//备注
	private String isToday;//是否是今天
	private String houseAddress;
	private String housePhone;
	/**
	 * Leaves every field null; equals and hashCode still work then, because a null noteid is
	 * handled, but compareTo does not.
	 */
	public Warecheckh() {

	}

	/**
	 * Fills every field except remark, isToday, houseAddress and housePhone, which only their
	 * setters set. All parameters are Strings, so the argument order must match exactly.
	 */
	public Warecheckh(String noteid, String noteno, String accid,
			String notedate, String houseid,
			String operant,String statetag, String handno, String totalamt, String totalcurr,
			 String housename) {
		this.noteid = noteid;
		this.noteno = noteno;
		this.accid = accid;
		this.notedate = notedate;
		this.houseid = houseid;
		this.operant = operant;
		this.statetag = statetag;
		this.handno = handno;
		this.totalamt = totalamt;
		this.totalcurr = totalcurr;
		this.housename = housename;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIsToday() {
		return isToday;
	}

	public void setIsToday(String isToday) {
		this.isToday = isToday;
	}

	public String getNoteid() {
		return noteid;
	}

	public void setNoteid(String noteid) {
		this.noteid = noteid;
	}

	public String getNoteno() {
		return noteno;
	}

	public void setNoteno(String noteno) {
		this.noteno = noteno;
	}

	public String getAccid() {
		return accid;
	}

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public String getNotedate() {
		return notedate;
	}

	public void setNotedate(String notedate) {
		this.notedate = notedate;
	}

	public String getHouseid() {
		return houseid;
	}

	public void setHouseid(String houseid) {
		this.houseid = houseid;
	}

	public String getOperant() {
		return operant;
	}

	public void setOperant(String operant) {
		this.operant = operant;
	}

	public String getStatetag() {
		return statetag;
	}

	public void setStatetag(String statetag) {
		this.statetag = statetag;
	}

	public String getHandno() {
		return handno;
	}

	public void setHandno(String handno) {
		this.handno = handno;
	}

	public String getTotalamt() {
		return totalamt;
	}

	public void setTotalamt(String totalamt) {
		this.totalamt = totalamt;
	}

	public String getTotalcurr() {
		return totalcurr;
	}

	public void setTotalcurr(String totalcurr) {
		this.totalcurr = totalcurr;
	}

	public String getHousename() {
		return housename;
	}

	public void setHousename(String housename) {
		this.housename = housename;
	}

	/**
	 * Hashes noteid alone to match equals; a null noteid gives 31*1+0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((noteid == null) ? 0 : noteid.hashCode());
		return result;
	}

	/**
	 * Two headers are equal when their noteid values match or are both null; every other field is
	 * ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Warecheckh other = (Warecheckh) obj;
		if (noteid == null) {
			if (other.noteid != null)
				return false;
		} else if (!noteid.equals(other.noteid))
			return false;
		return true;
	}

	/**
	 * Lexical order of noteno, so "10" sorts before "9". A null noteno on either side throws
	 * NullPointerException. Because equality uses noteid instead, a sorted set or map keeps only
	 * one of two headers that share a noteno even if their noteid values differ.
	 */
	@Override
	public int compareTo(Warecheckh another) {
		return getNoteno().compareTo(another.getNoteno());
	}

	public String getHouseAddress() {
		return houseAddress;
	}

	public void setHouseAddress(String houseAddress) {
		this.houseAddress = houseAddress;
	}

	public String getHousePhone() {
		return housePhone;
	}

	public void setHousePhone(String housePhone) {
		this.housePhone = housePhone;
	}
	

}
