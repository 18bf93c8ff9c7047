/*
 * Builds an Allotorderh header from a server reply: after reading "total" and the "rows" array, it
 * maps the first row's columns onto a new Allotorderh, with OVERBJ read as an int. The method is
 * static and stateless, and each call returns a new object.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import com.calsatro.skydstore.domain.Allotorderh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllotoRderhPart {

	public static Allotorderh getAllotorderh(JSONObject jasonObject) throws JSONException {
		// Integer.parseInt makes a non-integer "total" throw NumberFormatException, which is not a
		// JSONException, before any row is read.
		Integer.parseInt(jasonObject.getString("total"));
		JSONArray rowsArray = jasonObject.getJSONArray("rows");

		/* Table Main */
		JSONObject main = rowsArray.getJSONObject(0);
		// Every column here is fetched with getString or getInt, so any absent key throws
		// JSONException and no object is returned.
		String noteid = main.getString("ID"); // 单据id
		String noteno = main.getString("NOTENO");// 单据编号
		String accid = main.getString("ACCID");// accid
		String notedate = main.getString("NOTEDATE");// 单据日期
		String houseid = main.getString("HOUSEID");
		String housename = main.getString("HOUSENAME");
		String handno = main.getString("HANDNO");// 助记符
		String operant = main.getString("OPERANT");// 操作员
		String statetag = main.getString("STATETAG");// 是否审核
		String isToday = main.getString("ISTODAY");// 是否当天单据
		String remark = main.getString("REMARK");// 备注
		String tel = main.getString("TEL");// 电话
		String address = main.getString("ADDRESS");// 联系地址
		// getInt accepts a number or a numeric string such as "1"; any other value throws
		// JSONException.
		int overbj = main.getInt("OVERBJ");// 配货完成
		
		Allotorderh allotorderh = new Allotorderh();
		allotorderh.setNoteid(noteid);
		allotorderh.setAccid(accid);
		allotorderh.setNoteno(noteno);
		allotorderh.setNotedate(notedate);
		allotorderh.setHouseid(houseid);
		allotorderh.setHousename(housename);
		allotorderh.setHandno(handno);
		allotorderh.setOperant(operant);
		allotorderh.setStatetag(statetag);
		allotorderh.setIsToday(isToday);
		allotorderh.setRemark(remark);
		allotorderh.setOverbj(overbj);

		return allotorderh;
	}

}
