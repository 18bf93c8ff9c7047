/*
 * Read-only serializable record of one account's id, name, contact, company and registration date,
 * all set once in the constructor.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 推广用户
 */
public class Extended implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accid;
	private String accname;
	private String linkman;
	private String company;
	private String regdate;

	/**
	 * regdate is kept as the string given and is not parsed into a date.
	 */
	public Extended(String accid, String accname, String linkman, String company, String regdate) {
		super();
		this.accid = accid;
		this.accname = accname;
		this.linkman = linkman;
		this.company = company;
		this.regdate = regdate;
	}

	public String getAccname() {
		return accname;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getCompany() {
		return company;
	}

	public String getRegdate() {
		return regdate;
	}
}
