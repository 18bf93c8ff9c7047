/*
 * Holds one record as serializable text and int fields, with three constructors that each fill a
 * different subset and leave the rest null or 0. Identity is the pair id and noteno: equals
 * requires both to match, null matching null, and hashCode mixes the same two fields so equal
 * objects hash alike. The third constructor stores its notedate argument in the date field, which
 * getDate and setDate expose.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Incomedisc implements Serializable {

	private static final long serialVersionUID = -6154057878086246648L;
	private String id;// ID
	private String noteno;// 单号
	/**
	 * Stored as a String here, so any numeric form of the id is kept as text without conversion.
	 */
	private String custid;// 客户
	private String custname;// 客户名称
	private String handno;// 手工单号
	private String date;
	private int statetag;
	private String curr;// 应收
	private String remark;// 备注
	private String operant;// 经手人
	private String epname;
	/**
	 * Set only by the second constructor or setIsToday; otherwise 0.
	 */
	private int isToday;
	private String houseId;
	private String houseName;

	/**
	 * Combines id and noteno with the usual 31 multiplier, a null counting as 0; with both null
	 * the result is 31 * (31 * 1 + 0) + 0 = 961.
	 */
	@Override
	public int hashCode() {

		int result = 1;
		result = 31 * result + ((id == null) ? 0 : id.hashCode());
		result = 31 * result + ((noteno != null) ? noteno.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Incomedisc other = (Incomedisc) obj;
		// Both id and noteno must match, so records that share a noteno but differ in id are not
		// equal.
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		if (noteno == null) {
			if (other.noteno != null) {
				return false;
			}
		} else if (!noteno.equals(other.noteno)) {
			return false;
		}
		return true;
	}

	/**
	 * The int comes first here, which keeps this overload apart from the third constructor, whose
	 * int comes last; handno, remark, custid, epname, houseId and houseName stay null and isToday
	 * stays 0.
	 */
	public Incomedisc(int statetag, String id, String noteno, String date, String custname, String curr, String operant) {
		this.statetag = statetag;
		this.id = id;
		this.noteno = noteno;
		this.date = date;
		this.custname = custname;
		this.curr = curr;
		this.operant = operant;
	}

	/**
	 * Sets custid and isToday in addition to the common fields, but leaves operant and epname
	 * null.
	 */
	public Incomedisc(String id, String noteno, String date, String custname, String curr, String handno, String remark, int statetag, String custid, int isToday) {
		this.id = id;
		this.noteno = noteno;
		this.date = date;
		this.custname = custname;
		this.curr = curr;
		this.handno = handno;
		this.remark = remark;
		this.statetag = statetag;
		this.custid = custid;
		this.isToday = isToday;
	}

	/**
	 * Writes notedate into the date field and sets epname; operant, handno, remark and custid stay
	 * null.
	 */
	public Incomedisc(String id, String noteno, String notedate, String custname, String curr, String epname, int statetag) {
		this.id = id;
		this.noteno = noteno;
		this.date = notedate;
		this.custname = custname;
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

	public String getCustid() {
		return custid;
	}

	public void setCustid(String custid) {
		this.custid = custid;
	}

	public String getCustname() {
		return custname;
	}

	public void setCustname(String custname) {
		this.custname = custname;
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
