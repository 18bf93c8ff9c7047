/*
 * Same shape as ModiBookEvent: an int tag and five strings filled by one constructor, with rgtag
 * (lower-case t) taken from the last argument. Since the fields match, a subscriber can tell the
 * two events apart only by their class or by the values they hold.
 */
package com.calsatro.skydstore.bill.rxbus;

public class NewBookEvent {

    private int tag;
    private String rgtag;
    private String info;
    private String linetag;
    private String bookName;
    private String edMoney;

    /**
     * edMoney again comes before bookName; all five values are String, so a swap compiles without
     * error.
     */
    public NewBookEvent(int tag, String info, String linetag,
                        String edMoney, String bookName,String rgtag) {
        this.tag = tag;
        this.info = info;
        this.linetag = linetag;
        this.bookName = bookName;
        this.edMoney = edMoney;
        this.rgtag=rgtag;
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

    public String getRgtag() {
        return rgtag;
    }

    public void setRgtag(String rgtag) {
        this.rgtag = rgtag;
    }
}
