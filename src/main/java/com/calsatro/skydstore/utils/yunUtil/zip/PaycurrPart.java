/*
 * Builds a Paycurr record from the first row of a server reply's "rows" array, passing most
 * columns to the Paycurr constructor and setting the house name afterwards. Unlike the income
 * parser it hands over supplier and pay ids as well as their names.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import com.calsatro.skydstore.domain.Paycurr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaycurrPart {
	public static Paycurr getPaycurr(JSONObject jasonObject) throws JSONException {
		String total = jasonObject.getString("total");
		JSONArray rowsArray = jasonObject.getJSONArray("rows");

		/* Table Main */
		JSONObject main = rowsArray.getJSONObject(0);
		
		String houseName = main.getString("HOUSENAME");
		String houseId=main.getString("HOUSEID");
		String noteNo = main.getString("NOTENO");
		String id=main.getString("ID");
		String noteDate = main.getString("NOTEDATE");
		String handNo = main.getString("HANDNO");
		String provId=main.getString("PROVID");
		String provName = main.getString("PROVNAME");
		String payId=main.getString("PAYID");
		String payName = main.getString("PAYNAME");
		String curr = main.getString("CURR");
		String remark = main.getString("REMARK");
		int stateTag = main.getInt("STATETAG");
		String lastOp = main.getString("LASTOP");
		int isToday = main.getInt("ISTODAY");
		
		// The call passes ids before names for both supplier (PROVID, PROVNAME) and payment
		// (PAYID, PAYNAME); since all are Strings, swapping any two compiles silently but mixes
		// fields.
		Paycurr paycurr = new Paycurr(id,noteNo,noteDate,handNo,provId,provName,payId,payName,curr,remark,stateTag,isToday);
		paycurr.setHouseName(houseName);

		return paycurr;
	}
}
