/*
 * Mutable holder for the three values that name one document to print, filled from JSON or through
 * its setters.
 */
package com.calsatro.skydstore.bean;

/**
 * 云打印单据："*fyprt=" 后的 JSON，指明要打印的单据
 */
public class YunPrtBean {

    /**
     * If the JSON leaves them out, progid stays 0 and noteid and houseid stay null.
     */
    private int progid;     //单据类型(程序号)
    private String noteid;  //单据号
    private String houseid; //店铺

    public int getProgid() {
        return progid;
    }

    public void setProgid(int progid) {
        this.progid = progid;
    }

    public String getNoteid() {
        return noteid;
    }

    public void setNoteid(String noteid) {
        this.noteid = noteid;
    }

    public String getHouseid() {
        return houseid;
    }

    public void setHouseid(String houseid) {
        this.houseid = houseid;
    }
}
