/*
 * Serializable buyer-link row filled through setters. equals and hashCode use only id, while
 * compareTo uses only accid. So in a TreeSet two rows that share an accid count as one, while a
 * HashSet keeps both if their ids differ.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 我的买家
 */
public class Mybuy implements Serializable, Comparable<Mybuy> {

	private static final long serialVersionUID = 1L;

	private String id;
	private String accid;
	private String accname;
	private String company;
	private String custid;
	private String custname;
	private String linkman;
	private String mobile;

	public Mybuy() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccid() {
		return accid;
	}

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public String getAccname() {
		return accname;
	}

	public void setAccname(String accname) {
		this.accname = accname;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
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

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/** The same link (id) read twice, e.g. on two pages, counts once. */
	@Override
	public boolean equals(Object o) {
		// String.valueOf turns a null id into "null", so comparing never throws and two rows with
		// null ids are equal.
		return o instanceof Mybuy && String.valueOf(id).equals(String.valueOf(((Mybuy) o).id));
	}

	@Override
	public int hashCode() {
		// Hashes the same string that equals compares, so equal rows always share a hash.
		return String.valueOf(id).hashCode();
	}

	/** Listed in account order, as the server sorts them (accid1). */
	@Override
	public int compareTo(Mybuy other) {
		// Compares as text, with a null accid read as "null". "A1" sorts before a null accid and
		// "z1" after it, and "10" sorts before "9".
		return String.valueOf(accid).compareTo(String.valueOf(other.accid));
	}
}
