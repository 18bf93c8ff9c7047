/*
 * Holds one row of order and completion amounts for a ware, optionally split by color and size,
 * with every amount kept as text. The fields are public and also exposed through getters and
 * setters, so callers may read or write them either way. Nothing here derives unfinishAmount from
 * the other two amounts; each is stored exactly as passed. Unlike the other classes shown, it is
 * neither Serializable nor Comparable.
 */
package com.calsatro.skydstore.domain;

public class Wctj {

    public String wareName;// 商品名称
    public String wareNo;// 商品货号
    public String colorName;// 商品颜色
    public String sizeName;// 商品尺码

    public String orderAmount;// 订货数量
    public String finishAmount;
    public String unfinishAmount;// 未完成数量

    public Wctj() {
        super();
    }

    /**
     * A row at ware level; colorName and sizeName stay null.
     */
    public Wctj(String wareName, String wareNo, String orderAmount,
                          String finishAmount, String unfinishAmount) {
        super();
        this.wareName = wareName;
        this.wareNo = wareNo;
        this.orderAmount = orderAmount;
        this.finishAmount = finishAmount;
        this.unfinishAmount = unfinishAmount;
    }

    /**
     * A row per color; sizeName stays null.
     */
    public Wctj(String wareName, String wareNo, String colorName,
                          String orderAmount, String finishAmount, String unfinishAmount) {
        super();
        this.wareName = wareName;
        this.wareNo = wareNo;
        this.colorName = colorName;
        this.orderAmount = orderAmount;
        this.finishAmount = finishAmount;
        this.unfinishAmount = unfinishAmount;
    }

    /**
     * A row per color and size, and the only constructor that sets every field.
     */
    public Wctj(String wareName, String wareNo, String colorName,
                          String sizeName, String orderAmount, String finishAmount, String unfinishAmount) {
        this.wareName = wareName;
        this.wareNo = wareNo;
        this.colorName = colorName;
        this.sizeName = sizeName;
        this.orderAmount = orderAmount;
        this.finishAmount = finishAmount;
        this.unfinishAmount = unfinishAmount;
    }

    public String getWareName() {
        return wareName;
    }

    public void setWareName(String wareName) {
        this.wareName = wareName;
    }

    public String getWareNo() {
        return wareNo;
    }

    public void setWareNo(String wareNo) {
        this.wareNo = wareNo;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getSizeName() {
        return sizeName;
    }

    public void setSizeName(String sizeName) {
        this.sizeName = sizeName;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getFinishAmount() {
        return finishAmount;
    }

    public void setFinishAmount(String finishAmount) {
        this.finishAmount = finishAmount;
    }

    public String getUnfinishAmount() {
        return unfinishAmount;
    }

    public void setUnfinishAmount(String unfinishAmount) {
        this.unfinishAmount = unfinishAmount;
    }

}
