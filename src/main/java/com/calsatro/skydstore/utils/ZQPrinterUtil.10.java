package com.calsatro.skydstore.utils;

import android.text.TextUtils;
import com.calsatro.skydstore.activity.BluetoothService;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a cash-shift handover slip from ESC/POS commands plus GBK text and sends it through
 * mService.
 */
public class ZQPrinterUtil {

	/**
	 * 收银交班表
	 */
	//基本信息（店铺 | 开始时间 | 结束时间 | 第四项右对齐打印在店铺行）
	//销售汇总{（商品 | 数量 | 金额）…}
	//   小计（数量 | 金额）
	//费用汇总{（费用名称 | 支出 | 收入 | 金额）…}
	//   小计（支出 | 收入 | 金额）
	//收支汇总{（结算方式 | 销售收入 | 费用支出 | 小计）…}
	//   小计（销售收入 | 费用支出 | 小计）
	//现金统计（上班结存 | 本班余额 | 损益余额 | 实际余额 | 银行存款 | 本班结存）
	//备注
	public final void printMoneyHouse(String datastring,List<Map<String,String>> xshz1,String xshz1xj,List<Map<String,String>> fyhz2,String fyhz2xj,List<Map<String,String>> szhz3,String szhz3xj,String datastring4,String remark,BluetoothService mService) throws UnsupportedEncodingException{
		// The pipe is escaped because split takes a regex. Trailing empty fields are dropped, so
		// datastring needs a non-empty fourth field or daylist[3] throws.
		String daylist[] = datastring.split("\\|");//店铺|开始时间|结束时间|…
		String res = new String();

		//初始化一些属性
		mService.write(hexStringToBytes("1B 61 01"));//居中打印
		// Format commands must come before the text they affect. The title prints centred at the
		// larger size, then the body goes back to left aligned, normal size.
		mService.write(hexStringToBytes("1D 21 01"));//标题字体，加倍
		mService.write("收银交班表\n\n".getBytes("GBK"));
		mService.write(hexStringToBytes("1B 61 00"));//左对齐
		mService.write(hexStringToBytes("1D 21 00"));//设置为正常字体
		
		res += "店    铺:";
		res += nextAddSpace(daylist[0],30);
		res += headAddSpace(daylist[3], 29);
		res+="\n";
		res += "开始时间:";
		res += nextAddSpace(daylist[1],38);
		res+="\n";
		res += "结束时间:";
		res += nextAddSpace(daylist[2],38);
		res+="\n";
		res += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		res +=nextAddSpace("销售汇总", 68);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		// Column widths 32 + 12 + 24 = 68, the same width the section titles are padded to.
		res +=nextAddSpace("商品", 32)+nextAddSpace("数量", 12)+headAddSpace("金额", 24);
		res+="\n";
		// A null or empty list prints only the column header and the subtotal row.
		if(xshz1!=null){
		if(!(xshz1.size()==0)){
		Map<String,String> map=new HashMap<String,String>();
		for(int i=0;i<xshz1.size();i++){
			map=xshz1.get(i);
			// If the name key is missing, string concatenation prints the text "null" here.
			res +=nextAddSpace((String)map.get("xspayname")+(String)map.get("xspaycurr0"), 32)
					+nextAddSpace((String)map.get("xspaycurr1"), 12)
					+headAddSpace((String)map.get("xspaycurr2"), 24);
			res+="\n";
		}
		}
		}
		// xshz1xj must hold at least two fields; fyhz2xj and szhz3xj need three and datastring4
		// six, or the indexing below throws.
		String xshz1xj1[] = xshz1xj.split("\\|");
		System.out.println(Arrays.toString(xshz1xj1));
		res +=nextAddSpace("小计", 32)+nextAddSpace(xshz1xj1[0], 12)+headAddSpace(xshz1xj1[1], 24);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		res +=nextAddSpace("费用汇总", 68);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		// Column widths 20 + 17 + 17 + 14 = 68.
		res +=nextAddSpace("费用名称", 20)+nextAddSpace("支出", 17)+nextAddSpace("收入", 17)+headAddSpace("金额", 14);
		res+="\n";
		if(fyhz2!=null){
		if(!(fyhz2.size()==0)){
		Map<String,String> map=new HashMap<String,String>();
			for(int i=0;i<fyhz2.size();i++){
			map=fyhz2.get(i);
			res +=nextAddSpace((String)map.get("fypayname"), 20)
					+nextAddSpace((String)map.get("fypaycurr0"), 17)
					+nextAddSpace((String)map.get("fypaycurr1"), 17)
					+headAddSpace((String)map.get("fypaycurr2"), 14);
			res+="\n";
				}
			}
		}
		String fyhz2xj1[] = fyhz2xj.split("\\|");
		System.out.println(Arrays.toString(fyhz2xj1));
		res +=nextAddSpace("小计", 20)+nextAddSpace(fyhz2xj1[0], 17)+nextAddSpace(fyhz2xj1[1], 17)+headAddSpace(fyhz2xj1[2], 14);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		res +=nextAddSpace("收支汇总", 68);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		res +=nextAddSpace("结算方式", 20)+nextAddSpace("销售收入", 17)+nextAddSpace("费用支出", 17)+headAddSpace("小计", 14);
		res+="\n";
		if(szhz3!=null){
			if(!(szhz3.size()==0)){
				Map<String,String> map=new HashMap<String,String>();
			for(int i=0;i<szhz3.size();i++){
				map=szhz3.get(i);
				res+=nextAddSpace((String)map.get("szpayname"), 20)
						+nextAddSpace((String)map.get("szpaycurr0"), 17)
						+nextAddSpace((String)map.get("szpaycurr1"), 17)
						+headAddSpace((String)map.get("szpaycurr2"), 14);
				res+="\n";
				}
			}
		}
		
		String szhz3xj1[] = szhz3xj.split("\\|");
		res +=nextAddSpace("小计", 20)+nextAddSpace(szhz3xj1[0], 17)+nextAddSpace(szhz3xj1[1], 17)+headAddSpace(szhz3xj1[2], 14);
		res+="\n";
		String datastring4jm[] = datastring4.split("\\|");
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		res+=nextAddSpace("现金统计", 68);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		// Column widths 28 + 18 + 22 = 68.
		res+=nextAddSpace("上班结存", 28)+nextAddSpace("本班余额", 18)+headAddSpace("损益余额", 22);
		res+="\n";
		res+=nextAddSpace(datastring4jm[0], 28)+nextAddSpace(datastring4jm[1], 18)+headAddSpace(datastring4jm[2], 22);
		res+="\n";
		res+=nextAddSpace("实际余额", 28)+nextAddSpace("银行存款", 18)+headAddSpace("本班结存", 22);
		res+="\n";
		res+=nextAddSpace(datastring4jm[3], 28)+nextAddSpace(datastring4jm[4], 18)+headAddSpace(datastring4jm[5], 22);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		if(!TextUtils.isEmpty(remark)){
			res+=nextAddSpace("备注"+remark, 68);
			res+="\n";
		}else{
			res+="\n\n\n";
		}
		
		// The whole body is sent in one write, GBK-encoded like the title.
		mService.write(res.getBytes("GBK"));
	}
}
