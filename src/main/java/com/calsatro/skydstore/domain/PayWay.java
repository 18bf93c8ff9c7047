/*
 * Serializable settlement method. The id, name and number come from a constructor, with an
 * optional noused value. The amount in curr is filled only by a setter.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 结算方式
 */
public class PayWay implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String payname;
	private String payno;
	private String noused;
	/**金额*/
	private String curr;

	public PayWay() {
	}

	public PayWay(String id, String payname, String payno) {
		super();
		this.id = id;
		this.payname = payname;
		this.payno = payno;
	}

	/**
	 * Only this constructor sets noused, and noused has no setter, so it cannot change after
	 * construction.
	 */
	public PayWay(String id, String payname, String payno, String noused) {
		super();
		this.id = id;
		this.payname = payname;
		this.payno = payno;
		this.noused = noused;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPayname() {
		return payname;
	}

	public void setPayname(String payname) {
		this.payname = payname;
	}

	public String getPayno() {
		return payno;
	}

	public void setPayno(String payno) {
		this.payno = payno;
	}

	public String getNoused() {
		return noused;
	}

	/**
	 * The amount is kept as a string and stays null until setCurr.
	 */
	public String getCurr() {
		return curr;
	}

	public void setCurr(String curr) {
		this.curr = curr;
	}
}
