/*
 * Carries the header of a note tied to a supplier and a warehouse: ids, dates, supplier and
 * warehouse details, state, totals, operator, checker and pricing terms. Every field is a string
 * except the int cleartag. Three constructors fill the core fields and differ only in whether
 * statetag and the supplier price type and discount are included; the remaining fields come from
 * setters. Equality compares thirteen core fields, hashCode uses only noteid and noteno, and
 * natural order follows noteno as a string.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Wareinh implements Serializable,Comparable<Wareinh> {
	private String ntid;// 单据内码
	/**
	 * 单据编号
	 */
	private String noteid;
	private String accid;
	private String notedate;// 单据日期
	private String provid;// 供应商编号
	private String houseid;// 仓库编号
	private String statetag;// 订单状态
	private String handno;
	private String totalamt;// 商品件数
	private String totalcurr;// 商品总金额
	private String provname;// 供应商名称
	private String housename;// 仓库名称
	private String operant;//操作员
	private String orderno;//采购单号
	private String totalcost;//合计金额
	private String remark;//备注
	private String isToday;//是否是今天
	
	private String noteno;//单据号
	
	private String lastdate;//最后编辑时间
	
	/**
	 * Plain int, so it stays 0 until setCleartag is called; no constructor sets it.
	 */
	private int cleartag;
	private String checkman;//验收人
	
	private String houseAddress;
	private String housePhone;
	
	/**
	 * provpricetype and provdiscount are set only by the fifteen-argument constructor or by their
	 * setters.
	 */
	private String provpricetype;
	private String provdiscount;

	/**
	 * Leaves every object field null and cleartag at 0. hashCode throws on such an object until
	 * both noteid and noteno are set.
	 */
	public Wareinh() {
	}

	/**
	 * Twelve-argument form: fills everything the thirteen-argument form fills except statetag,
	 * which stays null. Both overloads take only Strings, so the number of arguments alone decides
	 * which one runs.
	 */
	public Wareinh(String noteid, String noteno, String accid, String notedate,
			String provid, String houseid, String handno, String totalamt,
			String totalcurr, String provname, String housename,String operant) {
		this.noteid = noteid;
		this.noteno = noteno;
		this.accid = accid;
		this.notedate = notedate;
		this.provid = provid;
		this.houseid = houseid;
		this.operant = operant;
		this.handno = handno;
		this.totalamt = totalamt;
		this.totalcurr = totalcurr;
		this.provname = provname;
		this.housename = housename;
	}

	/**
	 * Same as the twelve-argument form plus statetag, which comes right after houseid in the list;
	 * operant is the last parameter even though it is assigned earlier.
	 */
	public Wareinh(String noteid, String noteno, String accid, String notedate,
			String provid, String houseid, String statetag, String handno,
			String totalamt, String totalcurr, String provname,
			String housename,String operant) {
		super();
		this.noteid = noteid;
		this.noteno = noteno;
		this.accid = accid;
		this.notedate = notedate;
		this.provid = provid;
		this.houseid = houseid;
		this.operant = operant;
		this.statetag = statetag;
		this.handno = handno;
		this.totalamt = totalamt;
		this.totalcurr = totalcurr;
		this.provname = provname;
		this.housename = housename;
	}

	/**
	 * Same as the thirteen-argument form, then also sets the supplier price type and discount, in
	 * that order at the end of the list.
	 */
	public Wareinh(String noteid, String noteno, String accid, String notedate,
			String provid, String houseid, String statetag, String handno,
			String totalamt, String totalcurr, String provname,
			String housename,String operant,String provpricetype,String provdiscount) {
		super();
		this.noteid = noteid;
		this.noteno = noteno;
		this.accid = accid;
		this.notedate = notedate;
		this.provid = provid;
		this.houseid = houseid;
		this.operant = operant;
		this.statetag = statetag;
		this.handno = handno;
		this.totalamt = totalamt;
		this.totalcurr = totalcurr;
		this.provname = provname;
		this.housename = housename;
		this.provpricetype = provpricetype;
		this.provdiscount = provdiscount;
	}

	public String getIsToday() {
		return isToday;
	}

	public void setIsToday(String isToday) {
		this.isToday = isToday;
	}

	public String getProvpricetype() {
		return provpricetype;
	}

	public void setProvpricetype(String provpricetype) {
		this.provpricetype = provpricetype;
	}

	public String getProvdiscount() {
		return provdiscount;
	}

	public void setProvdiscount(String provdiscount) {
		this.provdiscount = provdiscount;
	}

	public String getOperant() {
		return operant;
	}

	public void setOperant(String operant) {
		this.operant = operant;
	}

	public String getCheckman() {
		return checkman;
	}

	public void setCheckman(String checkman) {
		this.checkman = checkman;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLastdate() {
		return lastdate;
	}

	public void setLastdate(String lastdate) {
		this.lastdate = lastdate;
	}

	public String getNtid() {
		return ntid;
	}

	public void setNtid(String ntid) {
		this.ntid = ntid;
	}

	public String getNoteid() {
		return noteid;
	}

	public void setNoteid(String noteid) {
		this.noteid = noteid;
	}

	public String getNoteno() {
		return noteno;
	}

	public void setNoteno(String noteno) {
		this.noteno = noteno;
	}

	public String getAccid() {
		return accid;
	}

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public String getNotedate() {
		return notedate;
	}

	public void setNotedate(String notedate) {
		this.notedate = notedate;
	}

	public String getProvid() {
		return provid;
	}

	public void setProvid(String provid) {
		this.provid = provid;
	}

	public String getHouseid() {
		return houseid;
	}

	public void setHouseid(String houseid) {
		this.houseid = houseid;
	}

	public String getStatetag() {
		return statetag;
	}

	public void setStatetag(String statetag) {
		this.statetag = statetag;
	}

	public String getHandno() {
		return handno;
	}

	public void setHandno(String handno) {
		this.handno = handno;
	}

	public String getTotalamt() {
		return totalamt;
	}

	public void setTotalamt(String totalamt) {
		this.totalamt = totalamt;
	}

	public String getTotalcurr() {
		return totalcurr;
	}

	public void setTotalcurr(String totalcurr) {
		this.totalcurr = totalcurr;
	}

	public String getProvname() {
		return provname;
	}

	public void setProvname(String provname) {
		this.provname = provname;
	}

	public String getHousename() {
		return housename;
	}

	public void setHousename(String housename) {
		this.housename = housename;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getTotalcost() {
		return totalcost;
	}

	public void setTotalcost(String totalcost) {
		this.totalcost = totalcost;
	}

	public int getCleartag() {
		return cleartag;
	}

	public void setCleartag(int cleartag) {
		this.cleartag = cleartag;
	}

	/**
	 * Multiplies the hashes of noteid and noteno. Both fields are compared in equals, so equal
	 * headers always hash alike. If either field is null this throws NullPointerException. The
	 * product is symmetric: noteid "A" with noteno "B" hashes the same as noteid "B" with noteno
	 * "A", and equals still tells those two apart.
	 */
	@Override
	public int hashCode() {
		return this.noteid.hashCode()*this.noteno.hashCode();
	}

	/**
	 * Compares thirteen fields: accid, handno, houseid, housename, notedate, noteid, noteno,
	 * operant, provid, provname, statetag, totalamt and totalcurr. Each pair must be equal or both
	 * null. ntid, orderno, totalcost, remark, isToday, lastdate, cleartag, checkman, the house
	 * address and phone, and the supplier price type and discount do not affect equality.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Wareinh other = (Wareinh) obj;
		if (accid == null) {
			if (other.accid != null)
				return false;
		} else if (!accid.equals(other.accid))
			return false;
		if (handno == null) {
			if (other.handno != null)
				return false;
		} else if (!handno.equals(other.handno))
			return false;
		if (houseid == null) {
			if (other.houseid != null)
				return false;
		} else if (!houseid.equals(other.houseid))
			return false;
		if (housename == null) {
			if (other.housename != null)
				return false;
		} else if (!housename.equals(other.housename))
			return false;
		if (notedate == null) {
			if (other.notedate != null)
				return false;
		} else if (!notedate.equals(other.notedate))
			return false;
		if (noteid == null) {
			if (other.noteid != null)
				return false;
		} else if (!noteid.equals(other.noteid))
			return false;
		if (noteno == null) {
			if (other.noteno != null)
				return false;
		} else if (!noteno.equals(other.noteno))
			return false;
		if (operant == null) {
			if (other.operant != null)
				return false;
		} else if (!operant.equals(other.operant))
			return false;
		if (provid == null) {
			if (other.provid != null)
				return false;
		} else if (!provid.equals(other.provid))
			return false;
		if (provname == null) {
			if (other.provname != null)
				return false;
		} else if (!provname.equals(other.provname))
			return false;
		if (statetag == null) {
			if (other.statetag != null)
				return false;
		} else if (!statetag.equals(other.statetag))
			return false;
		if (totalamt == null) {
			if (other.totalamt != null)
				return false;
		} else if (!totalamt.equals(other.totalamt))
			return false;
		if (totalcurr == null) {
			if (other.totalcurr != null)
				return false;
		} else if (!totalcurr.equals(other.totalcurr))
			return false;
		return true;
	}

	/**
	 * Lexical order of noteno, so "100" sorts before "99". When either side's noteno is null the
	 * result is 0, so such a header ties with every other header instead of throwing.
	 */
	@Override
	public int compareTo(Wareinh another) {
		if (this.getNoteno() == null || another.getNoteno() == null) {
			return 0;
		}
		if (another == null || another.getNoteno() == null) {
			return 0;
		}
		return this.getNoteno().compareTo(another.getNoteno());
	}

	public String getHouseAddress() {
		return houseAddress;
	}

	public void setHouseAddress(String houseAddress) {
		this.houseAddress = houseAddress;
	}

	public String getHousePhone() {
		return housePhone;
	}

	public void setHousePhone(String housePhone) {
		this.housePhone = housePhone;
	}
	
}
