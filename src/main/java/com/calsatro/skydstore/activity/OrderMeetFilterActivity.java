/*
 * Shows a filter form for the ware list and returns the chosen criteria as a query-string
 * fragment. On creation it loads season names in the background and merges them with four fixed
 * seasons for a pick-list dialog. Category and brand are picked in separate helper screens, which
 * report back through broadcasts that set the hidden ids. The select button either hands
 * "&key=value" pairs back with result code 7 or, when every field is empty, reopens
 * OrderMeetWarecodeHelpActivity unfiltered. The back button and back key do the same reopening.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMeetFilterActivity extends Activity{
	
	private Intent intent;
	
	private ImageButton backBtn;
	private EditText wareNoTxt;
	private EditText wareNameTxt;
	private EditText typeNameTxt;
	private EditText brandNameTxt;
	private EditText seasonNameTxt;
	private Button selectBtn;
	private Button clearBtn;
	private EditText prodYearTxt;
	private String wareNo;
	private String wareName;
	private String typeName;
	private String brandName;
	private String seasonName;
	private String prodYear;
	
	private ImageButton typeImgBtn;
	private ImageButton brandImgBtn;
	private ImageButton seasonImgBtn;
	
	//accid=&key=
	private String accid;
	private String key;
	private String guestid;
	private String selid;
	//传递的id
	private String typeId;
	private String brandId;
	
	/** 季节列表 */
	private List<String> seasonList = new ArrayList<String>();
	
	private String epid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_meet_filter);
		//键盘事件
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		//初始化控件
		initView();
		
		// accid and epid are read from static fields of MainActivity, so they must already be set
		// there. The key is derived from epid and used only in the season request.
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		key = SingatureUtil.getSingature(epid);
		guestid = getIntent().getStringExtra("guestid");
		selid = getIntent().getStringExtra("selid");
		
		// The season load starts before the receiver is registered. Until onPostExecute runs,
		// seasonList stays empty, so a season dialog opened that early shows no choices.
		new mTask().execute();
		//注册分类、品牌消息监听
		registermReceiver();
	}
	
	private void initView(){
		wareNoTxt = (EditText) findViewById(R.id.warenoTxt_wc_f);
		wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_f);
		typeNameTxt = (EditText) findViewById(R.id.wareTypeTxt_wc_f);
		brandNameTxt = (EditText) findViewById(R.id.brandTxt_wc_f);
		seasonNameTxt = (EditText) findViewById(R.id.seasonNameTxt_wc_f);
		prodYearTxt = (EditText) findViewById(R.id.prodyearTxt_wc_f);
		
		brandImgBtn = (ImageButton) findViewById(R.id.brandimgBtn_wc_f);
		typeImgBtn = (ImageButton) findViewById(R.id.typeimgBtn_wc_f);
		seasonImgBtn = (ImageButton) findViewById(R.id.seasonimgBtn_wc_f);
		
		backBtn = (ImageButton) findViewById(R.id.backBtn_wc_f);
		selectBtn = (Button) findViewById(R.id.selectBtn_wc_f);
		clearBtn = (Button) findViewById(R.id.clearBtn_wc_f);
		backBtn.setOnClickListener(new MyClick());
		typeImgBtn.setOnClickListener(new MyClick());
		brandImgBtn.setOnClickListener(new MyClick());
		seasonImgBtn.setOnClickListener(new MyClick());
		selectBtn.setOnClickListener(new MyClick());
		clearBtn.setOnClickListener(new MyClick());
	}
	
	/****
	 * 注册分类、品牌消息监听
	 */
	private void registermReceiver() {
		IntentFilter filter = new IntentFilter();   
		filter.addAction("action_modiWareType");
		registerReceiver(myRefreshReceiver, filter);
		filter.addAction("action_modibrandName");
		registerReceiver(myRefreshReceiver, filter);
	}
	
	/**
	 * Fed by the category and brand helper screens. Each broadcast stores the id used later in the
	 * query and shows only the name in the text field.
	 */
	private BroadcastReceiver myRefreshReceiver=new BroadcastReceiver(){   
		@Override  
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			//选择商品分类返回消息
            if (action.equals("action_modiWareType")) {   
            	// Expects a Serializable WareType under the "wareType" extra. typeId is sent only
            	// while typeNameTxt is non-empty.
            	WareType wareType = (WareType) intent.getSerializableExtra("wareType");
            	typeId = wareType.getTypeId();
            	typeNameTxt.setText(wareType.getTypeName().toString());
            }
            //选择品牌返回消息
            if (action.equals("action_modibrandName")) {   
            	Brand brand = (Brand) intent.getSerializableExtra("brand");
            	brandId = brand.getBrandId();
            	brandNameTxt.setText(brand.getBrandName().toString());
            }
		}
	};
	
	/**
	 * Drops later duplicates and keeps the order of first occurrence, using the set as a
	 * seen-filter. It rewrites the passed list in place and returns that same list. Example: [春,
	 * 夏, 春] becomes [春, 夏].
	 */
	private List<String> removeRepetition(List<String> list) {
		List<String> newList = new ArrayList<String>();
		HashSet<String> set = new HashSet<String>();
		Iterator<String> ite = list.iterator();
		while (ite.hasNext()) {
			String s = ite.next();
			if (set.add(s)) {
				newList.add(s);
			}
		}
		list.clear();
		list.addAll(newList);
		return list;
	}
	
	@Override  
	protected void onDestroy() {  
		super.onDestroy();  
		// Pairs with the registration made in onCreate.
		unregisterReceiver(myRefreshReceiver);
	} 
	
	/***
	 * 捕捉返回事件按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key the same way as the on-screen back button: it replaces the list
		// screen with a fresh unfiltered one.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			OrderMeetWarecodeHelpActivity.getInstance().finish();
			Intent intent1 = new Intent();
			intent1.putExtra("guestid", guestid);
			intent1.putExtra("selid", selid);
			intent1.setClass(OrderMeetFilterActivity.this,OrderMeetWarecodeHelpActivity.class);
			startActivity(intent1);
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/********************************************************************
	 * 内置方法
	 **********************************************************************/
	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//URI
			String strURI;
			switch (v.getId()) {
			case R.id.backBtn_wc_f:
				// Finishes the running list screen through its static instance, then starts a new
				// one carrying guestid and selid so it reloads for the same guest and selection.
				OrderMeetWarecodeHelpActivity.getInstance().finish();
				Intent intent1 = new Intent();
				intent1.putExtra("guestid", guestid);
				intent1.putExtra("selid", selid);
				intent1.setClass(OrderMeetFilterActivity.this,OrderMeetWarecodeHelpActivity.class);
				startActivity(intent1);
				finish();
				break;
			case R.id.brandimgBtn_wc_f://选择品牌
				intent = new Intent();
				intent.setClass(OrderMeetFilterActivity.this, BrandHelpActivity.class);
				startActivity(intent);
				break;
			case R.id.typeimgBtn_wc_f: //商品分类
				intent = new Intent();
				intent.setClass(OrderMeetFilterActivity.this, WareTypeHelpActivity.class);
				startActivity(intent);
				break;
			case R.id.seasonimgBtn_wc_f:
				// 1：创建buidler
				final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(OrderMeetFilterActivity.this,
						android.R.layout.select_dialog_singlechoice, seasonList);
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderMeetFilterActivity.this);
				// 2：给对话框设置内容，如标题等
				builder.setSingleChoiceItems(seasonAdapter, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int item) {
								seasonName = seasonAdapter.getItem(item).toString();
								Log.v("msg", "seasonName" + seasonName);
							}
						});
				builder.setCancelable(false);
				// 3：设置占位、确定、取消等按钮对话框
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Writes whatever seasonName last held. That is the tapped item, or, if
						// nothing was tapped, the value left from an earlier pick or select press.
						seasonNameTxt.setText(seasonName);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				// 4：设置宽高等属性、show对话框
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
				//查询返回数据
			case R.id.selectBtn_wc_f:
				wareNo = wareNoTxt.getText().toString();	
				wareName = wareNameTxt.getText().toString();
				typeName = typeNameTxt.getText().toString();	
				brandName = brandNameTxt.getText().toString();	
				seasonName = seasonNameTxt.getText().toString();
				prodYear = prodYearTxt.getText().toString();
				
				// With all six fields empty, no result is returned and the list screen is reopened
				// without filters.
				if(wareNo.equals("") && wareName.equals("") && 
						typeName.equals("") && brandName.equals("") &&
						seasonName.equals("") && prodYear.equals("")){
					OrderMeetWarecodeHelpActivity.getInstance().finish();
					intent1 = new Intent();
					intent1.putExtra("guestid", guestid);
					intent1.putExtra("selid", selid);
					intent1.setClass(OrderMeetFilterActivity.this,OrderMeetWarecodeHelpActivity.class);
					startActivity(intent1);
					finish();
				}else{
				//筛选搜索拼接字符串
					strURI = "";
					if(!wareNo.equals("")){
						strURI += "&wareno="+Uri.encode(wareNo);
					}
					if(!wareName.equals("")){
						strURI += "&wareName="+Uri.encode(wareName);
					} 
					if(!typeName.equals("")){ //商品分类ID
						// The id comes from the last category broadcast, not from the text field,
						// and is not encoded.
						strURI += "&typeid="+typeId;
					}
					if(!brandName.equals("")){ //品牌id
						strURI += "&brandid="+brandId;
					}
					if(!seasonName.equals("")){ //季节名	
						strURI += "&seasonname="+Uri.encode(seasonName);
					}
					if(!prodYear.equals("")){ //生产年份
						strURI += "&prodyear="+Uri.encode(prodYear);
					}
					
					strURI = strURI.trim();
					
					intent=new Intent();
					intent.putExtra("strURI",strURI);
					// The caller recognises the filter result by code 7 and reads the fragment
					// from the "strURI" extra.
					setResult(7, intent);
					finish();
				}
				break;
			case R.id.clearBtn_wc_f:
				// Only the text is cleared. typeId and brandId keep their values, but empty names
				// keep them out of the query.
				wareNoTxt.setText("");
				wareNameTxt.setText("");
				typeNameTxt.setText("");
				brandNameTxt.setText("");
				seasonNameTxt.setText("");
				prodYearTxt.setText("");
				break;
			}
		}
	}
	
	/***********************************************************
	* 获取季节名称
	************************************************************/
	ArrayList<String> seasonList2 = new ArrayList<String>();
	/**
	 * Fetches season names from the server. The background result decides what onPostExecute puts
	 * into seasonList.
	 */
	class mTask extends AsyncTask<String, List<String>, ArrayList<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			// A null result comes from a failed request or parse, or from a total of 0. In that
			// case only the four fixed seasons are offered.
			if(result == null){
				seasonList2.add("春");
				seasonList2.add("夏");
				seasonList2.add("秋");
				seasonList2.add("冬");
				seasonList = seasonList2;
			}else{
				// Fixed seasons are appended after the server names, then duplicates are removed,
				// so server order comes first. Example: [春, 冬季] becomes [春, 冬季, 夏, 秋, 冬].
				result.add("春");
				result.add("夏");
				result.add("秋");
				result.add("冬");
				result = (ArrayList<String>) removeRepetition(result);
				seasonList = result;
			}
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// key is appended directly after the accid value, with no separator added here.
			String strURI = Constants.HOST + "action=seasonlist" + "&accid=" + accid+key;
			URI uri = URI.create(strURI);
			String strResult= HttpUtils.get(uri);
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				// total arrives as a string and is parsed. "rows" is read before the check, so a
				// missing or malformed field throws, is caught, and leads to a null result.
				int total = Integer.parseInt(jsonObject.getString("total"));
				JSONArray jsonArray = jsonObject.getJSONArray("rows");
				if(total > 0){
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						String seasonName = json.getString("SEASONNAME");
						// Fills the seasonList2 field, which onPostExecute also uses as its
						// fallback list.
						seasonList2.add(seasonName);
	                }
					return seasonList2;
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
