/*
 * Serializable member summary. The constructor sets the id, name, card number, type id and name,
 * point and stored balances, discount and points. Only the discount and mobile can change
 * afterwards.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 会员帮助资料
 */
public class GuestvipHelp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String guestid;
	private String guestname;
	private String vipno;
	private String vtid;
	private String vtname;
	/**积分余额*/
	private String balcent;
	/**储值余额*/
	private String balcurr;
	/**折扣*/
	private String discount;
	private String integral;
	private String mobile;

	/**
	 * mobile is not a parameter, so it stays null until setMobile. Every value, balances and
	 * discount included, is kept as the string given.
	 */
	public GuestvipHelp(String guestid, String guestname, String vipno, String vtid, String vtname, String balcent, String balcurr, String discount, String integral) {
		super();
		this.guestid = guestid;
		this.guestname = guestname;
		this.vipno = vipno;
		this.vtid = vtid;
		this.vtname = vtname;
		this.balcent = balcent;
		this.balcurr = balcurr;
		this.discount = discount;
		this.integral = integral;
	}

	public String getGuestid() {
		return guestid;
	}

	public String getGuestname() {
		return guestname;
	}

	public String getVipno() {
		return vipno;
	}

	public String getVtid() {
		return vtid;
	}

	public String getVtname() {
		return vtname;
	}

	public String getBalcent() {
		return balcent;
	}

	public String getBalcurr() {
		return balcurr;
	}

	public String getDiscount() {
		return discount;
	}

	/**
	 * The only setter for a constructor field, so a loaded discount can be overridden later.
	 */
	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getIntegral() {
		return integral;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
