/*
 * Extends the Reconcliation ledger row with the receivable amount, the received amount and a note
 * type, all stored as strings.
 */
package com.calsatro.skydstore.domain;

public class IncomeCheck extends Reconcliation {

	private String shouldIncome; // 应收款
	private String incomed; // 已收款

	/**
	 * 单据类型
	 */
	private String noteType;

	public IncomeCheck(String date, String remark, String balance,
					   String noteno, String shouldIncome, String incomed, String noteType) {
		// Date, remark, balance and noteno go to the Reconcliation constructor. Date, remark and
		// balance are then also assigned directly to the inherited fields, which must therefore be
		// visible to this subclass.
		super(date, remark, balance, noteno);
		this.date = date;
		this.remark = remark;
		this.balance = balance;
		this.shouldIncome = shouldIncome;
		this.incomed = incomed;
		this.noteType = noteType;
	}

	public String getShouldIncome() {
		return shouldIncome;
	}

	public void setShouldIncome(String shouldIncome) {
		this.shouldIncome = shouldIncome;
	}

	public String getIncomed() {
		return incomed;
	}

	public void setIncomed(String incomed) {
		this.incomed = incomed;
	}

	public String getNoteType() {
		return noteType;
	}

	public void setNoteType(String noteType) {
		this.noteType = noteType;
	}

}
