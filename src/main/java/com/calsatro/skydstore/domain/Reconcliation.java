/*
 * Carries one reconciliation line: date, remark, balance and document number, all as strings. They
 * are set once in the constructor and exposed only through getters.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 对账（核销）记录：收款核销与付款核销共有的日期、摘要、余额与单号
 */
public class Reconcliation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**日期*/
	protected String date;
	/**摘要*/
	protected String remark;
	/**余额*/
	protected String balance;
	/**单据号*/
	protected String noteno;

	/**
	 * The fields are protected, so subclasses can read them directly.
	 */
	public Reconcliation(String date, String remark, String balance, String noteno) {
		super();
		this.date = date;
		this.remark = remark;
		this.balance = balance;
		this.noteno = noteno;
	}

	public String getDate() {
		return date;
	}

	public String getRemark() {
		return remark;
	}

	public String getBalance() {
		return balance;
	}

	public String getNoteno() {
		return noteno;
	}
}
