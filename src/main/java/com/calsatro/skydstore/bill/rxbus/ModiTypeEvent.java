/*
 * Event payload with one string and four ints, all set in the constructor. Unlike the book events,
 * linetag here is an int, and the event also carries page and position numbers.
 */
package com.calsatro.skydstore.bill.rxbus;

public class ModiTypeEvent {
    private int tag;

    private String info;
    private int linetag;
    private int pagetag;
    private int positiontag;

    /**
     * The three trailing int arguments sit side by side, so a swapped linetag, pagetag or
     * positiontag compiles; the order is tag, info, linetag, pagetag, positiontag.
     */
    public ModiTypeEvent(int tag, String info, int linetag, int pagetag,int positiontag) {
        this.tag = tag;
        this.info = info;
        this.linetag = linetag;
        this.pagetag = pagetag;
        this.positiontag=positiontag;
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

    public int getLinetag() {
        return linetag;
    }

    public void setLinetag(int linetag) {
        this.linetag = linetag;
    }

    public int getPagetag() {
        return pagetag;
    }

    public void setPagetag(int pagetag) {
        this.pagetag = pagetag;
    }

    public int getPositiontag() {
        return positiontag;
    }

    public void setPositiontag(int positiontag) {
        this.positiontag = positiontag;
    }
}
