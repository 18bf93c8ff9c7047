/*
 * Holds one ware image entry for display: an id, image name and row id, plus the ware number, name
 * and string flags for order state, color count and stock type. Only id and image name can be
 * given to a constructor; the other fields are set afterwards through setters.
 */
package com.calsatro.skydstore.domain;

public class ImageItem  {
	
	/**
	 * Unlike the other fields, id is public, so it can be written directly as well as through
	 * setId.
	 */
	public String id;
	private String imageName;
	private String rowId;
	/**
	 * 商品编号
	 */
	private String wareno;
	/**
	 * 商品名称
	 */
	private String warename;
	
	/**
	 * 状态位：		0：线上线下都有，可以下单
					1：只有线上，不能下单
					2：已经下单，转入购物车
					3：线下
	 */
	private String tag;
	/**
	 * 多颜色：	0：单个颜色
				1：多个颜色
	 */
	private String colortag;
	/**
	 * 0：无库存型商品 1：有颜色库存表的商品
	 */
	private String moditag;
	public ImageItem(){}
	public ImageItem(String id, String imageName){
		this.id = id;
		this.imageName = imageName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}
	public String getRowId() {
		return rowId;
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
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getColortag() {
		return colortag;
	}
	public void setColortag(String colortag) {
		this.colortag = colortag;
	}
	public String getModitag() {
		return moditag;
	}
	public void setModitag(String moditag) {
		this.moditag = moditag;
	}
}
