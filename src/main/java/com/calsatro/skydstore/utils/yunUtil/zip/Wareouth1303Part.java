/*
 * Builds the Wareouth header printed for tag 1303 from the first row of the reply, reading every
 * column with getString or getInt, so any absent key fails the parse. It fills the same printed
 * fields as the 1302 parser except the customer id and order number, and it does not require FHTAG
 * or ORDERNO.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import android.text.TextUtils;

import com.calsatro.skydstore.domain.Wareouth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wareouth1303Part {
	public static Wareouth get1303Wareouth(JSONObject json) throws JSONException{
		JSONArray	rows = json.getJSONArray("rows");
		// Only row 0 is read; an empty rows array throws JSONException.
		JSONObject obj = rows.getJSONObject(0);
		
		String noteId = obj.getString("ID");
		String noteNumber = obj.getString("NOTENO");
		String accid = obj.getString("ACCID");
		String notedate = obj.getString("NOTEDATE");
		String houseid = obj.getString("HOUSEID");
		String housename = obj.getString("HOUSENAME");
		String custid = obj.getString("CUSTID");
		String custname = obj.getString("CUSTNAME");
		String handno = obj.getString("HANDNO");
		String operant = obj.getString("OPERANT");
		String statetag = obj.getString("STATETAG");
		String prov_pricetype = obj.getString("PRICETYPE");
		String prov_discount = obj.getString("DISCOUNT");
		String isToday = obj.getString("ISTODAY");
		String remark = obj.getString("REMARK");
		String address =obj.getString("ADDRESS");
		String phone=obj.getString("TEL");
		String salemanlist = obj.getString("SALEMANLIST");
		String totalamt = obj.getString("TOTALAMT");
		String totalcurr = obj.getString("TOTALCURR");
		String dptname = obj.getString("DPTNAME");
		String dptid = obj.getString("DPTID");
		String totalcost = obj.getString("TOTALCOST");
		// CLEARTAG must be numeric for getInt, otherwise the parse fails.
		int cleartag = obj.getInt("CLEARTAG");
		
		String twobarimage=obj.getString("TWOBARIMAGE");//二维码
		String mobile=obj.getString("MOBILE");//手机号码
		
		Wareouth wareouth = new Wareouth();
		wareouth.setNoteno(noteNumber);
		wareouth.setNotedate(notedate);
		wareouth.setHousename(housename);
		wareouth.setCustname(custname);
		wareouth.setHandno(handno);
		wareouth.setIsToday(isToday);
		wareouth.setRemark(remark);
		wareouth.setSaleman(salemanlist);
		// SunTotalPart replaces these with the summary totals for tag 1303.
		wareouth.setTotalamt(totalamt);
		wareouth.setTotalcurr(totalcurr);
		wareouth.setDptname(dptname);
		wareouth.setTotalcost(totalcost);
		wareouth.setOperant(operant);
		// 没有电话时只显示手机号码，否则电话在前、手机号码在后
		if (TextUtils.isEmpty(phone)){
			wareouth.setCustmoTel(mobile);
		}else {
			wareouth.setCustmoTel(phone + " " + mobile);
		}
		wareouth.setCustomAddress(address);
		wareouth.setHouseImageUrl(twobarimage);
		return wareouth;
	}
	
}
