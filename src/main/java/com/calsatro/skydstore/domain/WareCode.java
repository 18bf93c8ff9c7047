/*
 * Holds one product record as a serializable bean. It carries identity (wareId, wareno, warename),
 * classification (type, brand, season, year), price strings, colour and size details, and totals.
 * The overloaded constructors each fill a different subset of fields, and everything else stays
 * null (or 0 for page and date) until its setter runs. Values are kept as text and left for
 * callers to parse, except in compareTo, which reads wareId as an int. Equality and hashing rest
 * on wareId together with warename, while ordering uses only the numeric wareId.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;
import java.util.List;

public class WareCode implements Comparable<WareCode>,Serializable
{
	private static final long serialVersionUID = 4628157158314151101L;
	
	/**
	 * No constructor assigns this, so it is null on every new instance until setAmount is called;
	 * the same holds for color, locale, model, barcode, areaid, areaname, retdatestr, colorid0,
	 * sizeid0 and sizename.
	 */
	private String amount;
	private String wareno;
	private String warename;
	private String units;
	private String brandId;
	private String seasonName;
	private String typeId;
	private String typeName;
	private String accid;
	private String prodYear;
	private String prodNo;
	private String retailsale;
	private String remark;
	private String noused;
	private String sizeGroupNo;
	private String wareId;
	private String sale1; 
	private String sale2; 
	private String sale3; 
	private String sale4; 
	private String sale5;
	/**
	 * Being an int rather than a String, page reads as 0, not null, whenever the chosen
	 * constructor leaves it out.
	 */
	private int page;
	private String enterSale;
	private String color;
	private String downEnabled;
	private String brandName;
	private String locale;
	private String model;
	private String barcode;
	private String areaid;
	private String areaname;
	private String retdatestr;  //退货日期
	
	private String colorid0;
	private String sizeid0;
	private String colorname;
	private String sizename; 
	/**
	 * setSizeLists stores the very list it is given, so later changes the caller makes to that
	 * list show through getSizeLists.
	 */
	private List<String[]> sizeLists;
	/**
	 * No constructor sets this, so it stays 0 until setDate is called.
	 */
	private int date;
	private String imgName;
	
	private String amtkchj;  //库存合计
	private String amthj;  //合计
	private String currhj; //零售合计
	
	
	public List<String[]> getSizeLists() {
		return sizeLists;
	}

	public void setSizeLists(List<String[]> sizeLists) {
		this.sizeLists = sizeLists;
	}

	/**
	 * Fills only id, number, name, colour name, image name and retail price; colorname and imgName
	 * are set by no other constructor.
	 */
	public WareCode(String wareId, String wareno, String warename,
					String colorname, String imgName, String retailsale) {
		super();
		this.wareId = wareId;
		this.wareno = wareno;
		this.warename = warename;
		this.colorname = colorname;
		this.imgName = imgName;
		this.retailsale = retailsale;
	}
	

	/**
	 * Leaves every field at its default, so all data must come through the setters.
	 */
	public WareCode() {
		super();
	}

	/**
	 * The only constructor that sets accid and remark. Here retailSale comes before enterSale, the
	 * reverse of the 21-argument forms, so positional callers must follow this exact order. The
	 * parameter proadNo fills prodNo.
	 */
	public WareCode(String wareId, String wareno, String warename,
			String units, String brandId, String seasonName,
			String typeId, String typeName, String accId, String prodYear,
			String proadNo, String retailSale, String enterSale,
			String remark, String noused, String sizeGroupNo, String sale1,
			String sale2, String sale3, String sale4, String sale5, int page) {
		super();
		this.wareId = wareId;
		this.wareno = wareno;
		this.warename = warename;
		this.units = units;
		this.brandId = brandId;
		this.seasonName = seasonName;
		this.typeId = typeId;
		this.typeName = typeName;
		this.accid = accId;
		this.prodYear = prodYear;
		this.prodNo = proadNo;
		this.retailsale = retailSale;
		this.enterSale = enterSale;
		this.remark = remark;
		this.noused = noused;
		this.sizeGroupNo = sizeGroupNo;
		this.sale1 = sale1;
		this.sale2 = sale2;
		this.sale3 = sale3;
		this.sale4 = sale4;
		this.sale5 = sale5;
		this.page = page;
	}


	/**
	 * Differs from the next constructor only in its 20th parameter: a String here fills
	 * downEnabled, while an int there fills page, so Java picks between them by that argument's
	 * type. This is the only constructor that sets downEnabled.
	 */
	public WareCode(String wareId, String wareNo, String wareName,
					String unit, String typeId, String typeName, String brandId,
					String brandName, String seasonName, String prodYear,
					String prodNo, String sizeGroupNo, String enterSale, String retailSale, String sale1, String sale2, String sale3, String sale4, String sale5, String downEnabled, String noused) {
		super();
		this.wareId = wareId;
		this.wareno = wareNo;
		this.warename = wareName;
		this.units = unit;
		this.typeId = typeId;
		this.typeName = typeName;
		this.brandId = brandId;
		this.brandName = brandName;
		this.seasonName = seasonName;
		this.prodYear = prodYear;
		this.prodNo = prodNo;
		this.sizeGroupNo = sizeGroupNo;
		this.enterSale = enterSale;
		this.retailsale = retailSale;
		this.sale1 = sale1;
		this.sale2 = sale2;
		this.sale3 = sale3;
		this.sale4 = sale4;
		this.sale5 = sale5;
		this.downEnabled = downEnabled;
		this.noused = noused;
	}

	/**
	 * page arrives as the 20th argument and downEnabled stays null; all other slots match the
	 * constructor above.
	 */
	public WareCode(String wareId, String wareNo, String wareName,
			String unit, String typeId, String typeName, String brandId,
			String brandName, String seasonName, String prodYear,
			String prodNo, String sizeGroupNo, String enterSale, String retailSale, String sale1, String sale2, String sale3, String sale4, String sale5, int page, String noused) {
		super();
		this.wareId = wareId;
		this.wareno = wareNo;
		this.warename = wareName;
		this.units = unit;
		this.typeId = typeId;
		this.typeName = typeName;
		this.brandId = brandId;
		this.brandName = brandName;
		this.seasonName = seasonName;
		this.prodYear = prodYear;
		this.prodNo = prodNo;
		this.sizeGroupNo = sizeGroupNo;
		this.enterSale = enterSale;
		this.retailsale = retailSale;
		this.sale1 = sale1;
		this.sale2 = sale2;
		this.sale3 = sale3;
		this.sale4 = sale4;
		this.sale5 = sale5;
		this.page = page;
		this.noused = noused;
	}





	/**
	 * Apart from the no-arg form, this is the only constructor that leaves wareId null. hashCode
	 * then uses 0 for the id part, which makes the whole hash 0 whatever the name, and compareTo
	 * on such an instance throws NumberFormatException.
	 */
	public WareCode(String wareNo, String wareName, String typeId,
					String typeName, String brandId, String brandName,
					String seasonName, String prodYear) {
		super();
		this.wareno = wareNo;
		this.warename = wareName;
		this.typeId = typeId;
		this.typeName = typeName;
		this.brandId = brandId;
		this.brandName = brandName;
		this.seasonName = seasonName;
		this.prodYear = prodYear;
	}


	/**
	 * units is the fourth argument here but the seventh in the seven-String constructor below, and
	 * page is the only int parameter.
	 */
	public WareCode(String wareId, String wareNo, String wareName,
					String units, String brandName, String retailsale,
					String noused, int page) {
		super();
		this.wareId = wareId;
		this.wareno = wareNo;
		this.warename = wareName;
		this.units = units;
		this.brandName = brandName;
		this.retailsale = retailsale;
		this.noused = noused;
		this.page = page;
	}


    /**
     * Takes id, name, number in that order, unlike the four-argument form below, which takes id,
     * number, name. Since all parameters are String, swapping them compiles and silently stores
     * each value in the other's field.
     */
    public WareCode(String wareId, String wareName, String wareno, String brandName, String typeName){
        this.wareId = wareId;
        this.warename = wareName;
        this.wareno = wareno;
        this.brandName = brandName;
        this.typeName = typeName;
    }

	/**
	 * Uses the same id, name, number order as the five-argument form, followed by brand name,
	 * retail price, noused and units.
	 */
	public WareCode(String wareId, String wareName, String wareno, String brandName, String retailsale, String noused, String units){
		this.wareId = wareId;
		this.warename = wareName;
		this.wareno = wareno;
		this.brandName = brandName;
		this.retailsale = retailsale;
		this.noused = noused;
		this.units = units;
	}

	/**
	 * Takes number before name, the opposite of the two constructors just above.
	 */
	public WareCode(String wareid,String wareno,String warename,String brandname){
		this.wareId = wareid;
		this.wareno = wareno;
		this.warename = warename;
		this.brandName = brandname;
	}


	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getWareno() {
		return wareno;
	}

	public void setWareno(String wareno) {
		this.wareno = wareno;
	}

	public String getWarename() {
		return warename;
	}

	public void setWarename(String warename) {
		this.warename = warename;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getSeasonName() {
		return seasonName;
	}

	public void setSeasonName(String seasonName) {
		this.seasonName = seasonName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getAccid() {
		return accid;
	}

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public String getProdYear() {
		return prodYear;
	}

	public void setProdYear(String prodYear) {
		this.prodYear = prodYear;
	}

	public String getProdNo() {
		return prodNo;
	}

	public void setProdNo(String prodNo) {
		this.prodNo = prodNo;
	}

	public String getRetailsale() {
		return retailsale;
	}

	public void setRetailsale(String retailsale) {
		this.retailsale = retailsale;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getNoused() {
		return noused;
	}

	public void setNoused(String noused) {
		this.noused = noused;
	}

	public String getSizeGroupNo() {
		return sizeGroupNo;
	}

	public void setSizeGroupNo(String sizeGroupNo) {
		this.sizeGroupNo = sizeGroupNo;
	}



	public String getWareId() {
		return wareId;
	}

	public void setWareId(String wareId) {
		this.wareId = wareId;
	}



	public String getSale1() {
		return sale1;
	}

	public void setSale1(String sale1) {
		this.sale1 = sale1;
	}

	public String getSale2() {
		return sale2;
	}

	public void setSale2(String sale2) {
		this.sale2 = sale2;
	}

	public String getSale3() {
		return sale3;
	}

	public void setSale3(String sale3) {
		this.sale3 = sale3;
	}

	public String getSale4() {
		return sale4;
	}

	public void setSale4(String sale4) {
		this.sale4 = sale4;
	}

	public String getSale5() {
		return sale5;
	}

	public void setSale5(String sale5) {
		this.sale5 = sale5;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getEnterSale() {
		return enterSale;
	}

	public void setEnterSale(String enterSale) {
		this.enterSale = enterSale;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getDownEnabled() {
		return downEnabled;
	}

	public void setDownEnabled(String downEnabled) {
		this.downEnabled = downEnabled;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getRetdatestr() {
		return retdatestr;
	}

	public void setRetdatestr(String retdatestr) {
		this.retdatestr = retdatestr;
	}

	/**
	 * Orders by wareId read as a base-10 int, so "9" sorts before "10" because 9 < 10, whereas
	 * plain string order would put "10" first. Both ids must parse: null, non-digit text or a
	 * value beyond int range throws NumberFormatException. warename plays no part, so two entries
	 * with the same id but different names compare as 0 even though equals reports them different.
	 */
	@Override
	public int compareTo(WareCode wareCode) {
		// 比较商品ID
		Integer m = Integer.parseInt(this.getWareId());
		Integer n = Integer.parseInt(wareCode.getWareId());
		return m.compareTo(n);
	}

	/**
	 * Multiplies the two field hashes, counting a null field as 0, so an instance lacking wareId
	 * or warename always hashes to 0. The product may overflow and wrap, but equal objects share
	 * both fields and therefore still get the same hash.
	 */
	@Override
	public int hashCode() {
		int idHash = this.wareId == null ? 0 : this.wareId.hashCode();
		int nameHash = this.warename == null ? 0 : this.warename.hashCode();
		return idHash * nameHash;
	}

	/**
	 * Two entries are equal when both wareId and warename match, with null matching only null.
	 * Using getClass instead of instanceof means an instance of a subclass never equals a
	 * WareCode.
	 */
	@Override
	public boolean equals(Object obj) {
		
		if (this ==  obj) 
			return true;
		
		if ( null == obj)
			return false;
		
		if ( getClass() != obj.getClass() )
			return false;
		
		WareCode other = (WareCode) obj;
		
		if (this.wareId == null) 
		{
			if (other.wareId != null) 
				return false;
		} 
		else if (!this.wareId.equals(other.wareId)) 
		{
			return false;
		}
		
		if (this.warename == null) 
		{
			if (other.warename != null) 
				return false;
		} 
		else if (!this.warename.equals(other.warename)) 
		{
			return false;
		}
		return true;
	}

	public String getColorid0() {
		return colorid0;
	}

	public void setColorid0(String colorid0) {
		this.colorid0 = colorid0;
	}

	public String getSizeid0() {
		return sizeid0;
	}

	public void setSizeid0(String sizeid0) {
		this.sizeid0 = sizeid0;
	}

	public String getColorname() {
		return colorname;
	}

	public void setColorname(String colorname) {
		this.colorname = colorname;
	}

	public String getSizename() {
		return sizename;
	}

	public void setSizename(String sizename) {
		this.sizename = sizename;
	}

	/**
	 * Static, so it returns the class constant rather than any instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getAmtkchj() {
		return amtkchj;
	}

	public void setAmtkchj(String amtkchj) {
		this.amtkchj = amtkchj;
	}

	public String getAmthj() {
		return amthj;
	}

	public void setAmthj(String amthj) {
		this.amthj = amthj;
	}

	public String getCurrhj() {
		return currhj;
	}

	public void setCurrhj(String currhj) {
		this.currhj = currhj;
	}
	
}
