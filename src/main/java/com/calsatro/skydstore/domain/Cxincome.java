/*
 * Holds one customer's receivables line as strings supplied by the caller: opening amount, goods
 * and fee receivables, amount received, allowance and closing amount. Nothing is summed or derived
 * here.
 */
package com.calsatro.skydstore.domain;

public class Cxincome {
	private String custname;/*客户名字*/
	private String qichu;/*期初金额*/
	private String yingshouhoukuan;/*应收货款*/
	private String yingshoufeiyong;/*应收费用*/
	private String yishou;/*已收款金额*/
	private String zherang;/*折让金额*/
	private String qimo;/*期末*/

	/**
	 * Every field is stored directly except the opening amount, which goes through setQichu; that
	 * setter only assigns the value.
	 */
	public Cxincome(String custname, String qichu, String yingshouhoukuan, String yingshoufeiyong, String yishou, String zherang, String qimo) {
		super();
		this.custname = custname;
		setQichu(qichu);
		this.yingshouhoukuan = yingshouhoukuan;
		this.yingshoufeiyong = yingshoufeiyong;
		this.yishou = yishou;
		this.zherang = zherang;
		this.qimo = qimo;
	}
	public String getCustname() {
		return custname;
	}
	public void setCustname(String custname) {
		this.custname = custname;
	}
	public String getYishou() {
		return yishou;
	}
	public void setYishou(String yishou) {
		this.yishou = yishou;
	}
	public String getQimo() {
		return qimo;
	}
	public void setQimo(String qimo) {
		this.qimo = qimo;
	}
	/**
	 * getQichufeiyong and setQichufeiyong read and write the same yingshoufeiyong field as
	 * getYingshoufeiyong and setYingshoufeiyong. A value set through either name is therefore
	 * visible through the other.
	 */
	public String getQichufeiyong() {
		return yingshoufeiyong;
	}
	public void setQichufeiyong(String qichufeiyong) {
		this.yingshoufeiyong = qichufeiyong;
	}
	public String getZherang() {
		return zherang;
	}
	public void setZherang(String zherang) {
		this.zherang = zherang;
	}
	public String getQichu() {
		return qichu;
	}

	public void setQichu(String qichu) {
		this.qichu = qichu;
	}
	public String getYingshouhoukuan() {
		return yingshouhoukuan;
	}
	public void setYingshouhoukuan(String yingshouhoukuan) {
		this.yingshouhoukuan = yingshouhoukuan;
	}
	public String getYingshoufeiyong() {
		return yingshoufeiyong;
	}
	public void setYingshoufeiyong(String yingshoufeiyong) {
		this.yingshoufeiyong = yingshoufeiyong;
	}
}
