/*
 * Holds one size row with an id, a display name, a number and the group it belongs to, plus int
 * fields for deletion, use, selection, paging and date that are filled through setters. Each
 * constructor fills a different subset of the string fields and leaves the rest null, and every
 * int field starts at 0 unless it is set. Equality and hashing rest only on sizeId and sizeName,
 * so two objects with the same pair match in hash-based collections whatever their other fields
 * hold.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Size implements Comparable<Size>, Serializable
{
	/**
	 * Fixed serialization id; changing it makes previously serialized Size objects fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -5830684854751754956L;
	/**
     * 尺寸ID
     */
    private String sizeId;
    /**
     * 尺寸名称
     */
    private String sizeName;

	/**
     * 尺寸编号
     */
    private String sizeNum;
    
    /**
     * 尺寸组
     */
    private String groupNum;
    
    /**
     * 是否删除
     */
    private int noused;
    
    private int page;
    
    /**
     * Sets only groupNum, so sizeId and sizeName stay null.
     */
    public Size(String groupNum){
    	this.groupNum = groupNum;
    }
    
    public Size(String sizeid, String sizename)
    {
    	this.sizeId = sizeid;
    	this.sizeName = sizename;
    }
    
    private int selbj;
    
    public Size(String sizeId, String sizeName, String sizeNum,
			String groupNum)
	{
		super();
		this.sizeId = sizeId;
		this.sizeName = sizeName;
		this.sizeNum = sizeNum;
		this.groupNum = groupNum;
	}
    
    /**
     * Leaves sizeId null; only the name, number and group are set.
     */
    public Size(String sizeName, String sizeNum,
			String groupNum)
	{
		super();
		this.sizeName = sizeName;
		this.sizeNum = sizeNum;
		this.groupNum = groupNum;
	}

	@Override
    public int compareTo(Size o)
    {
        
        return 0;
    }

	/**
	 * Same as the four-argument constructor, but it also sets noused, which otherwise stays 0.
	 */
	public Size(String sizeId, String sizeName, String sizeNum,
			String groupNum, int noused)
	{
		super();
		this.sizeId = sizeId;
		this.sizeName = sizeName;
		this.sizeNum = sizeNum;
		this.groupNum = groupNum;
		this.noused = noused;
	}

	public String getSizeId()
    {
        return sizeId;
    }

    public void setSizeId(String sizeId)
    {
        this.sizeId = sizeId;
    }

    public String getSizeName()
    {
        return sizeName;
    }

    public void setSizeName(String sizeName)
    {
        this.sizeName = sizeName;
    }

    public int getSelbj()
    {
        return selbj;
    }

    public void setSelbj(int selbj)
    {
        this.selbj = selbj;
    }

	public String getSizeNum()
	{
		return sizeNum;
	}

	public void setSizeNum(String sizeNum)
	{
		this.sizeNum = sizeNum;
	}

	public String getGroupNum()
	{
		return groupNum;
	}

	public void setGroupNum(String groupNum)
	{
		this.groupNum = groupNum;
	}

	public int getNoused()
	{
		return noused;
	}

	public void setNoused(int noused)
	{
		this.noused = noused;
	}

	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	@Override
	public int hashCode()
	{
		// Combines only the sizeId and sizeName hashes, matching equals; a null field counts as 0.
		// Overflow just wraps around.
		int hash = (this.sizeId == null ? 0 : this.sizeId.hashCode()) * 31 + (this.sizeName == null ? 0 : this.sizeName.hashCode());
		return hash;
	}

	/**
     * 是否被使用
     */
    private int isused;

	public int getIsused()
	{
		return isused;
	}

	public void setIsused(int isused)
	{
		this.isused = isused;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj == null)return false;
		Size size = (Size)obj;
		// Both sizeId and sizeName must match, and sizeNum, groupNum and the int fields are
		// ignored; for example ("1","S") equals ("1","S") even when the two groups differ.
		if(size.sizeId.equals(this.sizeId) && size.sizeName.equals(this.sizeName)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Plain int that stays 0 until setDate is called.
	 */
	private int date;

	public int getDate()
	{
		return date;
	}

	public void setDate(int date)
	{
		this.date = date;
	}
    
}
