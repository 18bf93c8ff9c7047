/*
 * Models one payable entry in a payment list, keyed by the pair id and noteno: equals and hashCode
 * both use that pair, and compareTo orders entries by id read as an integer. Three constructors
 * fill different subsets of the fields for different listings. Any field a constructor skips stays
 * null, or 0 for statetag and isToday, until it is set through its accessor. The serialVersionUID
 * is fixed, so serialized entries keep a stable version number.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 实体类 - 付款清单资料<br>
 */
public class Paycurr implements Serializable, Comparable<Paycurr> {
    
    private static final long serialVersionUID = -3983465212872786839L;
    /**
     * Record key. It takes part in equality and hashing together with noteno, and it is the only
     * ordering key, so it must be a decimal integer string for sorting to work.
     */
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
    private String notedate;
    /** 账号（卡片）主键 */
    private String payno;
    /** 账号（卡片）名稱 */
    private String payname;
    /** 应付金额 */
    private String curr;
    /** 所属门店 */
    private String houseName;
    /** 所属门店ID */
    private String houseId;
    /** 备注 */
    private String remark;
    /** 开始日期 */
    private String starttime;
    /** 结束日期 */
    private String endtime;
    /** 提交核销状态 */
    private int statetag;
    
    /** 操作人 */
    private String operant;
    
    /** 是不是今天进的单 */
    private int isToday;
    /** 结余币值 */
    private String balcurr;
    
    /**
     * Fullest form; the providid argument is stored as provid. houseName, houseId, starttime,
     * endtime, operant and balcurr are left unset.
     */
    public Paycurr(String id, String noteno, String notedate, String handno, String providid, String provname,
            String payno, String payname, String curr, String remark, int statetag, int isToday) {
        this.id = id;
        this.noteno = noteno;
        this.notedate = notedate;
        this.handno = handno;
        this.provid = providid;
        this.provname = provname;
        this.payno = payno;
        this.payname = payname;
        this.curr = curr;
        this.remark = remark;
        this.statetag = statetag;
        this.isToday = isToday;
    }
    
    /**
     * Form that carries the operator. handno, provid, payno and remark stay null, and isToday is
     * 0.
     */
    public Paycurr(String id, String noteno, String notedate, String provname, String payname, String curr,
            int statetag, String operant) {
        this.id = id;
        this.noteno = noteno;
        this.notedate = notedate;
        this.provname = provname;
        this.payname = payname;
        this.curr = curr;
        this.statetag = statetag;
        this.operant = operant;
    }
    
    /**
     * Minimal form. Here the third argument is handno, whereas the other constructors take
     * notedate after noteno; all parameters are Strings, so a mix-up compiles. notedate stays
     * null, and statetag and isToday are 0.
     */
    public Paycurr(String id, String noteno, String handno, String provname, String payname, String curr) {
        this.id = id;
        this.handno = handno;
        this.provname = provname;
        this.payname = payname;
        this.curr = curr;
        this.noteno = noteno;
    }
    
    @Override
    public int hashCode() {
        // Requires both id and noteno to be non-null, otherwise this throws NullPointerException.
        // Equal entries share both values, so they produce the same product, as hashing requires.
        return id.hashCode() * noteno.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Paycurr other = (Paycurr) obj;
        // Null-safe check: two null ids count as equal, while a null id against a non-null one
        // does not.
        if (this.getId() == null ? other.getId() != null : !this.getId().equals(other.getId())) {
            return false;
        }
        if (this.getNoteno() == null ? other.getNoteno() != null : !this.getNoteno().equals(other.getNoteno())) {
            return false;
        }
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
    
    public String getHandno() {
        return handno;
    }
    
    public void setHandno(String handno) {
        this.handno = handno;
    }
    
    public String getNotedate() {
        return notedate;
    }
    
    public void setNotedate(String notedate) {
        this.notedate = notedate;
    }
    
    public String getPayno() {
        return payno;
    }
    
    public void setPayno(String payno) {
        this.payno = payno;
    }
    
    public String getPayname() {
        return payname;
    }
    
    public void setPayname(String payname) {
        this.payname = payname;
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
    
    public String getEndtime() {
        return endtime;
    }
    
    /**
     * This is the only writer of endtime; no constructor assigns it.
     */
    public void setEndtiem(String endtime) {
        this.endtime = endtime;
    }
    
    public String getStarttime() {
        return starttime;
    }
    
    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }
    
    public int getStatetag() {
        return statetag;
    }
    
    public void setStatetag(int statetag) {
        this.statetag = statetag;
    }
    
    public String getOperant() {
        return operant;
    }
    
    public void setOperant(String operant) {
        this.operant = operant;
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
    
    public String getBalcurr() {
        return balcurr;
    }
    
    public void setBalcurr(String balcurr) {
        this.balcurr = balcurr;
    }
    
    /**
     * Orders by id parsed as an int, so "9" sorts before "10" (9 < 10), whereas string order would
     * put "10" first. A null, non-numeric or out-of-int-range id throws NumberFormatException.
     * Only id is compared: two entries with the same id but different noteno compare as 0 while
     * equals returns false, so a sorted set using this order keeps only one of them.
     */
    @Override
    public int compareTo(Paycurr another) {
        /**
         * 按照Id的升序进行排列。<br>
         * a.compareTo(b)，返回是-1，0，1 <br>
         * -1：a小于b <br>
         * 0：a等于b <br>
         * 1：a大于b <br>
         */
        Integer id1 = Integer.parseInt(this.getId());
        Integer id2 = Integer.parseInt(another.getId());
        return id1.compareTo(id2);
    }
    
}
