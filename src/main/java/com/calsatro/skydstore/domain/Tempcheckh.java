/*
 * Holds the header of one note: its id, number, account, date, warehouse details, operator, state
 * tag and totals, all as strings except the int flag. Equality and hashing use only noteid, while
 * natural ordering uses noteno, so a sorted list orders by note number but a HashSet removes
 * duplicates by id. isToday, flag, remark, housePhone and houseAddress are filled only through
 * setters.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Tempcheckh implements Serializable, Comparable<Tempcheckh>
{
	private String isToday;
	private String noteid;
	private String noteno;
	private String accid;
	private String notedate;
	private String houseid;
	private String operant;
	private String statetag;
	/**
	 * This is the only int field, and it stays 0 until setFlag is called.
	 */
	private int flag;
	private String handno;
	/**
	 * The totals are held as text, and nothing here parses or checks them.
	 */
	private String totalamt;
	private String totalcurr;
	private String housename;
	private String remark;
	private String housePhone;
	private String houseAddress;


	public Tempcheckh()
	{
		super();
	}

	/**
	 * Leaves isToday, flag, remark, housePhone and houseAddress at null or 0.
	 */
	public Tempcheckh(String noteid, String noteno, String accid,
			String notedate, String houseid, String operant, String statetag,
			String handno, String totalamt, String totalcurr, String housename)
	{
		super();
		this.noteid = noteid;
		this.noteno = noteno;
		this.accid = accid;
		this.notedate = notedate;
		this.houseid = houseid;
		this.operant = operant;
		this.statetag = statetag;
		this.handno = handno;
		this.totalamt = totalamt;
		this.totalcurr = totalcurr;
		this.housename = housename;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getIsToday()
	{
		return isToday;
	}

	public void setIsToday(String isToday)
	{
		this.isToday = isToday;
	}

	public int getFlag()
	{
		return flag;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}

	public String getNoteid()
	{
		return noteid;
	}

	public void setNoteid(String noteid)
	{
		this.noteid = noteid;
	}

	public String getNoteno()
	{
		return noteno;
	}

	public void setNoteno(String noteno)
	{
		this.noteno = noteno;
	}

	public String getAccid()
	{
		return accid;
	}

	public void setAccid(String accid)
	{
		this.accid = accid;
	}

	public String getNotedate()
	{
		return notedate;
	}

	public void setNotedate(String notedate)
	{
		this.notedate = notedate;
	}

	public String getHouseid()
	{
		return houseid;
	}

	public void setHouseid(String houseid)
	{
		this.houseid = houseid;
	}

	public String getOperant()
	{
		return operant;
	}

	public void setOperant(String operant)
	{
		this.operant = operant;
	}

	public String getStatetag()
	{
		return statetag;
	}

	public void setStatetag(String statetag)
	{
		this.statetag = statetag;
	}

	public String getHandno()
	{
		return handno;
	}

	public void setHandno(String handno)
	{
		this.handno = handno;
	}

	public String getTotalamt()
	{
		return totalamt;
	}

	public void setTotalamt(String totalamt)
	{
		this.totalamt = totalamt;
	}

	public String getTotalcurr()
	{
		return totalcurr;
	}

	public void setTotalcurr(String totalcurr)
	{
		this.totalcurr = totalcurr;
	}

	public String getHousename()
	{
		return housename;
	}

	public void setHousename(String housename)
	{
		this.housename = housename;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Starts from 1 and adds 31 times 1 to the noteid hash, so a null noteid gives 31 and
		// equal noteids give equal hashes, as equals requires.
		result = prime * result + ((noteid == null) ? 0 : noteid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a Tempcheckh.
		if (getClass() != obj.getClass())
			return false;
		Tempcheckh other = (Tempcheckh) obj;
		// Two null noteids count as equal.
		if (noteid == null)
		{
			if (other.noteid != null)
				return false;
		}
		else if (!noteid.equals(other.noteid))
			return false;
		return true;
	}

	@Override
	public int compareTo(Tempcheckh another)
	{
		// Uses string order, not numeric order: "100" sorts before "99" because '1' < '9'. A null
		// noteno on either side throws NullPointerException.
		return this.getNoteno().compareTo(another.getNoteno());
	}

	public String getHouseAddress()
	{
		return houseAddress;
	}

	public void setHouseAddress(String houseAddress)
	{
		this.houseAddress = houseAddress;
	}

	public String getHousePhone()
	{
		return housePhone;
	}

	public void setHousePhone(String housePhone)
	{
		this.housePhone = housePhone;
	}

}
