/*
 * Represents one line of a supplier order, linked to its header by noteno. Ware, colour and size
 * are held both as ids and as display names. Four constructors cover different loads, and price,
 * remark0, lastdate and imagename are filled only through setters. With no equals or hashCode, two
 * lines are equal only when they are the same object. compareTo sorts lines by id read as a
 * number. Serializable is declared without a serialVersionUID, so Java derives one from the class
 * structure, and that value changes when fields or methods change.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 订货单的实体类
 */
public class Provorderm implements Serializable, Comparable<Provorderm> {
    
    /**
     * Must parse as a double, because compareTo orders lines by it.
     */
    private String id;
    private String noteno;
    private String accid;
    private String wareid;
    private String colorid;
    private String sizeid;
    private String amount;
    private String discount;
    /** 折后价格 */
    private String price;
    /** 原币值 */
    private String curr;
    private String barcode;
    private String remark0;
    private String lastdate;
    /** 折前价格 */
    private String price0;
    /** 商品代号 */
    private String wareno;
    /** 商品名 */
    private String warename;
    /** 颜色 */
    private String color;
    /** 尺码 */
    private String size;
    
    /** 保存已预览图片名称 */
    private String imagename;
    
    /** 正辅单位 */
    private String wareunit;
    
    /**
     * Same as the fourteen-argument form below, with wareunit inserted after discount. barcode and
     * price are not set.
     */
    public Provorderm(String id, String noteno, String accid, String wareid, String colorid, String sizeid,
            String amount, String discount, String wareunit, String price0, String curr, String wareno,
            String warename, String color, String size) {
        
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
     * @return the wareunit
     */
    public String getWareunit() {
        return wareunit;
    }
    
    /**
     * 缩略图片名称
     */
    public String getImagename() {
        return imagename;
    }
    
    public void setImagename(String imagename) {
        this.imagename = imagename;
    }
    
    /**
     * @param wareunit the wareunit to set
     */
    public void setWareunit(String wareunit) {
        this.wareunit = wareunit;
    }
    
    /**
     * accid is set here, but wareunit, price and barcode stay null.
     */
    public Provorderm(String id, String noteno, String accid, String wareid, String colorid, String sizeid,
            String amount, String discount, String price0, String curr, String wareno, String warename, String color,
            String size) {
        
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
    
    /**
     * @return the wareno
     */
    public String getWareno() {
        return wareno;
    }
    
    /**
     * @param wareno the wareno to set
     */
    public void setWareno(String wareno) {
        this.wareno = wareno;
    }
    
    /**
     * @return the warename
     */
    public String getWarename() {
        return warename;
    }
    
    /**
     * @param warename the warename to set
     */
    public void setWarename(String warename) {
        this.warename = warename;
    }
    
    /**
     * @return the color
     */
    public String getColor() {
        return color;
    }
    
    /**
     * @param color the color to set
     */
    public void setColor(String color) {
        this.color = color;
    }
    
    /**
     * @return the size
     */
    public String getSize() {
        return size;
    }
    
    /**
     * @param size the size to set
     */
    public void setSize(String size) {
        this.size = size;
    }
    
    /**
     * Leaves all fields null for setter-based filling.
     */
    public Provorderm() {
        
    }
    
    /**
     * Barcode form: accid, wareno, warename, color, size and wareunit stay null.
     */
    public Provorderm(String id, String noteno, String wareid, String colorid, String sizeid, String amount,
            String discount, String price0, String curr, String barcode) {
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
    
    /**
     * @return the lastdate
     */
    public String getLastdate() {
        return lastdate;
    }
    
    /**
     * @param lastdate the lastdate to set
     */
    public void setLastdate(String lastdate) {
        this.lastdate = lastdate;
    }
    
    /**
     * @return the price0
     */
    public String getPrice0() {
        return price0;
    }
    
    /**
     * @param price0 the price0 to set
     */
    public void setPrice0(String price0) {
        this.price0 = price0;
    }
    
    /**
     * Orders by id parsed as a double, so "2" sorts before "10" (2.0 < 10.0), and ids such as
     * "1.5" are accepted. A null id throws NullPointerException, and a non-numeric one throws
     * NumberFormatException. Double.compareTo places "NaN" after every other value.
     */
    @Override
    public int compareTo(Provorderm another) {
        /**
         * 按照Id的升序进行排列。<br>
         * a.compareTo(b)，返回是-1，0，1 <br>
         * -1：a小于b <br>
         * 0：a等于b <br>
         * 1：a大于b <br>
         */
        Double id1 = Double.parseDouble(this.getId());
        Double id2 = Double.parseDouble(another.getId());
        return id1.compareTo(id2);
    }
    
}
