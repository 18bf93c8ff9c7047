/*
 * Serializable record of one link request: its id, status, refusal reason, request note, contact,
 * company and phone, plus an account id and name that are set separately. It is either built with
 * the seven-argument constructor or built empty and filled through setters.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 往来申请（买家与卖家之间的关联申请）
 */
public class Acclink implements Serializable {

	/**
	 * A fixed value, so serialized copies still read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**状态*/
	private String tag;
	/**拒绝原因*/
	private String refuse;
	/**申请说明*/
	private String request;
	private String linkman;
	private String company;
	private String mobile;
	private String accid;
	private String accname;

	public Acclink() {
	}

	/**
	 * tag holds the status and refuse holds the refusal reason, both as plain strings. accid and
	 * accname stay null until they are set afterwards.
	 */
	public Acclink(String id, String tag, String refuse, String request, String linkman, String company, String mobile) {
		super();
		this.id = id;
		this.tag = tag;
		this.refuse = refuse;
		this.request = request;
		this.linkman = linkman;
		this.company = company;
		this.mobile = mobile;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRefuse() {
		return refuse;
	}

	public void setRefuse(String refuse) {
		this.refuse = refuse;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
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

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public String getAccname() {
		return accname;
	}

	public void setAccname(String accname) {
		this.accname = accname;
	}
}
