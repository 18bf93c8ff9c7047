/*
 * Describes one line of a customer order, all as strings: line id, note number, account, ware,
 * colour and size ids with their display names, quantity, discount, unit, currency and two price
 * fields. One constructor fills the line itself. Sales person, image name and unit price come only
 * through setters. Lines sort by their id read as a double.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Custorderm implements Serializable,Comparable<Custorderm>{

	private String id;
	
	private String noteno;
	
	private String accid;
	
	private String wareid;
	
	private String colorid;
	
	private String sizeid;
	/**对应个数*/
	private String amount;
	/**折扣*/
	private String discount;
	/**单位*/
	private String wareunit;
	/**币种*/
	private String curr;
	
	/**
	 * A second price field, separate from price below; this type does not relate the two.
	 */
	private String price0;

	private String warename;

	private String color;

	private String size;

	private String wareno;

	/**
	 * saleid and salename are not taken by any constructor and stay null until set.
	 */
	private String saleid;

	private String salename;

	/*图片地址*/
	private String imagename;
	/*单价*/
	private String price;

	/**
	 * Leaves every field null, for filling through setters.
	 */
	public Custorderm(){}
	/**
	 * The ids colorid and sizeid come before the names color and size, and the ware number comes
	 * last, after the names.
	 */
	public Custorderm(String id, String noteno, String accid, String wareid,
			String colorid, String sizeid, String amount, String discount,
			String wareunit, String curr,String price0,String warename,String color,String size,String wareno) {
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
		this.price0=price0;
		this.warename=warename;
		this.color=color;
		this.size=size;
		this.wareno=wareno;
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
	@Override
	public int compareTo(Custorderm another) {
		// Parsing as a double makes id "2" sort before "10" and also accepts forms such as "2.5".
		// A null id throws NullPointerException, and a non-numeric one throws
		// NumberFormatException.
		Double size1= Double.parseDouble(this.getId());
		Double size2=Double.parseDouble(another.getId());
		return size1.compareTo(size2);
	}
}
