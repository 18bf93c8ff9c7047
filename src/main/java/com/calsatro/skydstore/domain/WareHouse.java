/*
 * Carries one shop record: its identity (houseid, accid, name), contact and location, opening
 * hours, price-type and selection flags, a block of sales and money totals, and a host IP and
 * port. Constructors fill different subsets for different uses, such as a selection row with selbj
 * or a totals row. Every other field stays null, false or 0 until its setter runs. Identity for
 * equals and hashCode is houseid alone, and ordering compares houseid as text.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

public class WareHouse implements Serializable,Comparable<WareHouse>
{
	/**
	 * The ontime1, ontime2, offtime1 and offtime2 fields, remark, lx, ly, tag, the price types,
	 * twobarimage, ipstr and port are set by no constructor, only by their setters.
	 */
	private String ontime1;
	private String ontime2;
	private String offtime1;
	private String offtime2;
	private String remark;
	
	private boolean isClick;  //判断该店铺是否被选中
	private String lx;  //经度
	private String ly;  //纬度
	private String aream;  //面积 
	private String housename;   //店铺名称 
	private String tel;    //电话 
	private String address;  //地址                                                                                  
	private String rent;
	private String ontime;//开始时间 
	private String offtime;//结束时间 
	private String noused;
	private String accid;
	private String houseid;
	/**
	 * An int flag that defaults to 0; only the three-argument constructor and setSelbj change it.
	 */
	private int selbj;
	private int tag;
	private String pricetype1;
	private String pricetype;
	private String twobarimage;  //店铺的二维码图片
	/**
	 * These totals are held as Strings, so any sum or comparison has to parse them first.
	 */
	private String amountxs; //"amountxs":"0.00",            
	private String currxs;   //"currxs":"0.00",
	private String amountxt; //"amountxt":"0.00",
	private String currxt;   //"currxt":"0.00",
	private String currys;   //"currys":"0.00",
	private String currsk;   //"currsk":"0.00",
	private String currqk;   //"currqk":"0.00",
	private String currcb;   //"currcb":"0.00",
	private String currfy;   //"currfy":"0.00",
	private String currml;   //"currml":"0.00"
	private String ipstr;    //通讯上位机的IP地址
	private String port;     //通讯上位机的 端口号
	
	/**
	 * Name comes first and id second here, the reverse of every other constructor, and only this
	 * one sets selbj.
	 */
	public WareHouse(String housename, String houseid, int selbj) 
	{
		super();
		this.housename = housename;
		this.houseid = houseid;
		this.selbj = selbj;
	}


	public WareHouse(String houseid, String accid, String housename,
					 String tel, String address) {
		super();
		this.houseid = houseid;
		this.accid = accid;
		this.housename = housename;
		this.tel = tel;
		this.address = address;
	}

	/**
	 * Extends the five-argument form with noused, hours, area and rent, keeping the five shared
	 * parameters in the same order.
	 */
	public WareHouse(String houseid, String accid, String housename,
					 String tel, String address, String noused,
					 String ontime, String offtime, String aream, String rent) {
		super();
		this.houseid = houseid;
		this.accid = accid;
		this.housename = housename;
		this.tel = tel;
		this.address = address;
		this.noused = noused;
		this.ontime = ontime;
		this.offtime = offtime;
		this.aream = aream;
		this.rent = rent;
	}

	/**
	 * Builds a totals row: besides id and name it fills the ten sales and money strings in the
	 * order listed. Since all of them are String, mixing up a pair such as currsk and currqk still
	 * compiles.
	 */
	public WareHouse(String houseid, String housename,
			String amountxs, String currxs, String amountxt, String currxt,
			String currys, String currsk, String currqk, String currcb,
			String currfy, String currml) {
		super();
		this.houseid = houseid;
		this.housename = housename;
		this.amountxs = amountxs;
		this.currxs = currxs;
		this.amountxt = amountxt;
		this.currxt = currxt;
		this.currys = currys;
		this.currsk = currsk;
		this.currqk = currqk;
		this.currcb = currcb;
		this.currfy = currfy;
		this.currml = currml;
	}

	public WareHouse() {
		super();
	}


	public String getOntime1() {
		return ontime1;
	}


	public void setOntime1(String ontime1) {
		this.ontime1 = ontime1;
	}


	public String getOfftime1() {
		return offtime1;
	}


	public void setOfftime1(String offtime1) {
		this.offtime1 = offtime1;
	}


	public String getOntime2() {
		return ontime2;
	}


	public void setOntime2(String ontime2) {
		this.ontime2 = ontime2;
	}


	public String getOfftime2() {
		return offtime2;
	}


	public void setOfftime2(String offtime2) {
		this.offtime2 = offtime2;
	}


	public String getRemark() {
		return remark;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}


	/**
	 * The accessor pair isClick/setClick follows JavaBeans naming, so tools that map by property
	 * name see this property as "click".
	 */
	public boolean isClick() {
		return isClick;
	}


	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}


	public String getLx() {
		return lx;
	}


	public void setLx(String lx) {
		this.lx = lx;
	}


	public String getLy() {
		return ly;
	}


	public void setLy(String ly) {
		this.ly = ly;
	}


	public String getAream() {
		return aream;
	}


	public void setAream(String aream) {
		this.aream = aream;
	}


	public String getHousename() {
		return housename;
	}


	public void setHousename(String housename) {
		this.housename = housename;
	}


	public String getTel() {
		return tel;
	}


	public void setTel(String tel) {
		this.tel = tel;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getRent() {
		return rent;
	}


	public void setRent(String rent) {
		this.rent = rent;
	}


	public String getOntime() {
		return ontime;
	}


	public void setOntime(String ontime) {
		this.ontime = ontime;
	}


	public String getOfftime() {
		return offtime;
	}


	public void setOfftime(String offtime) {
		this.offtime = offtime;
	}


	public String getNoused() {
		return noused;
	}


	public void setNoused(String noused) {
		this.noused = noused;
	}


	public String getAccid() {
		return accid;
	}


	public void setAccid(String accid) {
		this.accid = accid;
	}


	public String getHouseid() {
		return houseid;
	}


	public void setHouseid(String houseid) {
		this.houseid = houseid;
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


	public String getPricetype1() {
		return pricetype1;
	}


	public void setPricetype1(String pricetype1) {
		this.pricetype1 = pricetype1;
	}


	public String getPricetype() {
		return pricetype;
	}


	public void setPricetype(String pricetype) {
		this.pricetype = pricetype;
	}


	/**
	 * Fills only noused and leaves houseid null. Instances built this way therefore all equal one
	 * another, and calling compareTo on them throws NullPointerException.
	 */
	public WareHouse(String noused)
	{
		super();
		this.noused = noused;
	}


	public String getTwobarimage() {
		return twobarimage;
	}


	public void setTwobarimage(String twobarimage) {
		this.twobarimage = twobarimage;
	}


	public String getCurrxs() {
		return currxs;
	}


	public void setCurrxs(String currxs) {
		this.currxs = currxs;
	}


	public String getAmountxs() {
		return amountxs;
	}


	public void setAmountxs(String amountxs) {
		this.amountxs = amountxs;
	}


	public String getAmountxt() {
		return amountxt;
	}


	public void setAmountxt(String amountxt) {
		this.amountxt = amountxt;
	}


	public String getCurrxt() {
		return currxt;
	}


	public void setCurrxt(String currxt) {
		this.currxt = currxt;
	}


	public String getCurrys() {
		return currys;
	}


	public void setCurrys(String currys) {
		this.currys = currys;
	}


	public String getCurrsk() {
		return currsk;
	}


	public void setCurrsk(String currsk) {
		this.currsk = currsk;
	}


	public String getCurrqk() {
		return currqk;
	}


	public void setCurrqk(String currqk) {
		this.currqk = currqk;
	}


	public String getCurrcb() {
		return currcb;
	}


	public void setCurrcb(String currcb) {
		this.currcb = currcb;
	}


	public String getCurrfy() {
		return currfy;
	}


	public void setCurrfy(String currfy) {
		this.currfy = currfy;
	}


	public String getCurrml() {
		return currml;
	}


	public void setCurrml(String currml) {
		this.currml = currml;
	}


	public String getIpstr() {
		return ipstr;
	}


	public void setIpstr(String ipstr) {
		this.ipstr = ipstr;
	}


	public String getPort() {
		return port;
	}


	public void setPort(String port) {
		this.port = port;
	}


	@Override
	public int hashCode() 
	{
		// equals 只比较 houseid，哈希值也只取 houseid
		return this.houseid == null ? 0 : this.houseid.hashCode();
	}


	/**
	 * Only houseid decides equality, with null matching null. Name, totals and flags are ignored,
	 * so two records of the same shop with different totals are equal and a HashSet keeps just one
	 * of them.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WareHouse other = (WareHouse) obj;
		if (houseid == null) 
		{
			if (other.houseid != null)
				return false;
		} else if (!houseid.equals(other.houseid))
			return false;
		return true;
	}


	/**
	 * Compares houseid as text, so "10" sorts before "9". A null houseid on either side throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(WareHouse another)
	{
		return houseid.compareTo(another.getHouseid());
	}
	

}
