/*
 * Describes one menu function of the interface. It is either an icon entry, pairing an image id
 * with a target class to open, or a permission entry with program id, name, subsystem, shortcut
 * and granted flag. Each constructor fills only one of those groups and leaves the rest null, with
 * tag at 0 and pageid at -1.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 界面的功能菜单对象
 *
 */
public class Function<I, T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Image resource id shown for the entry; only the (int, Class) constructor sets it.
     */
    private int iamgeId;

    /**
     * 权限编号
     */
    private String progno;

    /**
     * 组别ID
     */
    private String groupid;

    /**
     * 权限ID
     */
    private String progid;

    /**
     * 权限名称
     */
    private String progname;

    /**
     * 子系统ID
     */
    private String sysname;

    /**
     * 快捷键
     */
    private String orderid;

    /**
     * 设置权限标志，1：有权限 0：无权限
     */
    private String selbj;

    /**
     * 页面编号
     */
    private int tag;

    /**
     * 页面的id标签 即<item name="id" type = "id">XXXX</item> 如果为-1 表明不属于任何功能菜单的具体页面
     */
    private int pageid = -1;

    /**
     * 要往下跳的类
     */
    private Class<T> c;

    /**
     * Group name, set only through its setter; no constructor fills it.
     */
    private String grpname;

    public Function() {
    }

    /**
     * Accepts a raw Class and stores it as Class<T>, so the compiler does not check that it
     * matches T; getC returns it with that type as given.
     */
    public Function(int iamgeId, Class c) {
        super();
        this.iamgeId = iamgeId;
        this.c = c;
    }

    /**
     * Builds a minimal permission entry from id, name and the 1/0 granted flag; sysname and
     * orderid stay null.
     */
    public Function(String progid, String progname, String selbj) {
        this.progid = progid;
        this.progname = progname;
        this.selbj = selbj;
    }

    /**
     * Builds a full permission entry, adding the subsystem id and shortcut to the minimal form.
     */
    public Function(String progid, String progname, String sysname, String orderid, String selbj){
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

    public int getIamgeId() {
        return iamgeId;
    }

    public void setIamgeId(int iamgeId) {
        this.iamgeId = iamgeId;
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

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getPageid() {
        return pageid;
    }

    public void setPageid(int pageid) {
        this.pageid = pageid;
    }

    public String getGrpname() {
        return grpname;
    }

    public void setGrpname(String grpname) {
        this.grpname = grpname;
    }

}
