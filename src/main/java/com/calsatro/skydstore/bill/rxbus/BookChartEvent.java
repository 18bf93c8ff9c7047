/*
 * Event payload that carries one integer tag and six strings, all filled by the single constructor
 * and editable later through setters. The argument order does not follow the field order: edMoney
 * comes before bookName, then info5 and info6. Because all six values are String, a swapped
 * argument still compiles and simply lands in the wrong field.
 */
package com.calsatro.skydstore.bill.rxbus;

public class BookChartEvent {

    private int tag;



    private String info;

    private String linetag;

    private String info5;

    private String bookName;

    private String edMoney;

    private String info6;

    public String getInfo5() {
        return info5;
    }

    public void setInfo5(String info5) {
        this.info5 = info5;
    }

    /**
     * Example: new BookChartEvent(1, "a", "b", "10", "name", "x", "y") stores info "a", linetag
     * "b", edMoney "10", bookName "name", info5 "x" and info6 "y".
     */
    public BookChartEvent(int tag, String info, String linetag, String edMoney, String bookName, String info5, String info6) {
        this.tag = tag;
        this.info = info;
        this.linetag = linetag;
        this.bookName = bookName;
        this.edMoney = edMoney;
        this.info5 = info5;
        this.info6=info6;

    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getEdMoney() {
        return edMoney;
    }

    public void setEdMoney(String edMoney) {
        this.edMoney = edMoney;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getLinetag() {
        return linetag;
    }

    public void setLinetag(String linetag) {
        this.linetag = linetag;
    }

    public String getInfo6() {
        return info6;
    }

    public void setInfo6(String info6) {
        this.info6 = info6;
    }
}
