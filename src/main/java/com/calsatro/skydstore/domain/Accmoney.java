/*
 * Serializable holder of four string fields (id, notedate, curr, remark) whose natural order is
 * the numeric value of id; it keeps Object's equals and hashCode, so two instances with equal ids
 * remain distinct in a HashSet.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Accmoney implements Comparable<Accmoney>, Serializable {
	private String id;
	private String notedate;
	private String curr;
	private String remark;
	
	public Accmoney(){
		
	}
	
	public Accmoney(String id, String notedate, String curr, String remark) {
		this.id = id;
		this.notedate = notedate;
		this.curr = curr;
		this.remark = remark;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNotedate() {
		return notedate;
	}
	public void setNotedate(String notedate) {
		this.notedate = notedate;
	}
	public String getCurr() {
		return curr;
	}
	public void setCurr(String curr) {
		this.curr = curr;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public int compareTo(Accmoney another) {
		// Parsing as double makes "9" sort before "10"; a null id throws NullPointerException and
		// non-numeric text throws NumberFormatException.
		Double id1 = Double.parseDouble(this.id);
		Double id2 = Double.parseDouble(another.id);
		return id1.compareTo(id2);
	}
	
	
}
