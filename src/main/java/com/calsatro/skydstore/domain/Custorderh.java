/*
 * Describes one customer order header as strings, plus two int flags. The strings cover the note
 * id and number, account, date, customer and warehouse ids and names, operator, totals, and the
 * state, return and delete markers. Two constructors fill a full or a reduced header, and the
 * remaining fields are set through setters. Headers sort by comparing note ids as text, not as
 * numbers.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Custorderh implements Serializable,Comparable<Custorderh>{
	private static final long serialVersionUID = 1L;
	private String noteid;
	private String noteno;
	private String accid;
	/**日期*/
	private String notedate;
	/**客户*/
	private String custid;
	/**仓库*/
	private String houseid;
	private String operant;
	/**删除标记*/
	private String deltag;
	/**手工单号*/
	private String handno;
	/**总金额*/
	private String totalamt;
	private String totalcurr;
	/**客户名字*/
	private String custname;
	/**仓库名字*/
	private String housename;
	/**客户批发级别*/
	private String pricetype;
	/**客户折扣*/
	private String discount;
	/**状态标记*/
	private String statetag;
	/**退货标记*/
	private String thtag;
	/*客户地址*/
	private String address;
	private String tel;
	private String remark;
	/**
	 * A string, not a boolean; it is only stored and returned here.
	 */
	private String isToday;
	/**
	 * flag and overbj are plain ints that default to zero and are set only through their setters.
	 */
	private int flag ;
	private int overbj;

	/**
	 * Held separately from totalamt and set only through setTotalfactamt; no discount is applied
	 * here.
	 */
	private String totalfactamt;/*折扣以后的金额*/
	
	/**
	 * Leaves every string null and both int flags at zero.
	 */
	public Custorderh(){}
	
	/**
	 * The full form takes the customer, warehouse, hand number, price type and discount. The
	 * delete, return, address, tel and remark fields stay null.
	 */
	public Custorderh(String noteid, String noteno, String accid,
			String notedate, String custid, String houseid, String operant,
			String statetag, String handno, String totalamt, String totalcurr,
			String custname, String housename,String pricetype,String discount) {
		super();
		this.noteid = noteid;
		this.noteno = noteno;
		this.accid = accid;
		this.notedate = notedate;
		this.custid = custid;
		this.houseid = houseid;
		this.operant = operant;
		this.statetag = statetag;
		this.handno = handno;
		this.totalamt = totalamt;
		this.totalcurr = totalcurr;
		this.custname = custname;
		this.housename = housename;
		this.pricetype=pricetype;
		this.discount=discount;
	}

	/**
	 * The reduced form omits the customer id, warehouse, hand number, pricing and discount,
	 * leaving them null. It still stores the customer name.
	 */
	public Custorderh(String noteid, String noteno, String accid,
			String notedate, String operant, String statetag,String totalamt,String totalcurr,String custname) {
		super();
		this.noteid = noteid;
		this.noteno = noteno;
		this.accid = accid;
		this.notedate = notedate;
		this.operant = operant;
		this.statetag = statetag;
		this.totalamt = totalamt;
		this.totalcurr = totalcurr;
		this.custname = custname;
	}

	public String getThtag() {
		return thtag;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setThtag(String thtag) {
		this.thtag = thtag;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIsToday() {
		return isToday;
	}

	public void setIsToday(String isToday) {
		this.isToday = isToday;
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
	public String getCustid() {
		return custid;
	}
	public void setCustid(String custid) {
		this.custid = custid;
	}
	public String getHouseid() {
		return houseid;
	}
	public void setHouseid(String houseid) {
		this.houseid = houseid;
	}
	public String getOperant() {
		return operant;
	}
	public void setOperant(String operant) {
		this.operant = operant;
	}
	public String getDeltag() {
		return deltag;
	}
	public void setDeltag(String deltag) {
		this.deltag = deltag;
	}

	public String getHandno() {
		return handno;
	}
	/**
	 * Both constructors fill the state marker, unlike the delete and return markers.
	 */
	public String getStatetag() {
		return statetag;
	}

	public void setStatetag(String statetag) {
		this.statetag = statetag;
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
	public String getCustname() {
		return custname;
	}
	public void setCustname(String custname) {
		this.custname = custname;
	}
	public String getHousename() {
		return housename;
	}
	public void setHousename(String housename) {
		this.housename = housename;
	}

	public String getPricetype() {
		return pricetype;
	}

	public void setPricetype(String pricetype) {
		this.pricetype = pricetype;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getOverbj() {
		return overbj;
	}

	public void setOverbj(int overbj) {
		this.overbj = overbj;
	}

	public String getTotalfactamt() {
		return totalfactamt;
	}

	public void setTotalfactamt(String totalfactamt) {
		this.totalfactamt = totalfactamt;
	}

	@Override
	public int compareTo(Custorderh another) {
		// String comparison orders note ids character by character, so "10" sorts before "9". A
		// null note id on either side throws NullPointerException.
		return this.getNoteid().compareTo(another.getNoteid());
	}

}
