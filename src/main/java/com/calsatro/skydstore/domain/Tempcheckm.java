/*
 * Holds one detail line of a note: the note number and account it belongs to, the ware, color and
 * size ids with their display names, and amount, unit, price and curr values, all as strings.
 * Instances sort by id read as a number, so lines keep numeric order even though the id is a
 * string. imagename is set only through its setter.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Tempcheckm implements Serializable, Comparable<Tempcheckm>
{
	private String id;
	private String noteno;
	private String accid;
	private String wareid;
	private String colorid;
	private String sizeid;
	/**
	 * Amount, price and curr are held as text; id is the only field this class ever parses.
	 */
	private String amount;
	private String wareunit;
	private String price;
	private String curr;
	private String warename;
	private String color;
	private String size;
	private String wareno;
	private String imagename;
	

	public String getImagename() {
		return imagename;
	}

	public void setImagename(String imagename) {
		this.imagename = imagename;
	}

	/**
	 * Leaves all fields null, and a null id makes compareTo throw.
	 */
	public Tempcheckm()
	{
		super();
	}

	/**
	 * Sets every field except imagename.
	 */
	public Tempcheckm(String id, String noteno, String accid, String wareid,
			String colorid, String sizeid, String amount, String wareunit,
			String price, String curr, String warename, String color,
			String size, String wareno)
	{
		super();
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

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getNoteno()
	{
		return noteno;
	}

	public void setNoteno(String noteno)
	{
		this.noteno = noteno;
	}

	public String getAccid()
	{
		return accid;
	}

	public void setAccid(String accid)
	{
		this.accid = accid;
	}

	public String getWareid()
	{
		return wareid;
	}

	public void setWareid(String wareid)
	{
		this.wareid = wareid;
	}

	public String getColorid()
	{
		return colorid;
	}

	public void setColorid(String colorid)
	{
		this.colorid = colorid;
	}

	public String getSizeid()
	{
		return sizeid;
	}

	public void setSizeid(String sizeid)
	{
		this.sizeid = sizeid;
	}

	public String getAmount()
	{
		return amount;
	}

	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	public String getWareunit()
	{
		return wareunit;
	}

	public void setWareunit(String wareunit)
	{
		this.wareunit = wareunit;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public String getCurr()
	{
		return curr;
	}

	public void setCurr(String curr)
	{
		this.curr = curr;
	}

	public String getWarename()
	{
		return warename;
	}

	public void setWarename(String warename)
	{
		this.warename = warename;
	}

	public String getColor()
	{
		return color;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public String getSize()
	{
		return size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public String getWareno()
	{
		return wareno;
	}

	public void setWareno(String wareno)
	{
		this.wareno = wareno;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Tempcheckm another)
	{
		// Parses both ids as doubles, so "9" sorts before "10", where a plain string compare would
		// put "10" first. A non-numeric id throws NumberFormatException, and a null id throws
		// NullPointerException.
		Double id1 = Double.parseDouble(this.getId());
		Double id2 = Double.parseDouble(another.getId());
		// Returns a negative, zero or positive value; ids with the same numeric value, such as "5"
		// and "5.0", compare as 0.
		return id1.compareTo(id2);
	}

}
