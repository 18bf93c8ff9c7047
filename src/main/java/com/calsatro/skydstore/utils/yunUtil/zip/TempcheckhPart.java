/*
 * Copies the first row of a reply's rows array into a Tempcheckh header, one string field per
 * column.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import com.calsatro.skydstore.domain.Tempcheckh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempcheckhPart {
	public static Tempcheckh getTempcheckh(JSONObject json) throws JSONException{	
		JSONArray	rows = json.getJSONArray("rows");
		// Only row 0 is read; a missing rows key or an empty rows array throws JSONException to
		// the caller.
		JSONObject obj = rows.getJSONObject(0);
		// Each key is read with getString, so a row lacking any of these eleven columns makes the
		// whole parse fail.
		String noteId = obj.getString("ID");
		String noteNumber = obj.getString("NOTENO");
		String accid = obj.getString("ACCID");
		String notedate = obj.getString("NOTEDATE");		
		String houseid = obj.getString("HOUSEID");
		String housename = obj.getString("HOUSENAME");		
		String handno = obj.getString("HANDNO");
		String operant = obj.getString("OPERANT");		
		String statetag = obj.getString("STATETAG");
		String isToday = obj.getString("ISTODAY");		
		String remark = obj.getString("REMARK");

		Tempcheckh tempcheckh = new Tempcheckh();
		tempcheckh.setNoteid(noteId);
		tempcheckh.setAccid(accid);
		tempcheckh.setNoteno(noteNumber);
		tempcheckh.setNotedate(notedate);
		tempcheckh.setHouseid(houseid);	
		tempcheckh.setHousename(housename);
		tempcheckh.setHandno(handno);
		tempcheckh.setOperant(operant);				
		tempcheckh.setStatetag(statetag);
		tempcheckh.setIsToday(isToday);
		tempcheckh.setRemark(remark);
		return tempcheckh;
	}
}
