/*
 * Pairs an epid with epname and selbj, optionally tied to an account and a note, and sorts by epid
 * read as an integer.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class WaresaleMan implements Serializable,Comparable<WaresaleMan> {

    private String accid;

    private String noteno;

    private String epid;
    private String epname;
    private String selbj;

    public WaresaleMan() {
        super();
    }

    /**
     * Leaves accid and noteno null.
     */
    public WaresaleMan( String epid, String epname, String selbj) {
        this.epid = epid;
        this.epname = epname;
        this.selbj = selbj;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getEpname() {
        return epname;
    }

    public void setEpname(String epname) {
        this.epname = epname;
    }

    public String getSelbj() {
        return selbj;
    }

    public void setSelbj(String selbj) {
        this.selbj = selbj;
    }

    public String getNoteno() {
        return noteno;
    }

    public void setNoteno(String noteno) {
        this.noteno = noteno;
    }

    @Override
    public int compareTo(WaresaleMan another) {
        // Integer.parseInt accepts only whole numbers within int range, so "12" sorts before
        // "100". An epid of "1.5", a blank or null throws NumberFormatException.
        Integer id1 = Integer.parseInt(epid);
        Integer id2 = Integer.parseInt(another.epid);
        return id1.compareTo(id2);
    }
}
