/*
 * Event payload with an integer tag and five strings, all set by one constructor. The
 * constructor's last parameter, named egTag, is stored in rgTag and read back through getRgTag.
 */
package com.calsatro.skydstore.bill.rxbus;

public class ModiBookEvent {

    private int tag;

    private String rgTag;


    private String info;

    private String linetag;

    private String bookName;

    private String edMoney;

    /**
     * Argument order is tag, info, linetag, edMoney, bookName, then the value kept as rgTag; since
     * all five values are String, swapping the money and name arguments compiles and silently
     * mixes them.
     */
    public ModiBookEvent(int tag, String info, String linetag, String edMoney, String bookName,String egTag) {
        this.tag = tag;
        this.info = info;
        this.linetag = linetag;
        this.rgTag=egTag;
        this.bookName = bookName;
        this.edMoney = edMoney;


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

    public String getRgTag() {
        return rgTag;
    }

    public void setRgTag(String rgTag) {
        this.rgTag = rgTag;
    }
}
