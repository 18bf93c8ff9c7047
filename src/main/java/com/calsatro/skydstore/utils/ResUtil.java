/*
 * Maps numeric program-id strings to a menu icon and a screen class, and opens a screen only after
 * a balance check and a server-side device check. findImageRes looks up the icon for a menu entry,
 * and startActivity checks the stored balance before handing off to getDevicesIMEI. getDevicesIMEI
 * rejects unknown or closed ids, then posts to "devicevalid" on a new thread and launches the
 * mapped Activity only when the reply's result is "1". Each instance holds a single loading
 * dialog: showProgressBar shows it, and the toast helpers and request outcomes dismiss it. The
 * static table is filled once when the class loads and is shared by every instance.
 */
package com.calsatro.skydstore.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.AllotinhActivity;
import com.calsatro.skydstore.activity.AllotorderhActivity;
import com.calsatro.skydstore.activity.AllotouthActivity;
import com.calsatro.skydstore.activity.BarCodeActivity;
import com.calsatro.skydstore.activity.BrandActivity;
import com.calsatro.skydstore.activity.Buy.CgdhwctjActivity;
import com.calsatro.skydstore.activity.Buy.CgdzChecklActivity;
import com.calsatro.skydstore.activity.Buy.CxcghzzActivity;
import com.calsatro.skydstore.activity.Buy.PaycostActivity;
import com.calsatro.skydstore.activity.Buy.PaycurrActivity;
import com.calsatro.skydstore.activity.Buy.ProvorderhActivity;
import com.calsatro.skydstore.activity.Buy.PurchasingOderActivity;
import com.calsatro.skydstore.activity.Buy.RefundinhActivity;
import com.calsatro.skydstore.activity.Buy.RkChecklActivity;
import com.calsatro.skydstore.activity.Buy.WareinhActivity;
import com.calsatro.skydstore.activity.CXBalanceActivity;
import com.calsatro.skydstore.activity.ChargesActivity;
import com.calsatro.skydstore.activity.CheckWorkmxActivity;
import com.calsatro.skydstore.activity.CheckonWorkActivity;
import com.calsatro.skydstore.activity.ColorActivity;
import com.calsatro.skydstore.activity.CpfbmxActivity;
import com.calsatro.skydstore.activity.CustSalesAnalysisActivity;
import com.calsatro.skydstore.activity.CustomerActivity;
import com.calsatro.skydstore.activity.CxdbhzzActivity;
import com.calsatro.skydstore.activity.CxdbhzzhActivity;
import com.calsatro.skydstore.activity.CxdchzzActivity;
import com.calsatro.skydstore.activity.CxdrhzActivity;
import com.calsatro.skydstore.activity.CxkczyActivity;
import com.calsatro.skydstore.activity.CxpayActivity;
import com.calsatro.skydstore.activity.CxzthzzActivity;
import com.calsatro.skydstore.activity.DepartMentActivity;
import com.calsatro.skydstore.activity.DeviceAuthorizeActivity;
import com.calsatro.skydstore.activity.EmplActivity;
import com.calsatro.skydstore.activity.FirstIncomeActivity;
import com.calsatro.skydstore.activity.FirstPayActivity;
import com.calsatro.skydstore.activity.FirsthousehActivity;
import com.calsatro.skydstore.activity.GuestTypeActivity;
import com.calsatro.skydstore.activity.GuestvipActivity;
import com.calsatro.skydstore.activity.HouseCouponActivity;
import com.calsatro.skydstore.activity.IncomeCheckActivity;
import com.calsatro.skydstore.activity.IncomediscActivity;
import com.calsatro.skydstore.activity.JxchzActivity;
import com.calsatro.skydstore.activity.JxcmxActivity;
import com.calsatro.skydstore.activity.KcpdhzzActivity;
import com.calsatro.skydstore.activity.LklReceiptActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderMeetActivity;
import com.calsatro.skydstore.activity.OrderMeetHelpActivity;
import com.calsatro.skydstore.activity.PayWayActivity;
import com.calsatro.skydstore.activity.PaycheckActivity;
import com.calsatro.skydstore.activity.PaydiscActivity;
import com.calsatro.skydstore.activity.PrintSetActivity;
import com.calsatro.skydstore.activity.PrintYunActivity;
import com.calsatro.skydstore.activity.ProvideActivity;
import com.calsatro.skydstore.activity.SalecodeActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthActivity;
import com.calsatro.skydstore.activity.Sell.clientCheck.CustCheckhActivity;
import com.calsatro.skydstore.activity.Sell.clientOrder.CustorderhActivity;
import com.calsatro.skydstore.activity.Sell.clientPayin.CustPaymentActivity;
import com.calsatro.skydstore.activity.Sell.clientReturn.ApplyOfReturnActivity;
import com.calsatro.skydstore.activity.Sell.clientSell.CustSalehActivity;
import com.calsatro.skydstore.activity.Sell.income.IncomecostActivity;
import com.calsatro.skydstore.activity.Sell.income.IncomecurrActivity;
import com.calsatro.skydstore.activity.Sell.moneyConnect.MoneyHouseActivity;
import com.calsatro.skydstore.activity.Sell.moneyConnect.MoneyHouseListActivity;
import com.calsatro.skydstore.activity.Sell.plan.MarkedPlanActivity;
import com.calsatro.skydstore.activity.Sell.plan.SalemanPlanActivity;
import com.calsatro.skydstore.activity.Sell.returnSell.RefundouthActivity;
import com.calsatro.skydstore.activity.Sell.shopINOut.HouseCostActivity;
import com.calsatro.skydstore.activity.Sell.singleSell.ShopsalehAdd2Activity;
import com.calsatro.skydstore.activity.Sell.table.CustJxchzActivity;
import com.calsatro.skydstore.activity.Sell.table.CustJxcmxActivity;
import com.calsatro.skydstore.activity.Sell.table.CusterChecklActivity;
import com.calsatro.skydstore.activity.Sell.table.CxCustkczyActivity;
import com.calsatro.skydstore.activity.Sell.table.CxxshzzActivity;
import com.calsatro.skydstore.activity.Sell.table.JxsjxchzActivity;
import com.calsatro.skydstore.activity.Sell.table.JxsjxcmxActivity;
import com.calsatro.skydstore.activity.Sell.table.JyhztjActivity;
import com.calsatro.skydstore.activity.Sell.table.KhdhhzzActivity;
import com.calsatro.skydstore.activity.KhdhwctjActivity;
import com.calsatro.skydstore.activity.Sell.table.LsrbhzzActivity;
import com.calsatro.skydstore.activity.Sell.table.SaleConsolingActivity;
import com.calsatro.skydstore.activity.Sell.table.SalesReturnAnalysisActivity;
import com.calsatro.skydstore.activity.Sell.table.ShopProfitAnalysisActivity;
import com.calsatro.skydstore.activity.Sell.table.WareoutCheckActivity;
import com.calsatro.skydstore.activity.Sell.table.XsjzrbActivity;
import com.calsatro.skydstore.activity.Sell.table.XstbfxActivity;
import com.calsatro.skydstore.activity.Sell.table.XstimeqsfxlActivity;
import com.calsatro.skydstore.activity.Sell.table.XsyjtjActivity;
import com.calsatro.skydstore.activity.ShopActivity;
import com.calsatro.skydstore.activity.ShopDetailActivity;
import com.calsatro.skydstore.activity.SizeActivity;
import com.calsatro.skydstore.activity.TempcheckhActivity;
import com.calsatro.skydstore.activity.UserRole2Activity;
import com.calsatro.skydstore.activity.WareCodeActivity2;
import com.calsatro.skydstore.activity.WareDistributionActivity;
import com.calsatro.skydstore.activity.WareTypeActivity;
import com.calsatro.skydstore.activity.WarecheckhActivity;
import com.calsatro.skydstore.activity.WareoutcashActivity;
import com.calsatro.skydstore.activity.WarestockPickingActivity;
import com.calsatro.skydstore.activity.WorkoutTotalActivity;
import com.calsatro.skydstore.activity.XscmfxActivity;
import com.calsatro.skydstore.activity.XscmfxlActivity;
import com.calsatro.skydstore.activity.XskcmxActivity;
import com.calsatro.skydstore.activity.XszbfxActivity;
import com.calsatro.skydstore.activity.XszkfxActivity;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Function;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Instances are cheap: all lookup data is static, while the session values below are read from
 * MainActivity and MyApplication when the instance is constructed.
 */
public class ResUtil {
	/**
	 * Keyed by the exact progid string, so "1001" matches but " 1001" or "01001" does not. Each
	 * value pairs a drawable id (read through getIamgeId) with the Activity class (read through
	 * getC) that the Intent opens.
	 */
	private static HashMap<String, Function> imgMap = new HashMap<String, Function>();
	/**
	 * Loading dialog for this instance, created lazily by showProgressBar and then reused by later
	 * requests from the same instance.
	 */
	private Dialog dialog;
	/**
	 * Read from MainActivity.balcurr once, when this ResUtil is built. A later reassignment of
	 * that static field is not seen by an existing instance, so a new ResUtil is needed to pick up
	 * a refreshed balance.
	 */
	private String balcurr = MainActivity.balcurr;
	/**
	 * Sent as "epid" in the device-check request.
	 */
	private String epid = MainActivity.epid;
	/**
	 * Sent as "deviceno" in the device-check request; this value is read from MyApplication, not
	 * from the device at call time.
	 */
	private String imei = MyApplication.imei;
	/**
	 * Used together with accname only by showToast's prompt dialog.
	 */
	private String accid = MainActivity.accid;
	private String accname = MainActivity.accname;
	static {
		/** 商品资料-*/
		imgMap.put("1001", new Function<Integer, Class>(R.drawable.ic_ppbm, BrandActivity.class)); // 品牌编码
		imgMap.put("1002", new Function<Integer, Class>(R.drawable.ic_ysbm, ColorActivity.class)); // 颜色编码
		imgMap.put("1003", new Function<Integer, Class>(R.drawable.ic_cmlx, SizeActivity.class)); // 尺码类型
		imgMap.put("1004", new Function<Integer, Class>(R.drawable.ic_splx, WareTypeActivity.class)); // 商品类型
		imgMap.put("1005", new Function<Integer, Class>(R.drawable.ic_spbm, WareCodeActivity2.class)); // 商品编码
		imgMap.put("1006", new Function<Integer, Class>(R.drawable.ic_tmgl, BarCodeActivity.class)); // 条码管理

		/** 基础资料-1 */
		imgMap.put("1007", new Function<Integer, Class>(R.drawable.ic_dpda, ShopActivity.class));
		imgMap.put("1008", new Function<Integer, Class>(R.drawable.ic_gysda, ProvideActivity.class));
		imgMap.put("1009", new Function<Integer, Class>(R.drawable.ic_khda, CustomerActivity.class));
		imgMap.put("1010", new Function<Integer, Class>(R.drawable.ic_xslx, SalecodeActivity.class));
		imgMap.put("1011", new Function<Integer, Class>(R.drawable.ic_jsfs, PayWayActivity.class));
		imgMap.put("1012", new Function<Integer, Class>(R.drawable.ic_fyxm, ChargesActivity.class));
		imgMap.put("1013", new Function<Integer, Class>(R.drawable.ic_js, UserRole2Activity.class));
		imgMap.put("1014", new Function<Integer, Class>(R.drawable.ic_xsbm, DepartMentActivity.class));
		imgMap.put("1017", new Function<Integer, Class>(R.drawable.ic_printset, PrintSetActivity.class)); // 打印设置
		imgMap.put("1022", new Function<Integer, Class>(R.drawable.ic_printyun, PrintYunActivity.class)); // 云打印机管理
		/** 设备认证管理 **/
		imgMap.put("1019", new Function<Integer, Class>(R.drawable.ic_yhsbgl, DeviceAuthorizeActivity.class)); // 用户设备管理
		/**采购*/
		imgMap.put("1101", new Function<Integer, Class>(R.drawable.ic_cgdd, ProvorderhActivity.class)); // 采购订单
		imgMap.put("1102", new Function<Integer, Class>(R.drawable.ic_cgrk, WareinhActivity.class)); // 采购入库
		imgMap.put("1103", new Function<Integer, Class>(R.drawable.ic_cgth, RefundinhActivity.class)); // 采购退货

		// Keys in this block share a leading "11"; the grouping and order of put calls have no
		// effect on lookup, since only the key string matters.
		imgMap.put("1104", new Function<Integer, Class>(R.drawable.ic_cgddhzb, PurchasingOderActivity.class)); // 采购单据汇总表
		imgMap.put("1105", new Function<Integer, Class>(R.drawable.ic_cgrkhzb, CxcghzzActivity.class)); // 采购入库汇总表
		imgMap.put("1106", new Function<Integer, Class>(R.drawable.ic_cgddwctj, CgdhwctjActivity.class)); // 采购订单完成统计

		/** 零售（零售开单、清仓、正价）1 */
		imgMap.put("1201", new Function<Integer, Class>(R.drawable.ic_lskp, ShopsalehAdd2Activity.class)); // 零售开单
		imgMap.put("1202", new Function<Integer, Class>(R.drawable.ic_lsjzrb, XsjzrbActivity.class)); // 零售记账日报
		imgMap.put("1203", new Function<Integer, Class>(R.drawable.ic_lsckhz, LsrbhzzActivity.class)); // 零售出库汇总
		
		/** 商品管理1 */
		imgMap.put("1507", new Function<Integer, Class>(R.drawable.ic_kcztfb, CpfbmxActivity.class)); // 库存账套分布
		// Entries need not be in key order: 1504 is put after 1507 and is still found by its own
		// key.
		imgMap.put("1504", new Function<Integer, Class>(R.drawable.ic_kczymx, CxkczyActivity.class));
		imgMap.put("1505", new Function<Integer, Class>(R.drawable.ic_jxcmxz, JxcmxActivity.class)); // 进销存明细账

		/** 零售（清仓）1 */
		imgMap.put("1207", new Function<Integer, Class>(R.drawable.ic_cash, WareoutcashActivity.class));
		imgMap.put("1208", new Function<Integer, Class>(R.drawable.ic_cashclass, MoneyHouseActivity.class));
		imgMap.put("1209", new Function<Integer, Class>(R.drawable.ic_cxjbjl, MoneyHouseListActivity.class));
		
		/** 客户销售 **/
		imgMap.put("1301", new Function<Integer, Class>(R.drawable.ic_khdd, CustorderhActivity.class));// 客户订单
		imgMap.put("1302", new Function<Integer, Class>(R.drawable.ic_xsck, WareouthActivity.class));// 客户销售
		imgMap.put("1303", new Function<Integer, Class>(R.drawable.ic_xstk, RefundouthActivity.class));// 客户退货
		imgMap.put("1304", new Function<Integer, Class>(R.drawable.ic_khddhzb, KhdhhzzActivity.class));// 客户订货汇总表
		imgMap.put("1305", new Function<Integer, Class>(R.drawable.ic_xsckhzb, CxxshzzActivity.class));// 客户销售汇总表
		imgMap.put("1306", new Function<Integer, Class>(R.drawable.ic_khddwctj, KhdhwctjActivity.class));// 客户订货完成统计
		imgMap.put("1307", new Function<Integer, Class>(R.drawable.ic_wareoutcheck, WareoutCheckActivity.class));// 商品出库复核
		imgMap.put("1308", new Function<Integer, Class>(R.drawable.ic_thsq, ApplyOfReturnActivity.class));// 退货申请
		imgMap.put("1309", new Function<Integer, Class>(R.drawable.ic_pfph, WareDistributionActivity.class));// 商品批发配货
		imgMap.put("1310", new Function<Integer, Class>(R.drawable.ic_pfjh, WarestockPickingActivity.class));// 商品批发拣货
		imgMap.put("1314", new Function<Integer, Class>(R.drawable.ic_khxs, CustSalehActivity.class));// 客户销售
		imgMap.put("1315", new Function<Integer, Class>(R.drawable.ic_khpd, CustCheckhActivity.class));// 客户盘点
		
		
		/** 门店调拨1 */
		imgMap.put("1401", new Function<Integer, Class>(R.drawable.ic_dbdd, AllotorderhActivity.class)); // 调拨订单
		imgMap.put("1402", new Function<Integer, Class>(R.drawable.ic_dbck, AllotouthActivity.class)); // 调拨出库
		imgMap.put("1403", new Function<Integer, Class>(R.drawable.ic_dbrk, AllotinhActivity.class)); // 调拨入库

		imgMap.put("1404", new Function<Integer, Class>(R.drawable.ic_dbddhzb, CxdbhzzActivity.class)); // 调拨单据汇总
		imgMap.put("1405", new Function<Integer, Class>(R.drawable.ic_dbckhzb, CxdchzzActivity.class)); // 调拨出库汇总
		imgMap.put("1406", new Function<Integer, Class>(R.drawable.ic_dbrkhzb, CxdrhzActivity.class)); // 调拨入库汇总
		imgMap.put("1407", new Function<Integer, Class>(R.drawable.ic_ztsphzb, CxzthzzActivity.class)); // 账套商品汇总表
		imgMap.put("1408", new Function<Integer, Class>(R.drawable.ic_dbddwctj, CxdbhzzhActivity.class)); // 调拨订单完成统计
		imgMap.put("1508", new Function<Integer, Class>(R.drawable.ic_qcrkjz, FirsthousehActivity.class)); // 期初入库记账
		imgMap.put("1509", new Function<Integer, Class>(R.drawable.ic_gxphfx, CXBalanceActivity.class)); // 供销平衡分析

		/** 商品盘点1 */
		imgMap.put("1501", new Function<Integer, Class>(R.drawable.ic_lspd, TempcheckhActivity.class)); // 临时盘点
		imgMap.put("1502", new Function<Integer, Class>(R.drawable.ic_pdgl, WarecheckhActivity.class)); // 盘点管理
		imgMap.put("1503", new Function<Integer, Class>(R.drawable.ic_kcpdhzb, KcpdhzzActivity.class)); // 库存盘点汇总表
		imgMap.put("1506", new Function<Integer, Class>(R.drawable.ic_jxchzz, JxchzActivity.class)); // 进销存汇总账

		/** 资金管理 **/
		imgMap.put("1601", new Function<Integer, Class>(R.drawable.ic_cgfk, PaycurrActivity.class));// 采购付款
		imgMap.put("1602", new Function<Integer, Class>(R.drawable.ic_cgfy, PaycostActivity.class));// 采购费用
		imgMap.put("1603", new Function<Integer, Class>(R.drawable.ic_cgzr, PaydiscActivity.class));// 采购折让
		imgMap.put("1604", new Function<Integer, Class>(R.drawable.ic_yfkhzb, CxpayActivity.class));// 应付款汇总表
		imgMap.put("1605", new Function<Integer, Class>(R.drawable.ic_yfkdzb, PaycheckActivity.class));// 应付款对账表
		imgMap.put("1606", new Function<Integer, Class>(R.drawable.ic_qcyfkjz, FirstPayActivity.class));// 期初应付款记账
		imgMap.put("1607", new Function<Integer, Class>(R.drawable.ic_xssk, IncomecurrActivity.class));// 销售收款
		imgMap.put("1608", new Function<Integer, Class>(R.drawable.ic_xsfy, IncomecostActivity.class));// 销售费用
		imgMap.put("1609", new Function<Integer, Class>(R.drawable.ic_xszr, IncomediscActivity.class));// 销售折让
		imgMap.put("1610", new Function<Integer, Class>(R.drawable.ic_yskhzb, CustPaymentActivity.class));// 应收款汇总表
		imgMap.put("1611", new Function<Integer, Class>(R.drawable.ic_yskdzb, IncomeCheckActivity.class));// 应收款对账表
		imgMap.put("1612", new Function<Integer, Class>(R.drawable.ic_qcysjz, FirstIncomeActivity.class));// 期初应收款记账
		imgMap.put("1613", new Function<Integer, Class>(R.drawable.ic_rkcheck, RkChecklActivity.class));// 日账核查
		imgMap.put("1614", new Function<Integer, Class>(R.drawable.ic_custcheck, CusterChecklActivity.class));// 客户对账核查
		imgMap.put("1615", new Function<Integer, Class>(R.drawable.ic_dpxsjh, MarkedPlanActivity.class));//门店销售计划
		imgMap.put("1616", new Function<Integer, Class>(R.drawable.ic_provcheck, CgdzChecklActivity.class));//采购对账核查
		// Key 1311 sits in the funds block and reuses the ic_custcheck icon also given to 1614, so
		// icons are not unique per entry.
		imgMap.put("1311", new Function<Integer, Class>(R.drawable.ic_custcheck, SalemanPlanActivity.class));//导购员计划
		
		
		/** 商品分析 **/
		imgMap.put("1701", new Function<Integer, Class>(R.drawable.ic_kcjgfx, XscmfxlActivity.class));// 库存价格分析
		imgMap.put("1702", new Function<Integer, Class>(R.drawable.ic_kccmfx, XscmfxActivity.class));// 库存尺码分析
		imgMap.put("1703", new Function<Integer, Class>(R.drawable.ic_xshztjb, SaleConsolingActivity.class));// 销售汇总统计表
		imgMap.put("1704", new Function<Integer, Class>(R.drawable.ic_xsqsfx, XstimeqsfxlActivity.class));// 销售趋势分析
		imgMap.put("1705", new Function<Integer, Class>(R.drawable.ic_xszbfx, XszbfxActivity.class));
		imgMap.put("1706", new Function<Integer, Class>(R.drawable.ic_xszkfx, XszkfxActivity.class));// 销售折扣分析
		imgMap.put("1707", new Function<Integer, Class>(R.drawable.ic_xstbfx, XstbfxActivity.class));// 销售同比分析
		imgMap.put("1708", new Function<Integer, Class>(R.drawable.ic_jxsjxchz, JxsjxchzActivity.class));// 进销售进销存汇总 
		imgMap.put("1709", new Function<Integer, Class>(R.drawable.ic_jxsjxcmx, JxsjxcmxActivity.class));// 进销售进销存明细
		imgMap.put("1710", new Function<Integer, Class>(R.drawable.ic_xsyjtj, XsyjtjActivity.class));// 销售业绩提成
		imgMap.put("1712", new Function<Integer, Class>(R.drawable.ic_jyhztj, JyhztjActivity.class));// 经营汇总统计
		imgMap.put("1713", new Function<Integer, Class>(R.drawable.ic_xskcfx, XskcmxActivity.class));// 销售库存明细
		/** 统计分析*/
		imgMap.put("1714", new Function<Integer, Class>(R.drawable.ic_xsthfx, SalesReturnAnalysisActivity.class));// 销售退货分析
		imgMap.put("1715", new Function<Integer, Class>(R.drawable.ic_khxsfb, CustSalesAnalysisActivity.class));// 客户销售率分析
		// Shares ic_cgfy with key 1602, so two menu entries can show the same icon while opening
		// different screens.
		imgMap.put("1716", new Function<Integer, Class>(R.drawable.ic_cgfy, ShopProfitAnalysisActivity.class));// 门店利润分析
		imgMap.put("1717", new Function<Integer, Class>(R.drawable.ic_khkczy, CxCustkczyActivity.class));
		imgMap.put("1718", new Function<Integer, Class>(R.drawable.ic_khjxmx, CustJxcmxActivity.class));// 客户进销明细
		imgMap.put("1719", new Function<Integer, Class>(R.drawable.ic_khjxhz, CustJxchzActivity.class));// 客户进销汇总
		// Key 1312 is placed in the statistics block, yet like every entry it is found by its key
		// alone.
		imgMap.put("1312", new Function<Integer, Class>(R.drawable.ic_skzf, LklReceiptActivity.class));// 收款支付
		
		
		
		
		/** 会员管理 **/
		imgMap.put("1801", new Function<Integer, Class>(R.drawable.ic_launcher, ShopDetailActivity.class));
		imgMap.put("1804", new Function<Integer, Class>(R.drawable.ic_hyda, GuestvipActivity.class));// 会员档案
		imgMap.put("1805", new Function<Integer, Class>(R.drawable.ic_hylx, GuestTypeActivity.class));// 会员类型
		imgMap.put("1809", new Function<Integer, Class>(R.drawable.ic_launcher, HouseCouponActivity.class));
		imgMap.put("1810", new Function<Integer, Class>(R.drawable.ic_launcher, OrderMeetActivity.class));
		imgMap.put("1811", new Function<Integer, Class>(R.drawable.ic_launcher, OrderMeetHelpActivity.class));
		/** 员工管理 **/
		imgMap.put("1901", new Function<Integer, Class>(R.drawable.ic_zyda, EmplActivity.class));// 导购员档案
		imgMap.put("1902", new Function<Integer, Class>(R.drawable.ic_ygkq, CheckonWorkActivity.class));// 员工考勤
		imgMap.put("1903", new Function<Integer, Class>(R.drawable.ic_ygkqmx, CheckWorkmxActivity.class));// 考勤明细
		imgMap.put("1904", new Function<Integer, Class>(R.drawable.ic_ygkqhz, WorkoutTotalActivity.class));// 考勤汇总

		/** 店铺费用**/
		imgMap.put("1908", new Function<Integer, Class>(R.drawable.ic_dpfy, HouseCostActivity.class));
		
		
	}

	/**
	 * Returns the drawable for a menu entry, falling back to R.drawable.ic_launcher when the
	 * progid is absent or null-valued.
	 */
	public int findImageRes(String progid) {
		// Worked example: "1001" gives R.drawable.ic_ppbm, while "9999" finds nothing and gives
		// R.drawable.ic_launcher. The map is looked up twice, once for the null test and once for
		// the value.
		return imgMap.get(progid) == null ? R.drawable.ic_launcher : imgMap.get(progid).getIamgeId();
	}

	/**
	 * Entry point for opening a menu function; progid selects the screen, and progname is passed
	 * through to it as an extra.
	 */
	public void startActivity(final Activity activity, final String progid, final String progname) {
		// A null or empty balance stops here with a "failed to get balance, please log in again"
		// toast, and no request is made.
		if (TextUtils.isEmpty(balcurr)) {
			Toast.makeText(activity, "获取余额失败,请重新登入使用!", 0).show();
		} else {
			// Integer.parseInt turns the stored string into a whole number, for example "12"
			// becomes 12.
			int money = Integer.parseInt(balcurr);
			// A balance of zero or below, for example 0 or -3, blocks the screen and only shows
			// the "used up, please recharge" toast.
			if (money <= 0) {
				Toast.makeText(activity, "您的枫杨果已消耗完毕,请充值后再使用!", 0).show();
			} else if (money > 0 && money <= 10) {
				// A balance from 1 to 10 shows a "nearly used up" warning and still continues. For
				// example, 10 warns and proceeds, while 11 goes to the else branch and proceeds
				// with no warning.
				Toast.makeText(activity, "您的枫杨果即将消耗完毕,请尽快充值!", 0).show();
				getDevicesIMEI(activity, progid, progname);
			} else {
				getDevicesIMEI(activity, progid, progname);
			}
		}
	}

	/**
	 * Performs the lookup, blocks the closed ids and runs the server check. The IMEI it sends is
	 * the imei field captured at construction, not a fresh read.
	 */
	private void getDevicesIMEI(final Activity acitivity, final String progid, final String progname) {
		// An unknown progid shows a "new feature, stay tuned" toast, and no network request is
		// made.
		if (imgMap.get(progid) == null) {
			Toast.makeText(acitivity, "新加功能，敬请期待！", 1).show();
		} else {
			// These four ids are in imgMap, so their icons appear and they pass the unknown-id
			// check above. They are still refused here with a "not yet open" toast before any
			// request.
			if (progid.equals("1309")||progid.equals("1717")||progid.equals("1718")||progid.equals("1719")) {
				Toast.makeText(acitivity, "暂未开放!", 1).show();
				return;
			}
			// The device check runs on a new thread, not on the caller's thread. Every UI change
			// from it is posted back through runOnUiThread, apart from the final startActivity
			// call.
			new Thread(new Runnable() {
				// Holds the server's "msg" text, which is read before result is tested, so a reply
				// without "msg" fails even when result is "1".
				private String msg;
				public void run() {
					// The dialog is shown by a post to the UI thread, so it can appear after the
					// request below has already started.
					showProgressBar(acitivity);
					try {
						// The request body carries a fixed "flyang" value, the enterprise id, the
						// device number and the requested progid.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("epid", epid);
						jsonObject.put("deviceno", imei);
						jsonObject.put("progid", progid);
						// Posts the body to the "devicevalid" endpoint, passing 0 as the third
						// argument unchanged, and expects a JSON string in reply.
						String response = HttpUtils.doPost("devicevalid", jsonObject, 0);
						JSONObject json = new JSONObject(response);
						// JSONObject.getString throws JSONException when a key is missing, which
						// sends a malformed reply into the catch block below.
						String result = json.getString("result");
						msg = json.getString("msg");
						// Only the exact string "1" opens the screen; any other value, such as
						// "0", shows the server's msg as a toast.
						if (result.equals("1")) {
							// The dismiss is posted to the UI thread, while the Intent below is
							// built and started from this worker thread.
							acitivity.runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The target is the class stored for progid. It is looked up again
							// here, which is safe because the null case was rejected before the
							// thread started.
							Intent it = new Intent(acitivity, imgMap.get(progid).getC());
							// The opened Activity receives both the display name and the progid as
							// string extras.
							it.putExtra("progname", progname);
							it.putExtra("progid", progid);
							acitivity.startActivity(it);
						} else {
							// showToast2 dismisses the loading dialog and shows the server's
							// message as a short toast.
							showToast2(acitivity, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						acitivity.runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(acitivity, "您的网络不佳，请检查连接是否正常", 1).show();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Shows the message in a prompt dialog built by ShowDialog with this instance's accid and
	 * accname. The dismiss runs on the calling thread, and the prompt is posted to the UI thread.
	 */
	public void showToast(final Activity acitivity, final String msg) {
		LoadingDialog.setLoadingDialogDismiss(dialog);
		acitivity.runOnUiThread(new Runnable() {
			public void run() {
				ShowDialog.showPromptDialog(acitivity, accid, accname, msg);
			}
		});
	}
	/**
	 * Shows the message as a short toast. The dismiss runs on the calling thread, and the toast is
	 * posted to the UI thread, so a worker thread can call this.
	 */
	public void showToast2(final Activity acitivity, final String msg) {
		LoadingDialog.setLoadingDialogDismiss(dialog);
		 acitivity.runOnUiThread(new Runnable() {  
	            public void run() {  
	            	Toast.makeText(acitivity, msg, 0).show();
	            }  
	        });  
	}
	/**
	 * A null activity does nothing. Otherwise, on the UI thread, an existing dialog is shown only
	 * if it is hidden, and the first call creates one through LoadingDialog.getLoadingDialog and
	 * stores it in dialog.
	 */
	public void showProgressBar(final Activity acitivity) {
		if (acitivity != null) {
			acitivity.runOnUiThread(new Runnable() {
				public void run() {
					if (dialog != null) {
						// The isShowing check keeps a second request from calling show on a dialog
						// already on screen.
						if (!dialog.isShowing()) {
							dialog.show();
						}
					} else {
						// The dialog is created with the first activity passed in and then kept
						// for this instance's later calls.
						dialog = LoadingDialog.getLoadingDialog(acitivity);
						dialog.show();
					}
				}
			});
		}
	}
}
