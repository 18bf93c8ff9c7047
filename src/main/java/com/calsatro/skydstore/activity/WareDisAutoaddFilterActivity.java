/*
 * Collects filter settings for automatic stock allocation on a note, then asks the server to
 * perform the allocation. The filters are distributor, ware code or name, type, brand, colour,
 * size, season, year and sort. On start it loads the season names and size-group names in the
 * background, restores the last filters saved in the "KCJGFXWRAEBUTION" preferences, and listens
 * for picker results. Distributor, type and brand results arrive as broadcasts; ware code, colour
 * and size results arrive through onActivityResult. The select button turns the filled fields into
 * a query suffix kept in `stat` and saves them. It then sends that suffix with either the
 * independent-size request (getWareType) or the per-size amounts of a loaded size group (Save). On
 * success the activity returns result code 22 with the note, house and customer and closes.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Mybuy;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自动配货筛选页
 * 筛选字段：经销商、货号、商品类型、排序、品牌、颜色、季节、年份、尺码组
 */

public class WareDisAutoaddFilterActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private ImageButton seasonBtn_cm, prodyearBtn_cm, brandBtn_zb, jxsBtn_zb,
			sortBtn_jxchz, typeBtn_jxchz, warenoBtn_jxchz, backBtn_jxchz;
	private RadioButton desRbt_jxchz, aseRbt_jxchz, cm_rb, dd_rb;
	private RadioGroup rdg;
	private Button selectBtn_jxchz, clearBtn_jxchz;
	private EditText sortTxt_jxchz, jxsTxt_jxchz, brandTxt_zb, wareNameTxt,
			warenoTxt_jxchz, typeTxt_jxchz, seasonTxt_cm, prodyearTxt_cm;
	private RelativeLayout re_color,re_size;
	private TextView title_jxchz,sizename_Tv;
	private SharedPreferences sp;
	private DatePickerDialog dialog4;
	private Intent intent;
	private Calendar calendar2 = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener3;

	private Dialog dialog;
	private String seasonName, buyeraccid, tv_sizename,
			 warename, jxsname, sortType,
			 wareid, typename, typeid, prodyear, wareno;
	/**
	 * sortNumber is the confirmed index in the sort dialog and sortNumber2 the row tapped but not
	 * yet confirmed. total is overwritten by each size-list response in MyTask.
	 */
	private int currentpage, sortNumber, sortNumber2, total;
	/**
	 * accid and epid are replaced in onCreate before `key` is derived from epid. key is appended
	 * to every request URL.
	 */
	private String accid = "1", houseid, sortway, custid,
			epid = "1", key, noteno, brandname, brandid, summarynmway, colorName, sizeName;
	/**
	 * summaryway is the size-group name sent to MyTask and shown above the size grid. sizeid is
	 * filled only by the size picker.
	 */
	private String summaryway = "A", sizeid;
	/**
	 * starttag becomes 11 once MyTask has built the size adapter. The select button calls Save
	 * only in that state, so the adapter Save reads is never null.
	 */
	private int pagetag = 9, starttag = 9;
	/**
	 * summarywayNumber is the confirmed size-group index used to pre-check the dialog row.
	 * summarywayNumber2 holds the pending pick until the dialog is confirmed.
	 */
	private int summarywayNumber, index, summarywayNumber2;
	
	/**
	 * stat is rebuilt on every select as "&accid=..." plus the non-empty filters. iszero mirrors
	 * the checkbox as "1" or "0" and is saved under "ischeck".
	 */
	private String stat, iszero = "0";
	private LinearLayout llLayout;
    private GridView sizeView;

	/**
	 * 1 while the current-size-group radio is checked, 0 for independent sizes. It is saved and
	 * restored with the other filters.
	 */
	private int statetag = 0;
	/**
	 * Holds the size rows from the last MyTask. It is the same list object the adapter wraps, so
	 * clearing one clears the other.
	 */
	private List<Wareouth> list = new ArrayList<Wareouth>();
	private String colorid;
	/**
	 * flag is 2 right after a ware code is picked, meaning wareid matches the shown code; 1 means
	 * the typed text is sent as wareno.
	 */
	private int tag = 1, flag = 1;
	private int sumNumber2=0,sumNumbertag=0;
	private ImageButton imgBtn_sort;
	private EditText tv_color,tv_size;
	private CheckBox cb_isdetailPrice;
	/**
	 * sortNumberhzfs keeps the last confirmed sort index and sortNumbertag becomes 1 after the
	 * first confirm. Cancel uses them to roll sortNumber back.
	 */
	private int sortNumberhzfs=0,sortNumbertag=0;
	/**
	 * Each map holds one size group's GROUPNO under the key "salename". getSizegroupType appends
	 * to this list.
	 */
	List<Map<String, String>> sizegroupList = new ArrayList<Map<String, String>>();
	ArrayList<String> seasonList = new ArrayList<String>();
	
	/**
	 * Stays null until the first size group loads, and is replaced with a new adapter each time a
	 * group loads.
	 */
	private WareDisAutoinfoAdapter adapter;
	
	/**
	 * Each action carries a serializable picked object. The handler copies its id and name into
	 * fields and shows the name, so select can later read the text and the id.
	 */
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_modimybuyName")) {
				Log.v("mytime1","asfdsgrh");
				Mybuy updatedTeacher = (Mybuy) intent
						.getSerializableExtra("mybuy");
				buyeraccid = updatedTeacher.getAccid();
				Log.v("mytime1",buyeraccid);
				jxsname = updatedTeacher.getCustname();
				Log.v("mytime1",jxsname);
				jxsTxt_jxchz.setText(jxsname);
			} else if (action.equals("action_modiWareType")) { 
				Log.v("mytime1","huohao");
				WareType updatedtype = (WareType) intent
						.getSerializableExtra("wareType");
				// The field shows fullname, but on select typename is read back from this text. So
				// the full name is what gets saved and what decides whether typeid is sent.
				String fullname = intent.getStringExtra("fullname");
				typeid = updatedtype.getTypeId();
				typename = updatedtype.getTypeName();
				typeTxt_jxchz.setText(fullname);
			}else if (action.equals("action_modibrandName")) {
				Brand updatedTeacher = (Brand) intent
						.getSerializableExtra("brand");
				brandid = updatedTeacher.getBrandId();
				brandname = updatedTeacher.getBrandName();
				brandTxt_zb.setText(brandname);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ware_dis_autoadd_filter);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The signature key is derived from epid, so it must be computed after epid is taken from
		// MainActivity.
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		key = SingatureUtil.getSingature(epid);
		noteno = getIntent().getStringExtra("note");
		houseid = getIntent().getStringExtra("houseid");
		custid = getIntent().getStringExtra("custid");
		currentpage = getIntent().getIntExtra("currentpage", 0);

		// Both lists are assigned to their fields only in onPostExecute on the UI thread. A dialog
		// opened before they finish shows whatever has arrived so far.
		new mTask().execute(new String[0]);
		new getSizegroupType().execute(new String[0]);

		// Views must be bound before the receiver is registered, because every broadcast writes
		// into an EditText.
		initView();
	
		registerButtonList();
		registerBroadcast();
		datelistener3();

	}

	/**
	 * Binds the views, reads the pagetag and index extras and restores the filters saved by the
	 * select button. The size choice is not among the restored values.
	 */
	private void initView() {
		// 按季节、年份
		seasonBtn_cm = (ImageButton) findViewById(R.id.imgBtn_season_cm);
		prodyearBtn_cm = (ImageButton) findViewById(R.id.imgBtn_prodyear_cm);
		seasonTxt_cm = (EditText) findViewById(R.id.et_season_cm);
		prodyearTxt_cm = (EditText) findViewById(R.id.et_prodyear_cm);
		// 按品牌
		brandBtn_zb = (ImageButton) findViewById(R.id.imgBtn_brand_zb);
		brandTxt_zb = (EditText) findViewById(R.id.et_brand_zb);
		
		sizeView = (GridView) findViewById(R.id.search_keyvalues);		
		
		dd_rb = (RadioButton) findViewById(R.id.rdb_man_gv_no);
		cm_rb = (RadioButton) findViewById(R.id.rdb_man_gv_a);

		sizename_Tv = (TextView) findViewById(R.id.sisename);
		// 当前尺码组
		llLayout = (LinearLayout) findViewById(R.id.sss);
		// 点击切换尺码组
		imgBtn_sort = (ImageButton) findViewById(R.id.imgBtn_sort);
		cb_isdetailPrice = (CheckBox) findViewById(R.id.cb_empl_modi_forbidden);
		//颜色尺码
		tv_color  =(EditText)findViewById(R.id.tv_wareinmadd_color);
		tv_size  =(EditText)findViewById(R.id.tv_wareinmadd_size);
		
		rdg = (RadioGroup) findViewById(R.id.rgb_sex);
		
		pagetag = getIntent().getIntExtra("pagetag", 9);
		
		// 经销商
		jxsBtn_zb = (ImageButton) findViewById(R.id.imgBtn_jxs_jxchz);
		re_color  =(RelativeLayout)findViewById(R.id.re_color);
		re_size  =(RelativeLayout)findViewById(R.id.re_size);
		jxsTxt_jxchz = (EditText) findViewById(R.id.et_jxs_jxchz); 
	
		title_jxchz = (TextView) findViewById(R.id.tv_common_title_other);
		index = getIntent().getIntExtra("index", 0);
		title_jxchz.setText("筛选条件");
		// 筛选字段
		wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_m);
		sortTxt_jxchz = (EditText) findViewById(R.id.et_sort_jxchz);
		backBtn_jxchz = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn_jxchz = (ImageButton) findViewById(R.id.imgBtn_wareno_jxchz);
	
		typeBtn_jxchz = (ImageButton) findViewById(R.id.imgBtn_type_jxchz);
		sortBtn_jxchz = (ImageButton) findViewById(R.id.imgBtn_sort_jxchz);

		desRbt_jxchz = (RadioButton) findViewById(R.id.rbt_descending_jxchz);
		aseRbt_jxchz = (RadioButton) findViewById(R.id.rbt_accending_jxchz);
		selectBtn_jxchz = (Button) findViewById(R.id.Btn_select_rank_jxchz);
		clearBtn_jxchz = (Button) findViewById(R.id.Btn_clear_rank_jxchz);

		warenoTxt_jxchz = (EditText) findViewById(R.id.et_wareno_jxchz);
	
		typeTxt_jxchz = (EditText) findViewById(R.id.et_type_jxchz); // 类型
	// The same preferences file is written by the select and back buttons and cleared by the clear
	// button.
	sp = getSharedPreferences("KCJGFXWRAEBUTION", Context.MODE_PRIVATE);
					// 键，默认值
	brandname = sp.getString("brandname", "");
	brandid = sp.getString("brandid", "");
	wareid = sp.getString("wareid", "");
	wareno = sp.getString("wareno", ""); 
	warename = sp.getString("warename", "");
	typename = sp.getString("typename", "");
	typeid = sp.getString("typeid", "");
	colorName = sp.getString("colorName", ""); 
	colorid = sp.getString("colorid", "");
	seasonName = sp.getString("seasonName", "");
	prodyear = sp.getString("prodyear", "");
	statetag = sp.getInt("statetag", 0);
	
	// Only the stored string "0" leaves the box unchecked; any other stored value checks it.
	iszero = sp.getString("ischeck", "0");
	if(iszero.equals("0"))
		cb_isdetailPrice.setChecked(false);
	else
		cb_isdetailPrice.setChecked(true);
	brandTxt_zb.setText(brandname);//资料缓存
	warenoTxt_jxchz.setText(wareno); //货号缓存
	wareNameTxt.setText(warename);   //普通  品名
	
	typeTxt_jxchz.setText(typename);
	tv_color.setText(colorName);
	seasonTxt_cm.setText(seasonName);
	prodyearTxt_cm.setText(prodyear);
	// The radio-group listener is registered later, in registerButtonList, so this check does not
	// call onCheckedChanged. statetag keeps the value restored above, while the grid and switch
	// button stay in their layout state.
	rdg.check(R.id.rdb_man_gv_no);
	
	}

	/**
	 * Every view gets its own myClick instance. myClick keeps no state, so they all behave the
	 * same and dispatch on the view id.
	 */
	private void registerButtonList() {
		rdg.setOnCheckedChangeListener(this);
	
		
		imgBtn_sort.setOnClickListener(new myClick()); 
		
		// 按季节
		
		seasonBtn_cm.setOnClickListener(new myClick());
		prodyearBtn_cm.setOnClickListener(new myClick());
		brandBtn_zb.setOnClickListener(new myClick()); 
		seasonTxt_cm.setOnClickListener(new myClick());
		prodyearTxt_cm.setOnClickListener(new myClick());
		brandTxt_zb.setOnClickListener(new myClick());  
		

		sortTxt_jxchz.setOnClickListener(new myClick());
		jxsTxt_jxchz.setOnClickListener(new myClick());
		tv_color.setOnClickListener(new myClick());
		tv_size.setOnClickListener(new myClick());
		warenoTxt_jxchz.setOnClickListener(new myClick()); 
		
		typeTxt_jxchz.setOnClickListener(new myClick());
		jxsBtn_zb.setOnClickListener(new myClick());
		re_color.setOnClickListener(new myClick());
		re_size.setOnClickListener(new myClick());
		backBtn_jxchz.setOnClickListener(new myClick()); 
		warenoBtn_jxchz.setOnClickListener(new myClick());
		
		typeBtn_jxchz.setOnClickListener(new myClick());
		sortBtn_jxchz.setOnClickListener(new myClick());
		selectBtn_jxchz.setOnClickListener(new myClick());
		clearBtn_jxchz.setOnClickListener(new myClick());
	
	}
    
	/**
	 * Dispatches on resultCode, not requestCode. 1 is a ware code, 2 a colour and 3 a size.
	 * RESULT_OK (-1), RESULT_CANCELED (0) and any other code are ignored, which also keeps `data`
	 * from being read when absent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		
		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			warenoTxt_jxchz.setText(wareno);
			// Marks that wareid belongs to the shown code. Select compares the text with wareno
			// and falls back to sending the typed text once they differ.
			flag = 2;
			
			
			break;
		
	     case 2:   //颜色
			Color color = (Color) data.getSerializableExtra("color");
			colorid = color.getColorId();
			colorName = color.getColorName();
			tv_color.setText(colorName);
			
			break;
		 case 3:	 //尺码
			Size size = (Size) data.getSerializableExtra("size");
			sizeid = size.getSizeId();
			sizeName = size.getSizeName();
			tv_size.setText(sizeName);
			
					
			break;
		}
	}
	
	
	
	// 按当前尺码组的数量提交自动配货
	private void Save() {

		// Runs the HTTP post off the UI thread; every UI change is posted back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// showProgressBar only posts the dialog creation. The dismiss calls below are
				// posted later to the same UI queue, so the dialog field is already set by the
				// time they run.
				showProgressBar();
				int tag = 1;
				// Uses the `stat` built by the select button just before this call, so the
				// allocation is limited by the same filters as the independent-size request.
				String waringer = Constants.HOST + "action=sizetowarepeim"
						+ key + "&noteno=" + noteno + "&houseid=" 
						 + houseid + "&custid="
						+ custid+stat;
				Log.v("lk", waringer);
				URI uri = URI.create(waringer);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				// The adapter is non-null here because the caller requires starttag 11, which
				// MyTask sets together with the adapter. Each row's accid holds the SIZEID and its
				// noteno holds the amount typed in the grid.
				for (int i = 0; i < adapter.getCount(); i++) {
					Wareouth f = (Wareouth) adapter.getItem(i);
					formparams.add(new BasicNameValuePair("TXT_sizeid" + tag, f
							.getAccid()));
					formparams.add(new BasicNameValuePair("TXT_amount" + tag, f
							.getNoteno()));
					// Numbering starts at 1. With three sizes the form carries TXT_sizeid1..3 and
					// TXT_amount1..3, and TXT_count is tag - 1 = 3.
					tag++;
				}
				formparams
						.add(new BasicNameValuePair("TXT_count", "" + (tag - 1)));
				try {
					String jsonmxString = HttpUtils.post(uri, formparams);
					JSONObject jsonObjectmx = new JSONObject(jsonmxString);
					// Tests the whole JSON text for "syserror", so the word anywhere in a key or
					// value takes this branch.
					if (jsonObjectmx.toString().contains("syserror")) {
						final String syserror = jsonObjectmx
								.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										WareDisAutoaddFilterActivity.this,
										accid, MainActivity.accname, syserror);
								dialog.dismiss();
							}
						});
						return;
					}
					// A non-numeric or missing "result" throws. The catch then shows "请重新选择"
					// instead of the failure toast.
					int result = Integer.parseInt(jsonObjectmx
							.getString("result"));
					if (result == 1) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),
										"自动配货成功", Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
								intent = new Intent();
								intent.putExtra("pagevalue", 1);
								intent.putExtra("noteno", noteno);
								intent.putExtra("houseid", houseid);
								intent.putExtra("custid", custid);
								// Result 22 with pagevalue 1 tells the caller which note, house
								// and customer were allocated. onBackPressed then closes this
								// screen.
								setResult(22, intent);
								onBackPressed();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "操作失败",
										Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						});
						Log.v("info", "操作失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "请重新选择", Toast.LENGTH_SHORT)
									.show();
							dialog.dismiss();
						}
					});

				}

			}
		}).start();

	}

	// 设置日期辅助工具类
	private void datelistener3() {
		// Only the year from the picker is used. It is stored in calendar2 so the picker reopens
		// on the chosen year, while month and day stay at their current values.
		dateListener3 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
			
				
					prodyearTxt_cm.setText(""+year);
					calendar2.set(Calendar.YEAR, year);
					
			
			}

		};

	}

	/**
	 * @param viewGroup
	 * @return
	 * @see 辅助Dialog获取控件的工具类
	 */
	private DatePicker findDatePicker(ViewGroup viewGroup) {
		// Depth-first search that returns the first DatePicker under the group, checking each
		// child before descending into it. It returns null for a null group or when none is found.
		if (viewGroup != null) {
			for (int i = 0, j = viewGroup.getChildCount(); i < j; i++) {
				View view = viewGroup.getChildAt(i);

				if (view instanceof DatePicker) {
					return (DatePicker) view;
				}

				if (view instanceof ViewGroup) {
					DatePicker datePicker = findDatePicker((ViewGroup) view);
					if (datePicker != null) {
						return datePicker;
					}
				}

			}
		}
		return null;
	}

	// 注册广播，接收经销商、商品类型、品牌的选择结果
	public void registerBroadcast() {
		// These three actions are the only way distributor, type and brand choices reach this
		// screen; onActivityResult has no case for them.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_modimybuyName");
		intentFilter.addAction("action_modiWareType");
		intentFilter.addAction("action_modibrandName");
		
		
		registerReceiver(MReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(MReceiver);
	}

	/**
	 * Can be called from any thread because the toast is always posted to the UI thread.
	 */
	private void Alert(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(WareDisAutoaddFilterActivity.this, msg,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		


			// Shows the switch button for choosing a group. The size grid is shown only if a group
			// has already loaded, since otherwise there is nothing to display.
			case R.id.rdb_man_gv_a:   //【当前尺码组】
				
				imgBtn_sort.setVisibility(View.VISIBLE);
				statetag=1;
			 if (adapter!=null){
			
				llLayout.setVisibility(View.VISIBLE);
				
			 }
			    break;
			 
			 // Hides both the switch button and the size grid. The loaded adapter is kept, so
			 // switching back shows it again.
			 case R.id.rdb_man_gv_no:   //独立尺码
				 imgBtn_sort.setVisibility(View.GONE);
				 statetag=0;
				
				 llLayout.setVisibility(View.GONE);
				 
			    break;

		}
	}
	
	

	/**
	 * Each call replaces the dialog field with a new loading dialog. Code that dismisses the
	 * dialog only reaches the most recently created one.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog
						.getLoadingDialog(WareDisAutoaddFilterActivity.this);
				dialog.show(); 
			}
		});
	}
	

	/**
	 * Loads the sizes of the group named in params[0] into the grid. Every size starts with amount
	 * "1".
	 */
	class MyTask extends AsyncTask<String,  List<String>, List<Wareouth>> {

		
		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			// 去掉对话框
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		
			// null covers a server error, no rows and a failed request. In each of these the
			// previous starttag and adapter remain.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT)
						.show();

			} else {
				llLayout.setVisibility(View.VISIBLE);
				sizename_Tv.setText(summaryway);
				list = result;
				// Enables the Save path of the select button.
				starttag = 11;
				adapter = new WareDisAutoinfoAdapter(WareDisAutoaddFilterActivity.this, result);
				sizeView.setAdapter(adapter);
				
				
			}
			
		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {
			// Recomputed here because the key is derived from epid.
			key = SingatureUtil.getSingature(epid);
			String sname = params[0];
			
			showProgressBar();
			Wareouth info =null;
			String urlString = Constants.HOST
					+ "action=sizegroupsizelist&sizegroupno="
					+ sname + "&accid=" + accid+key;
			Log.v("lk", urlString);
			URI uri = URI.create(urlString);

			try {

				String jsonone = HttpUtils.get(uri);
				JSONObject jsonObjectone = new JSONObject(jsonone);
				String mString = jsonObjectone.toString();
				if (mString.contains("syserror")) {
					final String syserror = jsonObjectone.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							ShowDialog.showPromptDialog(WareDisAutoaddFilterActivity.this,
									accid, MainActivity.accname, syserror);
						}
					});
					return null;
				}
				Log.v("lk", jsonObjectone.toString());
			
				// A total below 1 skips the rows and falls through to return null, which
				// onPostExecute reports as "暂无数据".
				total = jsonObjectone.getInt("total");
				if (total >= 1) {
					JSONArray jsonAryList = jsonObjectone.getJSONArray("rows");
					List<Wareouth> rows = new ArrayList<Wareouth>();
					for (int j = 0; j < jsonAryList.length(); j++) {
						JSONObject	itemobj = jsonAryList.getJSONObject(j);
						String sizeid = itemobj.getString("SIZEID");
						String sizename = itemobj.getString("SIZENAME");
						// The value is discarded, but getString still throws if SIZENO is missing,
						// which sends the whole load to the catch.
						itemobj.getString("SIZENO");
					
						info = new Wareouth();
						// The Wareouth fields are reused. accid carries the size id and custname
						// the size name, which Save and the grid read back from those same fields.
						info.setAccid(sizeid);
						info.setCustname(sizename);
						info.setNoteno("1");
					
						// Goes into a new list that onPostExecute makes the shared list.
						rows.add(info);
					}
					return rows;
				}
			} catch (Exception pe) {
				pe.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(WareDisAutoaddFilterActivity.this,
								"您的网络不佳，请检查连接是否正常",  Toast.LENGTH_SHORT)
								.show();

					}
				});

			}
			return null;
		}

	}
	/**
	 * Sends the independent-size allocation as a GET with the same filters. It returns "1" on
	 * success and null in every other case.
	 */
	class getWareType extends AsyncTask<String, Void, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 去掉对话框
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// Only a successful result gives result code 22 and closes the screen. Every failure
			// has already shown its own message on the UI thread.
			if (result != null && result.trim().equals("1")) {
						Toast.makeText(WareDisAutoaddFilterActivity.this, "自动配货成功", Toast.LENGTH_SHORT).show();
						intent = new Intent();
						intent.putExtra("pagevalue", 1);
						intent.putExtra("noteno", noteno);
						intent.putExtra("houseid", houseid);
						intent.putExtra("custid", custid);
						setResult(22, intent);
						onBackPressed();
			}
			
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			String jsonString;
			key = SingatureUtil.getSingature(epid);
	
			// Same address layout as Save, but with the action ordertowarepeim and no size
			// amounts.
			String waringer = Constants.HOST + "action=ordertowarepeim"
					+ key + "&noteno=" + noteno + "&houseid=" 
					 + houseid + "&custid="
					+ custid+stat;
			URI uri = URI.create(waringer);
			Log.v("lk", waringer);
				try {
					jsonString = HttpUtils.get(uri);
			        JSONObject json = new JSONObject(jsonString);
			        String mString = json.toString();
					Log.v("lk", json.toString());
			        if (mString.contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								ShowDialog.showPromptDialog(WareDisAutoaddFilterActivity.this,
										accid, MainActivity.accname, syserror);
							}
						});
						return null;
					}
			        String result=json.getString("result");
			        // The value is discarded, but getString throws if "msg" is missing, so such a
			        // reply ends in the network-error toast.
			        json.getString("msg");
					if(result.equals("1")){
						return result;
					}else{
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(WareDisAutoaddFilterActivity.this, "获取失败", Toast.LENGTH_SHORT).show();

							}
						});
					}
				
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();

						}
					});

				}
			
			return null;
		}
		
	}
	
	/**
	 * Fetches the season names shown by the season dialog.
	 */
	class mTask extends AsyncTask<String, List<String>, ArrayList<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			if (result != null) {
				seasonList = result;
			}
		}

		@Override
		protected ArrayList<String> doInBackground(String... args) {
			String urlString = Constants.HOST
					+"action=seasonlist&accid="+accid+key;
			URI uri = URI.create(urlString);
			// This call is outside the try, so anything it throws is not caught here. A reply that
			// is not JSON throws inside the try and leaves the list as it was.
			String result = HttpUtils.get(uri);
			try {
				JSONObject jsonObject = new JSONObject(result);
				int flag = Integer.parseInt(jsonObject.getString("total"));
				JSONArray array = jsonObject.getJSONArray("rows");
				if (flag > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject data = array.getJSONObject(i);
						String seasonName = data.getString("SEASONNAME");
						// Appends to the activity's list directly and returns that same object, so
						// onPostExecute assigns the list to itself.
						seasonList.add(seasonName);
					}
					return seasonList;
				}
						
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
			
		}

	}
	
	
	/**
	 * Fetches the size-group names offered by the switch-group dialog.
	 */
	class getSizegroupType extends
			AsyncTask<String, List<String>, List<Map<String, String>>> {

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			if (result != null){
				sizegroupList = result;
			}

		}

		@Override
		protected List<Map<String, String>> doInBackground(String... args) {
			String urlString = Constants.HOST
					+ "action=sizegroupnamelist&accid="
					+ accid + key;
			Log.v("lk", urlString);
			URI uri = URI.create(urlString);
			try {
				String result = HttpUtils.get(uri);

				JSONObject jsonObject = new JSONObject(result);
				Log.v("lk", jsonObject.toString());
				int total = Integer.parseInt(jsonObject.getString("total"));
				if (total < 1) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(WareDisAutoaddFilterActivity.this,
									"暂无数据", Toast.LENGTH_SHORT).show();

						}
					});

				} else {
					JSONArray array = jsonObject.getJSONArray("rows");
					for (int i = 0; i < array.length(); i++) {
						JSONObject data = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						String salename = data.getString("GROUPNO");
						map.put("salename",salename );
						// Appends to the field list, so the names build up on that list rather
						// than on a new one.
						sizegroupList.add(map);
					}
					return sizegroupList;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
			}

	}
	
	

	/**
	 * @category 填充尺码组的适配器
	 */
	public class WareDisAutoinfoAdapter extends BaseAdapter{
		/**
		 * This is the activity's `list` object, not a copy. Clearing it from the dialog also
		 * empties this adapter.
		 */
		private List<Wareouth> mOrderList;
		private Context mcontext;
		private LayoutInflater flater;


		public WareDisAutoinfoAdapter(Context context, List<Wareouth> orderList) {
			this.mcontext= context;
			this.mOrderList=orderList;
			flater = (LayoutInflater) mcontext
				    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**  
		 * @param position 
		 * @see 更新指定position下标元素的数量
		 */
		public void updateNumberStatus(int position, String sum){
			
			// The amount is kept as text in the noteno field because Save posts that field as
			// TXT_amount.
			Wareouth obj = mOrderList.get(position);
			obj.setNoteno(""+sum);
			mOrderList.set(position, obj);
			notifyDataSetChanged();
		}
		
		/**
		 * @see 清空list集合数据
		 */
		public void clear(){
			mOrderList.clear();
			notifyDataSetChanged();
		}


		@Override
		public int getCount() {
			return mOrderList.size();
		}

		@Override
		public Wareouth getItem(int position) {
			return mOrderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
        
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A recycled row keeps its views in the ViewHolder set as the tag, which avoids
			// looking them up again.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = flater.inflate(R.layout.waredisauto_iteminfo, null);
				holder.sizename = (TextView) convertView.findViewById(R.id.name);
				holder.sizenumber = (EditText) convertView.findViewById(R.id.number);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			Wareouth jgfx = getItem(position);
			String custname = jgfx.getCustname();
	
			jgfx.getAccid();
			String noteno= jgfx.getNoteno();
			
			// A recycled EditText still carries the watcher for its previous position. It must be
			// removed before setText, or the new text would be written into the other row's
			// amount.
			if (holder.sizenumber.getTag() instanceof TextWatcher)
				holder.sizenumber.removeTextChangedListener((TextWatcher) holder.sizenumber.getTag());
			holder.sizename.setText(custname);
			holder.sizenumber.setText(noteno);
			// Attaches a fresh watcher bound to this position and stores it in the EditText's tag
			// for the next recycle.
			setNumberPoint(holder.sizenumber, position);
			return convertView;
		}
		
		private void setNumberPoint(final EditText editText, final int position) {

			  TextWatcher watcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// A lone "0" is cleared as it is typed. The cursor is then moved to the
						// end so the next digit appends.
						if (s.toString().trim().substring(0).equals("0")) {
							editText.setText("");
						}
						editText.setSelection(editText.getText().length()); //将编辑框 的焦点定位在末尾，以便在输入数量过程中移动焦点
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						String value =  s.toString();
						// A blank box or a lone "0" is stored as "0", and any other text is stored
						// as typed. For example, typing "0" empties the box and saves "0", while
						// "12" saves "12".
						if (value.toString().trim().substring(0).equals("0") || s.toString().trim().equals("")) {
							// Goes through the activity's adapter field, which is this instance
							// for as long as the current group is shown.
							adapter.updateNumberStatus(position, "0");

						}else {
							adapter.updateNumberStatus(position, value);
						}
					}
				};
			  editText.addTextChangedListener(watcher);
			  editText.setTag(watcher);
		}
		class ViewHolder{
			TextView sizename;
			EditText sizenumber;
			
		}

	}

	/**
	 * Handles every clickable view by its id. Picker buttons open helper screens or dialogs, and
	 * the select and clear buttons act on all fields.
	 */
	private class myClick implements View.OnClickListener {
		@Override
		@SuppressLint("SimpleDateFormat")
		public void onClick(View v) {
			switch (v.getId()) {
			

				case R.id.imgBtn_sort: {  //点击后切换尺码组
					final List<String> stringList= new ArrayList<String>();
					for(int i=0;i<sizegroupList.size();i++){
						String str = sizegroupList.get(i).get("salename");
						stringList.add(str);
					}
					// Without braces, only the next statement depends on the size check, so the
					// dialog is built even when no groups have loaded. The last confirmed group is
					// the default, so confirming without tapping a row loads that group.
					if(sizegroupList.size()>=1)
						
						summaryway = sizegroupList.get(summarywayNumber).get("salename");
						summarywayNumber2 = summarywayNumber;
						final ArrayAdapter<String> sizeadapter = new ArrayAdapter<String>(WareDisAutoaddFilterActivity.this, android.R.layout.select_dialog_singlechoice, stringList);
						AlertDialog.Builder builder21 = new AlertDialog.Builder(
								WareDisAutoaddFilterActivity.this);
						
						// Tapping a row changes summaryway at once; only the index waits for the
						// confirm button.
						builder21.setSingleChoiceItems(sizeadapter, summarywayNumber, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int item) {
						    	summaryway = sizegroupList.get(item).get("salename");
						    	summarywayNumber2=item;
						    	Log.v("msg", "sizeGroup.."+summaryway);
						    }
						});
								
						builder21.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (sumNumber2==1)
									summarywayNumber = sumNumbertag;	
								dialog.cancel();
							}
						});
						builder21.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sumNumbertag=1;
								// Commits the pending index so the dialog pre-checks this group
								// next time.
								summarywayNumber=summarywayNumber2;
		    					sumNumber2=summarywayNumber;
		    					if(adapter!=null){
		    						// The adapter wraps the same list object, so the old group's
		    						// sizes are cleared here before MyTask loads the new group.
		    						list.clear();
		    						adapter.clear();
		    					}
		    					 // Loads the chosen group. On success starttag becomes 11 and the
		    					 // grid shows the new sizes with amount "1".
		    					 new MyTask().execute(summaryway);
							}
						});
						
						AlertDialog show = builder21.create();
						show.show();
					break;
				}
	
				case R.id.img_common_back_other:
					// sortType stays at its previous value, possibly null, when neither radio is
					// checked.
					if (aseRbt_jxchz.isChecked()) {
						sortType = "asc";
					} else if (desRbt_jxchz.isChecked()) {
						sortType = "desc";
					}
					sortway = sortTxt_jxchz.getText().toString().trim();
					
					intent = new Intent();
					sp = getSharedPreferences("KCJGFXWRAEBUTION", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("SORTLLL", sortNumber);
					editor.putString("SORTJXS2", sortway);
					editor.putString("ORDER", sortType);
			
					editor.commit();
					

					// Closes without setResult, so the caller gets no allocation result from this
					// path.
					finish();

					break;

			
				// 点击弹出品牌选择界面
				case R.id.imgBtn_brand_zb:
				case R.id.et_brand_zb:
					intent = new Intent();
					intent.setClass(
							WareDisAutoaddFilterActivity.this,
							BrandHelpActivity.class);
					// The brand choice comes back through the action_modibrandName broadcast, not
					// through onActivityResult.
					startActivityForResult(intent, 1);
					break;
			
				
				// 点击弹出排序选择界面，选择排序的字段
				case R.id.imgBtn_sort_jxchz:
				case R.id.et_sort_jxchz:
					String[] sortArray = new String[4];
					sortArray[0] = "经销商";
					sortArray[1] = "进货";
					sortArray[2] = "销售";
					sortArray[3] = "结存";
					final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
							WareDisAutoaddFilterActivity.this, android.R.layout.select_dialog_singlechoice,
							sortArray);
					AlertDialog.Builder builder3 = new AlertDialog.Builder(
							WareDisAutoaddFilterActivity.this);
	
							
					// Pre-checks the last confirmed sort field. Tapping sets sortway at once, but
					// the text box changes only on confirm.
					builder3.setSingleChoiceItems(sortAdapter,sortNumber,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									sortway = sortAdapter.getItem(item)
											.toString();
									sortNumber2=item;
									
								}
							});
					// Not cancelable, so only the two buttons close it and the index bookkeeping
					// always runs.
					builder3.setCancelable(false);
					builder3.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									sortNumbertag = 1;
									sortNumber = sortNumber2;
									sortNumberhzfs = sortNumber;
									sortTxt_jxchz.setText(sortway);
									
								}
							});
					builder3.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// After at least one confirm, cancel restores the last
									// confirmed index.
									if (sortNumbertag == 1)
										sortNumber = sortNumberhzfs;
									dialog.cancel();
								}
							});
					AlertDialog show3 = builder3.create();
					show3.show();
					break;
		
			
				// 点击弹出客户选择界面
				case R.id.et_jxs_jxchz:
				case R.id.imgBtn_jxs_jxchz: 
				
						intent = new Intent();
						// The chosen distributor returns through the action_modimybuyName
						// broadcast.
						intent.putExtra("accid", accid);
						intent.setClass(WareDisAutoaddFilterActivity.this, MyBuyHelpActivity.class);
						
						startActivityForResult(intent, 1);
			
					break;
				
			  //点击弹货号选择页面
				case R.id.imgBtn_wareno_jxchz: {
					String wareno = warenoTxt_jxchz.getText().toString();
					intent = new Intent();
					intent.putExtra("accid", accid);
					// Passes the current text so the picker can start from it. The pick comes back
					// with result code 1.
					intent.putExtra("wareno", wareno);
					intent.setClass(WareDisAutoaddFilterActivity.this, WarecodeHelpActivity.class);
					startActivityForResult(intent, 1);
					break;
				}
			
				case R.id.et_type_jxchz:
				case R.id.imgBtn_type_jxchz: 
				
						intent = new Intent();
	
						intent.setClass(WareDisAutoaddFilterActivity.this, 
								WareTypeHelpActivity.class);
						startActivityForResult(intent, 1);
					
					break;
					
	
			case R.id.re_color:
			case R.id.tv_wareinmadd_color:
				
				Intent it = new Intent(WareDisAutoaddFilterActivity.this,JyfxColorHelpActivity.class);
				
				// The colour picker is handled by result code 2 in onActivityResult; the request
				// code plays no part.
				startActivityForResult(it, 0);
				break;
				
	
			case R.id.re_size:
			case R.id.tv_wareinmadd_size:
				Intent its = new Intent(WareDisAutoaddFilterActivity.this,JyfxSizeHelpActivity.class);
				// The size picker is handled by result code 3 in onActivityResult.
				startActivityForResult(its, 0);
				break;
						
			case R.id.imgBtn_season_cm: {  //季节
				final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
						WareDisAutoaddFilterActivity.this,android.R.layout.select_dialog_singlechoice,
						seasonList);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WareDisAutoaddFilterActivity.this);
	
				// Nothing is pre-checked. Confirming without tapping keeps the previous
				// seasonName, which may be the restored value.
				builder.setSingleChoiceItems(seasonAdapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								seasonName = seasonAdapter.getItem(item)
										.toString();
								Log.v("msg", "seasonName" + seasonName);
							}
						});
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								seasonTxt_cm.setText(seasonName);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog show = builder.create();
				show.show();
				
				
				break;
			}
			case R.id.et_prodyear_cm:
			case R.id.imgBtn_prodyear_cm:
				
					// Opens on the year held in calendar2, so a year chosen earlier is shown
					// again.
					dialog4 = new DatePickerDialog(WareDisAutoaddFilterActivity.this,
							dateListener3, calendar2.get(Calendar.YEAR),
							calendar2.get(Calendar.MONTH),
							calendar2.get(Calendar.DAY_OF_MONTH));
					dialog4.show();
					// 只保留年份，隐藏月和日
					DatePicker dp = findDatePicker((ViewGroup) dialog4
							.getWindow().getDecorView());
					// Keeps only the year by hiding the platform DatePicker's month and day
					// spinners, found by their ids. A spinner whose id is absent stays.
					if (dp != null) {
						View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
						if (month != null) month.setVisibility(View.GONE);
					}
					if (findDatePicker((ViewGroup) dialog4.getWindow()
							.getDecorView()) != null) {
						View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
						if (day != null) day.setVisibility(View.GONE);
					}	
					
					break;

			// 选择按钮监听
			case R.id.Btn_select_rank_jxchz: {
				// Every filter is read back from its text box, so text cleared by hand drops that
				// filter even if its id field is still set.
				colorName = tv_color.getText().toString();
				sizeName = tv_size.getText().toString();
				jxsname = jxsTxt_jxchz.getText().toString().trim();
				sortway = sortTxt_jxchz.getText().toString().trim();
				
				// Compares against the field wareno, the last picked or restored code, before the
				// local wareno declared next hides it for the rest of this case.
				if (flag == 2 && !warenoTxt_jxchz.getText().toString().trim().equals(wareno)) flag = 1;
				String wareno = warenoTxt_jxchz.getText().toString().trim();// 货号
				warename = wareNameTxt.getText().toString();
				brandname = brandTxt_zb.getText().toString().trim();
				typename = typeTxt_jxchz.getText().toString().trim();
				seasonName = seasonTxt_cm.getText().toString().trim();
				prodyear = prodyearTxt_cm.getText().toString().trim();
				if (cb_isdetailPrice.isChecked()) {
					iszero = "1";
				} else {
					iszero = "0";
				}
				// Free text goes through Uri.encode, while ids are appended as stored. For
				// example, typed code X1 and a brand with id 7 give
				// "&accid=<accid>&wareno=X1&brandid=7".
				stat = "&accid="+accid;  
				if(!wareno.equals("")){
					// Editing the text after picking a code sets flag back to 1, so the picked wareid
					// is sent only while the text still matches it.
					if(flag == 1){
						stat+="&wareno="+Uri.encode(wareno);
					}else if(flag == 2){
						stat+="&wareid="+wareid;
					}
				}
				// Each id is sent only when its display text is non-empty, so the text decides
				// inclusion and the field supplies the value.
				if(!brandname.equals(""))stat+="&brandid="+brandid;
				if(!warename.equals(""))stat+="&warename="+Uri.encode(warename);
				if(!typename.equals(""))stat+="&typeid="+typeid;
				if(!colorName.equals(""))stat+="&colorid="+colorid;
				if(!seasonName.equals(""))stat+="&seasonname="+Uri.encode(seasonName);
				if(!prodyear.equals(""))stat+="&prodyear="+prodyear;
				Log.v("lk", stat);
				sp = getSharedPreferences("KCJGFXWRAEBUTION", Context.MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				
				et.putInt("SORTLLL", sortNumber);
				et.putString("SORTJXS", sortway);
				et.putString("ORDER", sortType);
				et.putString("brandname", brandname);
				et.putString("brandid", brandid);
				et.putString("wareid", wareid);
				// Saves the typed code text, not the picked one, so it is what initView restores.
				et.putString("wareno", wareno);
				et.putString("warename", warename);
				et.putString("typename", typename);
				et.putString("typeid", typeid);
				et.putString("colorName", colorName);
				et.putString("colorid", colorid);
				et.putString("seasonName", seasonName);
				et.putString("prodyear", prodyear);
				et.putInt("statetag", statetag);
			
				
				et.putString("ischeck", iszero);
				et.commit();
				// After the query is built, flag returns to 1. The next select then sends the
				// typed text unless a code is picked again.
				flag = 1;//重置货号的选择方式
				// Both branches choose the request by the radio buttons themselves. Independent
				// sizes calls getWareType; the current size group calls Save only after a group
				// has loaded.
				if(statetag==0){   //选择独立尺码
					if (dd_rb.isChecked()) {	
						Log.v("lk", "到了这hhh步");
						new getWareType().execute(new String[0]);
					}else if(cm_rb.isChecked()){   //当前尺码组
						
						if (starttag == 11){
							Save();
					
						}else{
							Toast.makeText(
									getApplicationContext(),
									"请选择尺码组", Toast.LENGTH_SHORT).show();
						}
					}
					
				}else{
					if (dd_rb.isChecked()) {	
						Log.v("lk", "到了这hhh步");
						new getWareType().execute(new String[0]);
					}else if(cm_rb.isChecked()){   //当前尺码组
						
						if (starttag == 11){
							Save();		
						}else{
							Toast.makeText(
									getApplicationContext(),
									"请选择尺码组", Toast.LENGTH_SHORT).show();
						}
					}	
					
				
				}
			
			break;
			}
			// 清空
			case R.id.Btn_clear_rank_jxchz:
				
				tv_color.setText("");
				tv_size.setText("");
	
				warenoTxt_jxchz.setText("");
	
				jxsTxt_jxchz.setText("");
	
				typeTxt_jxchz.setText("");
			
				// The sort text and index go back to the first option of the sort dialog.
				sortTxt_jxchz.setText("经销商");
				
				brandTxt_zb.setText("");
				sortNumber = 0;
				
				seasonTxt_cm.setText("");
				prodyearTxt_cm.setText("");
				
				cb_isdetailPrice.setChecked(false);
				iszero = "0";
		
				wareNameTxt.setText("");
		
				// 清除缓存数据
				sp.edit().clear().commit();// 重置缓存
				
			

				aseRbt_jxchz.setChecked(true);
				// The listener is registered by now, so onCheckedChanged runs, setting statetag to
				// 0 and hiding the size grid.
				rdg.check(R.id.rdb_man_gv_no);
				flag = 1;//取消上次保留的状态
				break;
			
			}
		}
		
	}
}
