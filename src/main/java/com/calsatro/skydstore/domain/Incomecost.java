/*
 * Holds one income or fee note: customer, handler, account, amount, summary, date, audit state and
 * operator. Two constructors serve a note-number list and a note query, and each fills a different
 * subset. Neither sets custid, cgid, houseName or houseId, which keep 0 or null until their
 * setters run. Equality and hashing rest on id together with notedate, both handled null-safely.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Incomecost implements Serializable {

	private static final long serialVersionUID = -6820134148873969484L;

	private String id;// 单据id
	private String noteno;// 单据编号
	/**
	 * Stored as a primitive long, so an unset customer id reads 0 rather than null.
	 */
	private long custid;// 客户id
	private String custname;// 客户名称
	private String handno;// 经办人
	private String cgid;// 帐号id
	private String cgname;// 账户名
	private String curr;// 金额
	private String remark;// 摘要
	private String notedate;// 缴费日期
	private int statetag;// 1：已审核 0：未审核
	private String operant;// 操作人
	/**
	 * Set only by the query constructor; the list constructor leaves it at 0.
	 */
	private int isToday;
	private String houseName;
	private String houseId;

	/**
	 * 单据编号列表填充
	 */
	public Incomecost(String id, String noteno, String notedate,
			String custname, String cgname, String curr, int statetag,
			String operant) {
		// The list form leaves handno, remark and isToday unset, so they read null, null and 0.
		this.id = id;
		this.noteno = noteno;
		this.notedate = notedate;
		this.custname = custname;
		this.cgname = cgname;
		this.curr = curr;
		this.statetag = statetag;
		this.operant = operant;
	}

	/**
	 * 单据查询
	 */
	public Incomecost(String id, String noteno, String notedate,
			String handno, String custname, String cgname, String curr,
			String remark, int statetag, int isToday) {
		// The query form leaves operant unset, so it reads null.
		this.id = id;
		this.noteno = noteno;
		this.notedate = notedate;
		this.handno = handno;
		this.custname = custname;
		this.cgname = cgname;
		this.curr = curr;
		this.remark = remark;
		this.statetag = statetag;
		this.isToday = isToday;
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

	public String getCgid() {
		return cgid;
	}

	public void setCgid(String cgid) {
		this.cgid = cgid;
	}

	public String getCgname() {
		return cgname;
	}

	public void setCgname(String cgname) {
		this.cgname = cgname;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses a 31-based hash over id and then notedate, with nulls mapped to 0. For example,
		// both null gives 31*(31*1+0)+0 = 961, and notes equal under equals always share a hash.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((notedate == null) ? 0 : notedate.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Incomecost other = (Incomecost) obj;
		// A note matches only when both id and notedate match, with nulls equal to nulls. noteno
		// is not consulted, so the same id on another date counts as a different note.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (notedate == null) {
			if (other.notedate != null)
				return false;
		} else if (!notedate.equals(other.notedate))
			return false;
		return true;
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


}
