/*
 * Immutable message holding one date choice as an int tag plus three strings; all four are set
 * once by the constructor and exposed only through getters, so a receiver cannot change the event.
 */
package com.calsatro.skydstore.bill.rxbus;

/**
 * 账本图表1选定的日期：tag 1 时 info、info2、info3 为年、月、日，tag 0 时三者都是整段日期
 */
public class ChangSingleAndDou2Event {

    private int tag;

    private String info;

    private String info2;

    private String info3;

    public ChangSingleAndDou2Event(int tag, String info, String info2, String info3) {
        this.tag = tag;
        this.info = info;
        this.info2 = info2;
        this.info3 = info3;
    }

    public int getTag() {
        return tag;
    }

    public String getInfo() {
        return info;
    }

    public String getInfo2() {
        return info2;
    }

    public String getInfo3() {
        return info3;
    }
}
