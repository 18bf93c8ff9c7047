/*
 * Holds one record as plain serializable fields, filled by either of two constructors and then
 * read or changed through getters and setters. Identity rests only on noteno: equals and hashCode
 * look at nothing else, so two records with the same noteno count as one in hash-based collections
 * whatever their other fields hold. compareTo treats every pair as equal and imposes no order.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 收欠款 实体类
 * 
 */
public class Incomecurr implements Serializable, Comparable<Incomecurr> {

	/**
	 * Fixed so that serialized instances keep deserializing as long as the field layout stays
	 * compatible; changing it makes previously serialized data unreadable.
	 */
	private static final long serialVersionUID = -6728897387192586630L;
	private String id;// ID
	private String noteno;// 单号
	/**
	 * A primitive long, so when no setter is called it reads 0 rather than null, unlike the String
	 * fields; neither constructor sets it.
	 */
	private long custid;// 客户
	private String custname;// 客户名称
	private String handno;// 手工单号
	private String payno;// 科目
	private String payname;
	/**
	 * Kept as text; the class never parses or checks it, so whatever format the caller supplies
	 * passes through unchanged.
	 */
	private String curr;// 应收或应付欠款
	private String remark;// 备注
	private String notedate;// 单据日期
	private String operant;// 经手人
	private int statetag;// 删除标志
	private String balcurr;// 剩余未结算
	private String houseId;//部门id
	private String houseName;//部门名称
	private String handman;
	/**
	 * Left at 0 unless the second constructor or setIsToday assigns it.
	 */
	private int isToday;

	/**
	 * Fills eight fields; handno, remark, custid, payno, balcurr, houseId, houseName, handman and
	 * isToday keep their defaults (null or 0).
	 */
	public Incomecurr(String id, String noteno, String notedate, String custname, String payname, String curr, int statetag, String operant) {
		this.id = id;
		this.noteno = noteno;
		this.notedate = notedate;
		this.custname = custname;
		this.payname = payname;
		this.curr = curr;
		this.statetag = statetag;
		this.operant = operant;
	}

	/**
	 * Adds handno, remark and isToday over the first constructor but does not set operant, which
	 * stays null; isToday goes through its setter.
	 */
	public Incomecurr(String id, String noteno, String notedate, String handno, String custname, String payname, String curr, String remark, int statetag, int isToday) {
		this.id = id;
		this.noteno = noteno;
		this.notedate = notedate;
		this.handno = handno;
		this.custname = custname;
		this.payname = payname;
		this.curr = curr;
		this.remark = remark;
		this.statetag = statetag;
		this.setIsToday(isToday);
	}

	/**
	 * Hashes noteno alone, giving 0 when it is null, so it stays consistent with equals, which
	 * compares only noteno.
	 */
	@Override
	public int hashCode() {
		return noteno == null ? 0 : noteno.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares exact runtime classes rather than using instanceof, so an instance of a
		// subclass never equals an Incomecurr.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Incomecurr other = (Incomecurr) obj;
		// Two records whose noteno is null are equal; for example, ids "1" and "2" both with
		// noteno "A" are also equal, and a HashSet would keep only one of them.
		if (noteno == null) {
			if (other.noteno != null) {
				return false;
			}
		} else if (!noteno.equals(other.noteno)) {
			return false;
		}
		return true;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoteno() {
		return noteno;
	}

	public void setNoteno(String noteno) {
		this.noteno = noteno;
	}

	public long getCustid() {
		return custid;
	}

	public void setCustid(long custid) {
		this.custid = custid;
	}

	public String getCustname() {
		return custname;
	}

	public void setCustname(String custname) {
		this.custname = custname;
	}

	public String getHandno() {
		return handno;
	}

	public void setHandno(String handno) {
		this.handno = handno;
	}

	public String getPayno() {
		return payno;
	}

	public void setPayno(String payno) {
		this.payno = payno;
	}

	public String getPayname() {
		return payname;
	}

	public void setPayname(String payname) {
		this.payname = payname;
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

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns 0 for any argument, so all records compare equal; a stable sort such as
	 * Collections.sort leaves a list in its input order.
	 */
	@Override
	public int compareTo(Incomecurr o) {
		return 0;
	}

	public String getNotedate() {
		return notedate;
	}

	public void setNotedate(String notedate) {
		this.notedate = notedate;
	}

	public int getStatetag() {
		return statetag;
	}

	public void setStatetag(int statetag) {
		this.statetag = statetag;
	}

	public String getOperant() {
		return operant;
	}

	public void setOperant(String operant) {
		this.operant = operant;
	}

	public int getIsToday() {
		return isToday;
	}

	public void setIsToday(int isToday) {
		this.isToday = isToday;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public String getBalcurr() {
		return balcurr;
	}

	public void setBalcurr(String balcurr) {
		this.balcurr = balcurr;
	}

	public String getHandman() {
		return handman;
	}

	public void setHandman(String handman) {
		this.handman = handman;
	}

}
