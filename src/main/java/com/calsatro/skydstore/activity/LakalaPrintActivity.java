/*
 * Prints business documents on the POS device's built-in printer, with the document type chosen by
 * the integer TAG in the launching intent. The activity binds the device service to get an
 * AidlPrinter, and getBundle stores the header object, the detail table name and the note number
 * for that tag. For document types with detail rows, a print press runs a chain. getParameterTask
 * fetches print settings (hzfs, quote, header, footer), then printTask pages detail rows into
 * printList, and for four sales and stock-in types getWareSalePayTask adds payment lines before
 * LklPrinterUtils prints. Once printList holds every row, later presses print again from the
 * cached fields; finance tags print straight from their intent object.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.FirstIncome;
import com.calsatro.skydstore.domain.FirstPay;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.Incomecost;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.domain.Incomedisc;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Paycost;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.domain.Paydisc;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.Tempcheckh;
import com.calsatro.skydstore.domain.Warecheckh;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LklPrinterUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State passes between onClick, getBundle and the three AsyncTask classes through fields rather
 * than parameters, so each task reads what an earlier step stored: tag, noteno, tableName, hzfs,
 * quote, foot, header, printList, total, listPayWay and incomebalMap.
 */
public class LakalaPrintActivity extends BaseActivity {
	private Button btn_print;
	private ImageButton ibtn_back;
	private TextView tv_title;
	private String accid;
	private String accname;
	private String epid;
	private String xxx;
	private Provorderh provorderh;
	private Wareinh wareinh; // 采购入库单，退货单
	private Wareouth wareouth;// 零售单，销售单
	private Firsthouseh firsthouseh;
	private Warecheckh warecheckh; // 库存盘点单
	private Tempcheckh tempcheckh;
	/**
	 * Document type code from the TAG extra; every switch in the class branches on it. A missing
	 * extra gives 0, which matches no case, so nothing is loaded, fetched or printed.
	 */
	private int tag;
	private Dialog dialog;
	private ArrayList<Object> list;
	/**
	 * Next page for printTask to request. It starts at 1, moves forward after each page that
	 * reports rows, and goes back to 1 once every row is held.
	 */
	private int page = 1;
	private String houseId; // 仓库id
	private String noteno; // 单据号
	private Custorderh custorder;
	private Allotorderh allotorder;
	private Allotouth allouth;
	private Allotinh allotinh;
	/**
	 * Footer and header text from the print settings. getParameterTask fills them only for tags
	 * 1103, 1201, 1301, 1302 and 1303, which are the tags whose print calls take them.
	 */
	private String  foot;
	private String header;
	// 汇总方式：0 明细（颜色、尺码） 1 按颜色 2 按商品
	private int hzfs = 0;

	/**
	 * Rows for tag 2010, received whole in the LIST extra. That tag never contacts the server.
	 */
	private List<Jxchz> wareoutCheckList = new ArrayList<Jxchz>();
	private AidlDeviceService mDeviceService;
	/**
	 * Null until onServiceConnected runs. Each print call passes whatever value the field holds at
	 * that moment.
	 */
	private AidlPrinter mPrinter = null;

	/**
	 * Created anew on each print press, and again in getWareSalePayTask before the payment-based
	 * prints.
	 */
	private LklPrinterUtils mLklPrinterUtils;
	/**
	 * Second digit of the server's XXX setting, with "0" replaced by "1". When read from
	 * preferences before any setting is saved, it defaults to "1".
	 */
	private String quote;
	private Paycurr paycurr;
	private Paycost paycost;
	private Paydisc paydisc;
	private Incomecurr incomecurr;
	private Incomecost incomecost;
	private Incomedisc incomedisc;
	private FirstPay firstpay;
	private FirstIncome firstincome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lakala_print);
		// initView starts the printer binding, which completes asynchronously, before getBundle
		// reads the extras. For tag 2000, getBundle also starts getParameterTask at once.
		initView();
		getBundle();
	}

	private void initView() {
		// These ids come from static fields of MainActivity, so that activity must already have
		// set them. epid feeds every request signature, and accid is sent in the detail and
		// payment queries.
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		accname = MainActivity.accname;
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("打印票据");
		ibtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		btn_print = (Button) findViewById(R.id.btn_print);
		ibtn_back.setOnClickListener(this);
		btn_print.setOnClickListener(this);

		// 绑定服务
		Intent it = new Intent();
		// The package lookup below matches on this action alone, because it runs before
		// setPackage. The intent given to bindService is then limited to the service package,
		// which newer Android releases require for service intents.
		it.setAction("lkl_cloudpos_mid_service");

		String PackageName = getPackageName(this, it);

		it.setPackage("com.lklcloudpos.midservice");

		// The looked-up package is only logged. It is null unless exactly one installed service
		// answers the action.
		Log.d("PackageName", "" + PackageName);
		bindService(it, mConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Receives the device service binder and takes the printer handle from it once. The empty
	 * disconnect callback leaves mDeviceService and mPrinter holding their last values.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Toast.makeText(LakalaPrintActivity.this, "bind success",
					Toast.LENGTH_SHORT).show();
			// asInterface wraps the raw binder. getPrinter is a remote call, which is why
			// RemoteException is caught, and its binder is wrapped the same way to give the
			// printer interface.
			mDeviceService = AidlDeviceService.Stub.asInterface(service);
			try {
				mPrinter = AidlPrinter.Stub
						.asInterface(mDeviceService.getPrinter());
				if (mPrinter == null) {
					Log.d("print", "获取打印实例失败");
				} else {
					Log.d("print", "获取打印实例成功");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns the package of the one service that handles the intent, or null when none or several
	 * match.
	 */
	public static String getPackageName(Context context, Intent it) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentServices(it, 0);
		String servicePackageName = null;
		if (infos != null && infos.size() == 1) {
			ResolveInfo serviceInfo = infos.get(0);
			servicePackageName = serviceInfo.serviceInfo.packageName;
		}
		return servicePackageName;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PackageManager pm = getPackageManager();
		Intent it = new Intent();

		List<ResolveInfo> infos = pm.queryIntentServices(it, 0);
		String servicePackageName = null;
		if (infos != null && infos.size() > 0) {
			ResolveInfo serviceInfo = infos.get(0);

			servicePackageName = serviceInfo.serviceInfo.packageName;
		}

		// Releases the binding made with mConnection in initView.
		unbindService(mConnection);
	}

	/**
	 * Settings from the last getParameterTask run. That task's onPostExecute reads this field,
	 * which is the same object it returned as its result.
	 */
	Map<String, String> map;
	/**
	 * Detail table sent to loadprintnoteno, set per tag in getBundle.
	 */
	private String tableName;
	/**
	 * This field and the ones down to remark hold precomputed summary data for tag 2030. They are
	 * taken from intent extras and passed unchanged to printMoneyHouse.
	 */
	private List<Map<String, String>> xsList;
	private List<Map<String, String>> fyList;
	private List<Map<String, String>> szList;
	private String basicInfo;
	private String xshzxj;
	private String fyhzxj;
	private String szhzxj;
	private String money;
	private String remark;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.btn_print:
			mLklPrinterUtils = new LklPrinterUtils();
			// Rows count as complete only when the list is non-empty and its size equals the total
			// last reported by printTask. In that case the document prints again from the cached
			// fields, with no request.
			if (printList != null && printList.size() == total && printList.size() != 0
					&& total != 0) {
				switch (tag) {
				case 1101: // 采购单
					try {
						mLklPrinterUtils.printProver(provorderh,
								printList, hzfs, quote, mPrinter,
								LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 1102: // 采购入库
					try {
						// Payment lines and balances collected by getWareSalePayTask during the
						// first print are reused here as they stand.
						mLklPrinterUtils.printWareinh(wareinh, printList,listPayWay,
								incomebalMap, hzfs, quote, mPrinter,
								this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 1103: // 采购退货
					try {
						mLklPrinterUtils.printRefoundinh(wareinh,
								printList, hzfs, quote, foot, header,
								mPrinter, LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 1201: // 零售
					try {
						mLklPrinterUtils.printShopsale(wareouth,
								printList,listPayWay, salename, hzfs, quote, foot,
								header, mPrinter, LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 1301: // 批发订单
					try {
						mLklPrinterUtils.printCustomerh(custorder,
								printList, hzfs, quote, foot, header,
								mPrinter, LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 1302: // 批发销售
					try {
						mLklPrinterUtils.printWareouth(wareouth,
								printList,listPayWay, incomebalMap, hzfs, quote, foot,
								header, mPrinter, LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 1303:// 批发销售退货
					try {
						mLklPrinterUtils.printRefundouth(wareouth,
								printList,listPayWay, incomebalMap, hzfs, quote, foot, header,
								mPrinter, LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 1308:// 退货申请单
					try {
						mLklPrinterUtils.printApplyOfReturn(custorder,
								printList, hzfs, quote, mPrinter,
								LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 1401: // 配货单
					try {
						mLklPrinterUtils.printAllotorderh(allotorder,
								printList, hzfs, quote, mPrinter,
								LakalaPrintActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1402: // 配货出货
					try {
						mLklPrinterUtils.printAllotouth(allouth, printList,
								hzfs, quote, mPrinter, LakalaPrintActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1403: // 配货进货
					try {
						mLklPrinterUtils.printAllotinh(allotinh, printList,
								hzfs, quote, mPrinter, LakalaPrintActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1501:
					try {
						mLklPrinterUtils.printTempcheckh(tempcheckh,
								printList, hzfs, quote, mPrinter,
								LakalaPrintActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1508:
					try {
						mLklPrinterUtils.printFirsthouseh(firsthouseh,
								printList, hzfs, quote, mPrinter,
								LakalaPrintActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2000: // 付款单
					try {
						mLklPrinterUtils.printPaycurr(paycurr, mPrinter,
								LakalaPrintActivity.this, quote);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 2001: // 支出单
					try {
						mLklPrinterUtils.printPaycost(paycost, mPrinter,
								LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 2002: // 费用折让单
					try {
						mLklPrinterUtils.printPaydisc(paydisc, mPrinter,
								LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 2003: // 收款单
					try {
						mLklPrinterUtils.printIncomecurr(incomecurr, mPrinter,
								LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 2004: // 收入单
					try {
						mLklPrinterUtils.printIncomecost(incomecost,
								mPrinter, LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 2005: // 收入折扣单
					try {
						mLklPrinterUtils.printIncomedisc(incomedisc, mPrinter,
								LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 2006: // 期初应付
					try {
						mLklPrinterUtils.printFirstpay(firstpay, mPrinter,
								LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 2007: // 期初应收
					try {
						mLklPrinterUtils.printFirstIncome(firstincome,
								mPrinter, LakalaPrintActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2030:
					try {
						mLklPrinterUtils.printMoneyHouse(basicInfo, xsList,
								xshzxj, fyList, fyhzxj, szList, szhzxj, money,
								remark, mPrinter, LakalaPrintActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			} else {
				// Tag 2010 prints its intent list, using the hzfs value that also came from the
				// intent.
				if (tag == 2010) {
					try {
						mLklPrinterUtils.printWareoutCheck(wareoutCheckList,
								hzfs, mPrinter, LakalaPrintActivity.this);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					// A press while a fetch chain is running is ignored.
					if (fetching) {
						// This break leaves the outer switch, so the press ends here.
						break;
					}
					// 读取已保存的打印参数
					SharedPreferences sp = getSharedPreferences("" + tag,
							Context.MODE_PRIVATE);
					// Preferences are kept in a file named after the tag number and written by an
					// earlier getParameterTask; the defaults 0 and "1" apply before any run. For
					// the fetching tags, these values are overwritten once the new settings
					// arrive.
					hzfs = sp.getInt("HZFS", 0);
					quote = sp.getString("QUOTE", "1");
					switch (tag) {
					case 1101: // 采购单
						// Each detail-row tag starts the same chain: settings, then paged rows,
						// then printing in printTask or in getWareSalePayTask.
						new getParameterTask().execute();
						break;
					case 1102: // 采购入库
						new getParameterTask().execute();
						break;
					case 1103: // 采购退货
						new getParameterTask().execute();
						break;
					case 1201: // 零售
						new getParameterTask().execute();
						break;
					case 1301: // 批发订单
						new getParameterTask().execute();
						break;
					case 1302: // 批发销售
						new getParameterTask().execute();
						break;
					case 1303:// 批发销售退货
						new getParameterTask().execute();
						break;
					case 1308:// 退货申请单
						new getParameterTask().execute();
						break;
					case 1401: // 配货单
						new getParameterTask().execute();
						break;
					case 1402: // 配货出货
						new getParameterTask().execute();
						break;
					case 1403: // 配货进货
						new getParameterTask().execute();
						break;
					case 1501:
						new getParameterTask().execute();
						break;
					case 1508:
						new getParameterTask().execute();
						break;
					case 2000: // 付款单
						try {
							// Finance documents print straight from their intent object. For 2000,
							// quote comes from the preferences that getBundle's getParameterTask
							// saved under file "2000", even though that task asks for progid 1601;
							// a press before it finishes uses the default "1".
							mLklPrinterUtils.printPaycurr(paycurr, mPrinter,
						LakalaPrintActivity.this, quote);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case 2001: // 支出单
						try {
							mLklPrinterUtils.printPaycost(paycost, mPrinter,
									LakalaPrintActivity.this);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case 2002: // 费用折让单
						try {
							mLklPrinterUtils.printPaydisc(paydisc, mPrinter,
									LakalaPrintActivity.this);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case 2003: // 收款单
						try {
							mLklPrinterUtils.printIncomecurr(incomecurr,
									mPrinter, LakalaPrintActivity.this);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case 2004: // 收入单
						try {
							mLklPrinterUtils.printIncomecost(incomecost,
									mPrinter, LakalaPrintActivity.this);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case 2005: // 收入折扣单
						try {
							mLklPrinterUtils.printIncomedisc(incomedisc,
									mPrinter, LakalaPrintActivity.this);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case 2006: // 期初应付
						try {
							mLklPrinterUtils.printFirstpay(firstpay, mPrinter,
									LakalaPrintActivity.this);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case 2007: // 期初应收
						try {
							mLklPrinterUtils.printFirstIncome(firstincome, mPrinter, LakalaPrintActivity.this);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}

						break;
					case 2030:
						try {
							mLklPrinterUtils.printMoneyHouse(basicInfo, xsList,
									xshzxj, fyList, fyhzxj, szList, szhzxj,
									money, remark, mPrinter,
									LakalaPrintActivity.this);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case 1502: // 库存盘点
						// Tag 1502 loads its header in getBundle, but a press only shows this
						// message and starts no fetch.
						Toast.makeText(this, "库存盘点暂不支持打印", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the header object for the tag and derives noteno and tableName, both of which
	 * printTask sends to the server. Each detail tag calls getNoteno on the extra directly, so the
	 * launching code must supply the extra that matches its tag.
	 */
	private void getBundle() {
		Intent intent = getIntent();
		tag = intent.getIntExtra("TAG", 0);
		switch (tag) {
		case 1101: // 采购单
			provorderh = (Provorderh) intent.getSerializableExtra("PROVORDERH");
			tableName = "provorderm";
			noteno = provorderh.getNoteno();
			break;
		case 1102: // 采购入库
			wareinh = (Wareinh) intent.getSerializableExtra("WAREINH");
			tableName = "wareinm";
			noteno = wareinh.getNoteno();
			break;
		case 1103: // 采购退货
			// Tag 1103 reads the REFUNDINH key into the same wareinh field that 1102 uses.
			wareinh = (Wareinh) intent.getSerializableExtra("REFUNDINH");
			tableName = "wareinm";
			houseId = intent.getStringExtra("HOUSEID"); // 传过来的仓库id
			noteno = wareinh.getNoteno();
			break;
		case 1201: // 零售
			wareouth = (Wareouth) intent.getSerializableExtra("SHOPSALE");
			salename = intent.getStringExtra("SALENAME");
			houseId = intent.getStringExtra("HOUSEID"); // 传过来的仓库id
			tableName = "wareoutm";
			noteno = wareouth.getNoteno();
			break;
		case 1301: // 批发订单
			custorder = (Custorderh) intent.getSerializableExtra("CUSTORDER");
			houseId = intent.getStringExtra("HOUSEID"); // 传过来的仓库id
			tableName = "custorderm";
			noteno = custorder.getNoteno();
			break;
		case 1302: // 批发销售
			wareouth = (Wareouth) intent.getSerializableExtra("WAREOUTH");
			houseId = intent.getStringExtra("HOUSEID"); // 传过来的仓库id
			tableName = "wareoutm";
			noteno = wareouth.getNoteno();
			break;
		case 1303:// 批发销售退货
			wareouth = (Wareouth) intent.getSerializableExtra("REFOUNDOUT");
			houseId = intent.getStringExtra("HOUSEID"); // 传过来的仓库id
			tableName = "wareoutm";
			noteno = wareouth.getNoteno();
			break;
		case 1308:// 退货申请单
			custorder = (Custorderh) intent.getSerializableExtra("CUSTORDER");
			houseId = intent.getStringExtra("HOUSEID"); // 传过来的仓库id
			tableName = "refundoutm";
			noteno = custorder.getNoteno();
			break;
		case 1401: // 配货单
			allotorder = (Allotorderh) intent.getSerializableExtra("ALLOTORDER");
			tableName = "allotorderm";
			noteno = allotorder.getNoteno();
			break;
		case 1402: // 配货出货
			allouth = (Allotouth) intent.getSerializableExtra("ALLOUTH");
			tableName = "allotoutm";
			noteno = allouth.getNoteno();
			break;
		case 1403: // 配货进货
			allotinh = (Allotinh) intent.getSerializableExtra("ALLOTINH");
			tableName = "allotinm";
			noteno = allotinh.getNoteno();
			break;
		case 1501:
			tempcheckh = (Tempcheckh) intent.getSerializableExtra("TEMPCHECKH");
			tableName = "tempcheckm";
			noteno = tempcheckh.getNoteno();
			break;
		case 1508:
			firsthouseh = (Firsthouseh) intent.getSerializableExtra("FIRSTHOUSEH");
			tableName = "firsthousem";
			noteno = firsthouseh.getNoteno();
			break;
		case 1502: // 库存盘点
			warecheckh = (Warecheckh) intent.getSerializableExtra("WARECHECKH");
			tableName = "warecheckm";
			noteno = warecheckh.getNoteno();
			break;
		case 2000: // 付款单
			paycurr = (Paycurr) intent.getSerializableExtra("PAYCURR");
			// Tag 2000 is the only tag that fetches settings at creation, so its quote is saved
			// before a press. Its task stops after saving and does not go on to printTask.
			new getParameterTask().execute();
			break;
		case 2001: // 支出单
			// Tags 2001 to 2007 load only their object and later print without any request.
			paycost = (Paycost) intent.getSerializableExtra("PAYCOST");
			break;
		case 2002: // 费用折让单
			paydisc = (Paydisc) intent.getSerializableExtra("PAYDISC");
			break;
		case 2003: // 收款单
			incomecurr = (Incomecurr) intent.getSerializableExtra("INCOMECURR");
			break;
		case 2004: // 收入单
			incomecost = (Incomecost) intent.getSerializableExtra("INCOMECOST");
			break;
		case 2005: // 收入折扣单
			incomedisc = (Incomedisc) intent.getSerializableExtra("INCOMEDISC");
			break;
		case 2006: // 期初应付
			firstpay = (FirstPay) intent.getSerializableExtra("FIRSTPAY");
			break;
		case 2007: // 期初应收
			firstincome = (FirstIncome) intent.getSerializableExtra("FIRSTINCOME");
			break;
		case 2010:
			// For 2010 the summary mode comes from the intent instead of the server settings.
			hzfs = intent.getIntExtra("HZFS", 0);
			// The cast is unchecked: the LIST extra must hold a serializable List of Jxchz.
			wareoutCheckList = (List<Jxchz>) intent.getSerializableExtra("LIST");
			break;
		case 2030:
			// Every 2030 value comes from extras, and these mixed-case keys must match the
			// sender's.
			basicInfo = intent.getStringExtra("BasicInfo");
			xsList = (List<Map<String, String>>) intent
					.getSerializableExtra("xshz");
			xshzxj = intent.getStringExtra("xshzxj");
			fyList = (List<Map<String, String>>) intent
					.getSerializableExtra("fyhz");
			fyhzxj = intent.getStringExtra("fyhzxj");
			szList = (List<Map<String, String>>) intent
					.getSerializableExtra("szhz");
			szhzxj = intent.getStringExtra("szhzxj");
			money = intent.getStringExtra("money");
			remark = intent.getStringExtra("remark");
			break;
		}
	}

	/**
	 * Row count from the latest printTask page. It is 0 until the first page arrives and is
	 * compared with printList.size() to decide whether paging is done.
	 */
	private int total; // 获取的总条数
	private String salename;
	
	/**
	 * Collects detail rows across pages and is not cleared anywhere in this class, so it also
	 * serves as the cache for later reprints.
	 */
	private ArrayList<Wareoutm> printList = new ArrayList<Wareoutm>();
	// True while the getParameterTask/printTask chain is still fetching rows.
	private boolean fetching = false;
	/**
	 * Balance figures that getWareSalePayTask fills for tags 1102, 1302 and 1303; tag 1201 leaves
	 * it empty.
	 */
	Map<String, String> incomebalMap = new HashMap<String, String>();
	/**
	 * Payment lines that getWareSalePayTask appends and that the print helpers receive for 1102,
	 * 1201, 1302 and 1303.
	 */
	ArrayList<PayWay> listPayWay = new ArrayList<PayWay>();

	/**
	 * Fetches the print settings for the current tag, stores them in fields and preferences, and
	 * then starts printTask for detail tags. doInBackground returns the settings map on success,
	 * and null on a session error, a non-positive result or any exception.
	 */
	private class getParameterTask extends AsyncTask<String, List<String>, Map<String, String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Tag 2000's task is started from getBundle and never chains, so it does not mark a
			// fetch as running.
			fetching = tag != 2000;
		}

		@Override
		protected Map<String, String> doInBackground(String... params) {
			// doInBackground runs on a worker thread, so this only posts the loading dialog to the
			// UI thread.
			showProgressBar();

			// The signature is appended to the end of every URL.
			String signature = SingatureUtil.getSingature(epid);
			String url = "";
			// Tags 1201, 1302, 1303, 1103 and 1301 ask for the settings of one warehouse and also
			// get header and footer text. Tag 2000 asks for progid 1601, and every other tag asks
			// by its own number.
			if (("" + tag).equals("1201") || 
				("" + tag).equals("1302") || 
				("" + tag).equals("1303") ||
				("" + tag).equals("1103") ||
				("" + tag).equals("1301")) {
				url = Constants.HOST + "action=getprintcs&progid=" + tag+ "&houseid=" + houseId + signature;
			} else if (tag == 2000) {
				url = Constants.HOST + "action=getprintcs&progid=" + 1601+ signature;
			} else {
				url = Constants.HOST + "action=getprintcs&progid=" + tag+ signature;
			}
			try {
				URI uri = URI.create(url);
				String json = HttpUtils.get(uri);
				JSONObject json1 = new JSONObject(json);
				// Any "syserror" text in the response is treated as a session conflict. The fixed
				// message says the account has logged in on another device, and null is returned.
				if (json1.toString().contains("syserror")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(LakalaPrintActivity.this,
									accid, accname, "您的账号在另一台设备登入！");

						}
					});
				} else {
					// This local total shadows the field of the same name and only decides success
					// here.
					int total = json1.getInt("result");
					if (total > 0) {
						String XXX = json1.getString("XXX");
						// An empty XXX falls back to "000", so the substrings read in
						// onPostExecute stay in range.
						if (XXX.equals("") || XXX == null) {
							XXX = "000";
						}

						map = new HashMap<String, String>();
						if (("" + tag).equals("1201")
								|| ("" + tag).equals("1302")
								|| ("" + tag).equals("1303")
								|| ("" + tag).equals("1103")
								|| ("" + tag).equals("1301")) {
							String prtFooter = json1.getString("PRTFOOTER");
							String prtHeader = json1.getString("PRTHEADER");

							map.put("HEADER", prtHeader);
							map.put("FOOTER", prtFooter);
						}
						map.put("XXX", XXX);
						return map;
					} else {
						// A result of zero or less shows the server's msg, and null is returned.
						final String msg = json1.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(LakalaPrintActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}

						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The chain stays marked as running only when settings arrived and printTask is about
			// to start.
			fetching = result != null && tag != 2000;
			if (result != null) {
				xxx = map.get("XXX");
				// XXX is a digit string: the first digit is hzfs, the second is quote, and the
				// third, when present, is printClass. For "123", hzfs is 1, quote is "2" and
				// printClass is 3; for "000", hzfs is 0 and quote becomes "1".
				hzfs = Integer.parseInt(map.get("XXX").substring(0, 1));
				quote = map.get("XXX").substring(1, 2);
				if ("0".equals(quote)) {
					quote = "1";
				}
				int printClass;
				if (map.get("XXX").length() < 3) {
					printClass = 0;
				} else {
					printClass = Integer.parseInt(map.get("XXX").substring(2, 3));
				}
				
				
				// Saved under the tag's file, so a later press can read HZFS and QUOTE before the
				// network answers.
				SharedPreferences sp = getSharedPreferences("" + tag,Context.MODE_PRIVATE);

				SharedPreferences.Editor et = sp.edit();
				et.putInt("HZFS", hzfs);
				et.putInt("PrintClass", printClass);
				et.putString("QUOTE", quote);
				if (("" + tag).equals("1201") ||
					("" + tag).equals("1302") ||
					("" + tag).equals("1303")||
					("" + tag).equals("1103")||
					("" + tag).equals("1301")) {
 
					foot = map.get("FOOTER");
					header = map.get("HEADER");
					// Only the footer is cleaned. Each "&nbsp;" becomes a space, and each "<br/> "
					// with its trailing space becomes a newline; a "<br/>" with no space after it
					// stays as it is.
					if(foot.contains("&nbsp;")){
						foot = foot.replace("&nbsp;", " ");
					}
					if(foot.contains("<br/> ")){
						foot = foot.replace("<br/> ", "\n");
					}
					et.putString("FOOTER", foot);
					et.putString("HEADER", header);
				} 
				// commit writes synchronously, so the values are on disk before printTask starts.
				et.commit();
				// Tag 2000 stops after saving; every other tag that reaches this point goes on to
				// load detail rows.
				if(tag != 2000){
					new printTask().execute();
				}
			}
		}
	}

	
	// 当数据量大时分段去服务器取数据
	class printTask extends AsyncTask<String, Void, ArrayList<Wareoutm>> {
		/**
		 * Loads one page of detail rows into printList and returns the whole list. It returns null
		 * on a session error, when total is 0, or on any exception.
		 */
		@Override
		protected ArrayList<Wareoutm> doInBackground(String... params) {
			String signature = SingatureUtil.getSingature(epid);
			
			// The request names the table, the note and the summary mode, so the server groups
			// rows the same way the switch below reads them. page and Constants.ROWS select the
			// slice.
			String url1 = Constants.HOST + "action=loadprintnoteno&page="
					+ page + "&rows=" + Constants.ROWS + "&tablename=" + tableName
					+ "&accid=" + accid + "&noteno=" + noteno + "&hzfs=" + hzfs 
					+ "" + signature;
			URI uri = URI.create(url1);
			String json;
			try {
				json = HttpUtils.get(uri);
				JSONObject obj = new JSONObject(json);
				// A session error shows the server's syserror text and stops paging by returning
				// null.
				if (obj.toString().contains("syserror")) {
					final String msg = obj.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(LakalaPrintActivity.this,
									accid, accname, msg);
						}
					});
					return null;
				} else {
					total = obj.getInt("total");
					JSONArray array = obj.getJSONArray("rows");
					if (total > 0) {
						// page moves forward only when rows exist. After a failed page, the next
						// press fetches the same page again instead of skipping it.
						page = page + 1;
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj1 = (JSONObject) array.get(i);
							String warename;
							String wareno;
							String colorname;
							String sizename;
							String price0;
							String curr;
							String amount;
							String discount1 = null;
							
							// The columns read depend on hzfs: 0 reads colour and size per line, 1
							// groups by colour and 2 groups by ware. Modes 1 and 2 both use PRICE
							// as the unit price.
							switch (hzfs) {
							case 0:
								warename = obj1.getString("WARENAME");
								wareno = obj1.getString("WARENO");
								colorname = obj1.getString("COLORNAME");
								sizename = obj1.getString("SIZENAME");
								amount = obj1.getString("AMOUNT");
								
								// In mode 0, tags 1401, 1402, 1403, 1501, 1308 and 1508 carry a
								// plain PRICE and no DISCOUNT, while the other tags carry DISCOUNT
								// and PRICE0.
								if (tag != 1401 && 
									tag != 1402 && 
									tag != 1403 && 
									tag != 1501 && 
									tag != 1308 && 
									tag != 1508){
									discount1 = obj1.getString("DISCOUNT"); // 折扣率
									price0 = obj1.getString("PRICE0"); // 合同价
								} else {
									price0= obj1.getString("PRICE"); //单价
								}
								curr = obj1.getString("CURR"); // 金额

								Wareoutm warm = new Wareoutm();
								warm.setWarename(warename);
								warm.setWareno(wareno);
								warm.setColor(colorname);
								warm.setSize(sizename);
								warm.setPrice0(price0);
								warm.setAmount(amount);
								if (tag != 1401 && 
									tag != 1402 && 
									tag != 1403 && 
									tag != 1501 && 
									tag != 1308 && 
									tag != 1508){
									warm.setDiscount(discount1);
								}
							
								warm.setCurr(curr);
								printList.add(warm);
								break;
							case 1:
								warename = obj1.getString("WARENAME");
								wareno = obj1.getString("WARENO");
								colorname = obj1.getString("COLORNAME");
								amount = obj1.getString("AMOUNT");
								price0 = obj1.getString("PRICE"); // 单价
								curr = obj1.getString("CURR"); // 金额

								Wareoutm warm1 = new Wareoutm();
								warm1.setWarename(warename);
								warm1.setWareno(wareno);
								warm1.setColor(colorname);
								warm1.setPrice0(price0);
								warm1.setAmount(amount);
								warm1.setCurr(curr);
								printList.add(warm1);
								break;
							case 2:
								warename = obj1.getString("WARENAME");
								wareno = obj1.getString("WARENO");
								amount = obj1.getString("AMOUNT");
								price0 = obj1.getString("PRICE"); // 单价
								curr = obj1.getString("CURR"); // 金额

								Wareoutm warm2 = new Wareoutm();
								warm2.setWarename(warename);
								warm2.setWareno(wareno);
								warm2.setPrice0(price0);
								warm2.setAmount(amount);
								warm2.setCurr(curr);
								printList.add(warm2);
								break;
							}
						}
						// Returns the shared printList itself, holding every page loaded so far,
						// not just this page.
						return printList;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			// Reached when total is 0 or after a failure. onPostExecute then prints nothing and
			// clears the fetching flag.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Wareoutm> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Paging continues while result is non-null and rows are still missing. For example,
			// with a total of 45 and pages of 20 rows, the size goes 20, 40, 45, and only the
			// third call prints.
			fetching = result != null && printList.size() != total;
			if (result != null) {
				if (printList.size() == total) {
						// Reset to 1 once every row is held.
						page = 1;
						switch (tag) {
						case 1101: // 采购单
							try {
								mLklPrinterUtils.printProver(provorderh,
										printList, hzfs, quote, mPrinter,
										LakalaPrintActivity.this);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						case 1102: // 采购入库
							// Tags 1102, 1201, 1302 and 1303 also need payment lines, so their
							// printing moves to getWareSalePayTask.
							new getWareSalePayTask().execute();
							break;
						case 1103: // 采购退货
							try {
								mLklPrinterUtils.printRefoundinh(wareinh,
										printList, hzfs, quote, foot, header,
										mPrinter, LakalaPrintActivity.this);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						case 1201: // 零售
							new getWareSalePayTask().execute();

							break;
						case 1301: // 批发订单
							try {
								mLklPrinterUtils.printCustomerh(custorder,
										printList, hzfs, quote, foot, header,
										mPrinter, LakalaPrintActivity.this);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						case 1302: // 批发销售
							new getWareSalePayTask().execute();

							break;
						case 1303:// 批发销售退货
							new getWareSalePayTask().execute();
							break;
						case 1308:// 退货申请单
							try {
								mLklPrinterUtils.printApplyOfReturn(custorder,
										printList, hzfs, quote, mPrinter,
										LakalaPrintActivity.this);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						case 1401: // 配货单
							try {
								mLklPrinterUtils.printAllotorderh(allotorder,
										printList, hzfs, quote, mPrinter,
										LakalaPrintActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 1402: // 配货出货
							try {
								mLklPrinterUtils.printAllotouth(allouth,
										printList, hzfs, quote, mPrinter,
										LakalaPrintActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 1403: // 配货进货
							try {
								mLklPrinterUtils.printAllotinh(allotinh,
										printList, hzfs, quote, mPrinter,
										LakalaPrintActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 1501:
							try {
								mLklPrinterUtils.printTempcheckh(tempcheckh,
										printList, hzfs, quote, mPrinter,
										LakalaPrintActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 1508:
							try {
								mLklPrinterUtils.printFirsthouseh(firsthouseh,
										printList, hzfs, quote, mPrinter,
										LakalaPrintActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
					}
				} else {
					// Fetches the next page; doInBackground has already moved page forward.
					new printTask().execute();
				}
			}
		}
	}


	
	private static byte charToByte(char c) {
		// Maps a lowercase hex digit to its value by its position in the digit string, so 'c'
		// gives 12. hexStringToBytes lowercases its input first, so uppercase digits work too.
		return (byte) "0123456789abcdef".indexOf(c);
	}
	
	
	
	/**
	 * Loads the payment lines for the note, plus balance figures for 1102, 1302 and 1303, and then
	 * prints the document on the UI thread.
	 */
	@SuppressLint("InlinedApi")
	public class getWareSalePayTask extends
			AsyncTask<String, List<String>, ArrayList<PayWay>> {
		@Override
		protected ArrayList<PayWay> doInBackground(String... params) {
			showProgressBar();
			String signature = SingatureUtil.getSingature(epid);
			String url = null;
			ArrayList<PayWay> list = null;
			// Each of the four tags calls its own action. 1302 and 1303 add the header's houseid
			// when it is not empty.
			if (tag == 1102) {
				url = Constants.HOST + "action=getwareinpaye&accid=" + accid
						+ "&noteno=" + noteno + signature;
			} else if (tag == 1201) {
				url = Constants.HOST + "action=getwaresalepay&accid=" + accid
						+ "&noteno=" + noteno + signature;
			} else if (tag == 1302) {
				url = Constants.HOST + "action=getwareoutpaye&accid=" + accid
						+ "&noteno=" + noteno + signature;
				if(!TextUtils.isEmpty(wareouth.getHouseid())){
					url = url + "&houseid=" + wareouth.getHouseid();
				}
			} else if (tag == 1303) {
				url = Constants.HOST + "action=getrefundoutpaye&accid=" + accid
						+ "&noteno=" + noteno + signature;
				if(!TextUtils.isEmpty(wareouth.getHouseid())){
					url = url + "&houseid=" + wareouth.getHouseid();
				}
			} 
			URI uri = URI.create(url);
			try {
				String string = HttpUtils.get(uri);
				JSONObject json = new JSONObject(string);
				final String mString = json.toString();
				// A session error shows the server's text, and list stays null.
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(LakalaPrintActivity.this,
									accid, accname, syserror);
						}
					});
				} else {
					// 1102, 1302 and 1303 read the same response shape: balance keys go into
					// incomebalMap, and PAYLIST gives PAYNO, PAYNAME and CURR. 1201 reads a rows
					// array with only PAYNAME and CURR, so its PayWay entries carry no payno.
					switch (tag) {
					case 1102: // 采购入库
						// 处理数据
						if (json.getInt("result") > 0) {
							incomebalMap.put("TOTALCURR",
									json.getString("TOTALCURR"));
							incomebalMap.put("TOTALAMT",
									json.getString("TOTALAMT"));
							incomebalMap.put("BALCURR",
									json.getString("BALCURR"));
							incomebalMap.put("BALCURR0", json.getString("BALCURR0"));
							incomebalMap.put("QKCURR", json.getString("QKCURR"));
							incomebalMap.put("FREECURR", json.getString("FREECURR"));
							incomebalMap.put("CHECKCURR", json.getString("CHECKCURR"));

							JSONArray array = json.getJSONArray("PAYLIST");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								String payno = obj.getString("PAYNO");
								String payname = obj.getString("PAYNAME");
								String curr = obj.getString("CURR");

								PayWay payway = new PayWay();
								payway.setPayname(payname);
								payway.setCurr(curr);
								payway.setPayno(payno);
								listPayWay.add(payway);
							}
						}
						break;
					case 1201: // 零售
						// 处理数据
						int total = json.getInt("total");
						if (total > 0) {
							JSONArray array = json.getJSONArray("rows");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								String payname = obj.getString("PAYNAME");
								String curr = obj.getString("CURR");

								PayWay payway = new PayWay();
								payway.setPayname(payname);
								payway.setCurr(curr);


								listPayWay.add(payway);
							}
						}
						break;
					case 1302: // 批发销售
						// 处理数据
						if (json.getInt("result") > 0) {
							incomebalMap.put("TOTALCURR", json.getString("TOTALCURR"));
							incomebalMap.put("TOTALAMT", json.getString("TOTALAMT"));
							incomebalMap.put("BALCURR", json.getString("BALCURR"));
							incomebalMap.put("BALCURR0", json.getString("BALCURR0"));
							incomebalMap.put("QKCURR", json.getString("QKCURR"));
							incomebalMap.put("FREECURR", json.getString("FREECURR"));
							incomebalMap.put("CHECKCURR", json.getString("CHECKCURR"));

							JSONArray array = json.getJSONArray("PAYLIST");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								String payno = obj.getString("PAYNO");
								String payname = obj.getString("PAYNAME");
								String curr = obj.getString("CURR");

								PayWay payway = new PayWay();
								payway.setPayname(payname);
								payway.setCurr(curr);
								payway.setPayno(payno);
								listPayWay.add(payway);
							}
						}
						break;
					case 1303:// 批发销售退货
						// 处理数据
						if (json.getInt("result") > 0) {
							incomebalMap.put("TOTALCURR", json.getString("TOTALCURR"));
							incomebalMap.put("TOTALAMT", json.getString("TOTALAMT"));
							incomebalMap.put("BALCURR", json.getString("BALCURR"));
							incomebalMap.put("BALCURR0", json.getString("BALCURR0"));
							incomebalMap.put("QKCURR", json.getString("QKCURR"));
							incomebalMap.put("FREECURR", json.getString("FREECURR"));
							incomebalMap.put("CHECKCURR", json.getString("CHECKCURR"));

							JSONArray array = json.getJSONArray("PAYLIST");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								String payno = obj.getString("PAYNO");
								String payname = obj.getString("PAYNAME");
								String curr = obj.getString("CURR");

								PayWay payway = new PayWay();
								payway.setPayname(payname);
								payway.setCurr(curr);
								payway.setPayno(payno);
								listPayWay.add(payway);
							}
						}
						break;
					}
					// list is set even when no case added rows, so an empty result differs from
					// the null returned on failure.
					list = listPayWay;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<PayWay> result) {
			super.onPostExecute(result);
			// The print calls read the listPayWay and incomebalMap fields rather than result, and
			// they run even when result is null.
			mLklPrinterUtils = new LklPrinterUtils();
			dialog.dismiss();
			try {
			switch (tag) {
			case 1102: // 采购入库
					mLklPrinterUtils.printWareinh(
							wareinh, printList,listPayWay, incomebalMap,
							hzfs, quote, mPrinter, LakalaPrintActivity.this);
				break;
			case 1201: // 零售
					mLklPrinterUtils.printShopsale(
							wareouth, printList,listPayWay, salename, hzfs,
							quote, foot, header, mPrinter,
							LakalaPrintActivity.this);
				break;
			case 1302: // 批发销售
					mLklPrinterUtils.printWareouth(
							wareouth, printList,listPayWay, incomebalMap,
							hzfs, quote, foot, header, mPrinter,
							LakalaPrintActivity.this);
				break;
			case 1303:// 批发销售退货
					mLklPrinterUtils.printRefundouth(wareouth,
							printList,listPayWay, incomebalMap, hzfs, quote, foot,
							header, mPrinter, LakalaPrintActivity.this);
				break;
			}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Can be called from worker threads because it posts to the UI thread. The dialog is created
	 * once, reused afterwards, and shown only when hidden.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog.getLoadingDialog(LakalaPrintActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * 
	 * @param hexString
	 *            十六进制字符串，以空格分隔
	 */
	public static byte[] hexStringToBytes(String hexString) {
		// Lowercases the input and splits it on single spaces. Each token's first two characters
		// become the high and low halves of one byte, so "1F 0a" gives 0x1f then 0x0a, and any
		// further characters in a token are ignored.
		String[] buffer = hexString.toLowerCase().split(" ");
		// One byte per token; a token shorter than two characters makes the loop throw
		// ArrayIndexOutOfBoundsException.
		byte[] result = new byte[buffer.length];

		for (int i = 0; i < buffer.length; i++) {
			char[] achar = buffer[i].toCharArray();
			result[i] = (byte) (charToByte(achar[0]) << 4 | charToByte(achar[1]));
		}

		return result;
	}

}
