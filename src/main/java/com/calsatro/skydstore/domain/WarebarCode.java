/*
 * Holds one barcode record that links a barcode to a ware, a colour and a size, by both id and
 * display name, with an optional brand name. Equality and hashing rest on accId and barCode
 * together. Sorting orders records by codeId read as a number, highest first. No constructor sets
 * accId, so it stays null until setAcccId is called.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class WarebarCode implements Serializable,Comparable<WarebarCode> {
	/**
	 * Keeping this value fixed lets serialized forms stay readable after compatible field changes;
	 * changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7568857536884280130L;
	private String codeId;
	private String accId;
	private String barCode;
	private String wareId;
	private String wareno;
	private String warename;
	private String colorId;
	private String colorname;
	private String sizeId;
	private String sizename;
	private String brandname;
	
	/**
	 * Fills ids and names for the ware, colour and size; accId and brandname stay null.
	 */
	public WarebarCode(String codeId, String barCode, String wareId,
			String wareno, String warename, String colorId, String colorname,
			String sizeId, String sizename) {
		this.codeId = codeId;
		this.barCode = barCode;
		this.wareId = wareId;
		this.wareno = wareno;
		this.warename = warename;
		this.colorId = colorId;
		this.colorname = colorname;
		this.sizeId = sizeId;
		this.sizename = sizename;
	}

	/**
	 * Names-only form: wareId, colorId and sizeId stay null, along with accId and brandname.
	 */
	public WarebarCode(String codeId, String barcode, String wareno, String warename, String colorname,
			String sizename) {
		this.codeId = codeId;
		this.barCode = barcode;
		this.wareno = wareno;
		this.warename = warename;
		this.colorname = colorname;
		this.sizename = sizename;
	}

	/**
	 * Fullest form. brandname sits between warename and colorid, and because every parameter is a
	 * String, a misordered call still compiles.
	 */
	public WarebarCode(String codeid, String barcode, String wareid,String wareno, String warename, String brandname, String colorid,
			String colorname, String sizeid, String sizename) {
		this.codeId = codeid;
		this.barCode = barcode;
		this.wareId = wareid;
		this.wareno = wareno;
		this.warename = warename;
		this.setBrandname(brandname);
		this.colorId = colorid;
		this.colorname = colorname;
		this.sizeId = sizeid;
		this.sizename = sizename;
	}

	public String getCodeId() {
		return codeId;
	}
	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}
	public String getAcccId() {
		return accId;
	}
	/**
	 * Only place accId is set. Until then equals and hashCode in effect compare barCode alone,
	 * since a null accId matches only another null.
	 */
	public void setAcccId(String accId) {
		this.accId = accId;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public String getWareId() {
		return wareId;
	}
	public void setWareId(String wareId) {
		this.wareId = wareId;
	}
	public String getColorId() {
		return colorId;
	}
	public void setColorId(String colorId) {
		this.colorId = colorId;
	}
	public String getSizeId() {
		return sizeId;
	}
	public void setSizeId(String sizeId) {
		this.sizeId = sizeId;
	}
	
	/**
	 * With accId null the first term is 31*0, so the hash reduces to barCode's hash; for example,
	 * it equals "123".hashCode() for barCode "123".
	 */
	@Override
	public int hashCode() {
		// Built from accId and barCode, the same fields equals uses; either may be null.
		return 31 * (accId == null ? 0 : accId.hashCode()) + (barCode == null ? 0 : barCode.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WarebarCode other = (WarebarCode) obj;
		if (accId == null) {
			if (other.accId != null)
				return false;
		} else if (!accId.equals(other.accId))
			return false;
		if (barCode == null) {
			if (other.barCode != null)
				return false;
		} else if (!barCode.equals(other.barCode))
			return false;
		return true;
	}
	/**
	 * Orders by codeId read as a number, highest first, so codeIds "9" and "12" sort 12 then 9,
	 * where reversed string order would give 9 then 12. A null codeId throws NullPointerException
	 * and a non-numeric one throws NumberFormatException from Double.parseDouble.
	 */
	@Override
	public int compareTo(WarebarCode another) {
		Double id = Double.parseDouble(this.getCodeId());
		Double id2 = Double.parseDouble(another.getCodeId());
		return id2.compareTo(id);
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

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}
}
