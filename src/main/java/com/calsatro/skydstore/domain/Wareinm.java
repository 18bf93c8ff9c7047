/*
 * Holds one line of a stock-in note as string fields, passed around whole as a Serializable value.
 * Identity rests on id alone: equals and hashCode both read only that field, so two lines with the
 * same id match however much their other fields differ. Sorting goes through compareTo, which
 * reads id as a decimal number, so every id in a sorted collection must parse. Each constructor
 * fills a different subset of fields and leaves the rest null until a setter runs.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Wareinm implements Serializable, Comparable<Wareinm>{

    /**
     * The key for equals, hashCode and compareTo; for sorting it must be numeric text.
     */
    private String id;
    private String noteno;

    private String accid;
    private String wareid;
    private String colorid;
    private String sizeid;
    private String amount;
    private String discount;
    private String wareunit;
    /**
     * No constructor sets this, so it stays null until setPrice is called.
     */
    private String price;
    private String curr;
    private String price0;
    private String barcode;
    private String remark0;
    private String lastdate;
    private String wareno;
    private String warename;
    private String color;
    private String size;
    private String imagename;


    public String getWareunit() {
		return wareunit;
	}

	

	public String getImagename() {
		return imagename;
	}



	public void setImagename(String imagename) {
		this.imagename = imagename;
	}



	public void setWareunit(String wareunit) {
		this.wareunit = wareunit;
	}



    /**
     * Fills the line including wareunit; price, barcode, remark0, lastdate and imagename stay
     * null. Note that price0 comes before curr in the parameter list.
     */
    public Wareinm(String id, String noteno, String accid, String wareid,
                   String colorid, String sizeid, String amount, String discount,
                   String wareunit,String price0, String curr,
                   String wareno, String warename, String color,String size) {
        this.id = id;
        this.noteno = noteno;
        this.accid = accid;
        this.wareid = wareid;
        this.colorid = colorid;
        this.sizeid = sizeid;
        this.amount = amount;
        this.discount = discount;
        this.wareunit = wareunit;
        this.price0 = price0;
        this.curr = curr;
        this.wareno = wareno;
        this.warename = warename;
        this.color = color;
        this.size = size;
    }

    /**
     * Same as the fifteen-argument constructor but without wareunit, which stays null.
     */
    public Wareinm(String id, String noteno, String accid, String wareid,
			String colorid, String sizeid, String amount, String discount,
			String price0, String curr, String wareno, String warename,
			String color, String size) {
		super();
		this.id = id;
		this.noteno = noteno;
		this.accid = accid;
		this.wareid = wareid;
		this.colorid = colorid;
		this.sizeid = sizeid;
		this.amount = amount;
		this.discount = discount;
		this.price0 = price0;
		this.curr = curr;
		this.wareno = wareno;
		this.warename = warename;
		this.color = color;
		this.size = size;
	}



	public String getWareno() {
        return wareno;
    }

    public void setWareno(String wareno) {
        this.wareno = wareno;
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

    public Wareinm() {
        super();
    }

    /**
     * Sets barcode but not accid or the display fields wareno, warename, color and size, which
     * stay null.
     */
    public Wareinm(String id, String noteno, String wareid,
                   String colorid, String sizeid, String amount, String discount,
                   String price0, String curr, String barcode) {
        this.id = id;
        this.noteno = noteno;
        this.wareid = wareid;
        this.colorid = colorid;
        this.sizeid = sizeid;
        this.amount = amount;
        this.discount = discount;
        this.price0 = price0;
        this.curr = curr;
        this.barcode = barcode;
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

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getRemark0() {
        return remark0;
    }

    public void setRemark0(String remark0) {
        this.remark0 = remark0;
    }

    public String getLastdate() {
        return lastdate;
    }

    public void setLastdate(String lastdate) {
        this.lastdate = lastdate;
    }

    public String getPrice0() {
        return price0;
    }

    public void setPrice0(String price0) {
        this.price0 = price0;
    }


    /**
     * Hashes only id so it agrees with equals; a null id gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Two lines are equal when both ids are null or the ids are equal strings; every other field
     * is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass rather than instanceof, so a subclass instance never equals a Wareinm even with
        // the same id.
        if (getClass() != obj.getClass())
            return false;
        Wareinm other = (Wareinm) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public int compareTo(Wareinm another) {
    	// Parsing as Double gives numeric order: ids "9" and "10" become 9.0 and 10.0, so "9"
    	// sorts first, which plain string order would reverse. A null id throws
    	// NullPointerException and non-numeric text throws NumberFormatException.
    	Double id1 = Double.parseDouble(getId());
        Double id2 =  Double.parseDouble(another.getId());
        return id1.compareTo(id2);
    }

}
