/*
 * Holds one note record: id and note number, date, customer, currency, operator and employee
 * names, a state tag and a today flag, plus a house id and name that only setters fill. Equality
 * and hashing depend on id and noteno alone, while compareTo treats every pair as equal. The three
 * constructors fill different subsets of fields, so any field a given constructor skips stays null
 * or 0.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 *@see 第一收入
 */
public class FirstIncome implements Serializable,Comparable<FirstIncome> {
    
    private static final long serialVersionUID = -4479673339570163503L;
    private String id;
    private String noteno;
    private String date;
    private String custname;
    private String curr;
    private String handno;
    private String remark;
    private String operant;
    private String epname;
    //是否使用未使用是0 1是使用
    private int statetag;
    private String custid;
    
    private String houseID;
    private String houseName;
    
    //是否为今日订单 0：今日订单；1：非今日订单
    private int isToday;
    
    @Override
    public int hashCode() {
        // Multiplies the two hashes, so equal records always get equal hashes. Any record with a
        // null id or a null noteno hashes to 0, so many such records share one HashMap bucket.
        // Because multiplication is commutative, id X with noteno Y hashes the same as id Y with
        // noteno X.
        return ((id == null) ? 0 : id.hashCode())
                * ((noteno == null) ? 0 : noteno.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FirstIncome other = (FirstIncome) obj;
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
    
    /**
     * The int state tag comes first here. The seven-argument form further down has the same number
     * of arguments but puts statetag last and takes epname instead of operant, so Java picks
     * between the two by where the int sits.
     */
    public FirstIncome(int statetag, String id, String noteno, String date,
            String custname, String curr, String operant)
    {
        super();
        this.statetag = statetag;
        this.id = id;
        this.noteno = noteno;
        this.date = date;
        this.custname = custname;
        this.curr = curr;
        this.operant = operant;
    }

    /**
     * The only form that sets handno, remark, custid and isToday. operant and epname stay null.
     */
    public FirstIncome(String id, String noteno, String date, String custname,
            String curr, String handno, String remark, int statetag,String custid,int isToday)
    {
        super();
        this.id = id;
        this.noteno = noteno;
        this.date = date;
        this.custname = custname;
        this.curr = curr;
        this.handno = handno;
        this.remark = remark;
        this.statetag = statetag;
        this.custid = custid;
        this.isToday = isToday;
    }

    public FirstIncome(String id, String noteno, String notedate, String custname,
                       String curr, String epname,int statetag)
    {
        super();
        this.id = id;
        this.noteno = noteno;
        // notedate is stored in the same date field that the other constructors fill.
        this.date = notedate;
        this.custname = custname;
        this.curr = curr;
        this.epname = epname;
        this.statetag = statetag;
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

    public String getCustid() {
        return custid;
    }

    public void setCustid(String custid) {
        this.custid = custid;
    }

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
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

    @Override
    public int compareTo(FirstIncome another) {
        // Returns 0 for every pair. A stable sort such as List.sort therefore leaves the input
        // order unchanged, and a TreeSet keeps only the first FirstIncome added.
        return 0;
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
        // Null until setHouseName is called, since no constructor assigns houseName or houseID.
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getHouseID() {
        return houseID;
    }

    public void setHouseID(String houseID) {
        this.houseID = houseID;
    }
}
