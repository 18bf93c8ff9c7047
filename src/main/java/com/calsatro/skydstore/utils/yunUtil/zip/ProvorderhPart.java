/*
 * Turns a server reply into a Provorderh header by copying the first row of "rows" onto a new
 * object, including supplier id and name, price type, discount and the OVERBJ flag. The method is
 * static and stateless, and every column it reads is required.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import com.calsatro.skydstore.domain.Provorderh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvorderhPart {

	public static Provorderh getProvorderh(JSONObject jasonObject) throws JSONException {
		JSONArray rowsArray = jasonObject.getJSONArray("rows");

		/* Table Main */
		JSONObject main = rowsArray.getJSONObject(0);
		String noteid = main.getString("ID"); // 单据id
		String noteno = main.getString("NOTENO");// 单据编号
		String accid = main.getString("ACCID");// accid
		String notedate = main.getString("NOTEDATE");// 单据日期
		String provid = main.getString("PROVID");// 供应商id
		String provname = main.getString("PROVNAME");// 供应商名称
		String handno = main.getString("HANDNO");// 助记符
		String operant = main.getString("OPERANT");// 操作员
		String statetag = main.getString("STATETAG");// 是否审核
		String isToday = main.getString("ISTODAY");// 是否当天单据
		String remark = main.getString("REMARK");// 备注
		// PRICETYPE and DISCOUNT stay strings and are stored through setProvpricetype and
		// setProvdiscount rather than generic price setters.
		String prov_pricetype = main.getString("PRICETYPE");// 售价类型
		String prov_discount = main.getString("DISCOUNT");// 折扣
		// OVERBJ goes through getInt, so a non-numeric value throws JSONException and aborts the
		// whole parse.
		int overbj = main.getInt("OVERBJ");// 配货完成
		
		Provorderh provorderh = new Provorderh();
		provorderh.setNoteid(noteid);
		provorderh.setAccid(accid);
		provorderh.setNoteno(noteno);
		provorderh.setNotedate(notedate);
		provorderh.setProvid(provid);
		provorderh.setProvname(provname);
		provorderh.setHandno(handno);
		provorderh.setOperant(operant);
		provorderh.setStatetag(statetag);

		provorderh.setIsToday(isToday);
		provorderh.setRemark(remark);
		provorderh.setProvpricetype(prov_pricetype);
		provorderh.setProvdiscount(prov_discount);
		provorderh.setOverbj(overbj);

		return provorderh;
	}

}
