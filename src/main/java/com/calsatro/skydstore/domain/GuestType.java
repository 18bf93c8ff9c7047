/*
 * Represents a customer level with its id, name, default and purchase discount rates, and two
 * string flags. Equality and hashing use both vtId and vtName, while natural ordering compares
 * vtId as an integer.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class GuestType implements Comparable<GuestType>,Serializable {

	private static final long serialVersionUID = 1L;

	//客户等级编号
	private String vtId;
	//客户等级名称
	private String vtName;
	//默认折扣率
	private String discount;
	//进货折扣率
	private String centrate;
	/**
	 * 是否要应用到商品，1 应用 0 不应用
	 */
	private String noused;
	/**
	 * 是否是默认的分类，1意味着是默认类别
	 */
	private String defbj;
	
	public String getDefbj() {
		return defbj;
	}
	public void setDefbj(String defbj) {
		this.defbj = defbj;
	}
	/**
	 * The discount rate comes in through the parameter named discoutn; defbj is not set here.
	 */
	public GuestType(String vtId, String vtName, String discoutn,
			String centrate, String noused) {
		super();
		this.vtId = vtId;
		this.vtName = vtName;
		this.discount = discoutn;
		this.centrate = centrate;
		this.noused = noused;
	}
	/**
	 * Sets only id and name; rates and flags stay null, which is still enough for equals, hashCode
	 * and compareTo.
	 */
	public GuestType(String vtId,String vtName){
		this.vtId = vtId;
		this.vtName = vtName;
	}
	
	public String getVtName() {
		return vtName;
	}
	public void setVtName(String vtName) {
		this.vtName = vtName;
	}
	public String getVtId() {
		return vtId;
	}
	public void setVtId(String vtId) {
		this.vtId = vtId;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getCentrate() {
		return centrate;
	}
	public void setCentrate(String centrate) {
		this.centrate = centrate;
	}
	public String getNoused() {
		return noused;
	}
	public void setNoused(String noused) {
		this.noused = noused;
	}
	@Override
	/**
	 * 只有编号都一样才会一样，编号是唯一的
	 */
	public int compareTo(GuestType guestType) {
		
		// Parses the ids as integers, so "2" sorts before "10"; a non-numeric or null id throws
		// NumberFormatException.
		Integer vtId = Integer.parseInt(getVtId());
		Integer vtId2 = Integer.parseInt(guestType.getVtId());
		return vtId.compareTo(vtId2);
	}
	
	@Override
	public int hashCode() {
		// Each of vtId and vtName is dereferenced here, so both must be non-null; the product
		// covers the same two fields that equals compares.
		return this.vtId.hashCode()*this.vtName.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GuestType other = (GuestType) obj;
		if (vtId == null) {
			if (other.vtId != null)
				return false;
		} else if (!vtId.equals(other.vtId))
			return false;
		if (vtName == null) {
			if (other.vtName != null)
				return false;
		} else if (!vtName.equals(other.vtName))
			return false;
		return true;
	}
}
