/*
 * Holds seven String values for one row keyed by provdname. They are passed in once through the
 * constructor and then read or replaced through plain getters and setters. Nothing here derives
 * qimo from the other amounts or checks that any value is numeric, so whatever the caller supplies
 * is stored as is.
 */
package com.calsatro.skydstore.domain;

public class Cxpay {

    private String provdname; 
    private String qichu; //期初
    private String yingfuhuokuan; //应付货款
    private String yingfufeiyong; //应付费用
    private String zherang; //折让
    private String yifu; //已付金额
    private String qimo; //期末

    /**
     * The arguments put yifu before zherang, the reverse of the field declarations. All seven
     * parameters are Strings, so swapping two of them compiles without error. There is no
     * no-argument constructor, so every instance needs all seven values up front.
     */
    public Cxpay(String provdname, String qichu,
                 String yingfuhuokuan, String yingfufeiyong,
                 String yifu, String zherang, String qimo) 
    {
        this.provdname = provdname;
        this.qichu = qichu;
        this.yingfuhuokuan = yingfuhuokuan;
        this.yingfufeiyong = yingfufeiyong;
        this.zherang = zherang;
        this.yifu = yifu;
        this.qimo = qimo;
    }

    /**
                    * 供应商名称
                    * @return
                    */
    public String getProvdname() {
        return provdname;
    }

    public void setProvdname(String provdname) {
        this.provdname = provdname;
    }

    /**
                    * 期初金额
                    * @return
                    */
    public String getQichu() {
        return qichu;
    }

    public void setQichu(String qichu) {
        this.qichu = qichu;
    }

    public String getYifu() {
        return yifu;
    }

    public void setYifu(String yifu) {
        this.yifu = yifu;
    }

    public String getQimo() {
        return qimo;
    }

    public void setQimo(String qimo) {
        this.qimo = qimo;
    }

    public String getYingfuhuokuan() {
        return yingfuhuokuan;
    }

    public void setYingfuhuokuan(String yingfuhuokuan) {
        this.yingfuhuokuan = yingfuhuokuan;
    }

    public String getYingfufeiyong() {
        return yingfufeiyong;
    }

    public void setYingfufeiyong(String yingfufeiyong) {
        this.yingfufeiyong = yingfufeiyong;
    }

    public String getZherang() {
        return zherang;
    }

    public void setZherang(String zherang) {
        this.zherang = zherang;
    }
}
