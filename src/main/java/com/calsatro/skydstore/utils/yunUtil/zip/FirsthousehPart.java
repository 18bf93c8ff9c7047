/*
 * Maps the first row of a server reply's "rows" array onto a new Firsthouseh, copying note
 * identity, date, house, operator, state and remark columns. No "total" is read and there are no
 * optional columns, so every listed key must exist.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import com.calsatro.skydstore.domain.Firsthouseh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirsthousehPart {

	public static Firsthouseh getFirsthouseh(JSONObject jasonObject) throws JSONException {
		// An empty "rows" array makes getJSONObject(0) throw JSONException, as does a row missing
		// any one of the eleven keys read below.
		JSONArray rowsArray = jasonObject.getJSONArray("rows");

		/* Table Main */
		JSONObject main = rowsArray.getJSONObject(0);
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

		Firsthouseh firsthouseh = new Firsthouseh();
		firsthouseh.setNoteid(noteid);
		firsthouseh.setAccid(accid);
		firsthouseh.setNoteno(noteno);
		firsthouseh.setNotedate(notedate);
		firsthouseh.setHouseid(houseid);
		firsthouseh.setHousename(housename);
		firsthouseh.setHandno(handno);
		firsthouseh.setOperant(operant);
		firsthouseh.setStatetag(statetag);
		firsthouseh.setIsToday(isToday);
		firsthouseh.setRemark(remark);

		return firsthouseh;
	}
}
