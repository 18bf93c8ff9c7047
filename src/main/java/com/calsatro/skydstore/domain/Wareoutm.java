/*
 * Holds one line of an outbound note as string fields plus an int tag, together with display data
 * such as names, image, salesperson and house. It does not override equals or hashCode, so two
 * instances are equal only when they are the same object, while compareTo orders lines by numeric
 * id. toString lists every String field for logging and leaves out tag.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Wareoutm implements Serializable, Comparable<Wareoutm> {

	/**
	 * compareTo reads this as a number, so it must parse as a decimal for sorting.
	 */
	private String id;
	private String noteno;
	private String accid;
	private String wareid;
	private String colorid;
	private String sizeid;
	private String amount;
	/**
	 * The default "1" holds only with the no-argument constructor. The fifteen-argument
	 * constructor overwrites it with its parameter, even when that parameter is null.
	 */
	private String discount="1";
	private String wareunit;
	private String price;
	private String curr;
	private String price0;
	private String warename;
	private String color;
	private String size;
	private String wareno;
	private String saleid;
	private String salename;
	private String imagename;
	private String retailsale;
	private String remark;
	private String housename;
	private String notedate;//日期
	
	/**
	 * An int, so it reads 0 until setTag runs; toString does not show it.
	 */
	private int tag;
	
	public Wareoutm() {
		super();
	}

	

	/**
	 * The parameter order here is wareunit, curr, price0, unlike Wareinm, which takes price0
	 * before curr; swapping the arguments silently stores each value in the other field. price,
	 * saleid, salename, imagename, retailsale, remark, housename, notedate and tag stay unset.
	 */
	public Wareoutm(String id, String noteno, String accid, String wareid,
			String colorid, String sizeid, String amount, String discount,
			String wareunit, String curr, String price0,String warename, String color, String size, String wareno) {
		super();
		this.id = id;
		this.noteno = noteno;
		this.accid = accid;
		this.wareid = wareid;
		this.colorid = colorid;
		this.sizeid = sizeid;
		this.amount = amount;
		this.discount = discount;
		this.wareunit = wareunit;
		this.curr = curr;
		this.price0 = price0;
		this.warename = warename;
		this.color = color;
		this.size = size;
		this.wareno = wareno;
	}



	public int getTag() {
		return tag;
	}



	public void setTag(int tag) {
		this.tag = tag;
	}



	public String getSaleid() {
		return saleid;
	}

	public void setSaleid(String saleid) {
		this.saleid = saleid;
	}

	public String getSalename() {
		return salename;
	}

	public void setSalename(String salename) {
		this.salename = salename;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getId() {
		return id;
	}



	public void setId(String id) {
		this.id = id;
	}



	public String getNoteno() {
		return noteno;
	}



	public void setNoteno(String noteno) {
		this.noteno = noteno;
	}



	public String getAccid() {
		return accid;
	}



	public void setAccid(String accid) {
		this.accid = accid;
	}



	public String getWareid() {
		return wareid;
	}



	public void setWareid(String wareid) {
		this.wareid = wareid;
	}



	public String getColorid() {
		return colorid;
	}



	public void setColorid(String colorid) {
		this.colorid = colorid;
	}



	public String getSizeid() {
		return sizeid;
	}



	public void setSizeid(String sizeid) {
		this.sizeid = sizeid;
	}



	public String getAmount() {
		return amount;
	}



	public void setAmount(String amount) {
		this.amount = amount;
	}



	public String getDiscount() {
		return discount;
	}



	public void setDiscount(String discount) {
		this.discount = discount;
	}



	public String getWareunit() {
		return wareunit;
	}



	public void setWareunit(String wareunit) {
		this.wareunit = wareunit;
	}



	public String getCurr() {
		return curr;
	}



	public void setCurr(String curr) {
		this.curr = curr;
	}



	public String getPrice0() {
		return price0;
	}



	public void setPrice0(String price0) {
		this.price0 = price0;
	}


	public String getWarename() {
		return warename;
	}



	public void setWarename(String warename) {
		this.warename = warename;
	}



	public String getColor() {
		return color;
	}



	public void setColor(String color) {
		this.color = color;
	}



	public String getSize() {
		return size;
	}



	public void setSize(String size) {
		this.size = size;
	}



	public String getWareno() {
		return wareno;
	}



	public void setWareno(String wareno) {
		this.wareno = wareno;
	}



	public String getImagename() {
		return imagename;
	}



	public void setImagename(String imagename) {
		this.imagename = imagename;
	}



	public String getRetailsale() {
		return retailsale;
	}



	public void setRetailsale(String retailsale) {
		this.retailsale = retailsale;
	}

	

	public String getRemark() {
		return remark;
	}



	public void setRemark(String remark) {
		this.remark = remark;
	}



	public String getHousename() {
		return housename;
	}



	public void setHousename(String housename) {
		this.housename = housename;
	}



	public String getNotedate() {
		return notedate;
	}



	public void setNotedate(String notedate) {
		this.notedate = notedate;
	}



	@Override
	public int compareTo(Wareoutm another) {
		// Parses id as Double, so "9" sorts before "10". A null id throws NullPointerException and
		// non-numeric text throws NumberFormatException. With no equals override, two lines that
		// compare as 0 are still unequal under equals.
		Double id1 = Double.parseDouble(getId());
		Double id2 = Double.parseDouble(another.getId());
		return id1.compareTo(id2);
	}



	@Override
	public String toString() {
		// Builds the text by concatenation, so a null field prints as null inside the quotes, for
		// example price='null'.
		return "Wareoutm{id='" + id + "', noteno='" + noteno + "', accid='" + accid
				+ "', wareid='" + wareid + "', colorid='" + colorid + "', sizeid='"
				+ sizeid + "', amount='" + amount + "', discount='" + discount
				+ "', wareunit='" + wareunit + "', price='" + price + "', curr='"
				+ curr + "', price0='" + price0 + "', warename='" + warename
				+ "', color='" + color + "', size='" + size + "', wareno='" + wareno
				+ "', saleid='" + saleid + "', salename='" + salename
				+ "', imagename='" + imagename + "', retailsale='" + retailsale
				+ "', remark='" + remark + "', housename='" + housename
				+ "', notedate='" + notedate + "'}";
	}

}
