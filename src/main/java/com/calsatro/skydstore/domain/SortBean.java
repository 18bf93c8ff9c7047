/*
 * Carries one row of a breakdown: up to four sort keys plus amount, SKU and curr values, all held
 * as strings. The four constructors fill one, two, three or four sort keys, and any key they do
 * not take stays null. factamt and balamt are set only through their setters.
 */
package com.calsatro.skydstore.domain;

public class SortBean {
	private String sort1;
	private String sort2;
	private String sort3;
	private String sort4;
	/**
	 * Held as a String rather than a number, and nothing in this class parses it.
	 */
	private String amount;
	private String SKU;
	private String curr;
	private String factamt;
	private String balamt;
	
	
	/**
	 * This is the only constructor that sets sort4, and it does so through the setter rather than
	 * a direct field write; both have the same effect.
	 */
	public SortBean(String sort1, String sort2, String sort3, String sort4,
			String amount, String sKU, String curr) {
		super();
		this.sort1 = sort1;
		this.sort2 = sort2;
		this.sort3 = sort3;
		this.setSort4(sort4);
		this.amount = amount;
		SKU = sKU;
		this.curr = curr;
	}
	
	public SortBean(String sort1, String sort2, String amount, String sKU,
			String curr) {
		super();
		this.sort1 = sort1;
		this.sort2 = sort2;
		this.amount = amount;
		SKU = sKU;
		this.curr = curr;
	}

	/**
	 * Single-key form, so sort2, sort3 and sort4 stay null.
	 */
	public SortBean(String sort1, String amount, String sKU, String curr) {
		super();
		this.sort1 = sort1;
		this.amount = amount;
		SKU = sKU;
		this.curr = curr;
	}

	/**
	 * Three-key form, so sort4 stays null.
	 */
	public SortBean(String sort1, String sort2, String sort3, String amount,
			String sKU, String curr) {
		super();
		this.sort1 = sort1;
		this.sort2 = sort2;
		this.sort3 = sort3;
		this.amount = amount;
		SKU = sKU;
		this.curr = curr;
	}

	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getSKU() {
		return SKU;
	}
	public void setSKU(String sKU) {
		SKU = sKU;
	}
	public String getCurr() {
		return curr;
	}
	public void setCurr(String curr) {
		this.curr = curr;
	}
	public String getSort1() {
		return sort1;
	}
	public void setSort1(String sort1) {
		this.sort1 = sort1;
	}
	public String getSort2() {
		return sort2;
	}
	public void setSort2(String sort2) {
		this.sort2 = sort2;
	}
	public String getSort3() {
		return sort3;
	}
	public void setSort3(String sort3) {
		this.sort3 = sort3;
	}

	public String getSort4() {
		return sort4;
	}

	public void setSort4(String sort4) {
		this.sort4 = sort4;
	}

	public String getFactamt() {
		return factamt;
	}

	public void setFactamt(String factamt) {
		this.factamt = factamt;
	}

	public String getBalamt() {
		return balamt;
	}

	public void setBalamt(String balamt) {
		this.balamt = balamt;
	}
	
}
