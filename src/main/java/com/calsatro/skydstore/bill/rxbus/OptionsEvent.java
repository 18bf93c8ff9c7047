/*
 * Immutable message whose three constructors fill a growing prefix of the fields. Any field that a
 * constructor skips keeps its default, so info2 and info3 read null and info4 reads 0.
 */
package com.calsatro.skydstore.bill.rxbus;

/**
 * 记账选项事件，tag 区分来源：如 333 为选定的记账项目（info 项目id，info2 项目名称），
 * 200/201 为修改后的一条记录（info 账本名，info2 结算方式，info3 项目名，info4 该条目的位置）
 */
public class OptionsEvent {

    private int tag;

    private String info;

    private String info2;

    private String info3;

    private int info4;

    public OptionsEvent(int tag, String info) {
        this.tag = tag;
        this.info = info;
    }

    public OptionsEvent(int tag, String info, String info2) {
        this.tag = tag;
        this.info = info;
        this.info2 = info2;
    }

    /**
     * Only this constructor sets info3 and the int position info4.
     */
    public OptionsEvent(int tag, String info, String info2, String info3, int info4) {
        this.tag = tag;
        this.info = info;
        this.info2 = info2;
        this.info3 = info3;
        this.info4 = info4;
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

    public int getInfo4() {
        return info4;
    }
}
