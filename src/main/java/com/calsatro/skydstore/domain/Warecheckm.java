/*
 * Carries one line of a note, all as strings: the ware, colour and size ids with their names,
 * unit, price, amount, book and checked quantities, and an image name. Lines count as equal when
 * their id matches, and they sort by id read as a number in ascending order.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Warecheckm implements Serializable,Comparable<Warecheckm> {

	private String id;// 主键
	private String noteno;// 单据号
	private String accid;
	private String wareid;// 商品编号
	private String colorid;// 颜色ID
	private String sizeid;// 尺码ID
	private String amount;
	private String wareunit;// 商品单位
	private String price;// 价格
	private String curr;
	private String warename;// 商品名称
	private String color;// 颜色
	private String size;// 尺码
	private String wareno;
	private String bookamt;//账面数量
	private String checkamt;//实盘数量
	private String imagename;//图片
	/**
	 * Leaves every field null. compareTo then throws, because Double.parseDouble rejects a null
	 * id.
	 */
	public Warecheckm() {

	}

	/**
	 * Assigns its sixteen String parameters to the matching fields and leaves imagename for
	 * setImagename. A swapped argument still compiles, so callers must follow this order.
	 */
	public Warecheckm(String id, String noteno, String accid, String wareid,
			String colorid, String sizeid, String amount, String wareunit,
			String price, String curr, String warename, String color,
			String size,String wareno,String bookamt,String checkamt) {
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
		this.bookamt = bookamt;
		this.checkamt = checkamt;
	}

	public String getImagename() {
		return imagename;
	}

	public void setImagename(String imagename) {
		this.imagename = imagename;
	}

	public String getBookamt() {
		return bookamt;
	}

	public void setBookamt(String bookamt) {
		this.bookamt = bookamt;
	}

	public String getCheckamt() {
		return checkamt;
	}

	public void setCheckamt(String checkamt) {
		this.checkamt = checkamt;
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
	 * Hashes id alone to match equals; a null id gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Lines are equal when their ids match or are both null, whatever their quantities, prices or
	 * names.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Warecheckm other = (Warecheckm) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Sorts by id parsed as a number, ascending, so "9" comes before "10" where string order would
	 * reverse them. Ids such as "1.0" and "1" compare as 0 even though equals treats them as
	 * different. A non-numeric id throws NumberFormatException and a null id throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(Warecheckm another) {
		Double id = Double.parseDouble(this.getId());
		Double id2 = Double.parseDouble(another.getId());
		return id.compareTo(id2);
	}
}
