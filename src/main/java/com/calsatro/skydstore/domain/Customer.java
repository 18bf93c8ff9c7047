/*
 * Carries one customer record as plain strings: identity, account, contact and bank details,
 * pricing defaults, deposit and opening-balance currency fields, and an area name. Four
 * constructors fill different subsets and leave every other field null. Amount, currency, handler
 * and the int tag can be reached only through setters. Customers sort by their id parsed as an
 * integer.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class Customer implements Serializable,Comparable<Customer> {

	/**
	 * Set only through setCurr, since no constructor fills it. It is separate from currbzj and
	 * creditCurr.
	 */
	private String curr;

	/**
	 * The amount is kept as a string and set only through setAmount; no arithmetic happens in this
	 * type.
	 */
	private String amount;

	/**
	 * Set only through setHandman.
	 */
	private String handman;
	/*客户名称*/
	private String custname;
	/*客户标识*/
	private String custid;
	
	private String accid;
	
	private String pricetype;
	/*默认折扣*/
	private String discount;
	/*地址*/
	private String address;
	/**联系人*/
	private String linkman;
	
	private String mobile;
	
	/**
	 * Kept as a string here, whereas the colour and charge types hold a field of the same name as
	 * an int.
	 */
	private String noused;
	/**邮编*/
	private String postcode;
	private String tel;
	private String bankname;
	private String taxno;
	private String accountno;
	/**备注*/
	private String remark;

	private String  currbzj;/*保证金币种*/

	/**期初欠*/
	private String creditCurr;
	/**币种*/
	private String creditId;

	private String areaname;
	/**
	 * Leaves every field null and tag at zero, for filling through setters.
	 */
	public Customer(){}
	
	public Customer(String custid, String custname) {
		super();
		this.custid = custid;
		this.custname = custname;
	}

	/**
	 * The account id comes second here but third in the longer constructors below, so positional
	 * calls must match each form's order.
	 */
	public Customer(String custid, String accid, String custname,
			String linkman, String mobile, String noused) {
		super();
		this.custid = custid;
		this.accid = accid;
		this.custname = custname;
		this.linkman = linkman;
		this.mobile = mobile;
		this.noused = noused;
	}

	/**
	 * Fills the contact, bank and deposit-currency fields. It leaves discount, price type, the
	 * opening-balance fields and the area name null.
	 */
	public Customer(String custid, String custname, String accid,
			String noused,String address, String postcode, String tel,
			String linkman, String mobile, String bankname, String taxno,
			String accountno, String remark,String currbzj) {
		super();
		this.custid = custid;
		this.custname = custname;
		this.accid = accid;
		this.noused = noused;
		this.address = address;
		this.postcode = postcode;
		this.tel = tel;
		this.linkman = linkman;
		this.mobile = mobile;
		this.bankname = bankname;
		this.taxno = taxno;
		this.accountno = accountno;
		this.remark = remark;
		this.currbzj=currbzj;

	}
	/**
	 * The widest form adds discount and price type before the remark, then the opening-balance
	 * fields and the area name. The parameter named creditid is stored in creditId.
	 */
	public Customer(String custid, String custname, String accid,
                    String noused, String address, String postcode, String tel,
                    String linkman, String mobile, String bankname, String taxno,
                    String accountno,String discount,String pricetype, String remark,String currbzj,String creditCurr,String creditid,String areaname) {
		super();
		this.custid = custid;
		this.custname = custname;
		this.accid = accid;
		this.noused = noused;
		this.address = address;
		this.postcode = postcode;
		this.tel = tel;
		this.linkman = linkman;
		this.mobile = mobile;
		this.bankname = bankname;
		this.taxno = taxno;
		this.accountno = accountno;
		this.discount=discount;
		this.pricetype=pricetype;
		this.remark = remark;
		this.currbzj=currbzj;
		this.creditCurr=creditCurr;
		this.creditId=creditid;
		this.areaname=areaname;

	}
	public String getCurrbzj() {
		return currbzj;
	}

	public void setCurrbzj(String currbzj) {
		this.currbzj = currbzj;
	}

	public String getCustid() {
		return custid;
	}
	public void setCustid(String custid) {
		this.custid = custid;
	}
	public String getCustname() {
		return custname;
	}
	public void setCustname(String custname) {
		this.custname = custname;
	}
	public String getAccid() {
		return accid;
	}
	public void setAccid(String accid) {
		this.accid = accid;
	}
	public String getNoused() {
		return noused;
	}
	public void setNoused(String noused) {
		this.noused = noused;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPostcode() {
		return postcode;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getLinkman() {
		return linkman;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getBankname() {
		return bankname;
	}
	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
	public String getTaxno() {
		return taxno;
	}
	public void setTaxno(String taxno) {
		this.taxno = taxno;
	}
	public String getAccountno() {
		return accountno;
	}
	public void setAccountno(String accountno) {
		this.accountno = accountno;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getPricetype() {
		return pricetype;
	}

	public void setPricetype(String pricetype) {
		this.pricetype = pricetype;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	@Override
	public int compareTo(Customer cust) {
		// Both ids must parse as int: custid "7" sorts before "12", and a null or non-numeric id
		// throws NumberFormatException.
		Integer size1= Integer.parseInt(this.getCustid());
		Integer size2=Integer.parseInt(cust.getCustid());
		return size1.compareTo(size2);
	}

	public String getCreditCurr() {
		return creditCurr;
	}

	public void setCreditCurr(String creditCurr) {
		this.creditCurr = creditCurr;
	}

	public String getCreditId() {
		return creditId;
	}

	public void setCreditId(String creditId) {
		this.creditId = creditId;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	/**
	 * A plain int flag that defaults to zero and is set only through setTag.
	 */
	private int tag;
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurr() {
		return curr;
	}

	public void setCurr(String curr) {
		this.curr = curr;
	}

	public String getHandman() {
		return handman;
	}

	public void setHandman(String handman) {
		this.handman = handman;
	}
}
