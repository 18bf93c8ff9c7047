/*
 * Builds an Incomecurr record from a server reply: the first row of "rows" supplies the values,
 * most of which go straight into the Incomecurr constructor, while the house name and handler name
 * are set afterwards. STATETAG and ISTODAY are read as ints, so they must be numbers or numeric
 * strings.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import com.calsatro.skydstore.domain.Incomecurr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomecurrPart {
	public static Incomecurr getIncomecurr(JSONObject jasonObject) throws JSONException {
		String total = jasonObject.getString("total");
		JSONArray rowsArray = jasonObject.getJSONArray("rows");

		/* Table Main */
		JSONObject main = rowsArray.getJSONObject(0);
		
		String id=main.getString("ID");
		String houseName = main.getString("HOUSENAME");
		String houseId=main.getString("HOUSEID");
		String noteNo = main.getString("NOTENO");
		String noteDate = main.getString("NOTEDATE");
		String handNo = main.getString("HANDNO");
		String custName = main.getString("CUSTNAME");
		String custId=main.getString("CUSTID");
		String payName = main.getString("PAYNAME");
		String payId=main.getString("PAYID");
		String curr = main.getString("CURR");
		String remark = main.getString("REMARK");
		int stateTag = main.getInt("STATETAG");
		String lastOp = main.getString("LASTOP");
		int isToday = main.getInt("ISTODAY");
		String handman=main.getString("HANDMANNAME");
		
		// The call passes values in this order: id, note number, date, hand number, customer name,
		// pay name, CURR, remark, state tag, today flag; swapping two String arguments still
		// compiles but mixes fields.
		Incomecurr incomecurr = new Incomecurr(id,noteNo,noteDate,handNo,custName,payName,curr,remark,stateTag,isToday);
		incomecurr.setHouseName(houseName);
		incomecurr.setHandman(handman);

		return incomecurr;
	}
}
