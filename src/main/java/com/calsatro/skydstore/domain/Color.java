/*
 * Represents a colour with an id, a name and an optional code number, plus an int selection mark,
 * an int flag and a string flag, set through constructors or setters. Two colours are equal when
 * both id and name match, with nulls handled. They sort in ascending order of the id read as an
 * integer.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Color implements Comparable<Color>,Serializable {

	private static final long serialVersionUID = -6192255726028725769L;
	/**标识*/
	private String colorId;
	/**名称*/
	private String colorName;
	/**编号*/
	private String colorNum;
	/*是否勾选*/
	private int selbj;

	private int noused;

	private String usedbj;

	public Color(String colorid,String colorname){
		this.colorId=colorid;
		this.colorName=colorname;
	}
	public Color(String colorId, String colorName, String colorNum) {
		super();
		this.colorId = colorId;
		this.colorName = colorName;
		this.colorNum = colorNum;
	}

	public Color(String colorId, String colorName, String colorNum, int noused) {
		super();
		this.colorId = colorId;
		this.colorName = colorName;
		this.colorNum = colorNum;
		this.noused = noused;
	}

	/**
	 * The int comes first here so this form does not clash with the two-string constructor. It
	 * leaves the code number null.
	 */
	public Color(int selbj, String colorId, String colorName) {
		super();
		this.selbj = selbj;
		this.colorId = colorId;
		this.colorName = colorName;
	}
	public String getColorId() {
		return colorId;
	}
	public void setColorId(String colorId) {
		this.colorId = colorId;
	}
	public String getColorName() {
		return colorName;
	}
	public void setColorName(String colorName) {
		this.colorName = colorName;
	}
	public String getColorNum() {
		return colorNum;
	}
	public void setColorNum(String colorNum) {
		this.colorNum = colorNum;
	}
	@Override
	public int compareTo(Color color) {
		// The argument's id is parsed into size1 and this id into size2, and size2 is compared to
		// size1. That still gives ascending order: this id 3 against 12 returns a negative value.
		Integer size1 = Integer.parseInt(color.getColorId());
		Integer size2 = Integer.parseInt(this.getColorId());
		return size2.compareTo(size1);
	}

	@Override
	public int hashCode() {
		// Equal colours share an id and a name, so they get the same product. Unlike equals, a
		// null id or name here throws NullPointerException.
		return colorId.hashCode()*colorName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Color other = (Color) obj;
		if (colorId == null) {
			if (other.colorId != null)
				return false;
		} else if (!colorId.equals(other.colorId))
			return false;
		if (colorName == null) {
			if (other.colorName != null)
				return false;
		} else if (!colorName.equals(other.colorName))
			return false;
		return true;
	}

	public int getSelbj() {
		return selbj;
	}

	public void setSelbj(int selbj) {
		this.selbj = selbj;
	}

	public int getNoused() {
		return noused;
	}

	public void setNoused(int noused) {
		this.noused = noused;
	}

	public String getUsedbj() {
		return usedbj;
	}

	public void setUsedbj(String usedbj) {
		this.usedbj = usedbj;
	}
}
