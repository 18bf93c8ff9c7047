/*
 * Turns a server reply into a Custorderh header by reading the first row of "rows" and copying its
 * customer, pricing and status columns onto a new object. Most columns are required and throw
 * JSONException when missing; ADDRESS and TEL are optional and are copied only when non-empty.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import android.text.TextUtils;

import com.calsatro.skydstore.domain.Custorderh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustorderPart {

	public static Custorderh getCustorder(JSONObject jasonObject) throws JSONException {

		// Read with getInt, so a non-numeric "total" throws JSONException rather than
		// NumberFormatException.
		int total = jasonObject.getInt("total");
		JSONArray rowsArray = jasonObject.getJSONArray("rows");

		/* Table Main */
		JSONObject main = rowsArray.getJSONObject(0);

		String noteid = main.getString("ID");
		String noteno = main.getString("NOTENO");
		String notedate = main.getString("NOTEDATE");
		String custid = main.getString("CUSTID");
		String custname = main.getString("CUSTNAME");
		String handno = main.getString("HANDNO");
		String operant = main.getString("OPERANT");
		String statetag = main.getString("STATETAG");
		String pricetype = main.getString("PRICETYPE");
		String discount = main.getString("DISCOUNT");
		String isToday = main.getString("ISTODAY");
		String remark = main.getString("REMARK");
		int overbj = main.getInt("OVERBJ");
		// optString returns "" for an absent ADDRESS or TEL, so replies without these columns
		// still parse.
		String address = main.optString("ADDRESS","");
		String tel = main.optString("TEL", "");

		Custorderh custorderh = new Custorderh();
		custorderh.setNoteid(noteid);
		custorderh.setNoteno(noteno);
		custorderh.setNotedate(notedate);
		custorderh.setCustid(custid);
		custorderh.setCustname(custname);
		custorderh.setStatetag(statetag);
		custorderh.setPricetype(pricetype);
		custorderh.setDiscount(discount);
		custorderh.setHandno(handno);
		custorderh.setIsToday(isToday);
		custorderh.setRemark(remark);
		custorderh.setOperant(operant);
		custorderh.setOverbj(overbj);
		// TextUtils.isEmpty is true for null or "", so an empty value skips the setter and leaves
		// the object's own default in place.
		if(!TextUtils.isEmpty(address)){
			custorderh.setAddress(address);

		}
		if(!TextUtils.isEmpty(tel)){
			custorderh.setTel(tel);

		}

		return custorderh;
	}
}
