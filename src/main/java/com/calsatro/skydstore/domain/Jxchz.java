/*
 * Holds one row of text columns: up to five leading sort fields followed by a fixed set of value
 * fields. The constructors fill sort1 through sort4 to different depths, with either a short value
 * set (retail, qichu, caigou, caigouth) or the full one; fields a constructor skips stay null. No
 * constructor sets sort5 or fixcurr, so those come only through their setters. Every parameter is
 * a String, so the compiler picks a constructor by argument count alone and cannot catch values
 * passed in the wrong order.
 */
package com.calsatro.skydstore.domain;

import java.io.Serializable;

/**
 * Jxchz 的Bean
 * 
 */
public class Jxchz implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = -8346517046471059891L;

	/**
	 * Leading columns of the row; how many of them are filled depends on which constructor built
	 * the object.
	 */
	private String sort1;
	private String sort2;
	private String sort3;
	private String sort4;
	private String sort5;
	private String retail;
	private String qichu;
	private String caigou;
	private String chushi;
	private String diaoru;
	private String fixcurr;
	private String panying;
	private String lingshou;
	private String jingxiao;
	private String diaochu;
	private String pankui;
	private String qimo;
	private String caigouth;
	private String jingxiaoth;
	
	/**
	 * Leaves every field null, for code that fills the object through setters.
	 */
	public Jxchz(){}
	
	/**
	 * fixcurr is assigned only by setFixcurr; no constructor takes it.
	 */
	public String getFixcurr() {
		return fixcurr;
	}

	public void setFixcurr(String fixcurr) {
		this.fixcurr = fixcurr;
	}

	/**
	 * Fourteen arguments: sort1 plus the full value set; sort2 through sort5 and fixcurr stay
	 * null.
	 */
	public Jxchz(String sort1, String retail, String qichu,
			String caigou, String chushi, String diaoru,
			String panying, String lingshou, String jingxiao, String diaochu,
			String pankui, String qimo, String caigouth, String jingxiaoth) {
		super();
		this.sort1 = sort1;
		this.retail = retail;
		this.qichu = qichu;
		this.caigou = caigou;
		this.chushi = chushi;
		this.diaoru = diaoru;
		this.panying = panying;
		this.lingshou = lingshou;
		this.jingxiao = jingxiao;
		this.diaochu = diaochu;
		this.pankui = pankui;
		this.qimo = qimo;
		this.caigouth = caigouth;
		this.jingxiaoth = jingxiaoth;
	}

	/**
	 * Fifteen arguments: sort1 and sort2 plus the full value set.
	 */
	public Jxchz(String sort1, String sort2, String retail,
			String qichu, String caigou, String chushi, String diaoru,
			String panying, String lingshou, String jingxiao, String diaochu,
			String pankui, String qimo, String caigouth, String jingxiaoth) {
		super();
		this.sort1 = sort1;
		this.sort2 = sort2;
		this.retail = retail;
		this.qichu = qichu;
		this.caigou = caigou;
		this.chushi = chushi;
		this.diaoru = diaoru;
		this.panying = panying;
		this.lingshou = lingshou;
		this.jingxiao = jingxiao;
		this.diaochu = diaochu;
		this.pankui = pankui;
		this.qimo = qimo;
		this.caigouth = caigouth;
		this.jingxiaoth = jingxiaoth;
	}

	/**
	 * Six arguments: sort1, sort2 and the short value set; chushi, diaoru, panying, lingshou,
	 * jingxiao, diaochu, pankui, qimo and jingxiaoth stay null.
	 */
	public Jxchz(String sort1, String sort2, String retail,
			String qichu, String caigou, String caigouth) {
		super();
		this.sort1 = sort1;
		this.sort2 = sort2;
		this.retail = retail;
		this.qichu = qichu;
		this.caigou = caigou;
		this.caigouth = caigouth;
	}

	/**
	 * Five arguments: sort1 and the short value set, the smallest constructor besides the
	 * no-argument one.
	 */
	public Jxchz(String sort1, String retail,
			String qichu, String caigou, String caigouth) {
		super();
		this.sort1 = sort1;
		this.retail = retail;
		this.qichu = qichu;
		this.caigou = caigou;
		this.caigouth = caigouth;
	}

	/**
	 * Seven arguments: sort1 through sort3 and the short value set.
	 */
	public Jxchz(String sort1, String sort2, String sort3,
			String retail, String qichu, String caigou, String caigouth) {
		super();
		this.sort1 = sort1;
		this.sort2 = sort2;
		this.sort3 = sort3;
		this.retail = retail;
		this.qichu = qichu;
		this.caigou = caigou;
		this.caigouth = caigouth;
	}

	/**
	 * Eight arguments: sort1 through sort4 and the short value set.
	 */
	public Jxchz(String sort1, String sort2, String sort3,
			String sort4, String retail, String qichu, String caigou,
			String caigouth) {
		super();
		this.sort1 = sort1;
		this.sort2 = sort2;
		this.sort3 = sort3;
		this.sort4 = sort4;
		this.retail = retail;
		this.qichu = qichu;
		this.caigou = caigou;
		this.caigouth = caigouth;
	}

	/**
	 * Seventeen arguments: sort1 through sort4 and the full value set, the most fields any
	 * constructor fills.
	 */
	public Jxchz(String sort1, String sort2, String sort3,
			 String sort4, String retail, String qichu,
			String caigou, String chushi, String diaoru, String panying,
			String lingshou, String jingxiao, String diaochu, String pankui,
			String qimo, String caigouth, String jingxiaoth) {
		super();
		this.sort1 = sort1;
		this.sort2 = sort2;
		this.sort3 = sort3;
		this.sort4 = sort4;
		this.retail = retail;
		this.qichu = qichu;
		this.caigou = caigou;
		this.chushi = chushi;
		this.diaoru = diaoru;
		this.panying = panying;
		this.lingshou = lingshou;
		this.jingxiao = jingxiao;
		this.diaochu = diaochu;
		this.pankui = pankui;
		this.qimo = qimo;
		this.caigouth = caigouth;
		this.jingxiaoth = jingxiaoth;
	}

	/**
	 * Sixteen arguments: sort1 through sort3 and the full value set; these differ from the
	 * seventeen-argument constructor only by the missing sort4.
	 */
	public Jxchz(String sort1, String sort2, String sort3,
			 String retail, String qichu,
			String caigou, String chushi, String diaoru, String panying,
			String lingshou, String jingxiao, String diaochu, String pankui,
			String qimo, String caigouth, String jingxiaoth) {
		super();
		this.sort1 = sort1;
		this.sort2 = sort2;
		this.sort3 = sort3;
		this.retail = retail;
		this.qichu = qichu;
		this.caigou = caigou;
		this.chushi = chushi;
		this.diaoru = diaoru;
		this.panying = panying;
		this.lingshou = lingshou;
		this.jingxiao = jingxiao;
		this.diaochu = diaochu;
		this.pankui = pankui;
		this.qimo = qimo;
		this.caigouth = caigouth;
		this.jingxiaoth = jingxiaoth;
	}

	public String getSort1() {
		return sort1;
	}

	public void setSort1(String sort1) {
		this.sort1 = sort1;
	}



	public String getRetail() {
		return retail;
	}

	public void setRetail(String retail) {
		this.retail = retail;
	}



	public String getQichu() {
		return qichu;
	}

	public void setQichu(String qichu) {
		this.qichu = qichu;
	}



	public String getCaigou() {
		return caigou;
	}

	public void setCaigou(String caigou) {
		this.caigou = caigou;
	}



	public String getChushi() {
		return chushi;
	}

	public void setChushi(String chushi) {
		this.chushi = chushi;
	}



	public String getDiaoru() {
		return diaoru;
	}

	public void setDiaoru(String diaoru) {
		this.diaoru = diaoru;
	}



	public String getPanying() {
		return panying;
	}

	public void setPanying(String panying) {
		this.panying = panying;
	}



	public String getLingshou() {
		return lingshou;
	}

	public void setLingshou(String lingshou) {
		this.lingshou = lingshou;
	}



	public String getJingxiao() {
		return jingxiao;
	}

	public void setJingxiao(String jingxiao) {
		this.jingxiao = jingxiao;
	}



	public String getDiaochu() {
		return diaochu;
	}

	public void setDiaochu(String diaochu) {
		this.diaochu = diaochu;
	}



	public String getPankui() {
		return pankui;
	}

	public void setPankui(String pankui) {
		this.pankui = pankui;
	}



	public String getQimo() {
		return qimo;
	}

	public void setQimo(String qimo) {
		this.qimo = qimo;
	}



	public String getSort2() {
		return sort2;
	}

	public void setSort2(String sort2) {
		this.sort2 = sort2;
	}

	public String getSort3() {
		return sort3;
	}

	public void setSort3(String sort3) {
		this.sort3 = sort3;
	}

	public String getSort4() {
		return sort4;
	}

	public void setSort4(String sort4) {
		this.sort4 = sort4;
	}

	public String getCaigouth() {
		return caigouth;
	}

	/**
	 * sort5 is never set by a constructor, so it stays null until setSort5 is called.
	 */
	public String getSort5() {
		return sort5;
	}

	public void setSort5(String sort5) {
		this.sort5 = sort5;
	}

	public void setCaigouth(String caigouth) {
		this.caigouth = caigouth;
	}

	public String getJingxiaoth() {
		return jingxiaoth;
	}

	public void setJingxiaoth(String jingxiaoth) {
		this.jingxiaoth = jingxiaoth;
	}


}
