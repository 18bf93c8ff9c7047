/*
 * Immutable message with an int tag and a text value, both set once by the constructor and read
 * back through the two getters.
 */
package com.calsatro.skydstore.bill.rxbus;

/**
 * 账本筛选条件重置
 */
public class BookRestartWayEvent {

    private int tag;

    private String info;

    public BookRestartWayEvent(int tag, String info) {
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
