/*
 * Holds one payment note record as plain fields with getters and setters. It is filled through one
 * of three constructors, each setting a different subset of fields; anything a constructor skips
 * stays null or 0 until its setter runs. Identity rests on id together with noteno: equals
 * compares both null-safely, and hashCode combines both, so equal notes land in the same hash
 * bucket. Instances are Serializable with a fixed serialVersionUID.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class FirstPay implements Serializable {

	/**
	 * Pinned so that deserialization does not fail the UID check after compatible edits to the
	 * class.
	 */
	private static final long serialVersionUID = 3305899905793898742L;
	
	private String id;
	private String noteno;
	private String date;
	private String handno;
	private String provid;
	private String provname;
	private String curr;
	private String remark;
	private String operant;
	/**
	 * Primitive ints default to 0 when a constructor does not set them; for example, isToday reads
	 * 0 after the first and third constructors.
	 */
	private int statetag;
	private String epname;
	private int isToday;
	private String houseName;
	private String houseId;

	@Override
	public int hashCode() {
		// Multiplies the hashes of id and noteno, the same two fields equals compares, so equal
		// objects hash alike. Each field is dereferenced here, so both must be non-null before
		// hashing. Overflow of the product wraps around as int arithmetic does.
		return id.hashCode()*noteno.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FirstPay other = (FirstPay) obj;
		// Each field is matched null-safely: two nulls count as equal, while a null against a
		// value does not.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (noteno == null) {
			if (other.noteno != null)
				return false;
		} else if (!noteno.equals(other.noteno))
			return false;
		return true;
	}

	/**
	 * Used where only state, amounts and operator are needed; handno, provid, remark, epname,
	 * isToday, houseName and houseId stay unset.
	 */
	public FirstPay(int statetag, String id, String noteno, String date,
			String provname, String curr, String operant){
		this.statetag = statetag;
		this.id = id;
		this.noteno = noteno;
		this.date = date;
		this.provname = provname;
		this.curr = curr;
		this.operant = operant;
	}
	
	public FirstPay(String id, String noteno, String date,
			String provname, String curr, String handno, String remark,int statetag,
			String provid, int isToday) {
		
		this.id = id;
		this.noteno = noteno;
		this.date = date;
		this.provname = provname;
		this.curr = curr;
		this.handno = handno;
		this.remark = remark;
		this.statetag = statetag;
		this.provid = provid;
		this.isToday = isToday;
		
	}
	
	/**
	 * Stores notedate into date, so callers read the note date back through getDate.
	 */
	public FirstPay(String id, String noteno, String notedate, String provname,
			String curr,String epname,int statetag) {
		this.id = id;
		this.noteno = noteno;
		this.date = notedate;
		this.provname = provname;
		this.curr = curr;
		this.epname = epname;
		this.statetag = statetag;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHandno() {
		return handno;
	}

	public void setHandno(String handno) {
		this.handno = handno;
	}

	public String getProvid() {
		return provid;
	}

	public void setProvid(String provid) {
		this.provid = provid;
	}

	public String getProvname() {
		return provname;
	}

	public void setProvname(String provname) {
		this.provname = provname;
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

	public String getOperant() {
		return operant;
	}

	public void setOperant(String operant) {
		this.operant = operant;
	}

	public int getStatetag() {
		return statetag;
	}

	public void setStatetag(int statetag) {
		this.statetag = statetag;
	}

	public String getEpname() {
		return epname;
	}

	public void setEpname(String epname) {
		this.epname = epname;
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

}
