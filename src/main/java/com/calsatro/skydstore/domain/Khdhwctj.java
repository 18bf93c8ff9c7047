/*
 * Holds one row of order-progress figures as strings: ware name and number, optionally colour and
 * size, plus ordered, finished and unfinished quantities. Each constructor passes its values to
 * the Wctj superclass constructor and then writes the same inherited fields directly. After
 * construction, those fields therefore hold the passed values whatever the superclass constructor
 * does with them.
 */
package com.calsatro.skydstore.domain;

/**
 * 定货进度类
 */
public class Khdhwctj extends Wctj {
    
    /**
     * Ware-level row: colorName and sizeName are not assigned by this constructor.
     */
    public Khdhwctj(String wareName, String wareNo, String orderAmount, String finishAmount,
            String unfinishAmount) {
        super(wareName, wareNo, orderAmount, finishAmount, unfinishAmount);
        this.wareName = wareName;
        this.wareNo = wareNo;
        this.orderAmount = orderAmount;
        this.finishAmount = finishAmount;
        this.unfinishAmount = unfinishAmount;
    }
    
    /**
     * Adds colour between ware number and quantities. Every parameter is a String, so swapped
     * arguments still compile.
     */
    public Khdhwctj(String wareName, String wareNo, String colorName, String orderAmount, String finishAmount,
            String unfinishAmount) {
        super(wareName, wareNo, colorName, orderAmount, finishAmount, unfinishAmount);
        this.wareName = wareName;
        this.wareNo = wareNo;
        this.colorName = colorName;
        this.orderAmount = orderAmount;
        this.finishAmount = finishAmount;
        this.unfinishAmount = unfinishAmount;
    }
    
    /**
     * Finest level, with both colour and size.
     */
    public Khdhwctj(String wareName, String wareNo, String colorName, String sizeName, String orderAmount,
            String finishAmount, String unfinishAmount) {
        super(wareName, wareNo, colorName, sizeName, orderAmount, finishAmount, unfinishAmount);
        this.wareName = wareName;
        this.wareNo = wareNo;
        this.colorName = colorName;
        this.sizeName = sizeName;
        this.orderAmount = orderAmount;
        this.finishAmount = finishAmount;
        this.unfinishAmount = unfinishAmount;
    }
}
