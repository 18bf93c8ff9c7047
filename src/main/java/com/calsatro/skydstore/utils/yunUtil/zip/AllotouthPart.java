/*
 * Builds an Allotouth header from a server reply by copying the first row of "rows" onto a new
 * Allotouth, including the destination house (TOHOUSEID, TOHOUSENAME), NOTENO1 and ORDERNO. It is
 * a single static method with no shared state, and any absent key stops it with JSONException.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import com.calsatro.skydstore.domain.Allotouth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllotouthPart {

	public static Allotouth getAllotouth(JSONObject jasonObject) throws JSONException {
		// A "total" that is not an integer string throws NumberFormatException here, an unchecked
		// exception that a catch of JSONException alone will not stop.
		Integer.parseInt(jasonObject.getString("total"));
		JSONArray rowsArray = jasonObject.getJSONArray("rows");

		/* Table Main */
		JSONObject main = rowsArray.getJSONObject(0);
		// All columns are read before the Allotouth is created, so a failure partway leaves no
		// half-filled object behind.
		String noteid = main.getString("ID"); // 单据id
		String noteno = main.getString("NOTENO");// 单据编号
		String accid = main.getString("ACCID");// accid
		String notedate = main.getString("NOTEDATE");// 单据日期
		String houseid = main.getString("HOUSEID");
		String housename = main.getString("HOUSENAME");
		String tohouseid = main.getString("TOHOUSEID");
		String tohousename = main.getString("TOHOUSENAME");
		String handno = main.getString("HANDNO");// 助记符
		String operant = main.getString("OPERANT");// 操作员
		String statetag = main.getString("STATETAG");// 是否审核
		String isToday = main.getString("ISTODAY");// 是否当天单据
		String remark = main.getString("REMARK");// 备注
		String noteno1 = main.getString("NOTENO1");
		String orderno = main.getString("ORDERNO");
		String pricetype = main.getString("PRICETYPE1");

		Allotouth allotouth = new Allotouth();
		allotouth.setNoteid(noteid);
		allotouth.setAccid(accid);
		allotouth.setNoteno(noteno);
		allotouth.setNotedate(notedate);
		allotouth.setHouseid(houseid);
		allotouth.setHousename(housename);
		allotouth.setTohouseid(tohouseid);
		allotouth.setTohousename(tohousename);
		allotouth.setHandno(handno);
		allotouth.setOperant(operant);
		allotouth.setStatetag(statetag);
		allotouth.setIsToday(isToday);
		allotouth.setRemark(remark);
		allotouth.setNoteno1(noteno1);
		allotouth.setOrderno(orderno);

		return allotouth;
	}

}
