/*
 * Holds the result of one card transaction. There is no constructor of its own, so every field
 * starts null. Parsing fills the fields by matching names, and batchno, systraceno and termid also
 * have setters.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 刷卡交易结果（由 Gson 按交易明细的键解析）
 */
public class TransactionEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * amt and transamount have getters but no setters, so outside of parsing they stay null.
	 */
	private String amt;
	private String transamount;
	/**批次号*/
	private String batchno;
	/**流水号*/
	private String systraceno;
	/**终端号*/
	private String termid;

	public String getAmt() {
		return amt;
	}

	public String getTransamount() {
		return transamount;
	}

	public String getBatchno() {
		return batchno;
	}

	public void setBatchno(String batchno) {
		this.batchno = batchno;
	}

	public String getSystraceno() {
		return systraceno;
	}

	public void setSystraceno(String systraceno) {
		this.systraceno = systraceno;
	}

	public String getTermid() {
		return termid;
	}

	public void setTermid(String termid) {
		this.termid = termid;
	}
}
