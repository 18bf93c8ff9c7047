/*
 * Runs a sales-assistant screen that filters goods by ware code, type, brand, season, color, size,
 * sale range and member, and lists the matching rows page by page. Picker screens hand their
 * choices back through onActivityResult or a broadcast receiver, which store the ids in fields.
 * The search button sends those fields through MyTask2 to one endpoint, then resets paging and
 * starts MyTask, which fetches the next page and returns every row loaded so far. Scrolling to the
 * footer while the list is idle loads more pages until the loaded count reaches the server total.
 * Tapping a row opens an item dialog whose buttons reuse onClick to edit the selling-point remark
 * or open quick sale, and all background work shares one loading dialog.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.SaleAssistantAdapter;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.GuestvipHelp;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售助手
 */
public class ShopsaleAssistantActivity extends BaseActivity {

	private TextView tv_title;
	private ImageButton ibtn_back;
	private CheckBox cb_search;
	private CheckBox cb_vipno;
	private LinearLayout llyt_search;
	private ListView lv_search_data;
	private Button btn_tjcp, btn_search;
	private Button btn_hyfx;
	private ImageButton ibtn_wareno;
	private EditText et_wareno;
	private TextView tv_wareName;
	private RelativeLayout rlyt_hyfx;

	private RelativeLayout rlyt_type, rlyt_brand, rlyt_season, rlyt_color, rlyt_size;
	private TextView tv_type, tv_brand, tv_season, tv_color, tv_size;
	private EditText et_minsale, et_maxsale, et_vipno;
	private TextView tv_vipname;

	// 显示数据条数
	private TextView tv_showRecord;
	// 总共数据条数
	private TextView tv_totalRecord;
	// 显示数量合计
	private TextView tv_showSumAmount;
	// 显示金额合计
	private TextView tv_showTotalMoney;

	/**
	 * houseid and note come from the launching intent and accid from MainActivity's static field.
	 * guestid is set by the member helper, and quick sale replaces an empty one with "0".
	 */
	private String houseid, accid, guestid;
	
	private String note[]; //店铺信息
	
	/**
	 * Filter ids are filled by the picker screens and sent by MyTask2 only when non-empty.
	 * seasonname, minsale and maxsale are read from the views when search is pressed.
	 */
	private String wareId, typeId, brandId, sizeId, colorId, seasonname;
	private String minsale, maxsale;
	/**
	 * Reused for every screen this activity launches; initView first points it at the launching
	 * intent.
	 */
	private Intent it;

	private SaleAssistantAdapter adapter;

	private LayoutInflater inflater;
	private View footer;
	private Dialog dialog;

	/**
	 * Set by onScroll and compared in onScrollStateChanged to detect that the footer row is on
	 * screen.
	 */
	private int totalItemCount;
	// 最后一个可见的item的位置
	private int lastVisibleItem;
	/**
	 * Keeps a second page request from starting while one is already pending.
	 */
	private boolean isLoading;

	/**
	 * Parsed from the server's total string in MyTask. finaltotal is the full row count that
	 * onLoad compares with showNumber to stop paging.
	 */
	private int finaltotal = 0;
	private int finalSum = 0;
	private double finalMoney = 0;
	/**
	 * list is the adapter's row list before any load and afterwards the last result. listWareoutm
	 * holds all rows loaded so far and is the seed MyTask copies, so it is cleared and page reset
	 * to 1 before a new search or member.
	 */
	private ArrayList<Wareoutm> list = new ArrayList<Wareoutm>();
	ArrayList<Wareoutm> listWareoutm = new ArrayList<Wareoutm>();


	// 卖点描述对话框
	private Dialog sellpoints_dialog;

	// 销售助手Item商品对话框
	private Dialog item_dialog;
	/**
	 * The row last tapped and its list position, set in onItemClick and read by the item dialog
	 * actions and by the remark update.
	 */
	private Wareoutm wareoutm;
	private int item_position;

	/**
	 * Number of rows currently loaded, equal to the size of the last non-null result.
	 */
	private int showNumber;

	/**
	 * Next page to request; MyTask advances it only after a page with a positive total.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_shopsale_assistant);

		// initView must run before setListener, because the listeners are attached to the views it
		// looks up; the season list is then loaded in the background.
		initView();
		setListener();

		// 注册广播
		registerReceiver();

		// 获取默认信息
		new DefaultInfoTask().execute();
	}

	/**
	 * Listens for picker actions on one growing filter; onReceive acts on the type and brand
	 * actions.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modiWareType");
		registerReceiver(mRefreshReceiver, filter);
		filter.addAction("action_modibrandName");
		registerReceiver(mRefreshReceiver, filter);
		filter.addAction("action_modiColorHelp");
		registerReceiver(mRefreshReceiver, filter);
	}

	/**
	 * Applies a type or brand chosen in a helper screen by storing its id for the next search and
	 * showing its name. Any other action falls through both checks and is ignored.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_modiWareType")) { // 选择商品类别
				WareType wareType = (WareType) intent.getSerializableExtra("wareType");
				typeId = wareType.getTypeId();
				tv_type.setText(wareType.getFullname().toString());
			} else if (action.equals("action_modibrandName")) { // 选择品牌
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandId = brand.getBrandId();
				tv_brand.setText(brand.getBrandName().toString());
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mRefreshReceiver);
	}

	private void initView() {
		// houseid and note are passed on to quick sale; an empty or "0" houseid blocks that action
		// in onClick.
		it = getIntent();
		houseid = it.getStringExtra("houseid");
		note = it.getStringArrayExtra("note");
		accid = MainActivity.accid;

		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("销售助手");
		ibtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		cb_search = (CheckBox) findViewById(R.id.cb_saleassistant_search);
		llyt_search = (LinearLayout) findViewById(R.id.llyt_search_condition);
		lv_search_data = (ListView) findViewById(R.id.lv_saleassistant);

		btn_tjcp = (Button) findViewById(R.id.btn_saleassistant_tjchanpin);
		btn_search = (Button) findViewById(R.id.btn_saleassistant_search);
		btn_hyfx = (Button) findViewById(R.id.btn_saleassistant_hyfx);
		ibtn_wareno = (ImageButton) findViewById(R.id.ibtn_saleassistatn_wareno);
		et_wareno = (EditText) findViewById(R.id.et_saleassistant_wareno);
		tv_wareName = (TextView) findViewById(R.id.tv_saleassistant_warename);
		rlyt_hyfx = (RelativeLayout) findViewById(R.id.rlyt_hyfx);

		rlyt_type = (RelativeLayout) findViewById(R.id.rlyt_assistant_type);
		rlyt_brand = (RelativeLayout) findViewById(R.id.rlyt_assistant_brand);
		rlyt_season = (RelativeLayout) findViewById(R.id.rlyt_assistant_season);
		rlyt_color = (RelativeLayout) findViewById(R.id.rlyt_assistant_color);
		rlyt_size = (RelativeLayout) findViewById(R.id.rlyt_assistant_size);

		tv_type = (TextView) findViewById(R.id.tv_saleassistant_type);
		tv_brand = (TextView) findViewById(R.id.tv_saleassistant_brand);
		tv_season = (TextView) findViewById(R.id.tv_saleassistant_season);
		tv_color = (TextView) findViewById(R.id.tv_saleassistant_color);
		tv_size = (TextView) findViewById(R.id.tv_saleassistant_size);

		et_minsale = (EditText) findViewById(R.id.et_saleassistant_minsale);
		et_maxsale = (EditText) findViewById(R.id.et_saleassistant_maxsale);
		et_vipno = (EditText) findViewById(R.id.et_saleassistant_vipno);
		tv_vipname = (TextView) findViewById(R.id.tv_saleassistant_vipname);
		cb_vipno = (CheckBox) findViewById(R.id.cb_assistant_vipno);

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_wareouth_showSumAmount);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_wareouth_showTotalMoney);
		inflater = LayoutInflater.from(this);
		// The footer holds the load-more indicator and stays hidden until a scroll reaches the
		// end. As a list item it is counted in totalItemCount, so reaching it means all loaded
		// rows have been shown.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE); // 隐藏加载更多的提示
		lv_search_data.addFooterView(footer);

		// The adapter starts on the empty list; each MyTask result is handed to it later through
		// onDataChange.
		adapter = new SaleAssistantAdapter(this, list, 1);
		lv_search_data.setAdapter(adapter);
	}

	private void setListener() {
		// The activity itself is the listener for every view here, so onClick, onItemClick and the
		// scroll callbacks route by view id or scroll state.
		cb_search.setOnClickListener(this);
		ibtn_back.setOnClickListener(this);
		btn_tjcp.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_hyfx.setOnClickListener(this);
		rlyt_hyfx.setOnClickListener(this);
		ibtn_wareno.setOnClickListener(this);

		// 设置滚动监听和点击条目事件
		lv_search_data.setOnScrollListener(this);
		lv_search_data.setOnItemClickListener(this);

		rlyt_type.setOnClickListener(this);
		rlyt_brand.setOnClickListener(this);
		rlyt_color.setOnClickListener(this);
		rlyt_size.setOnClickListener(this);
		rlyt_season.setOnClickListener(this);

		cb_vipno.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handles both the screen's own views and the four buttons of the item dialog built in
		// showWarning3. Helper screens are started with request code 0 and answered in
		// onActivityResult.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_common_back_other:
			finish();
			break;
		case R.id.btn_saleassistant_hyfx:
			it = new Intent(this, MemberAnalysisActivity.class);
			// guestid is still null here if no member has been chosen yet.
			it.putExtra("guestid", guestid);
			it.putExtra("vipno", et_vipno.getText().toString());
			startActivity(it);
			break;
		case R.id.cb_assistant_vipno:
			// 调用会员助手
			String guest = et_vipno.getText().toString();
			it = new Intent(this, GuestvipHelpActivity.class);
			it.putExtra("guest", guest);
			startActivityForResult(it, 0);
			break;
		case R.id.cb_saleassistant_search: // 点击显示搜索
			if (cb_search.isChecked()) {
				llyt_search.setVisibility(View.VISIBLE);
			} else {
				llyt_search.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_saleassistant_search: // 搜索数据
			// Season and sale range are captured at this moment, while the other ids were stored
			// when their helpers returned.
			seasonname = tv_season.getText().toString();
			minsale = et_minsale.getText().toString();
			maxsale = et_maxsale.getText().toString();
			new MyTask2().execute();
			break;
		case R.id.ibtn_saleassistatn_wareno: // 编码助手
			String wareno = et_wareno.getText().toString();
			it = new Intent(this, WarecodeHelpActivity.class);
			it.putExtra("wareno", wareno);
			it.putExtra("isVisible", true);
			startActivityForResult(it, 0);
			break;
		case R.id.rlyt_assistant_type: // 商品类别助手
			it = new Intent(this, WareTypeHelpActivity.class);
			it.putExtra("FLAG", 1);
			startActivityForResult(it, 0);
			break;
		case R.id.rlyt_assistant_brand: // 品牌助手
			it = new Intent(this, BrandHelpActivity.class);
			startActivityForResult(it, 0);
			break;
		case R.id.rlyt_assistant_season: // 选择季节
			showSeasonDialog();
			break;
		case R.id.rlyt_assistant_color: // 颜色助手
			it = new Intent(this, ColorHelpActivity.class);
			startActivityForResult(it, 0);
			break;
		case R.id.rlyt_assistant_size: // 尺码助手
			it = new Intent(this, SizeHelpActivity.class);
			startActivityForResult(it, 0);
			break;
		case R.id.btn_saleassistant_mdms: // 卖点描述
			// The item dialog is closed first so only the remark dialog stays open; wareoutm still
			// holds the tapped row.
			if (null != item_dialog && item_dialog.isShowing()) {
				item_dialog.dismiss();
				item_dialog = null;
			}
			showWarning2();
			break;
		case R.id.btn_saleassistant_cpdp:
			Toast.makeText(this, "即将上线！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_saleassistant_cpfb: // 产品分布
			it = new Intent(this, ProductDistributionActivity.class);
			startActivity(it);
			break;
		case R.id.btn_saleassistant_cpxs: // 产品销售
			if (null != item_dialog && item_dialog.isShowing()) {
				item_dialog.dismiss();
				item_dialog = null;
			}
			// Quick sale needs a shop; without a chosen member, guestid is sent as "0" and keeps
			// that value afterward.
			if(TextUtils.isEmpty(houseid) || "0".equals(houseid)) {
				Toast.makeText(this, "无店铺信息，请重新进入当前界面！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(guestid)) {
				guestid = "0";
			}
			Intent quickAddIntent = new Intent(this, WaremQuickAdd2Activity.class);
			quickAddIntent.putExtra("note", note); // 店铺信息
			quickAddIntent.putExtra("wareno", wareoutm.getWareno());
			quickAddIntent.putExtra("wareoutm", wareoutm);
			quickAddIntent.putExtra("houseid", houseid); // 店铺编号
			quickAddIntent.putExtra("guestid", guestid); // 未选会员时为"0"
			quickAddIntent.putExtra("quick_flag", "4"); // 快捷开单标记
			// Started for a result so that RESULT_OK from quick sale also closes this screen
			// through onActivityResult.
			startActivityForResult(quickAddIntent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Positions at or past list.size() belong to the footer; for example, with 20 rows loaded,
		// position 20 is the footer and the tap is ignored.
		if (position >= list.size()) {
			return;
		}
		wareoutm = (Wareoutm) adapter.getItem(position);
		item_position = position;
		showWarning3(wareoutm.getWareno(), wareoutm.getWarename());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		this.totalItemCount = totalItemCount;
		// One past the last visible index, so it equals totalItemCount when the footer is visible;
		// for example, first 12 and visible 9 with total 21 gives 21.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Loading starts only once scrolling has stopped with the end in view.
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE); // 显示加载更多
				onLoad();
			}
		}
	}

	private void onLoad() {
		// When every row the server reported is loaded, for example showNumber 25 and finaltotal
		// 25, the indicator is hidden and no request is made. isLoading stays true in this branch,
		// so later scrolls do not reach onLoad until a new MyTask clears it.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
		} else {
			new MyTask().execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every helper is started with request code 0, so the result code each helper sets tells
		// them apart: 1 ware code, 2 color, 3 size, 35 member. RESULT_OK comes from the
		// quick-add screen and closes this screen with OK too. A cancel falls to default and
		// never reads data.
		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK);
			finish();
			break;
		case 1: // 商品编码助手
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_wareno.setText(warecode.getWareno());
			wareId = warecode.getWareId();
			String wareName = warecode.getWarename();
			tv_wareName.setText(wareName);

			break;
		case 2: // 颜色助手
			Color color = (Color) data.getSerializableExtra("color");
			colorId = color.getColorId();
			String colorName = color.getColorName();
			tv_color.setText(colorName);
			break;
		case 3: // 尺码助手
			Size size = (Size) data.getSerializableExtra("size");
			sizeId = size.getSizeId();
			String sizeName = size.getSizeName();
			tv_size.setText(sizeName);
			break;
		case 35: // 会员助手
			GuestvipHelp vip = (GuestvipHelp) data.getSerializableExtra("guestviphelp");
			// guestid is only replaced after the empty check, so a failed pick keeps the
			// previous member, whose number and name stay on screen.
			String newGuestid = vip.getGuestid();
			String vipno = vip.getVipno();
			if(TextUtils.isEmpty(newGuestid)) {
				Toast.makeText(this, "获取会员资料失败,请重新选择！", Toast.LENGTH_SHORT).show();
				return;
			}
			guestid = newGuestid;
			et_vipno.setText(vipno);
			tv_vipname.setText(vip.getGuestname());

			// 默认销售数据
			if (null != adapter) {
				// Paging restarts from page 1 with an empty list for the newly selected member.
				adapter.clear();
				listWareoutm.clear();
				page = 1;
			}

			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	private int tempPosition;
	private int seasonIndex;

	// 季节列表
	private ArrayList<String> seasonList = new ArrayList<String>();

	/**
	 * 选择季节的对话框
	 */
	public void showSeasonDialog() {
		// tempPosition holds the pending choice; seasonIndex changes only on confirm, so
		// cancelling keeps the previous season.
		tempPosition = seasonIndex;
		ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice, seasonList);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// After a successful season load seasonIndex is -1, which leaves no row checked.
		builder.setSingleChoiceItems(seasonAdapter, seasonIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				tempPosition = position;
			}
		});
		builder.setCancelable(false).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// If confirm is pressed without a tap, tempPosition still holds the
						// current seasonIndex; nothing is applied when it is not a valid row.
						if (tempPosition < 0 || tempPosition >= seasonList.size()) {
							return;
						}
						tv_season.setText(seasonList.get(tempPosition));
						seasonIndex = tempPosition;
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 卖点描述对话框
	 */
	private void showWarning2() {
		sellpoints_dialog = new Dialog(this, R.style.dialog_normal);
		sellpoints_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sellpoints_dialog.setContentView(R.layout.dialog_sellingpoints_desc);
		final EditText et_sellpoints = (EditText) sellpoints_dialog.findViewById(R.id.et_selling_points);
		Button btn_cancel = (Button) sellpoints_dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) sellpoints_dialog.findViewById(R.id.btn_ok);
		// The text field starts with the tapped row's current remark.
		et_sellpoints.setText(wareoutm.getRemark());
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sellpoints_dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent when the text is empty, unchanged, or the row has no ware id;
				// the dialog closes in every case.
				String remark = et_sellpoints.getText().toString();
                //修改卖点信息
				if (!TextUtils.isEmpty(remark) && !TextUtils.isEmpty(wareoutm.getWareid()) && !remark.equals(wareoutm.getRemark())) {
					updateRemark(wareoutm.getWareid(), remark);
				}
				sellpoints_dialog.dismiss();
			}
		});
		sellpoints_dialog.show();
	}

	// 修改商品备注的方法
	private void updateRemark(final String wareid, final String remark) {
		// The request runs on a plain thread, and each outcome is posted back to the UI thread,
		// where the shared loading dialog is closed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("wareid", wareid);
					jsonObject.put("remark", remark);

					// Posts the ware id and new remark. A syserror key reports a server error;
					// otherwise result 1 means the remark was saved.
					String response = HttpUtils.doPost("updatewarecodebyid", jsonObject,0);

					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						// 对返回到错误进行处理
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);

								// 弹出提示框
								ShowDialog.showPromptDialog(ShopsaleAssistantActivity.this, "", "", syserror);

							}
						});
					} else {
						int istrue = json.getInt("result");
						if (istrue == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ShopsaleAssistantActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
									// The local row and the list entry change only after the
									// server confirms, using the position saved in onItemClick.
									wareoutm.setRemark(remark);
									adapter.upData(item_position, wareoutm);
								}
							});

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ShopsaleAssistantActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG)
									.show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 销售助手item中的对话框
	 */
	private void showWarning3(String wareNo, String wareName) {
		item_dialog = new Dialog(this, R.style.dialog_normal);
		item_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		item_dialog.setContentView(R.layout.dialog_saleassistant_item);

		TextView tv_wareNo = (TextView) item_dialog.findViewById(R.id.tv_wareNumber);
		TextView tv_wareName = (TextView) item_dialog.findViewById(R.id.tv_wareName);
		Button btn_mdms = (Button) item_dialog.findViewById(R.id.btn_saleassistant_mdms);
		Button btn_cpdp = (Button) item_dialog.findViewById(R.id.btn_saleassistant_cpdp);
		Button btn_cpfb = (Button) item_dialog.findViewById(R.id.btn_saleassistant_cpfb);
		Button btn_cpxs = (Button) item_dialog.findViewById(R.id.btn_saleassistant_cpxs);

		tv_wareNo.setText(wareNo);
		tv_wareName.setText(wareName);

		// These buttons use the activity as listener, so their clicks are handled in onClick by
		// id.
		btn_mdms.setOnClickListener(this);
		btn_cpdp.setOnClickListener(this);
		btn_cpfb.setOnClickListener(this);
		btn_cpxs.setOnClickListener(this);

		item_dialog.show();
	}

	// 显示数据条数及合计
	public void showNumber() {
		// 显示总数据条数(实时变化)
		tv_showRecord.setText(showNumber + ""); // 显示数据条数
		// Called after each MyTask result to show the loaded count against the server total, then
		// the quantity and amount totals.
		tv_totalRecord.setText(finaltotal + ""); // 总共数据条数

		tv_showSumAmount.setText(finalSum + ""); // 显示数量合计
		String mFinalMoney = ArithUtils.convert(finalMoney);
		// 如果小数点后面只有1位就补一个0
		if (mFinalMoney.length() - mFinalMoney.lastIndexOf(".") - 1 == 1) {
			// A string with one decimal digit is padded; for example, "12.5" has length 4 and its
			// last dot at 2, so 4 - 2 - 1 = 1 and "12.50" is shown.
			tv_showTotalMoney.setText(mFinalMoney + "0");
		} else {
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}

	/**
	 * Fetches one page, with page and Constants.ROWS as page size, and returns the accumulated
	 * rows. Errors, failures and a zero total return null, which onPostExecute treats as no new
	 * rows.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Wareoutm>> {
		private ArrayList<Wareoutm> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks further scroll-triggered loads until onPostExecute finishes.
			isLoading = true;
			rows = new ArrayList<Wareoutm>(listWareoutm);
		}

		@Override
		protected ArrayList<Wareoutm> doInBackground(String... params) {
			SingatureUtil.getSingature("");
			// Shows the shared loading dialog through the UI thread; onPostExecute cancels it.
			showProgressBar();
			// 单条销售助手对象
			Wareoutm mWareoutm;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("hzfs", 2);
				jsonObject.put("xsid", 0);

				String response = HttpUtils.doPost("listcxkczy1", jsonObject,0);

				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					// 对返回到错误进行处理
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 弹出提示框
							ShowDialog.showPromptDialog(ShopsaleAssistantActivity.this, "", "", syserror);
						}
					});
				} else {

					String total = json.getString("total");

					// 格式: 总条数^数量合计^金额合计
					String mTotal[] = total.split("\\^");
					// For example, total "25^40^1999.5" gives 25 rows in all, a quantity sum of 40
					// and an amount of 1999.5. When the count is below 1 only the first field is
					// read.
					finaltotal = Integer.parseInt(mTotal[0]);

					JSONArray jsonArray = json.getJSONArray("rows");
					// 不存在与数据相关的内容
					if (finaltotal < 1) {
						finalSum = 0;
						finalMoney = 0;
						// Returning before page++ means a zero total leaves the page number
						// unchanged.
						return null;
					}

					page++; // 加载数据成功,页数自增
					
					finalSum = Integer.parseInt(mTotal[1]);
					finalMoney = Double.parseDouble(mTotal[2]);
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						String wareid = obj.getString("WAREID");
						String warename = obj.getString("WARENAME");
						String wareno = obj.getString("WARENO");
						String colorid = obj.getString("COLORID");
						String amount = obj.getString("AMOUNT");
						String wareunit = obj.getString("UNITS");
						String retailsale = obj.getString("RETAILSALE");
						String colorname = obj.getString("COLORNAME");
						String curr = obj.getString("CURR");
						String sizename = obj.getString("SIZENAME");
						String sizeid = obj.getString("SIZEID");
						String imagename0 = obj.getString("IMAGENAME0");
						String remark = obj.getString("REMARK");
						// Fields this list does not use are passed as empty strings.
						mWareoutm = new Wareoutm("", "", "", wareid, colorid, sizeid, amount, "", wareunit, curr, "",
								warename, colorname, sizename, wareno);

						mWareoutm.setImagename(imagename0);
						mWareoutm.setRetailsale(retailsale);
						mWareoutm.setRemark(remark);
						// Rows from every page pile up in a copy of listWareoutm and the whole
						// copy is returned, so the adapter always receives all rows loaded so far,
						// not just this page.
						rows.add(mWareoutm);
					}
					return rows;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Wareoutm> result) {
			super.onPostExecute(result);
			// The loading dialog is cancelled and dropped here, so showProgressBar creates a new
			// one next time.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (null != result) { // 当前Page获取到结果
				// list and listWareoutm now refer to the same accumulated list, which the next
				// MyTask copies before adding its page.
				list = result;
				listWareoutm = result;
				showNumber = list.size();
				if (null == adapter) {
					adapter = new SaleAssistantAdapter(ShopsaleAssistantActivity.this, result, 1);
					lv_search_data.setAdapter(adapter);
					showNumber(); // 显示数量
					isLoading = false;
				} else {
					adapter.onDataChange(result);
					showNumber(); // 显示数量
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			} else {
				// A null result with a positive total, from an error or failed request, keeps the
				// rows and counts as they were; only a zero total resets the shown count to 0.
				if (finaltotal < 1) {
					showNumber = 0;
					showNumber(); // 显示数量
				}
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends the current filters to one endpoint, then in onPostExecute resets paging and runs
	 * MyTask whatever status came back.
	 */
	private class MyTask2 extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
            //清除数据
			if (null != adapter) {
				adapter.clear();
				listWareoutm.clear();
				page = 1;
			}
			new MyTask().execute();
		}

		@Override
		protected String doInBackground(String... params) {
			String status = null;
			showProgressBar();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("accid", accid);
				// Each filter is added only when set, so unset filters are left out of the
				// request.
				if (!TextUtils.isEmpty(houseid)) {
					jsonObject.put("houseid", houseid);
				}
				if (!TextUtils.isEmpty(wareId)) {
					jsonObject.put("wareid", wareId);
				}
				if (!TextUtils.isEmpty(typeId)) {
					jsonObject.put("typeid", typeId);
				}
				if (!TextUtils.isEmpty(brandId)) {
					jsonObject.put("brandid", brandId);
				}
				if (!TextUtils.isEmpty(seasonname)) {
					jsonObject.put("seasonname", seasonname);
				}

				if (!TextUtils.isEmpty(colorId)) {
					jsonObject.put("colorid", colorId);
				}
				if (!TextUtils.isEmpty(sizeId)) {
					jsonObject.put("sizeid", sizeId);
				}
				if (!TextUtils.isEmpty(minsale)) {
					jsonObject.put("minsale", minsale);
				}
				if (!TextUtils.isEmpty(maxsale)) {
					jsonObject.put("maxsale", maxsale);
				}
				String response = HttpUtils.doPost("totalcxkczy", jsonObject,0);

				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					// 对返回到错误进行处理
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 弹出提示框
							ShowDialog.showPromptDialog(ShopsaleAssistantActivity.this, "", "", syserror);
						}
					});
				} else {
					// result大于0则代表成功
					int result = json.getInt("result");
					// A positive result counts as success, and any MESS text from the server is
					// shown as a toast.
					if (result > 0) {
						final String mess = json.getString("MESS");
						if (!TextUtils.isEmpty(mess)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_LONG).show();
								}
							});
						}
						status = "OK";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			return status;
		}
	}

	/**
	 * 销售助手界面获取默认信息
	 */
	private class DefaultInfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 关闭对话框
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// seasonIndex becomes -1 only after the season list loaded; otherwise it keeps its
			// initial 0.
			if (result != null) {
				seasonIndex = -1; // 默认不选中任何季节
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String status = null;
			// The dialog shown here is dismissed, not discarded, in onPostExecute, so the next
			// task reshows the same instance.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("fs", 1);

				String response = HttpUtils.doPost("getwareinfo", jsonObject,0);

				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					// 对返回到错误进行处理
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 弹出提示框
							ShowDialog.showPromptDialog(ShopsaleAssistantActivity.this, "", "", syserror);
						}
					});
				} else {
					// msg大于0则代表成功
					int msg = json.getInt("msg");
					if (msg > 0) {
						// Season names are appended to seasonList, which the season dialog's
						// adapter reads.
						JSONArray seasonArray = json.getJSONArray("seasonlist"); // 季节列表

						// 存放季节列表
						for (int i = 0; i < seasonArray.length(); i++) {
							JSONObject seasonObject = (JSONObject) seasonArray.get(i);
							String seasonName = seasonObject.getString("seasonname");
							seasonList.add(seasonName);
						}
						status = "ok";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
			return status;
		}
	}

	/**
	 * Can be called from worker threads because the work is posted to the UI thread. It creates
	 * the shared loading dialog once and reshows it when hidden.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(ShopsaleAssistantActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}
}
