/*
 * Immutable message of three strings fixed in the constructor; callers must pass them as year,
 * entry time, then month, since the month is the third argument and not the second.
 */
package com.calsatro.skydstore.bill.rxbus;

/**
 * 新记一笔账后返回账本：info0 为年，info1 为记账时间，info2 为月
 */
public class RetuenBusinessOptionsEvent {

    private String info0;

    private String info1;

    private String info2;

    public RetuenBusinessOptionsEvent(String info0, String info1, String info2) {
        this.info0 = info0;
        this.info1 = info1;
        this.info2 = info2;
    }

    public String getInfo0() {
        return info0;
    }

    public String getInfo1() {
        return info1;
    }

    public String getInfo2() {
        return info2;
    }
}
