/*
 * Extends Wctj with three constructors that take a ware name and number, then optionally a colour
 * name and a size name, followed by the ordered, finished and unfinished amounts. Each constructor
 * passes its arguments to the matching Wctj constructor and then assigns the same inherited fields
 * again directly. After construction, those fields therefore hold exactly these arguments,
 * whatever the superclass constructor did with them.
 */
package com.calsatro.skydstore.domain;

/**
 * 订货数据完成情况统计
 */
public class Dbdhwctj extends Wctj{
    
    public Dbdhwctj(String wareName, String wareNo,
            String orderAmount, String finishAmount, String unfinishAmount)
    {
        super(wareName, wareNo, orderAmount, finishAmount, unfinishAmount);
        this.wareName = wareName;
        this.wareNo = wareNo;
        this.orderAmount = orderAmount;
        this.finishAmount = finishAmount;
        this.unfinishAmount = unfinishAmount;
    }
    
    /**
     * The colour name comes third, ahead of the three amounts. This form does not assign sizeName.
     */
    public Dbdhwctj(String wareName, String wareNo,
            String colorName, String orderAmount, String finishAmount,
            String unfinishAmount)
    {
        super(wareName, wareNo, colorName, orderAmount, finishAmount,
                unfinishAmount);
        this.wareName = wareName;
        this.wareNo = wareNo;
        this.colorName = colorName;
        this.orderAmount = orderAmount;
        this.finishAmount = finishAmount;
        this.unfinishAmount = unfinishAmount;
    }
    
    public Dbdhwctj(String wareName, String wareNo,
            String colorName, String sizeName, String orderAmount,
            String finishAmount, String unfinishAmount)
    {
        super(wareName, wareNo, colorName, sizeName, orderAmount, finishAmount,
                unfinishAmount);
        this.wareName = wareName;
        this.wareNo = wareNo;
        this.colorName = colorName;
        this.sizeName = sizeName;
        this.orderAmount = orderAmount;
        this.finishAmount = finishAmount;
        this.unfinishAmount = unfinishAmount;
    }
    
}
