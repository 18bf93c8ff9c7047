package com.calsatro.skydstore.utils;
import android.text.TextUtils;

import com.calsatro.skydstore.activity.BluetoothService;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WoosimPrinterUtil {

	/* 收银交班表打印 */
	public final void printMoneyHouse(String basicInfo,List<Map<String, String>> xshz,String xshzxj,
							 List<Map<String, String>> fyhz,String fyhzxj,List<Map<String, String>> szhz,String szhzxj,String money, String remark,
							 BluetoothService bluetoothService ) throws UnsupportedEncodingException {
		// basicInfo must split into at least four '|' fields: shop, start time, end time, and a
		// fourth printed at the right of the shop line. String.split drops trailing empty fields,
		// so an empty last value also throws.
		String[] arrayInfo = basicInfo.split("\\|");
		String temp = new String();
		BluetoothService mService =bluetoothService;
		mService.write(hexStringToBytes("1B 61 01"));// esc + a + n--在一行内靠左(0),居中(1)或正确地对齐(取决于n=0-2)所有数据;
		mService.write(hexStringToBytes("1D 21 10"));

		mService.write(("收银交班表\n\n").getBytes("GBK"));

		mService.write(hexStringToBytes("1B 61 00"));// esc+ a + n--在一行内靠左(0),居中(1)或正确地对齐(取决于n=0-2)所有数据;
		mService.write(hexStringToBytes("1D 21 00"));
		temp = "店    铺:"+nextAddSpace(arrayInfo[0],30)+headAddSpace(arrayInfo[3],29)+"\n";
		temp += "开始时间:"+nextAddSpace(arrayInfo[1],38)+"\n";
		temp += "结束时间:"+nextAddSpace(arrayInfo[2],38)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		temp += nextAddSpace("销售汇总",68)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		// The column widths in each section add up to 68 (32+12+24 here), the same width as the
		// section titles.
		temp += nextAddSpace("商品",32)+nextAddSpace("数量",12)+headAddSpace("金额",24)+"\n";

		/*商品汇总*/
		if(xshz!=null&&xshz.size()!=0){
			Map<String, String> xsDate = new HashMap<String, String>();
			for(int i=0;i<xshz.size();i++){
				xsDate = xshz.get(i);
				// The name and xspaycurr0 share the first column. A missing key concatenates as
				// the text "null".
				temp += nextAddSpace(xsDate.get("xspayname")+xsDate.get("xspaycurr0"),32)+nextAddSpace(xsDate.get("xspaycurr1"),12)+headAddSpace(xsDate.get("xspaycurr2"),24)+"\n";
			}
		}

		/*销售汇总小计*/
		String[] xshzxjArray = xshzxj.split("\\|");
		System.out.println(Arrays.toString(xshzxjArray));
		// xshzxj needs two fields, fyhzxj and szhzxj need three, and money needs six. Fewer throws
		// ArrayIndexOutOfBoundsException.
		temp += nextAddSpace("小计",32)+nextAddSpace(xshzxjArray[0],12)+headAddSpace(xshzxjArray[1],24)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		temp += nextAddSpace("费用汇总",68)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		temp += nextAddSpace("费用名称",20)+nextAddSpace("支出",17)+nextAddSpace("收入",17)+headAddSpace("金额",14)+"\n";
		/*费用汇总*/
		if(fyhz!=null&&fyhz.size()!=0){
			Map<String, String> fylDate = new HashMap<String, String>();
			for(int i=0;i<fyhz.size();i++){
				fylDate = fyhz.get(i);
				temp += nextAddSpace(fylDate.get("fypayname"),20)+nextAddSpace(fylDate.get("fypaycurr0"),17)+nextAddSpace(fylDate.get("fypaycurr1"),17)+headAddSpace(fylDate.get("fypaycurr2"),14)+"\n";
			}
		}
		/*费用汇总小计*/
		String[] fyhzxjArray = fyhzxj.split("\\|");
		System.out.println(Arrays.toString(fyhzxjArray));
		temp += nextAddSpace("小计",20)+nextAddSpace(fyhzxjArray[0],17)+nextAddSpace(fyhzxjArray[1],17)+headAddSpace(fyhzxjArray[2],14)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		temp += nextAddSpace("收支汇总",68)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";

		temp += nextAddSpace("结算方式",20)+nextAddSpace("销售收入",17)+nextAddSpace("费用支出",17)+headAddSpace("小计",14)+"\n";
		/*收支汇总*/
		if(szhz!=null&&szhz.size()!=0){
			Map<String, String> szDate = new HashMap<String, String>();
			for(int i=0;i<szhz.size();i++){
				szDate = szhz.get(i);
				temp += nextAddSpace(szDate.get("szpayname"),20)+nextAddSpace(szDate.get("szpaycurr0"),17)+nextAddSpace(szDate.get("szpaycurr1"),17)+headAddSpace(szDate.get("szpaycurr2"),14)+"\n";
			}
		}
		/*收支汇总小计*/
		String[] szhzxjArray = szhzxj.split("\\|");
		temp += nextAddSpace("小计",20)+nextAddSpace(szhzxjArray[0],17)+nextAddSpace(szhzxjArray[1],17)+headAddSpace(szhzxjArray[2],14)+"\n";

		/*现金统计*/
		String[] moneyArray = money.split("\\|");
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		temp += nextAddSpace("现金统计",68)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		temp += nextAddSpace("上班结存",28)+nextAddSpace("本班余额",18)+headAddSpace("损益余额",22)+"\n";
		// Fields 0-2 print under the first header row and fields 3-5 under the second.
		temp += nextAddSpace(moneyArray[0],28)+nextAddSpace(moneyArray[1],18)+headAddSpace(moneyArray[2],22)+"\n";
		temp += nextAddSpace("实际余额",28)+nextAddSpace("银行存款",18)+headAddSpace("本班结存",22)+"\n";
		temp += nextAddSpace(moneyArray[3],28)+nextAddSpace(moneyArray[4],18)+headAddSpace(moneyArray[5],22)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		/*备注*/
		if(!TextUtils.isEmpty(remark)){
			temp += nextAddSpace("备注"+remark,68)+"\n";
		}else{
			// Without a remark, three blank lines close the slip instead. With a remark, none are
			// added.
			temp += "\n\n\n";
		}


		// The whole body goes out in one GBK-encoded write. A short field array throws before this
		// point, after the large title has already been sent.
		mService.write(temp.getBytes("GBK"));
	}

}
