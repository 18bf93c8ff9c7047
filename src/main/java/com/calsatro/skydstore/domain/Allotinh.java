/*
 * Serializable bean for a note header that names two warehouses, houseid and fromhouseid, and
 * holds every value as a String, totals included, alongside display fields such as the warehouse
 * names, phone and address. Equality and hashing read only noteid, while natural ordering reads
 * only noteno, so a HashSet removes duplicates by noteid and a TreeSet by noteno. No method
 * validates, converts or derives any field; callers fill and read them through the constructor and
 * accessors.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 
 * @Title: Allotinh.java
 * @Description: 调拨入库单头对象.
 */
public class Allotinh implements Serializable, Comparable<Allotinh> {
	
	/**
	 * @Fields noteid : 唯一标示单号.
	 */
	private String noteid;
	
	/**
	 * @Fields noteno: 单号、也可以用于merge字段
	 */
	private String noteno;
	
	/**
	 * @Fields accid : 帐套标识.
	 */
	private String accid;
	
	/**
	 * @Fields notedate : 单据日期.
	 */
	private String notedate;
	
	/**
	 * @Fields houseid : 入库仓库编号.
	 */
	private String houseid;
	
	/**
	 * @Fields fromhouseid : 出库仓库编号.
	 */
	private String fromhouseid;
	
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
	 * @Fields fromhousename : 出发仓库名称.
	 */
	private String fromhousename;
	
	/**
	 * @Fields housephone : 仓库电话.
	 */
	private String housePhone;
	
	/**
	 * @Fields houseaddress : 仓库地址.
	 */
	private String houseAddress;
	
	private String noteno1;
	
	private String remark;
	
	private String isToday;
	
	public Allotinh() {
	}
	
	
	/**
	 * Fills the thirteen core header fields; noteno1, remark, isToday, housePhone and houseAddress
	 * stay null until their setters run.
	 */
	public Allotinh(String noteid, String noteno, String accid,
			String notedate, String houseid, String fromhouseid,
			String operant, String statetag, String handno, String totalamt,
			String totalcurr, String housename, String fromhousename) {
		this.noteid = noteid;
		this.noteno = noteno;
		this.accid = accid;
		this.notedate = notedate;
		this.houseid = houseid;
		this.fromhouseid = fromhouseid;
		this.operant = operant;
		this.statetag = statetag;
		this.handno = handno;
		this.totalamt = totalamt;
		this.totalcurr = totalcurr;
		this.housename = housename;
		this.fromhousename = fromhousename;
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


	public String getFromhouseid() {
		return fromhouseid;
	}

	public void setFromhouseid(String fromhouseid) {
		this.fromhouseid = fromhouseid;
	}

	public String getFromhousename() {
		return fromhousename;
	}

	public void setFromhousename(String fromhousename) {
		this.fromhousename = fromhousename;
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
	
	public String getNoteno1() {
		return noteno1;
	}

	public void setNoteno1(String noteno1) {
		this.noteno1 = noteno1;
	}

	/**
	 * Derived from noteid alone so it agrees with equals; a null noteid gives 31 (31 * 1 + 0).
	 * Changing noteid while the object sits in a hash-based collection leaves it filed under the
	 * old hash, where lookups no longer find it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((noteid == null) ? 0 : noteid.hashCode());
		return result;
	}

	/**
	 * Compares the exact runtime class, so a subclass instance never equals an Allotinh; two
	 * headers whose noteid are both null count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Allotinh other = (Allotinh) obj;
		if (noteid == null) {
			if (other.noteid != null)
				return false;
		} else if (!noteid.equals(other.noteid))
			return false;
		return true;
	}

	/**
	 * Plain String order, so "A10" precedes "A9"; a null noteno on either side throws
	 * NullPointerException. Two headers with the same noteno but different noteid compare as 0, so
	 * a TreeSet or TreeMap keeps only one of them.
	 */
	@Override
	public int compareTo(Allotinh another) {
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
