/*
 * Serializable header bean for a note tied to a single warehouse id, keeping ids, date, operant,
 * statetag, handno and totals as strings, plus an int overbj flag and a totalfactamt string.
 * Equality and hashing rest on noteid only, while natural order compares noteno text, so
 * hash-based and sorted collections merge duplicates by different fields. Nothing is computed;
 * every value passes through unchanged.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 
 * @Title: Allotorderh.java
 * @Description: 调拨单头对象.
 */
public class Allotorderh implements Serializable, Comparable<Allotorderh> {
	/**
	 * @Fields noteid : 唯一标示单号.
	 */
	private String noteid;
	
	/**
	 * @Fields noteno : 单号(Merge).
	 */
	private String noteno;
	
	/**
	 * @Fields accid : 帐套编号.
	 */
	private String accid;
	
	/**
	 * @Fields notedate : 日期.
	 */
	private String notedate;
	
	/**
	 * @Fields houseid : 出库仓库编号.
	 */
	private String houseid;
	
	/**
	 * @Fields operant : 操作人员.
	 */
	private String operant;
	
	/**
	 * @Fields statetag : 状态标志 .
	 */
	private String statetag;
	
	/**
	 * @Fields handno : 手写单号.
	 */
	private String handno;
	
	/**
	 * @Fields totalamt : 总金额.
	 */
	private String totalamt;
	
	/**
	 * @Fields totalcurr : 本位币总金额.
	 */
	private String totalcurr;
	
	/**
	 * @Fields housename : 仓库名称.
	 */
	private String housename;
	
	/**
	 * @Fields totalfactamt : 总实际数量.
	 */
	private String totalfactamt;
	
	/**定单标记.
	 */
	private int overbj;
	
	private String remark;
	
	private String isToday;
	
	public Allotorderh() {
	}
	
	/**
	 * Takes eleven header fields; totalfactamt, remark and isToday stay null and overbj stays 0,
	 * its int default, until their setters run.
	 */
	public Allotorderh(String noteid, String noteno, String accid,
			String notedate, String houseid, String operant, String statetag,
			String handno, String totalamt, String totalcurr, String housename) {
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
	
	public String getTotalfactamt() {
		return totalfactamt;
	}

	public void setTotalfactamt(String totalfactamt) {
		this.totalfactamt = totalfactamt;
	}

	public int getOverbj() {
		return overbj;
	}

	public void setOverbj(int overbj) {
		this.overbj = overbj;
	}

	/**
	 * noteid is the sole input, consistent with equals; with noteid null the result is 31 * 1 + 0
	 * = 31, and changing noteid after insertion into a hash collection hides the object there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((noteid == null) ? 0 : noteid.hashCode());
		return result;
	}

	/**
	 * Uses getClass rather than instanceof, so subclass instances never match; a null noteid on
	 * both sides counts as a match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Allotorderh other = (Allotorderh) obj;
		if (noteid == null) {
			if (other.noteid != null)
				return false;
		} else if (!noteid.equals(other.noteid))
			return false;
		return true;
	}

	/**
	 * Lexicographic on noteno, so "B100" comes before "B20". Either noteno being null throws
	 * NullPointerException, and equal noteno values compare as 0 even when noteid differs, so
	 * sorted sets and maps keep just one such header.
	 */
	@Override
	public int compareTo(Allotorderh another) {
		return getNoteno().compareTo(another.getNoteno());
	}
}
