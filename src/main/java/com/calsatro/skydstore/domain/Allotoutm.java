/*
 * Serializable bean for one line of a warehouse note: item, color and size ids and names, amount,
 * wareunit, price, curr and image name, all strings, plus its own noteno. The id field alone
 * decides identity: equals and hashCode consult nothing else, and compareTo sorts lines by id
 * taken as a number.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 
 * @Title: Allotoutm.java
 * @Description: 调拨出库单体对象.
 */
public class Allotoutm implements Serializable, Comparable<Allotoutm> {
	/**
	 * @Fields id : 单号（merge）.
	 */
	private String id;
	
	/**
	 * @Fields noteno : 唯一标识单号.
	 */
	private String noteno;
	
	/**
	 * @Fields accid : 帐套标识.
	 */
	private String accid;
	
	/**
	 * @Fields wareid : 货品编号.
	 */
	private String wareid;
	
	/**
	 * @Fields colorid : 颜色编号.
	 */
	private String colorid;
	
	/**
	 * @Fields sizeid : 尺寸编号.
	 */
	private String sizeid;
	
	/**
	 * @Fields amount : 实发数量.
	 */
	private String amount;
	
	/**
	 * @Fields wareunit : 计量单位.
	 */
	private String wareunit;
	
	/**
	 * @Fields price : 单价.
	 */
	private String price;
	
	/**
	 * @Fields curr : 金额.
	 */
	private String curr;
	
	/**
	 * @Fields imagename : 货品图片.
	 */
	private String imagename;
	
	/**
	 * @Fields warename : 货品名称.
	 */
	private String warename;
	
	/**
	 * @Fields color : 颜色.
	 */
	private String color;
	
	/**
	 * @Fields size : 尺寸.
	 */
	private String size;
	
	/**
	 * @Fields wareno : 货品编号.
	 */
	private String wareno;
	
	public Allotoutm() {
	}

	/**
	 * Assigns fourteen fields; imagename is not a parameter and remains null until setImagename
	 * runs.
	 */
	public Allotoutm(String id, String noteno, String accid, String wareid,
			String colorid, String sizeid, String amount, String wareunit,
			String price, String curr, String warename, String color,
			String size, String wareno) {
		this.id = id;
		this.noteno = noteno;
		this.accid = accid;
		this.wareid = wareid;
		this.colorid = colorid;
		this.sizeid = sizeid;
		this.amount = amount;
		this.wareunit = wareunit;
		this.price = price;
		this.curr = curr;
		this.warename = warename;
		this.color = color;
		this.size = size;
		this.wareno = wareno;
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

	public String getWareunit() {
		return wareunit;
	}

	public void setWareunit(String wareunit) {
		this.wareunit = wareunit;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCurr() {
		return curr;
	}

	public void setCurr(String curr) {
		this.curr = curr;
	}

	public String getImagename() {
		return imagename;
	}

	public void setImagename(String imagename) {
		this.imagename = imagename;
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

	/**
	 * Depends only on id, so it stays consistent with equals; id null gives 31. Changing id after
	 * the line is placed in a HashMap or HashSet leaves it stored under the old hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Same concrete class and equal id are required; lines with null ids on both sides compare
	 * equal, so they merge into one entry in hash-based sets.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Allotoutm other = (Allotoutm) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Compares ids as doubles: "7" sorts before "70" and before "8", the last of which text order
	 * would also give, but "10" now follows "9". "4" and "4.0" compare as 0 though not equal; a
	 * null id throws NullPointerException and non-numeric text NumberFormatException.
	 */
	@Override
	public int compareTo(Allotoutm another) {
		Double id1 = Double.parseDouble(this.getId());
		Double id2 = Double.parseDouble(another.getId());
		return id1.compareTo(id2);
	}
}
