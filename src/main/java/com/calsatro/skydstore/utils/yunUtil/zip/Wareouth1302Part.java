/*
 * Builds the Wareouth header printed for tag 1302 from the first row of the reply. Every listed
 * column is read with getString or getInt, so any absent key fails the whole parse. The phone and
 * mobile are merged into one customer telephone string.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import android.text.TextUtils;

import com.calsatro.skydstore.domain.Wareouth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wareouth1302Part {
    public static Wareouth get1302Wareouth(JSONObject json) throws JSONException {
		JSONArray rows = json.getJSONArray("rows");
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

		String salemanlist = obj.getString("SALEMANLIST");
		String remark = obj.getString("REMARK");
		String totalamt = obj.getString("TOTALAMT");
		String totalcurr = obj.getString("TOTALCURR");
		String address = obj.getString("ADDRESS");
		String phone = obj.getString("TEL");
		String dptname = obj.getString("DPTNAME");
		String dptid = obj.getString("DPTID");
		String totalcost = obj.getString("TOTALCOST");
		// getInt needs CLEARTAG and FHTAG to hold numbers or numeric strings, otherwise it throws
		// JSONException. FHTAG is then turned into text, so 1 becomes "1".
		int cleartag = obj.getInt("CLEARTAG");
		String fhtag = obj.getInt("FHTAG") + "";
		String orderno = obj.getString("ORDERNO");

		String twobarimage =obj.getString("TWOBARIMAGE");//二维码
		String mobile =obj.getString("MOBILE");

		Wareouth wareouth = new Wareouth();
		wareouth.setNoteno(noteNumber);
		wareouth.setNotedate(notedate);
		wareouth.setHousename(housename);
		// Unlike the 1303 parser, this one also copies custid and, further down, orderno.
		wareouth.setCustid(custid);
		wareouth.setCustname(custname);
		wareouth.setHandno(handno);
		wareouth.setIsToday(isToday);
		wareouth.setRemark(remark);
		// 没有电话时只显示手机号码，否则电话在前、手机号码在后
		if (TextUtils.isEmpty(phone)){
			wareouth.setCustmoTel(mobile);
		}else {
			wareouth.setCustmoTel(phone + " " + mobile);
		}
		wareouth.setCustomAddress(address);
		wareouth.setSaleman(salemanlist);
		// SunTotalPart overwrites these row totals with its summary call for tag 1302.
		wareouth.setTotalamt(totalamt);
		wareouth.setTotalcurr(totalcurr);
		wareouth.setDptname(dptname);
		wareouth.setTotalcost(totalcost);
		wareouth.setOperant(operant);
		wareouth.setOrderno(orderno);
		wareouth.setHouseImageUrl(twobarimage);

		return wareouth;
	}

}
