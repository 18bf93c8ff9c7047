/*
 * Immutable signal that pairs an int tag with a text value; the constructor fixes both, and they
 * are only read afterwards.
 */
package com.calsatro.skydstore.bill.rxbus;

/**
 * 账本图表需要刷新
 */
public class ChartOptionsEvent {

    private int tag;

    private String info;

    public ChartOptionsEvent(int tag, String info) {
        this.tag = tag;
        this.info = info;
    }

    public int getTag() {
        return tag;
    }

    public String getInfo() {
        return info;
    }
}
