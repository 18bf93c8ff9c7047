/*
 * Holds one order line used for discounted-price work, with every value as a string: note id,
 * number and date; ware id, code and name; quantity; pre-discount price; discount rate; amount;
 * post-discount price; and note type. Nothing here calculates: price0, discount, price and curr
 * are stored as given, so callers must keep them consistent. With no equals or hashCode, two
 * instances are equal only when they are the same object.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 折后价计算实体类
 */
public class PriceCalcultion implements Serializable {
    
    private static final long serialVersionUID = -8346517046471059891L;
    
    /**
     * Leaves every field null, for filling through setters.
     */
    public PriceCalcultion() {
        
    }
    /** 定货单ID */
    private String id;
    /** 定货单号 */
    private String noteno;
    /** 单据日期 */
    private String notedate;
    /** 商品品名 */
    private String warename;
    /** 数量 */
    private String amount;
    /** 折前价 */
    private String price0;
    /** 折扣率 */
    private String discount;
    
    /** 币值*/
    private String curr;
    /** 商品代号*/
    private String wareno;
    /** 折后价*/
    private String price;
    /**
     * Set only by the full constructor or by setEntersale.
     */
    private String entersale;
    /** 商品id*/
    private String wareid;
    /** 单据性质*/
    private String notetype;
    
    /**
     * Argument order differs from field order: curr and price come before wareno, and entersale,
     * wareid and notetype close the list. All thirteen arguments are Strings, so a swap compiles
     * unnoticed.
     */
    public PriceCalcultion(String id, String noteno, String notedate, String warename, String amount, String price0,
            String discount, String curr, String price, String wareno, String entersale, String wareid, String notetype) {
        this.id = id;
        this.noteno = noteno;
        this.notedate = notedate;
        this.warename = warename;
        this.amount = amount;
        this.price0 = price0;
        this.discount = discount;
        this.curr = curr;
        this.price = price;
        this.wareno = wareno;
        this.entersale = entersale;
        this.wareid = wareid;
        this.notetype = notetype;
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
    
    public String getNotedate() {
        return notedate;
    }
    
    public void setNotedate(String notedate) {
        this.notedate = notedate;
    }
    
    public String getWarename() {
        return warename;
    }
    
    public void setWarename(String warename) {
        this.warename = warename;
    }
    
    public String getAmount() {
        return amount;
    }
    
    public void setAmount(String amount) {
        this.amount = amount;
    }
    
    public String getPrice0() {
        return price0;
    }
    
    public void setPrice0(String price0) {
        this.price0 = price0;
    }
    
    public String getDiscount() {
        return discount;
    }
    
    public void setDiscount(String discount) {
        this.discount = discount;
    }
    
    public String getCurr() {
        return curr;
    }
    
    public void setCurr(String curr) {
        this.curr = curr;
    }
    
    public String getPrice() {
        return price;
    }
    
    public void setPrice(String price) {
        this.price = price;
    }
    
    public String getWareno() {
        return wareno;
    }
    
    public void setWareno(String wareno) {
        this.wareno = wareno;
    }
    
    public String getEntersale() {
        return entersale;
    }
    
    public void setEntersale(String entersale) {
        this.entersale = entersale;
    }
    
    public String getWareid() {
        return wareid;
    }
    
    public void setWareid(String wareid) {
        this.wareid = wareid;
    }
    
    public String getNotetype() {
        return notetype;
    }
    
    public void setNotetype(String notetype) {
        this.notetype = notetype;
    }
    
}
