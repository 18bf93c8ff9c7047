package com.calsatro.skydstore.misc;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;

/** The bookkeeping module's own requests, sent as its screens send them (test input). */
final class Books {
	private Books() {
	}

	static JSONObject post(String action, JSONObject data) throws Exception {
		String[] signs = BookSingatureUtil.getData(data.put("flyang", "20150107").toString());
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("data", signs[0]));
		form.add(new BasicNameValuePair("sign", signs[1]));
		return new JSONObject(HttpUtils.post(URI.create(Constants.HOST_NEW_JAVA_MALL + "action=" + action), form));
	}

	/** A new open book; returns its id. */
	static String book(String name, String money) throws Exception {
		return post("addaccbook", new JSONObject().put("bookname", name).put("bookcolor", "#3c444e")
				.put("statetag", "1").put("balcurr", money)).getString("msg");
	}

	/** A new item of income (lx 1) or spending (lx 2); returns its id. */
	static String item(String name, int lx) throws Exception {
		return post("addsubitem", new JSONObject().put("subname", name).put("lx", lx).put("imgindex", 0)).getString("msg");
	}
}
