/*
 * Serializable brand with an id and a name, plus two int flags for list selection that stay 0
 * unless set.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 品牌
 */
public class Brand implements Serializable {

	private static final long serialVersionUID = 1L;

	private String brandId;
	private String brandName;
	/**是否勾选*/
	private int selbj;
	/**多选标记*/
	private int tag;

	/**
	 * This constructor takes the name before the id, the reverse of the other constructor, so
	 * swapped arguments are not caught; selbj and tag start at 0.
	 */
	public Brand(String brandName, String brandId) {
		super();
		this.brandName = brandName;
		this.brandId = brandId;
	}

	public Brand(String brandId, String brandName, int selbj) {
		super();
		this.brandId = brandId;
		this.brandName = brandName;
		this.selbj = selbj;
	}

	public String getBrandId() {
		return brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public int getSelbj() {
		return selbj;
	}

	public void setSelbj(int selbj) {
		this.selbj = selbj;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
