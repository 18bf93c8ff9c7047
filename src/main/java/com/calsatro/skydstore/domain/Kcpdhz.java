/*
 * Holds one row of stock-check figures as text: four value columns that every constructor sets,
 * plus identifying fields that depend on which constructor is used. Three constructors describe a
 * ware by name and number, with optional color and then size, and one describes a house instead
 * and leaves the ware fields null. All parameters are String, so argument count alone selects the
 * constructor.
 */
package com.calsatro.skydstore.domain;

/**
 * Kcpdhz盘点库盈库亏的Bean
 * 
 */
public class Kcpdhz {

	/**
	 * Identifying fields; the constructors fill progressively more of warename, wareno, colorname
	 * and sizename.
	 */
	private String warename;

	private String wareno;

	private String sizename;

	private String colorname;

	/**
	 * The four value columns; every constructor sets all of them from its last four arguments.
	 */
	private String zhangmianshu;

	private String shipanshu;

	private String yingkuishu;

	private String yingkuijine;
	
	/**
	 * Set only by the five-argument constructor or setHousename; the ware-based constructors leave
	 * it null.
	 */
	private String housename;

	/**
	 * Six arguments: warename and wareno plus the four values; colorname, sizename and housename
	 * stay null.
	 */
	public Kcpdhz(String warename, String wareno, String zhangmianshu,
			String shipanshu, String yingkuishu, String yingkuijine) {
		super();
		this.warename = warename;
		this.wareno = wareno;
		this.zhangmianshu = zhangmianshu;
		this.shipanshu = shipanshu;
		this.yingkuishu = yingkuishu;
		this.yingkuijine = yingkuijine;
	}

	/**
	 * Seven arguments: adds colorname in third position, so the value columns shift one place
	 * right compared with the six-argument form.
	 */
	public Kcpdhz(String warename, String wareno, String colorname,
			String zhangmianshu, String shipanshu, String yingkuishu,
			String yingkuijine) {
		super();
		this.warename = warename;
		this.wareno = wareno;
		this.colorname = colorname;
		this.zhangmianshu = zhangmianshu;
		this.shipanshu = shipanshu;
		this.yingkuishu = yingkuishu;
		this.yingkuijine = yingkuijine;
	}

	/**
	 * Eight arguments: colorname then sizename before the values; only housename stays null.
	 */
	public Kcpdhz(String warename, String wareno, String colorname,
			String sizename, String zhangmianshu, String shipanshu,
			String yingkuishu, String yingkuijine) {
		super();
		this.warename = warename;
		this.wareno = wareno;
		this.colorname = colorname;
		this.sizename = sizename;
		this.zhangmianshu = zhangmianshu;
		this.shipanshu = shipanshu;
		this.yingkuishu = yingkuishu;
		this.yingkuijine = yingkuijine;
	}

	/**
	 * Five arguments: a house name plus the four values, with warename, wareno, colorname and
	 * sizename left null; housename is assigned through its setter.
	 */
	public Kcpdhz(String housename, String zhangmianshu, String shipanshu,
			String yingkuishu, String yingkuijine) {
		super();
		this.setHousename(housename);
		this.zhangmianshu = zhangmianshu;
		this.shipanshu = shipanshu;
		this.yingkuishu = yingkuishu;
		this.yingkuijine = yingkuijine;
	}

	public String getWarename() {
		return warename;
	}

	public void setWarename(String warename) {
		this.warename = warename;
	}

	public String getWareno() {
		return wareno;
	}

	public void setWareno(String wareno) {
		this.wareno = wareno;
	}

	public String getSizename() {
		return sizename;
	}

	public void setSizename(String sizename) {
		this.sizename = sizename;
	}

	public String getColorname() {
		return colorname;
	}

	public void setColorname(String colorname) {
		this.colorname = colorname;
	}

	public String getZhangmianshu() {
		return zhangmianshu;
	}

	public void setZhangmianshu(String zhangmianshu) {
		this.zhangmianshu = zhangmianshu;
	}

	public String getShipanshu() {
		return shipanshu;
	}

	public void setShipanshu(String shipanshu) {
		this.shipanshu = shipanshu;
	}

	public String getYingkuishu() {
		return yingkuishu;
	}

	public void setYingkuishu(String yingkuishu) {
		this.yingkuishu = yingkuishu;
	}

	public String getYingkuijine() {
		return yingkuijine;
	}

	public void setYingkuijine(String yingkuijine) {
		this.yingkuijine = yingkuijine;
	}

	public String getHousename() {
		return housename;
	}

	public void setHousename(String housename) {
		this.housename = housename;
	}

}
