/*
 * Serializable header bean for a note between two warehouses, houseid and tohouseid, keeping ids,
 * names, operant, statetag, handno, totals and an orderno as strings, plus a boolean isLoading
 * flag. noteid alone drives equals and hashCode, while noteno alone drives compareTo, so code that
 * mixes hash-based and sorted collections must keep both fields set. No field is validated or
 * derived from another.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 
 * @Title: Allotouth.java
 * @Description: 调拨出库单头对象.
 */
public class Allotouth implements Serializable, Comparable<Allotouth> {
	
	/**
	 * @Fields noteid : 唯一标示单号.
	 */
	private String noteid;
	
	/**
	 * @Fields noteno : 单号(Merge).
	 */
	private String noteno;
	
	/**
	 * @Fields accid : 帐套标识.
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
	 * @Fields tohouseid : 入库仓库编号.
	 */
	private String tohouseid;
	
	/**
	 * @Fields operant : 操作人员.
	 */
	private String operant;
	
	/**
	 * @Fields statetag : 状态标志.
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
	 * @Fields tohousename : 入库仓库.
	 */
	private String tohousename;
	
	/**
	 * @Fields isLoading : 是否正在下载.
	 */
	private boolean isLoading;
	
	/**
	 * @Fields orderno : 调拨单.
	 */
	private String orderno;
	
	private String noteno1;
	
	private String remark;
	
	private String isToday;
	
	public Allotouth() {
	}
	
	/**
	 * Sets thirteen fields; isLoading starts false, and orderno, noteno1, remark and isToday stay
	 * null until set.
	 */
	public Allotouth(String noteid, String noteno, String accid,
			String notedate, String houseid, String tohouseid,
			String operant, String statetag, String handno, String totalamt,
			String totalcurr, String housename, String tohousename) {
		this.noteid = noteid;
		this.noteno = noteno;
		this.accid = accid;
		this.notedate = notedate;
		this.houseid = houseid;
		this.tohouseid = tohouseid;
		this.operant = operant;
		this.statetag = statetag;
		this.handno = handno;
		this.totalamt = totalamt;
		this.totalcurr = totalcurr;
		this.housename = housename;
		this.tohousename = tohousename;
	}
	
	public String getIsToday() {
		return isToday;
	}

	

	public String getRemark() {
		return remark;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}


	public void setIsToday(String isToday) {
		this.isToday = isToday;
	}


	public String getTohouseid() {
		return tohouseid;
	}

	public void setTohouseid(String tohouseid) {
		this.tohouseid = tohouseid;
	}

	public String getTohousename() {
		return tohousename;
	}

	public void setTohousename(String tohousename) {
		this.tohousename = tohousename;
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
	 * Follows the boolean bean pattern: isLoading() and setLoading() expose a property named
	 * loading, which is the name that bean-based mappers and serializers see.
	 */
	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	
	public String getNoteno1() {
		return noteno1;
	}

	public void setNoteno1(String noteno1) {
		this.noteno1 = noteno1;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	/**
	 * Computed from noteid only, matching equals; a null noteid gives 31 * 1 + 0 = 31. Altering
	 * noteid after adding the object to a hash collection leaves it under a stale bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((noteid == null) ? 0 : noteid.hashCode());
		return result;
	}

	/**
	 * Exact class match plus noteid equality; subclasses never match, and two headers with null
	 * noteid are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Allotouth other = (Allotouth) obj;
		if (noteid == null) {
			if (other.noteid != null)
				return false;
		} else if (!noteid.equals(other.noteid))
			return false;
		return true;
	}

	/**
	 * String comparison of noteno, so "C10" sorts ahead of "C9"; a null noteno throws
	 * NullPointerException. Equal noteno with different noteid compares as 0, so TreeSet treats
	 * the two as duplicates.
	 */
	@Override
	public int compareTo(Allotouth another) {
		return getNoteno().compareTo(another.getNoteno());
	}

	
}
