/*
 * Represents the head record of a requisition, holding note number, account, date, warehouse,
 * operator, state and totals as strings. Equality and hashing use noteid alone, while natural
 * ordering compares noteno, so lookup and sorting key on different fields. The eleven-argument
 * constructor fills the core columns. Remark, isToday, houseAddress and housePhone are set
 * afterwards through setters, and the no-argument constructor leaves every field null.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 要货主表
 *
 */
public class Firsthouseh implements Serializable,
        Comparable<Firsthouseh> {

    private String noteid;
    private String noteno;
    private String accid;
    private String notedate;
    private String houseid;
    private String operant;
    /**
     * statetag, totalamt and totalcurr are kept as strings, so any arithmetic or numeric
     * comparison on them needs parsing first.
     */
    private String statetag;
    private String handno;
    private String totalamt;
    private String totalcurr;
    private String housename;
    private String isToday;
    private String remark;
    private String houseAddress;
    private String housePhone;

    /**
     * Leaves every field null, so getters return null until setters run; compareTo would then
     * throw on the null noteno.
     */
    public Firsthouseh() {
    }

    public Firsthouseh(String noteid, String noteno, String accid,
                       String notedate, String houseid, String operant, String statetag,
                       String handno, String totalamt, String totalcurr, String housename) {
        this.noteid = noteid;
        this.noteno = noteno;
        this.accid = accid;
        this.notedate = notedate;
        this.houseid = houseid;
        this.operant = operant;
        this.statetag = statetag;
        this.handno = handno;
        this.totalamt = totalamt;
        this.totalcurr = totalcurr;
        this.housename = housename;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIsToday() {
        return isToday;
    }

    public void setIsToday(String isToday) {
        this.isToday = isToday;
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

    public String getHouseid() {
        return houseid;
    }

    public void setHouseid(String houseid) {
        this.houseid = houseid;
    }

    public String getOperant() {
        return operant;
    }

    public void setOperant(String operant) {
        this.operant = operant;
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

    public String getHousename() {
        return housename;
    }

    public void setHousename(String housename) {
        this.housename = housename;
    }

    @Override
    public int hashCode() {
        // Uses the standard 31-based hash over noteid alone, with null mapped to 0. For example, a
        // null noteid gives 31*1+0 = 31, and equal noteids always give equal hashes, as equals
        // requires.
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
        Firsthouseh other = (Firsthouseh) obj;
        // Only noteid decides equality, so two heads with different note numbers but the same
        // noteid are equal.
        if (noteid == null) {
            if (other.noteid != null)
                return false;
        } else if (!noteid.equals(other.noteid))
            return false;
        return true;
    }

    @Override
    public int compareTo(Firsthouseh another) {
        // Compares noteno as strings, so the order is lexicographic: "A10" sorts before "A9"
        // because '1' precedes '9'. Equality uses noteid, so a sorted set or map built on this
        // order keeps one head per noteno even when the noteids differ. A null noteno on either
        // side throws NullPointerException.
        return getNoteno().compareTo(another.getNoteno());
    }

    public String getHouseAddress() {
        return houseAddress;
    }

    public void setHouseAddress(String houseAddress) {
        this.houseAddress = houseAddress;
    }

    public String getHousePhone() {
        return housePhone;
    }

    public void setHousePhone(String housePhone) {
        this.housePhone = housePhone;
    }
}
