/*
 * Serializable seller-link row filled through setters. Equality and hashing use only id, while
 * sorting uses only accid.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 我的卖家
 */
public class Mysell implements Serializable, Comparable<Mysell> {

	private static final long serialVersionUID = 1L;

	private String id;
	private String accid;
	private String accname;
	private String company;
	private String mobile;
	private String linkman;
	private String provname;

	public Mysell() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getProvname() {
		return provname;
	}

	public void setProvname(String provname) {
		this.provname = provname;
	}

	/** The same link (id) read twice, e.g. on two pages, counts once. */
	@Override
	public boolean equals(Object o) {
		// A null id becomes the string "null", so rows without an id equal each other instead of
		// throwing.
		return o instanceof Mysell && String.valueOf(id).equals(String.valueOf(((Mysell) o).id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}

	/** Listed in account order, as the server sorts them (accid1). */
	@Override
	public int compareTo(Mysell other) {
		// Plain string order on accid, with null read as "null", so "100" sorts before "20"
		// because '1' is less than '2'.
		return String.valueOf(accid).compareTo(String.valueOf(other.accid));
	}
}
