/*
 * Holds one grid cell's icon resource and caption, which are fixed in the constructor, and a
 * selection flag that starts false and changes only through setSelected.
 */
package com.calsatro.skydstore.bill.model;

/**
 * 记账类别图标：图标资源、说明文字和是否选中
 */
public class NewRecordGridViewModel {

	private int resId;

	private String des;

	private String colorid;

	private boolean selected;

	public NewRecordGridViewModel(int resId, String des) {
		this.resId = resId;
		this.des = des;
	}

	public int getResId() {
		return resId;
	}

	public String getDes() {
		return des;
	}

	public String getColorid() {
		return colorid;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
