/*
 * Holds one supplier (供应商) record as plain string fields, filled through one of three
 * constructors: id and name only, a short form with account, contact, mobile and noused, or a full
 * form with every field except tag. After construction only provid, provname, discount, pricetype
 * and tag have setters; every other field can only be read. The class implements Serializable with
 * a fixed serialVersionUID.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 供应商
 */
public class Provide implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized objects readable across builds, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String provid;
	private String accid;
	private String provname;
	private String address;
	private String postcode;
	private String linkman;
	private String tel;
	private String mobile;
	private String bankname;
	private String accountno;
	private String taxno;
	/**
	 * Stored as given, with no parsing, so any string the caller supplies is kept.
	 */
	private String discount;
	private String pricetype;
	private String remark;
	private String noused;
	/**多选标记*/
	private int tag;

	/**
	 * Every string field stays null and tag stays 0.
	 */
	public Provide() {
	}

	/**
	 * Only the id and name are set; every other string field stays null.
	 */
	public Provide(String provid, String provname) {
		super();
		this.provid = provid;
		this.provname = provname;
	}

	/**
	 * Short form: address, postcode, tel, bank name, account number, tax number, discount,
	 * pricetype and remark stay null.
	 */
	public Provide(String provid, String accid, String provname, String linkman, String mobile, String noused) {
		super();
		this.provid = provid;
		this.accid = accid;
		this.provname = provname;
		this.linkman = linkman;
		this.mobile = mobile;
		this.noused = noused;
	}

	/**
	 * Full form: every string field is set, but tag is not a parameter, so it keeps its default of
	 * 0.
	 */
	public Provide(String provid, String accid, String provname, String address, String postcode, String linkman, String tel, String mobile, String bankname, String accountno, String taxno, String discount, String pricetype, String remark, String noused) {
		super();
		this.provid = provid;
		this.accid = accid;
		this.provname = provname;
		this.address = address;
		this.postcode = postcode;
		this.linkman = linkman;
		this.tel = tel;
		this.mobile = mobile;
		this.bankname = bankname;
		this.accountno = accountno;
		this.taxno = taxno;
		this.discount = discount;
		this.pricetype = pricetype;
		this.remark = remark;
		this.noused = noused;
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

	public String getAddress() {
		return address;
	}

	public String getPostcode() {
		return postcode;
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

	public String getBankname() {
		return bankname;
	}

	public String getAccountno() {
		return accountno;
	}

	public String getTaxno() {
		return taxno;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getPricetype() {
		return pricetype;
	}

	public void setPricetype(String pricetype) {
		this.pricetype = pricetype;
	}

	public String getRemark() {
		return remark;
	}

	public String getNoused() {
		return noused;
	}

	public int getTag() {
		return tag;
	}

	/**
	 * The multi-select mark is stored as given; no range is checked.
	 */
	public void setTag(int tag) {
		this.tag = tag;
	}
}
