/*
 * Holds one line of a requisition: the ware with its id, number and name, color and size ids with
 * display names, amount, unit, price and curr, all as strings. Each line also carries noteno and
 * accid, fields that the head class Firsthouseh holds as well. The fourteen-argument constructor
 * fills everything except imagename, which is set separately. Natural ordering sorts lines by the
 * numeric value of id.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 要货从表
 *
 */
public class Firsthousem implements Serializable, Comparable<Firsthousem> {

    private String id;
    private String noteno;
    private String accid;
    private String wareid;
    private String colorid;
    private String sizeid;
    private String amount;
    private String wareunit;
    private String price;
    private String curr;
    private String warename;
    private String color;
    private String size;
    private String wareno;
    /**
     * Neither constructor sets this field, so it stays null until setImagename is called.
     */
    private String imagename;

    /**
     * Leaves every field null; compareTo on such an instance throws, because it parses id.
     */
    public Firsthousem() {
    }

    public Firsthousem(String id, String noteno, String accid, String wareid,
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

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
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

    @Override
    public int compareTo(Firsthousem another) {
        // Parses id as a number rather than comparing strings, so "9" sorts before "10" (9.0 <
        // 10.0), where string order would put "10" first. An id that is not numeric throws
        // NumberFormatException, and a null id throws NullPointerException. hashCode and equals
        // are inherited from Object, so this ordering can report 0 for distinct objects with
        // numerically equal ids, such as "5" and "5.0".
        Double id = Double.parseDouble(getId());
        Double id2 = Double.parseDouble(another.getId());
        return id.compareTo(id2);
    }
}
