/*
 * Holds one charge entry, identified by a numeric string id and a name, plus an optional currency,
 * a date number and two flag values set through setters. Equality and hashing use the id and the
 * name together, while sorting uses only the id parsed as an integer.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Charges implements Comparable<Charges>, Serializable {
	private static final long serialVersionUID = 5539250169528579756L;
	/**名称*/
	private String chargesName;
	/**标识*/
	private String chargesId;

	private int noused;

	private int date;

	private String bj;
	/**币种*/
	private String curr;
	
	/**
	 * Takes the name first and the id second, the reverse of the three-argument constructor below,
	 * so swapped arguments store the id as the name.
	 */
	public Charges(String chargesName, String chargesId) {
		super();
		this.chargesName = chargesName;
		this.chargesId = chargesId;
	}

	public Charges(String chargesId, String chargesName, int noused) {
		super();
		this.chargesId = chargesId;
		this.chargesName = chargesName;
		this.noused = noused;
	}

	public String getChargesName() {
		return chargesName;
	}
	public void setChargesName(String chargesName) {
		this.chargesName = chargesName;
	}
	public String getChargesId() {
		return chargesId;
	}
	public void setChargesId(String chargesId) {
		this.chargesId = chargesId;
	}
	public int getNoused() {
		return noused;
	}
	public void setNoused(int noused) {
		this.noused = noused;
	}
	@Override
	public boolean equals(Object obj) {
		boolean bl = false;
		if(obj!=null){
			if(this == obj){
				bl= true;
			}else if(obj instanceof Charges){
				Charges per = (Charges)obj;
				// Calls equals on the other object's id and name, so the argument must have a
				// non-null id and name.
				if(per.getChargesId().equals(chargesId) && per.getChargesName().equals(chargesName)){
					bl = true;
				}
			}
		}
		return bl;
	}

	@Override
	public int hashCode() {
		return chargesId.hashCode()*chargesName.hashCode();
	}

	@Override
	public int compareTo(Charges cha) {
		// Ordering is numeric, so id "9" sorts before "10". A non-numeric id makes parseInt throw
		// NumberFormatException.
		Integer size1= Integer.parseInt(this.getChargesId());
		Integer size2 = Integer.parseInt(cha.getChargesId());
		return size1.compareTo(size2);
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public String getCurr() {
		return curr;
	}

	public void setCurr(String curr) {
		this.curr = curr;
	}

	public String getBj() {
		return bj;
	}

	public void setBj(String bj) {
		this.bj = bj;
	}
}
