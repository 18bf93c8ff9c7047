/*
 * Represents a payment discount entry identified by the pair id and noteno. equals and hashCode
 * both use exactly those two fields and treat null the same way, so instances behave consistently
 * as keys in hash-based collections. Three constructors fill different subsets of the fields for
 * different views. Anything a constructor does not receive stays null, or 0 for statetag and
 * isToday. No ordering is defined.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 付款折扣实体类<br>
 */
public class Paydisc implements Serializable {
    
    private static final long serialVersionUID = -791583660674201373L;
    private String id;
    /** 付款单号 */
    private String noteno;
    /** 供应商主键 */
    private String provid;
    /** 供应商名字 */
    private String provname;
    /** 交易单号 */
    private String handno;
    /** 交易日期 */
    private String date;
    /**
     * Set only by the seven-argument constructor that takes notedate, or by setEpname.
     */
    private String epname;
    /** 折扣金额 */
    private String curr;
    /** 备注 */
    private String remark;
    /** 提交核销状态 */
    private int statetag;
    /** 操作人 */
    private String operant;
    /** 是不是今天进的单 */
    private int isToday;
    /** 门店名称 */
    private String houseName;
    /** 门店ID */
    private String houseId;
    
    /**
     * Summary form, led by the int statetag. handno, provid, remark and epname stay null, and
     * isToday is 0.
     */
    public Paydisc(int statetag, String id, String noteno, String date, String provname, String curr,
            String operant) {
        this.statetag = statetag;
        this.id = id;
        this.noteno = noteno;
        this.date = date;
        this.provname = provname;
        this.curr = curr;
        this.operant = operant;
    }
    
    /**
     * Detail form. isToday goes through setIsToday, which stores it unchanged.
     */
    public Paydisc(String id, String noteno, String date, String provname, String curr, String handno,
            String remark, int statetag, String provid, int isToday) {
        this.id = id;
        this.noteno = noteno;
        this.date = date;
        this.provname = provname;
        this.curr = curr;
        this.handno = handno;
        this.remark = remark;
        this.statetag = statetag;
        this.provid = provid;
        setIsToday(isToday);
    }
    
    /**
     * The notedate argument is stored in the date field, so getDate returns it.
     */
    public Paydisc(String id, String noteno, String notedate, String provname, String curr, String epname, int statetag) {
        this.id = id;
        this.noteno = noteno;
        this.date = notedate;
        this.provname = provname;
        this.curr = curr;
        this.epname = epname;
        this.statetag = statetag;
    }
    
    @Override
    public int hashCode() {
        // 31-based hash over id and then noteno, using 0 for a null field. Example: id "a" with
        // noteno null gives 31*1+97 = 128, then 31*128+0 = 3968.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((noteno == null) ? 0 : noteno.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Paydisc other = (Paydisc) obj;
        // A null id matches only another null id; a non-null id must match by String.equals.
        // noteno is checked the same way below.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (noteno == null) {
            if (other.noteno != null)
                return false;
        } else if (!noteno.equals(other.noteno))
            return false;
        return true;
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
    
    public String getDate() {
        return date;
    }
    
    public void setDate(String date) {
        this.date = date;
    }
    
    public String getHandno() {
        return handno;
    }
    
    public void setHandno(String handno) {
        this.handno = handno;
    }
    
    public String getProvid() {
        return provid;
    }
    
    public void setProvid(String provid) {
        this.provid = provid;
    }
    
    public String getProvname() {
        return provname;
    }
    
    public void setProvname(String provname) {
        this.provname = provname;
    }
    
    public String getCurr() {
        return curr;
    }
    
    public void setCurr(String curr) {
        this.curr = curr;
    }
    
    public String getRemark() {
        return remark;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public String getOperant() {
        return operant;
    }
    
    public void setOperant(String operant) {
        this.operant = operant;
    }
    
    public int getStatetag() {
        return statetag;
    }
    
    public void setStatetag(int statetag) {
        this.statetag = statetag;
    }
    
    public String getEpname() {
        return epname;
    }
    
    public void setEpname(String epname) {
        this.epname = epname;
    }
    
    public int getIsToday() {
        return isToday;
    }
    
    public void setIsToday(int isToday) {
        this.isToday = isToday;
    }
    
    public String getHouseName() {
        return houseName;
    }
    
    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }
    
    public String getHouseId() {
        return houseId;
    }
    
    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }
    
}
