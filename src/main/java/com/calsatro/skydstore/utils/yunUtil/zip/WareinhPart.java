/*
 * Turns the first row of a reply into a Wareinh header. Required columns are read with getString,
 * while the totals and order number are read with optString, so their absence yields an empty
 * string instead of an error.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import com.calsatro.skydstore.domain.Wareinh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WareinhPart {

	public static Wareinh getWareinh(JSONObject json) throws JSONException {
		JSONArray	rows = json.getJSONArray("rows");
		// Only row 0 is used; an empty rows array throws JSONException.
		JSONObject obj = rows.getJSONObject(0);
		String noteId = obj.getString("ID");
		String noteNumber = obj.getString("NOTENO");
		String accid = obj.getString("ACCID");
		String notedate = obj.getString("NOTEDATE");		
		String houseid = obj.getString("HOUSEID");
		String housename = obj.getString("HOUSENAME");		
		String provid = obj.getString("PROVID");
		String provname = obj.getString("PROVNAME");		
		String handno = obj.getString("HANDNO");
		String operant = obj.getString("OPERANT");		
		String statetag = obj.getString("STATETAG");
		String prov_pricetype = obj.getString("PRICETYPE");
		String prov_discount = obj.getString("DISCOUNT");		
		String isToday = obj.getString("ISTODAY");	

		String address =obj.getString("ADDRESS");	
		String phone=obj.getString("TEL");
		String remark = obj.getString("REMARK");
		// A missing TOTALCOST, TOTALAMT, TOTALCURR or ORDERNO becomes "" rather than an error. For
		// tags 1102 and 1103, SunTotalPart then replaces the amount and money totals anyway.
		String totalcost = obj.optString("TOTALCOST","");
		String totalamt = obj.optString("TOTALAMT","");
		String totalcurr = obj.optString("TOTALCURR","");
		String orderno = obj.optString("ORDERNO","");

		// TEL is read a second time here. setHousePhone is called once with the getString value
		// and again below with this one, so the later call decides the stored phone; because
		// getString above already required TEL, both reads give the same text.
		String  housephone=obj.optString("TEL","");

		Wareinh wareinh = new Wareinh();
		wareinh.setNoteid(noteId);
		wareinh.setAccid(accid);
		wareinh.setNoteno(noteNumber);
		wareinh.setNotedate(notedate);
		wareinh.setHouseid(houseid);	
		wareinh.setHousename(housename);
		wareinh.setProvid(provid);
		wareinh.setProvname(provname);
		wareinh.setHandno(handno);
		wareinh.setOperant(operant);				
		wareinh.setStatetag(statetag);
		wareinh.setProvpricetype(prov_pricetype);
		wareinh.setProvdiscount(prov_discount);		
		wareinh.setIsToday(isToday);
		wareinh.setHouseAddress(address);
		wareinh.setHousePhone(phone);		
		wareinh.setRemark(remark);
		wareinh.setTotalcost(totalcost);
		wareinh.setTotalamt(totalamt);
		wareinh.setTotalcurr(totalcurr);
		wareinh.setHousePhone(housephone);
		wareinh.setOrderno(orderno);

		return wareinh;
	}

}
