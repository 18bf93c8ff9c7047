/*
 * Holds one ware entry: an id, up to four sort values, ordered and retail quantities, and retail,
 * cost and wholesale prices with their currencies. Every value is kept as a String, including
 * quantities and prices, so any parsing or arithmetic is left to the caller. The three
 * constructors differ only in how many sort values they take. No constructor sets imageurl or
 * locale, so both stay null until their setters are called. The getters and setters read and
 * replace single fields and do no validation.
 */
package com.calsatro.skydstore.domain;

/**
 * @see 订货单商品类的明细类，用作存储每个商品颜色及尺码信息
 */
public class Cxkczy {

    private String wareid; //商品id
    private String sort1; //商品color
    private String sort2; //商品size
    private String sort3; //第三个颜色属性
    private String sort4; //第四个颜色属性
    
    /**
     * Quantities are Strings as well, so a value such as "12" must be parsed before it can be
     * summed or compared numerically. Nothing here checks that the text is a number.
     */
    private String amount; //订货单商品数量
    private String retailAmount; //商品零售定货数量
    private String retailPrice; //商品零售的单价
    
    /**
     * Cost and wholesale prices each pair with a currency field. Nothing here keeps a price and
     * its currency in step, so setting one leaves the other unchanged.
     */
    private String costPrice; //成本价
    private String costCurr; //成本币种
    private String wholesale; //商品批发的单价
    private String wholecurr; //商品批发的币种
    
    private String imageurl; //商品图片地址
    private String locale; //货存地点

    /**
     * Sets the ten core values and leaves sort3, sort4, imageurl and locale null. The arguments
     * run amount, retailPrice, retailAmount, which is not the order the fields are declared in.
     * Every parameter is a String, so the compiler cannot catch a swapped pair.
     */
    public Cxkczy(String wareid, String sort1, String sort2, String amount,
                    String retailPrice, String retailAmount,
                    String costPrice, String costCurr,
                    String wholesale, String wholecurr)
    {
        this.wareid = wareid;
        this.sort1 = sort1;
        this.sort2 = sort2;
        this.amount = amount;
        this.retailPrice = retailPrice;
        this.retailAmount = retailAmount;
        this.costPrice = costPrice;
        this.costCurr = costCurr;
        this.wholesale = wholesale;
        this.wholecurr = wholecurr;
    }

    /**
     * Same as the ten-argument form, with sort3 inserted after sort2 and before amount. sort4,
     * imageurl and locale stay null.
     */
    public Cxkczy(String wareid, String sort1, String sort2, String sort3, String amount,
                    String retailPrice, String retailAmount,
                    String costPrice, String costCurr,
                    String wholesale, String wholecurr)
    {
        this.wareid = wareid;
        this.sort1 = sort1;
        this.sort2 = sort2;
        this.sort3 = sort3;
        this.amount = amount;
        this.retailPrice = retailPrice;
        this.retailAmount = retailAmount;
        this.costPrice = costPrice;
        this.costCurr = costCurr;
        this.wholesale = wholesale;
        this.wholecurr = wholecurr;
    }

    /**
     * Takes all four sort values, then the same trailing values in the same order as the shorter
     * forms. Only imageurl and locale stay null.
     */
    public Cxkczy(String wareid, String sort1, String sort2, String sort3, String sort4, String amount,
                    String retailPrice, String retailAmount,
                    String costPrice, String costCurr,
                    String wholesale, String wholecurr)
    {
        this.wareid = wareid;
        this.sort1 = sort1;
        this.sort2 = sort2;
        this.sort3 = sort3;
        this.sort4 = sort4;
        this.amount = amount;
        this.retailPrice = retailPrice;
        this.retailAmount = retailAmount;
        this.costPrice = costPrice;
        this.costCurr = costCurr;
        this.wholesale = wholesale;
        this.wholecurr = wholecurr;
    }

    /**
                    * 获取商品颜色
                    * @return
                    */
    public String getSort1() {
        return sort1;
    }

    /**
                    * 修改商品颜色
                    * @param sort1
                    */
    public void setSort1(String sort1) {
        this.sort1 = sort1;
    }

    /**
                    * 获取商品尺码
                    * @return
                    */
    public String getSort2() {
        return sort2;
    }

    /**
                    * 修改商品尺码
                    * @param sort2
                    */
    public void setSort2(String sort2) {
        this.sort2 = sort2;
    }

    /**
                    * 获取第三个颜色属性
                    * @return
                    */
    public String getSort3() {
        return sort3;
    }

    /**
                    * 修改第三个颜色属性
                    * @param sort3
                    */
    public void setSort3(String sort3) {
        this.sort3 = sort3;
    }

    /**
                    * 获取第四个颜色属性
                    * @return
                    */
    public String getSort4() {
        return sort4;
    }

    /**
                    * 修改第四个颜色属性
                    * @param sort4
                    */
    public void setSort4(String sort4) {
        this.sort4 = sort4;
    }

    /**
                    * 该商品总共的定货数量
                    * @return
                    */
    public String getAmount() {
        return amount;
    }

    /**
                    * 要修改该商品颜色及尺码的定货数量
                    * @param amount
                    */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
                    * 零售价
                    * @return
                    */
    public String getRetailPrice() {
        return retailPrice;
    }

    /**
                    * 修改零售价
                    * @param retailPrice
                    */
    public void setRetailPrice(String retailPrice) {
        this.retailPrice = retailPrice;
    }

    /**
                    * 该商品当前尺码的零售数量
                    * @return
                    */
    public String getRetailAmount() {
        return retailAmount;
    }

    /**
                    * 修改该商品当前尺码的零售数量
                    * @param retailAmount
                    */
    public void setRetailAmount(String retailAmount) {
        this.retailAmount = retailAmount;
    }

    /**
                    * 商品id
                    * @return
                    */
    public String getWareid() {
        return wareid;
    }

    /**
                    * 修改商品id
                    * @param wareid
                    */
    public void setWareid(String wareid) {
        this.wareid = wareid;
    }

    /**
                    * 该商品的成本价
                    * @return
                    */
    public String getCostPrice() {
        return costPrice;
    }

    /**
                    * 修改该商品的成本价
                    * @param costPrice
                    */
    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    /**
                    * 成本币种
                    * @return
                    */
    public String getCostCurr() {
        return costCurr;
    }

    /**
                    * 修改币种
                    * @param costCurr
                    */
    public void setCostCurr(String costCurr) {
        this.costCurr = costCurr;
    }

    /**
                    * 批发单价
                    * @return
                    */
    public String getWholesale() {
        return wholesale;
    }

    /**
                    * 修改批发单价
                    * @param wholesale
                    */
    public void setWholesale(String wholesale) {
        this.wholesale = wholesale;
    }

    /**
                    * 批发币种
                    * @return
                    */
    public String getWholecurr() {
        return wholecurr;
    }

    /**
                    * 修改币种
                    * @param wholecurr
                    */
    public void setWholecurr(String wholecurr) {
        this.wholecurr = wholecurr;
    }

    /**
                    * 获取商品图片地址
                    * @return
                    */
    public String getImageurl() {
        // Null unless setImageurl has been called, because no constructor assigns this field.
        return imageurl;
    }

    /**
                    * 修改商品图片地址
                    * @param imageurl
                    */
    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    /**
                    * 获取货存地点
                    * @return
                    */
    public String getLocale() {
        // Null unless setLocale has been called, because no constructor assigns this field.
        return locale;
    }

    /**
                    * 修改货存地点
                    * @param locale
                    */
    public void setLocale(String locale) {
        this.locale = locale;
    }
}
