/*
 * Represents the header of a supplier order. Identity and ordering rely on different fields:
 * equals and hashCode look only at noteid, while compareTo sorts by noteno as text. The
 * thirteen-argument constructor fills the header values. remark, isToday, totalfactamt and overbj
 * are set afterwards through setters, and overbj reads 0 until then. The no-arg constructor leaves
 * everything empty for setter-based filling.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 订货单Master的实体类
 */
public class Provorderh implements Serializable, Comparable<Provorderh> {
    
    /**
     * Java serialization accepts a stream only if its stored version number matches this value.
     */
    private static final long serialVersionUID = 1L;
    
    private String noteid;
    private String noteno;
    private String accid;
    private String notedate;
    private String provid;
    private String statetag;// 提交标识
    private String handno;// 交易单号
    private String totalamt;// 合计数量
    private String totalcurr;// 合计金额
    private String provname;// 供应商名称
    private String operant;
    /** 实际开单金额 */
    private String totalfactamt;
    /**
     * 超支标记
     **/
    private int overbj;
    
    private String remark;
    
    /** 是否是本日订单 **/
    private String isToday;
    /** 供应商论码 */
    private String provpricetype;
    /** 供应商折扣率 */
    private String provdiscount;
    
    public Provorderh() {
        
    }
    
    /**
     * Parameter order puts operant before statetag, unlike the field order. Every argument is a
     * String, so mismatched positions still compile.
     */
    public Provorderh(String noteid, String noteno, String accid, String notedate, String provid, String operant,
            String statetag, String handno, String totalamt, String totalcurr, String provname, String provpricetype,
            String provdiscount) {
        
        this.noteid = noteid;
        this.noteno = noteno;
        this.accid = accid;
        this.notedate = notedate;
        this.provid = provid;
        this.operant = operant;
        this.statetag = statetag;
        this.handno = handno;
        this.totalamt = totalamt;
        this.totalcurr = totalcurr;
        this.provname = provname;
        this.provpricetype = provpricetype;
        this.provdiscount = provdiscount;
    }
    
    /**
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }
    
    /**
     * @param remark the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    /**
     * @return the isToday
     */
    public String getIsToday() {
        return isToday;
    }
    
    /**
     * @param isToday the isToday to set
     */
    public void setIsToday(String isToday) {
        this.isToday = isToday;
    }
    
    public String getProvpricetype() {
        return provpricetype;
    }
    
    public void setProvpricetype(String provpricetype) {
        this.provpricetype = provpricetype;
    }
    
    public String getProvdiscount() {
        return provdiscount;
    }
    
    public void setProvdiscount(String provdiscount) {
        this.provdiscount = provdiscount;
    }
    
    /**
     * @return the operant
     */
    public String getOperant() {
        return operant;
    }
    
    /**
     * @param operant the operant to set
     */
    public void setOperant(String operant) {
        this.operant = operant;
    }
    
    public String getNoteid() {
        return noteid;
    }
    
    public void setNoteid(String noteid) {
        this.noteid = noteid;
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
    
    public String getNotedate() {
        return notedate;
    }
    
    public void setNotedate(String notedate) {
        this.notedate = notedate;
    }
    
    public String getProvid() {
        return provid;
    }
    
    public void setProvid(String provid) {
        this.provid = provid;
    }
    
    public String getStatetag() {
        return statetag;
    }
    
    public void setStatetag(String statetag) {
        this.statetag = statetag;
    }
    
    public String getHandno() {
        return handno;
    }
    
    public void setHandno(String handno) {
        this.handno = handno;
    }
    
    public String getTotalamt() {
        return totalamt;
    }
    
    public void setTotalamt(String totalamt) {
        this.totalamt = totalamt;
    }
    
    public String getTotalcurr() {
        return totalcurr;
    }
    
    public void setTotalcurr(String totalcurr) {
        this.totalcurr = totalcurr;
    }
    
    public String getProvname() {
        return provname;
    }
    
    public void setProvname(String provname) {
        this.provname = provname;
    }
    
    public String getTotalfactamt() {
        return totalfactamt;
    }
    
    public void setTotalfactamt(String totalfactamt) {
        this.totalfactamt = totalfactamt;
    }
    
    public int getOverbj() {
        return overbj;
    }
    
    public void setOverbj(int overbj) {
        this.overbj = overbj;
    }
    
    @Override
    public int hashCode() {
        // The hash depends on noteid alone, matching equals: 31 + noteid.hashCode(), or 31 when
        // noteid is null.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((noteid == null) ? 0 : noteid.hashCode());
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
        Provorderh other = (Provorderh) obj;
        // Two headers that both have a null noteid are equal; otherwise String.equals decides.
        if (noteid == null) {
            if (other.noteid != null)
                return false;
        } else if (!noteid.equals(other.noteid))
            return false;
        return true;
    }
    
    /**
     * Compares noteno character by character, so "N10" sorts before "N9" because '1' < '9'. A null
     * noteno on either side throws NullPointerException, since String.compareTo does not accept
     * null. Two headers with the same noteno but different noteid compare as 0 while equals
     * returns false.
     */
    @Override
    public int compareTo(Provorderh another) {
        /**
         * 按照NoteNO的升序进行排列。<br>
         * a.compareTo(b)，返回是-1，0，1 <br>
         * -1：a小于b <br>
         * 0：a等于b <br>
         * 1：a大于b <br>
         */
        String noteno = this.getNoteno();
        String another_noteno = another.getNoteno();
        return noteno.compareTo(another_noteno);
    }
    
}
