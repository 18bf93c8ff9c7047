/*
 * Holds the settings for one print job: the Bluetooth device and connection service, the print
 * template bean, note type, detail table name, summary and pricing modes, print options, and a
 * list of Wareoutm notes waiting to print. Callers fill it through setters and addPrtList and read
 * it back through getters; it performs no printing itself.
 */
package com.calsatro.skydstore.utils.yunUtil.zip;

import android.bluetooth.BluetoothDevice;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.bean.YunPrtBean;
import com.calsatro.skydstore.domain.Wareoutm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrtZIP {
	// 蓝牙设备
	private BluetoothDevice device;
	// 蓝牙连接服务
	private BluetoothService service;
	// 打印信息
	private Object prtInfo;
	// 打印单据类型
	private int sortfs;
	// 明细表名
	private String tableName;
	// 打印单据的版本
	private YunPrtBean bean;
	// 待打印的单据
	private List printList =new ArrayList<>();
	//设置打印的信息
	private Map<String, String> prtSet;
	
	// 汇总方式
	private int hzfs;
	
	// 计价方式
	private String quote;

	/* 添加待打印的单据，忽略 null */
	public void addPrtList(Wareoutm wareoutm) {
		// Null notes are dropped here, so a list built only through this method holds no null
		// entries.
		if (wareoutm != null) {

			printList.add(wareoutm);
		}
	}

	public Object getPrtInfo() {
		return prtInfo;
	}

	public void setPrtInfo(Object prtInfo) {
		this.prtInfo = prtInfo;
	}

	public BluetoothService getService() {
		return service;
	}

	public void setService(BluetoothService service) {
		this.service = service;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public YunPrtBean getBean() {
		return bean;
	}

	public void setBean(YunPrtBean bean) {
		this.bean = bean;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes and later addPrtList calls affect
	 * the same list.
	 */
	public List<Wareoutm> getPrintList() {
		return printList;
	}

	/**
	 * The raw List parameter accepts any list, yet getPrintList hands it back typed as Wareoutm,
	 * so pass only Wareoutm elements; the new list replaces the one addPrtList was filling.
	 */
	public void setPrintList(List printList) {
		this.printList = printList;
	}

	public int getSortfs() {
		return sortfs;
	}
	public String getTableName(){
		return tableName;
	}
	public void setTableName(String tableName){this.tableName=tableName;
	}

	public void setSortfs(int sortfs) {
		this.sortfs = sortfs;
	}

	public Map<String, String> getPrtSet() {
		return prtSet;
	}

	public void setPrtSet(Map<String, String> prtSet) {
		this.prtSet = prtSet;
	}
	
	public int getHzfs() {
		return hzfs;
	}

	public void setHzfs(int hzfs) {
		this.hzfs = hzfs;
	}
	
	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

}
