/*
 * Converts a server reply into one Allotinh header by taking the first element of its "rows" array
 * and copying that row's columns onto a new Allotinh through setters, including the source house
 * (FROMHOUSEID, FROMHOUSENAME) and NOTENO1. The single static method keeps no state, so each call
 * builds a fresh object from its argument alone.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import com.calsatro.skydstore.domain.Allotinh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllotinhPart {

	public static Allotinh getAllotinh(JSONObject jasonObject) throws JSONException {
		// Only rows[0] is read; a missing "rows" key or an empty array makes getJSONArray or
		// getJSONObject(0) throw JSONException, which callers must handle.
		JSONArray rowsArray = jasonObject.getJSONArray("rows");

		/* Table Main */
		JSONObject main = rowsArray.getJSONObject(0);
		// Each getString below throws JSONException when its key is absent, so one missing column
		// fails the whole parse instead of leaving a field null.
		String noteid = main.getString("ID"); // 单据id
		String noteno = main.getString("NOTENO");// 单据编号
		String accid = main.getString("ACCID");// accid
		String notedate = main.getString("NOTEDATE");// 单据日期
		String houseid = main.getString("HOUSEID");
		String housename = main.getString("HOUSENAME");
		String fromhouseid = main.getString("FROMHOUSEID");
		String fromhousename = main.getString("FROMHOUSENAME");
		String handno = main.getString("HANDNO");// 助记符
		String operant = main.getString("OPERANT");// 操作员
		String statetag = main.getString("STATETAG");// 是否审核
		String isToday = main.getString("ISTODAY");// 是否当天单据
		String remark = main.getString("REMARK");// 备注
		String noteno1 = main.getString("NOTENO1");

		Allotinh allotinh = new Allotinh();
		allotinh.setNoteid(noteid);
		allotinh.setAccid(accid);
		allotinh.setNoteno(noteno);
		allotinh.setNotedate(notedate);
		allotinh.setHouseid(houseid);
		allotinh.setHousename(housename);
		allotinh.setFromhouseid(fromhouseid);
		allotinh.setFromhousename(fromhousename);
		allotinh.setHandno(handno);
		allotinh.setOperant(operant);
		allotinh.setStatetag(statetag);
		allotinh.setIsToday(isToday);
		allotinh.setRemark(remark);
		allotinh.setNoteno1(noteno1);

		return allotinh;
	}
}
