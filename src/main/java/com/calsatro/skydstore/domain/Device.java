/*
 * Holds one device record: type, device number, last date, a login flag, the related epid and
 * epname, and an lx value. It is Serializable and has an empty constructor and one that fills
 * every field. Plain getters and setters read and replace single fields with no checks.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Device implements Serializable {
    
    private String devicetype;
    private String epid;
    private String deviceno;
    private String lastdate;
    /**
     * Kept as an int rather than a boolean, and nothing here limits its values. 0 is the value the
     * empty constructor leaves.
     */
    private int loginenabled;
    private String epname;
    private String lx;
    
    /**
     * Leaves every String field null and loginenabled at 0, for callers that fill the object
     * through setters.
     */
    public Device(){}
    
    /**
             * 构造方法一
             * @param epid
             * @param deviceno
             */
    public Device(String devicetype, String epid, String deviceno, String lastdate,
                  int loginenabled, String epname, String lx)
    {
        // Arguments arrive in field declaration order. Only loginenabled is an int and the other
        // six are Strings, so mixing up two of those is not caught by the compiler.
        this.devicetype = devicetype;
        this.epid = epid;
        this.deviceno = deviceno;
        this.lastdate = lastdate;
        this.loginenabled = loginenabled;
        this.epname = epname;
        this.lx = lx;
    }
    
    /**
             * 获取设备对应的员工id
             * @return
             */
    public String getEpid() {
        return epid;
    }
    
    /**
             * 设置设备对应的员工id
             * @param epid
             */
    public void setEpid(String epid) {
        this.epid = epid;
    }
    
    /**
             * 获取设备串号
             * @return
             */
    public String getDeviceno() {
        return deviceno;
    }
    
    /**
             * 设置设备串号
             * @param deviceno
             */
    public void setDeviceno(String deviceno) {
        this.deviceno = deviceno;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getLastdate() {
        return lastdate;
    }

    public void setLastdate(String lastdate) {
        this.lastdate = lastdate;
    }

    public int getLoginenabled() {
        return loginenabled;
    }

    public void setLoginenabled(int loginenabled) {
        this.loginenabled = loginenabled;
    }

    public String getEpname() {
        return epname;
    }

    public void setEpname(String epname) {
        this.epname = epname;
    }

    public String getLx() {
        return lx;
    }

    public void setLx(String lx) {
        this.lx = lx;
    }
}
