/*
 * Builds the Wareouth header that SunTotalPart prints for tag 1201 from the first row of the
 * reply. Unlike the 1302 and 1303 parsers, it reads GUESTNAME, VTNAME, VIPNO, BALCENT, CENT and
 * several *CURR columns, and keeps the mobile as its own field. It also stores ADDRESS and TEL as
 * the house's address and phone. All columns are read with getString or getInt, so any missing key
 * fails the parse.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WareouthPart {

	public static Wareouth getWareouth(JSONObject json) throws JSONException{

		// total is required here even though the caller already checked it with optInt; a reply
		// missing it throws JSONException.
		int total = json.getInt("total");
		JSONArray	rows = json.getJSONArray("rows");
		// Only row 0 is used; an empty rows array throws.
		JSONObject obj = rows.getJSONObject(0);
		
		String noteId = obj.getString("ID");
		String noteNumber = obj.getString("NOTENO");
		String accid = obj.getString("ACCID");
		String notedate = obj.getString("NOTEDATE");
		String houseid = obj.getString("HOUSEID");
		String housename = obj.getString("HOUSENAME");
		String guestid = obj.getString("GUESTID");
		String guestname = obj.getString("GUESTNAME");
		String handno = obj.getString("HANDNO");
		String operant = obj.getString("OPERANT");
		String statetag = obj.getString("STATETAG");
		String prov_discount = obj.getString("DISCOUNT");
		String vtid = obj.getString("VTID");
		String vtname = obj.getString("VTNAME");
		String vipno = obj.getString("VIPNO");
		String mobile = obj.getString("MOBILE");
		String balcent = obj.getString("BALCENT");

		String balcurr = obj.getString("BALCURR");
		String address =obj.getString("ADDRESS");
		String housephone=obj.getString("TEL");

		String remark = obj.getString("REMARK");
		String totalamt = obj.getString("TOTALAMT");
		String totalcurr = obj.getString("TOTALCURR");
		String cent = obj.getString("CENT");
		String isToday = obj.getString("ISTODAY");

		String freecurr =obj.getString("FREECURR");
		String checkcurr =obj.getString("CHECKCURR");
		String zpaycurr =obj.getString("ZPAYCURR");
		String changecurr =obj.getString("CHANGECURR");
		String usecent =obj.getString("USECENT");
		String jfcurr =obj.getString("JFCURR");
		// Only FREECURR is formatted, with 0 as the first argument. CHECKCURR, ZPAYCURR,
		// CHANGECURR and the other money fields are copied as the raw strings the reply gave.
		String print_freecurr = ArithUtils.format(0,freecurr);//用ArithUtils格式化金额

		String salemanlist = obj.getString("SALEMANLIST");

		String twobarimage=obj.getString("TWOBARIMAGE");//二维码
		String dptname=obj.getString("DPTNAME");

		Wareouth wareouth = new Wareouth();
		wareouth.setNoteno(noteNumber);
		wareouth.setNotedate(notedate);
		wareouth.setHouseid(houseid);
		wareouth.setHousename(housename);
		wareouth.setGuestname(guestname);
		wareouth.setHandno(handno);
		// The mobile is stored in its own field here rather than merged with TEL.
		wareouth.setMobile(mobile);
		wareouth.setVtname(vtname);
		wareouth.setVipno(vipno);
		wareouth.setBalcent(balcent);
		wareouth.setBalcurr(balcurr);
		wareouth.setCent(cent);
		wareouth.setIsToday(isToday);
		wareouth.setRemark(remark);
		wareouth.setOperant(operant);
		wareouth.setFreecurr(print_freecurr);
		wareouth.setCheckcurr(checkcurr);
		wareouth.setZpaycurr(zpaycurr);
		wareouth.setChangecurr(changecurr);
		wareouth.setUsecent(usecent);
		wareouth.setJfcurr(jfcurr);
		// ADDRESS and TEL go to the house address and phone, whereas the 1302 and 1303 parsers put
		// the same columns into the customer address and telephone.
		wareouth.setHouseaddress(address);
		wareouth.setHousephone(housephone);
		wareouth.setSaleman(salemanlist);
		// SunTotalPart makes no summary call for tag 1201, so these row strings are the totals
		// printed.
		wareouth.setTotalamt(totalamt);
		wareouth.setTotalcurr(totalcurr);
		wareouth.setHouseImageUrl(twobarimage);//二维码
		wareouth.setDptname(dptname);

		return wareouth;
	}

}
