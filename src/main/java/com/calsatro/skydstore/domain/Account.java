/*
 * Serializable account profile. Identity, contact details, password and balance come through the
 * constructor and have no setters. The registration, begin and calculation dates and the remark
 * are filled later through setters.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 账户资料
 */
public class Account implements Serializable {

	/**
	 * A fixed value, so serialized Account objects still read back after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String accid;
	private String accname;
	private String company;
	private String address;
	private String email;
	private String linkman;
	private String tel;
	private String mobile;
	private String password;
	/**账户余额*/
	private String balcurr;
	private String regdate;
	private String beginDate;
	private String calcdate;
	/**购买方式*/
	private String remark;

	/**
	 * All ten arguments are stored as given, with no checks, and the balance stays a string rather
	 * than a number. The date fields and remark start as null.
	 */
	public Account(String accid, String accname, String company, String address, String email, String linkman, String tel, String mobile, String password, String balcurr) {
		super();
		this.accid = accid;
		this.accname = accname;
		this.company = company;
		this.address = address;
		this.email = email;
		this.linkman = linkman;
		this.tel = tel;
		this.mobile = mobile;
		this.password = password;
		this.balcurr = balcurr;
	}

	public String getAccname() {
		return accname;
	}

	public String getCompany() {
		return company;
	}

	public String getAddress() {
		return address;
	}

	public String getEmail() {
		return email;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getTel() {
		return tel;
	}

	public String getMobile() {
		return mobile;
	}

	public String getBalcurr() {
		return balcurr;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getCalcdate() {
		return calcdate;
	}

	public void setCalcdate(String calcdate) {
		this.calcdate = calcdate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
