package com.calsatro.skydstore.httpUtil.httpinterface;

import org.json.JSONException;

/**
 * httpUtil统一返回方法
 * 
 * 
 */
public interface HttpResult {

	/**
	 * 成功方法
	 * 
	 * @param string
	 * @throws JSONException
	 */
	public void onSuccess(String string) throws JSONException;

	/**
	 * 失败方法
	 * 
	 * @param message
	 */
	public void onFailed(String message);
}
