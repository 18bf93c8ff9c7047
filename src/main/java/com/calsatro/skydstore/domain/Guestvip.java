/*
 * Serializable member record. Each constructor sets the id, name, phone, member type and card
 * number. The three constructors differ in the optional details they also fill: the remark, or the
 * sex, birthday, height, hobby, points and stored balance. vtid, currxs and currxj are filled only
 * through setters. Every value, numeric ones included, is kept as a string.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * 会员资料
 */
public class Guestvip implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**手机号*/
	private String phonenumber;
	/**会员类型*/
	private String type;
	/**会员卡号*/
	private String carnumber;
	private String remark;
	private String sex;
	private String birthday;
	private String height;
	private String hobby;
	/**积分*/
	private String intergral;
	/**储值余额*/
	private String moneybalance;
	/**
	 * No constructor fills this; only setVtid does.
	 */
	private String vtid;
	private String currxs;
	private String currxj;

	/**
	 * Short form: every field not passed here stays null until a setter fills it.
	 */
	public Guestvip(String id, String name, String phonenumber, String type, String carnumber) {
		super();
		this.id = id;
		this.name = name;
		this.phonenumber = phonenumber;
		this.type = type;
		this.carnumber = carnumber;
	}

	/**
	 * Same as the short form, plus the remark.
	 */
	public Guestvip(String id, String name, String phonenumber, String type, String carnumber, String remark) {
		super();
		this.id = id;
		this.name = name;
		this.phonenumber = phonenumber;
		this.type = type;
		this.carnumber = carnumber;
		this.remark = remark;
	}

	/**
	 * The parameter order differs from the short forms: sex and card number come before the phone
	 * number. Callers must match positions, because a phone number passed third would be stored as
	 * sex.
	 */
	public Guestvip(String id, String name, String sex, String carnumber, String phonenumber, String type, String birthday, String height, String hobby, String intergral, String moneybalance) {
		super();
		this.id = id;
		this.name = name;
		this.sex = sex;
		this.carnumber = carnumber;
		this.phonenumber = phonenumber;
		this.type = type;
		this.birthday = birthday;
		this.height = height;
		this.hobby = hobby;
		this.intergral = intergral;
		this.moneybalance = moneybalance;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public String getType() {
		return type;
	}

	public String getCarnumber() {
		return carnumber;
	}

	/**
	 * The card number is the only one of the five fields every constructor sets that can change
	 * after construction.
	 */
	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getIntergral() {
		return intergral;
	}

	public void setIntergral(String intergral) {
		this.intergral = intergral;
	}

	public String getMoneybalance() {
		return moneybalance;
	}

	public void setMoneybalance(String moneybalance) {
		this.moneybalance = moneybalance;
	}

	public String getVtid() {
		return vtid;
	}

	public void setVtid(String vtid) {
		this.vtid = vtid;
	}

	public String getCurrxs() {
		return currxs;
	}

	public void setCurrxs(String currxs) {
		this.currxs = currxs;
	}

	public String getCurrxj() {
		return currxj;
	}

	public void setCurrxj(String currxj) {
		this.currxj = currxj;
	}
}
