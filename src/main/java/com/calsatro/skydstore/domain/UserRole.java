/*
 * Holds a user role: its id and name, a second id and name pair, an int tag and a free string.
 * Equality, hashing and natural ordering all rest on levelid alone. Roles with the same id
 * therefore collapse in hash sets and sort by id.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class UserRole implements Serializable, Comparable<UserRole>
{

	/**
	 * Fixed at 1; serialized roles keep deserializing as long as this value stays the same.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 用户角色名称
	 */
	private String levelname;
	
	/**
	 * 用户角色ID
	 */
	private String levelid;
	
	private String glevelid;
	
	private String glevelname;
	
	/**
	 * 标记
	 */
	private int tag;
	
	private String xxstr;

	public UserRole()
	{
		super();
	}
	
	public UserRole(String levelid, String levelname)
    {
        super();
        this.levelid = levelid;
        this.levelname = levelname;
    }
	
	public String getGlevelid()
	{
		return glevelid;
	}

	public void setGlevelid(String glevelid)
	{
		this.glevelid = glevelid;
	}

	public String getGlevelname()
	{
		return glevelname;
	}

	public void setGlevelname(String glevelname)
	{
		this.glevelname = glevelname;
	}

	public String getLevelid()
	{
		return levelid;
	}

	public void setLevelid(String levelid)
	{
		this.levelid = levelid;
	}

	public String getLevelname()
	{
		return levelname;
	}

	public void setLevelname(String levelname)
	{
		this.levelname = levelname;
	}

	public int getTag()
	{
		return tag;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	public String getXxstr()
	{
		return xxstr;
	}

	public void setXxstr(String xxstr)
	{
		this.xxstr = xxstr;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((levelid == null) ? 0 : levelid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserRole other = (UserRole) obj;
		// Two null levelids count as equal, which matches hashCode mapping null to 31.
		if (levelid == null)
		{
			if (other.levelid != null)
				return false;
		}
		else if (!levelid.equals(other.levelid))
			return false;
		return true;
	}

	@Override
	public int compareTo(UserRole another)
	{
		// Uses lexicographic string order, so "10" sorts before "2". A null levelid on either
		// object throws NullPointerException.
		return this.levelid.compareTo(another.levelid);
	}

}
