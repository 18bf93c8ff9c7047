/*
 * Holds one result row as serializable text fields: a name, counts, retail values and their
 * ratios, plus optional skc, time, order amount, image and ware fields. The two constructors cover
 * only the first five or seven fields; ordAmount, imageurl, wareid and lockedTag are set only
 * through setters. It does not override equals or hashCode.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 货品价格分析 返回的实体类
 */
public class Kcjgfx implements Serializable {

    /**
     * Fixed so that serialized instances stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 5457990021960066988L;
    private String sortName;//名称
    /**
     * Counts and ratios are kept as text, so their formatting is whatever the caller passes in.
     */
    private String number;//款数
    private String numberRatio;//款数占比
    private String retail;
    private String retailRadio;//占比
    private String skc;
    private String ordAmount;
    private String time;
    private String imageurl;//图片地址
    private String wareid;//货品id
    /**
     * A String rather than a boolean; the class does not interpret its value.
     */
    private String lockedTag;

    /**
     * Five arguments; skc, time, ordAmount, imageurl, wareid and lockedTag stay null.
     */
    public Kcjgfx(String sortName, String number, String numberRatio,
                  String retail, String retailRadio) {
        super();
        this.sortName = sortName;
        this.number = number;
        this.numberRatio = numberRatio;
        this.retail = retail;
        this.retailRadio = retailRadio;
    }

    /**
     * Adds skc and time over the five-argument form; they go last, so existing argument positions
     * match the shorter constructor.
     */
    public Kcjgfx(String sortName, String number, String numberRatio,
                  String retail, String retailRadio, String skc, String time) {
        super();
        this.sortName = sortName;
        this.number = number;
        this.numberRatio = numberRatio;
        this.retail = retail;
        this.retailRadio = retailRadio;
        this.skc = skc;
        this.time = time;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumberRatio() {
        return numberRatio;
    }

    public void setNumberRatio(String numberRatio) {
        this.numberRatio = numberRatio;
    }

    public String getRetail() {
        return retail;
    }

    public void setRetail(String retail) {
        this.retail = retail;
    }

    public String getRetailRadio() {
        return retailRadio;
    }

    public void setRetailRadio(String retailRadio) {
        this.retailRadio = retailRadio;
    }

    public String getSkc() {
        return skc;
    }

    public void setSkc(String skc) {
        this.skc = skc;
    }

    public String getOrdAmount() {
        return ordAmount;
    }

    public void setOrdAmount(String ordAmount) {
        this.ordAmount = ordAmount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getWareid() {
        return wareid;
    }

    public void setWareid(String wareid) {
        this.wareid = wareid;
    }

    public String getLockedTag() {
        return lockedTag;
    }

    public void setLockedTag(String lockedTag) {
        this.lockedTag = lockedTag;
    }

}
