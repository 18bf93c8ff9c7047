/*
 * Bundles the ten values of one edited entry into an immutable message. The constructor takes them
 * in field order, except that the two int positions come before info7, which is the last argument.
 */
package com.calsatro.skydstore.bill.rxbus;

/**
 * 修改一笔账后返回账本：info0 收支类型（"0" 收入），info1 项目id，info2 备注，info3 金额，
 * info4 记账时间，info5 图标序号，info6 项目名称，info7 原记账时间，
 * position1、position2 为该条目所在的日期组与组内位置
 */
public class RetuenBusinessModiEvent {

    private String info0;

    private String info1;

    private String info2;

    private String info3;

    private String info4;

    private String info5;

    private String info6;

    /**
     * Plain int positions, with no range check in this class.
     */
    private int position1;

    private int position2;

    private String info7;

    /**
     * Argument order matters: every value except the positions is a String, so swapping two string
     * arguments still compiles and mislabels the entry, e.g. an amount passed as info2 would be
     * read as the note.
     */
    public RetuenBusinessModiEvent(String info0, String info1, String info2, String info3, String info4,
                                   String info5, String info6, int position1, int position2, String info7) {
        this.info0 = info0;
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.info4 = info4;
        this.info5 = info5;
        this.info6 = info6;
        this.position1 = position1;
        this.position2 = position2;
        this.info7 = info7;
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

    public String getInfo3() {
        return info3;
    }

    public String getInfo4() {
        return info4;
    }

    public String getInfo5() {
        return info5;
    }

    public String getInfo6() {
        return info6;
    }

    public String getInfo7() {
        return info7;
    }

    public int getPosition1() {
        return position1;
    }

    public int getPosition2() {
        return position2;
    }
}
