/*
 * Serializable data holder with eight string fields and a Class<T> reference, which is the only
 * member that uses the type parameter. Instances are built empty, from three values or from five,
 * and any remaining fields are filled through setters. No value is checked or derived: each getter
 * returns exactly what was last stored, and fields that were never set stay null.
 */
package com.calsatro.skydstore.bill.model;

import java.io.Serializable;

public class BookHouse<T>  implements Serializable {
    /**
     * Fixed serialization version; it has to be changed by hand when the stored fields change in a
     * way that breaks older serialized forms.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No constructor sets c, so it stays null until setC is called.
     */
    private Class<T> c;
    private String progid;
    private String groupid;
    private String progname;
    private String sysname;
    private String orderid;
    private String selbj;
    private String progno;

    public BookHouse() {
    }

    /**
     * Leaves sysname, orderid, groupid, progno and c null.
     */
    public BookHouse(String progid, String progname,  String selbj) {
        this.progid = progid;
        this.progname = progname;
        this.selbj = selbj;
    }

    /**
     * Adds sysname and orderid to the three-value form; groupid, progno and c still need their
     * setters.
     */
    public BookHouse(String progid, String progname,String sysname, String orderid,  String selbj) {
        this.progid = progid;
        this.progname = progname;

        this.sysname = sysname;
        this.orderid = orderid;
        this.selbj = selbj;
    }

    public Class<T> getC() {
        return c;
    }

    public void setC(Class<T> c) {
        this.c = c;
    }

    public String getProgno() {
        return progno;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setProgno(String progno) {
        this.progno = progno;
    }

    public String getProgid() {
        return progid;
    }

    public void setProgid(String progid) {
        this.progid = progid;
    }

    public String getProgname() {
        return progname;
    }

    public void setProgname(String progname) {
        this.progname = progname;
    }

    public String getSysname() {
        return sysname;
    }

    public void setSysname(String sysname) {
        this.sysname = sysname;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getSelbj() {
        return selbj;
    }

    public void setSelbj(String selbj) {
        this.selbj = selbj;
    }
}
