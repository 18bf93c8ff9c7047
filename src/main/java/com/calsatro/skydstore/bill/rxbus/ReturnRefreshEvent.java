/*
 * Immutable message whose int tag and two strings are fixed by the constructor; receivers read the
 * ledger's position from the int tag and not from either string.
 */
package com.calsatro.skydstore.bill.rxbus;

/**
 * 账本列表需要刷新：tag 为账本的位置，info 为颜色标记，info2 为账本id
 */
public class ReturnRefreshEvent {

    private int tag;

    private String info;

    private String info2;

    public ReturnRefreshEvent(int tag, String info, String info2) {
        this.tag = tag;
        this.info = info;
        this.info2 = info2;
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
}
