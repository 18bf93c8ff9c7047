/*
 * Collects filter values for automatic barcode generation and posts them to the server's
 * "autowarebarcode" action. On creation it loads the size-group list in the background. It then
 * wires one shared click listener to every field and button, and registers a receiver through
 * which the brand and ware-type pickers return their selection. The ware-number picker instead
 * returns through onActivityResult. Picked ids live in fields, and confirm turns the non-empty
 * fields into key/value pairs that RequestWayTask copies into the JSON request; on success it
 * broadcasts "AutoBarCode" and closes.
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
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自动添加商品条码
 */
public class BarcodeAutoActivity extends BaseActivity {

	private ImageButton backBtn;
	private TextView title;
	private EditText seasonTxt;
	private EditText brandTxt;
	private EditText typeTxt;
	private EditText wareTxt;
	private EditText yearTxt;
	private EditText sizeTxt;
	private ImageButton wareBtn;
	private Button confirmBtn;
	private Button clearBtn;
	private Dialog dialog;
	private Intent intent;
	/**
	 * Server ids set by the pickers and sent instead of the visible text; confirm sends brandid or
	 * typeid whenever the matching field is non-empty, so those ids must have been set by
	 * MReceiver first.
	 */
	private String wareid;
	private String brandid;
	private String typeid;
	/**
	 * Pairs built on each confirm: element 0 is the JSON key, element 1 its value; RequestWayTask
	 * reads it on its background thread.
	 */
	private ArrayList<String[]> listFilter;
	/**
	 * 1 while the ware number is typed or cleared, 2 right after a pick from the ware help screen.
	 */
	private int flag  = 1;
	/**
	 * Each map holds "groupno" and "sizelist"; list position equals the item index in the size
	 * dialog.
	 */
	List<Map<String,String>> sizegroupList = new ArrayList<Map<String,String>>();
    /**
     * Holds the radio item last tapped in the size dialog until its positive button copies it into
     * sizeTxt.
     */
    private String sizeGroup;
    private String seasonName;
    /**
     * Text shown in wareTxt right after a pick, compared on confirm to detect later edits.
     */
    private String pickedWareno;


	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_barcodeauto);
		// Must run before registerClickListener, which attaches listeners to the views found here.
		initView();
		// 请求尺码组列表
		new getSizeGroup().execute();
		//注册按钮监听
		registerClickListener();
		//注册广播
		registerBroadcast();
	}

	/** 初始化一些控件 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("自动产生条码");
		wareTxt = (EditText) findViewById(R.id.Txt_auto_ware);
		yearTxt = (EditText) findViewById(R.id.txt_auto_year);
		brandTxt = (EditText) findViewById(R.id.txt_auto_brand);
		typeTxt = (EditText) findViewById(R.id.txt_auto_type);
		seasonTxt = (EditText) findViewById(R.id.txt_auto_season);
		sizeTxt = (EditText) findViewById(R.id.txt_auto_size);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		wareBtn = (ImageButton) findViewById(R.id.imgBtn_auto_ware);
		confirmBtn = (Button) findViewById(R.id.btn_auto_confirm);
		clearBtn = (Button) findViewById(R.id.btn_auto_clear);
	}

	/** 为按钮注册监听事件 */
	private void registerClickListener() {
		// 选择货号
		wareBtn.setOnClickListener(new MyClick());
		// 选择品牌编号
		brandTxt.setOnClickListener(new MyClick());
		// 选择类别编号
		typeTxt.setOnClickListener(new MyClick());
		//季节选择
		seasonTxt.setOnClickListener(new MyClick());
		//尺码组选择
		sizeTxt.setOnClickListener(new MyClick());
		// 确定
		confirmBtn.setOnClickListener(new MyClick());
		// 清空
		clearBtn.setOnClickListener(new MyClick());
		// 后退
		backBtn.setOnClickListener(new MyClick());
	}
    /**
     * One listener class shared by all eight controls, dispatching on view id; all pickers use
     * request code 1, so results are told apart by result code.
     */
    class MyClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			 // 选择货号
			case R.id.imgBtn_auto_ware:
				// Spaces are removed everywhere, not just trimmed, so " AB 12 " is passed to the
				// help screen as "AB12".
				String wareno = wareTxt.getText().toString().trim().replace(" ", "");
				intent = new Intent();
				intent.setClass(BarcodeAutoActivity.this, WarecodeHelpActivity.class);
				intent.putExtra("isVisible", true);
				intent.putExtra("wareno", wareno);
				startActivityForResult(intent, 1);
				break;
			// 选择品牌编号
			case R.id.txt_auto_brand:
				intent = new Intent(BarcodeAutoActivity.this,
						BrandHelpActivity.class);
				intent.putExtra("isVisible", true);
				startActivityForResult(intent, 1);
				break;
			// 选择类别编号
			case R.id.txt_auto_type:
				intent = new Intent();
				intent.setClass(BarcodeAutoActivity.this, WareTypeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			//季节
			case R.id.txt_auto_season :
				final String[] seasonList = getResources().getStringArray(R.array.array_season);
				final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
						BarcodeAutoActivity.this,android.R.layout.select_dialog_singlechoice,seasonList);
				AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeAutoActivity.this);
				// Initial index -1 preselects nothing; seasonName keeps the previous choice, so
				// confirming without tapping an item rewrites the last season chosen.
				builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                    	seasonName = seasonAdapter.getItem(item).toString();
                        }
                    });
				builder.setCancelable(false);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					        seasonTxt.setText(seasonName);
						}
					});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				break;
			// 尺码组选择
            case R.id.txt_auto_size:
            	List<String> helpList = new ArrayList<String>();
        		for(int i=0;i<sizegroupList.size();i++){
        			// Each row shows the group number over its size list, e.g. group "01" with
        			// sizes "S,M,L" appears as "01" then "S,M,L".
        			String helpItem = sizegroupList.get(i).get("groupno")+"\r\n"+
        					sizegroupList.get(i).get("sizelist");
        			helpList.add(helpItem);
        		}
				final ArrayAdapter<String> sizeadapter = new ArrayAdapter<String>(
						BarcodeAutoActivity.this,android.R.layout.select_dialog_singlechoice,helpList);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(BarcodeAutoActivity.this);
				builder2.setSingleChoiceItems(sizeadapter, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                    	// The tapped index maps straight into sizegroupList because helpList was
                    	// built in the same order.
                    	sizeGroup = sizegroupList.get(item).get("groupno");
                    }
                });
				builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					        sizeTxt.setText(sizeGroup);
						}
					});
				builder2.setNegativeButton("取消", null);
				builder2.create().show();
				break;
			// 确定
			case R.id.btn_auto_confirm:
				String wareno1 = wareTxt.getText().toString();
				String brandname = brandTxt.getText().toString();
				String typename =  typeTxt.getText().toString();
				String seasonname = seasonTxt.getText().toString();
				String prodyear = yearTxt.getText().toString();
				// This local shadows the field and holds whatever text sizeTxt shows, picked or
				// not.
				String sizeGroup = sizeTxt.getText().toString();
				listFilter = new ArrayList<String[]>();
				// Only non-empty fields become filters; with just season and year filled, the
				// request carries two pairs, seasonname and prodyear.
				if(!TextUtils.isEmpty(wareno1)){
				   // flag records how the ware number got into wareTxt. 2 means it came from the
				   // help screen, so its wareid is sent while the text still matches the pick;
				   // otherwise the raw text is sent as wareno. Both confirm and clear reset it to 1.
				   if(flag == 2 && wareno1.equals(pickedWareno)){
					   listFilter.add(new String[]{"wareid", wareid});
				   }else{
					   listFilter.add(new String[]{"wareno", wareno1});
				   }
				}
				if(!TextUtils.isEmpty(brandname)){
				   listFilter.add(new String[]{"brandid", brandid});
				}
				if(!TextUtils.isEmpty(typename)){
					   listFilter.add(new String[]{"typeid", typeid});
				}
				if(!TextUtils.isEmpty(seasonname)){
					   listFilter.add(new String[]{"seasonname", seasonname});
				}
				if(!TextUtils.isEmpty(prodyear)){
					   listFilter.add(new String[]{"prodyear", prodyear});
				}
				if(!TextUtils.isEmpty(sizeGroup)){
					   listFilter.add(new String[]{"sizegroupno", sizeGroup});
				}
				String stat = "";
				//自动产生条码
				new RequestWayTask().execute(stat);
				// Reset after the task starts; the task reads listFilter, which already holds the
				// key chosen above.
				flag = 1;
				break;
			// 清空
			case R.id.btn_auto_clear:
				wareTxt.setText("");
				brandTxt.setText("");
				typeTxt.setText("");
				seasonTxt.setText("");
				yearTxt.setText("");
				sizeTxt.setText("");
				// Ids are cleared with the text so a stale id cannot pair with a later typed
				// value.
				wareid = "";
				brandid = "";
				typeid = "";
				flag = 1;
				break;
			// 后退
			case R.id.img_common_back_other:
				onBackPressed();
				break;

			default:
				break;
			}
			
		}
    	
    }
    
    /* 可打开每个Activity选择完后返回执行函数 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode because every picker shares request code 1; result code 1 means a
		// ware was picked and data carries a WareCode.
		switch (resultCode) { 
		// 选择货号
		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			String wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			wareTxt.setText(wareno);
			// Read back from the field so the confirm check compares against exactly the text
			// displayed.
			pickedWareno = wareTxt.getText().toString();
			flag = 2;
			break;
		default:
			break;
		}

	}

	/**
	 * Called from background threads, so the work is posted to the UI thread; the dialog is
	 * created once and reused by both tasks.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(BarcodeAutoActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * Fetches size groups off the UI thread; onPostExecute dismisses the loading dialog shown by
	 * doInBackground and keeps the result.
	 */
	class getSizeGroup extends
	AsyncTask<String, List<String>, List<Map<String, String>>> {

    @Override
    protected void onPostExecute(List<Map<String, String>> result) {
	    super.onPostExecute(result);
	    dialog.dismiss();
	    if (result != null) {
		    sizegroupList = result;
	    }

    }

    @Override
    protected List<Map<String, String>> doInBackground(String... params) {
	    List<Map<String, String>> list = null;
	    try {
	    	showProgressBar();
		    JSONObject jsonObject = new JSONObject();
		    jsonObject.put("flyang", "20150107");
		    String response = HttpUtils.doPost("sizegrouplist",
				    jsonObject, 0);
		    JSONObject json = new JSONObject(response);
		    // total arrives as a string and is parsed to int; below 1 the method returns null and
		    // onPostExecute leaves sizegroupList unchanged.
		    if (Integer.parseInt(json.getString("total")) >= 1) {
			    JSONArray array = json.getJSONArray("rows");
			    for (int i = 0; i < array.length(); i++) {
				    JSONObject obj = array.getJSONObject(i);
				    Map<String, String> map = new HashMap<String, String>();
				    String sizegroup = obj.getString("GROUPNO");
					String sizelist = obj.getString("SIZELIST");
					map.put("groupno", sizegroup);
					map.put("sizelist", sizelist);
					// Rows are appended to the field list itself, and list then points at that
					// same object, so the later assignment in onPostExecute keeps it.
					sizegroupList.add(map);
				}
			    list = sizegroupList;
		    }

	    } catch (Exception e) {
		    e.printStackTrace();
		    runOnUiThread(new Runnable() {
			    public void run() {
				    Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
			    }
		    });
	    }
	    return list;
    }
  }
	
	/**
	 * Posts the filters to "autowarebarcode" and reports the server reply as a toast or prompt
	 * dialog; onPostExecute only dismisses the loading dialog.
	 */
	class RequestWayTask extends AsyncTask<String, Void, List<String>> {

		@Override
		protected void onPostExecute(List<String> strings) {
			super.onPostExecute(strings);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected List<String> doInBackground(String... params) {
			showProgressBar();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// Each pair becomes a top-level key beside the fixed "flyang" field;
				// JSONObject.put replaces an earlier value under the same key.
				if(listFilter!=null){
					for (String[] s : listFilter) {
						jsonObject.put(s[0], s[1]);
					}
				}
				String response = HttpUtils.doPost("autowarebarcode",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// The whole serialized reply is searched for the text, then getString reads the
				// top-level "syserror" key and shows it in a prompt dialog.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							// 提示的dialog
							ShowDialog.showPromptDialog(
									BarcodeAutoActivity.this, "", "",
									syserror);
						}

					});
				} else {
					final int  result = json.getInt("result");
					final String  msg = json.getString("msg");
					
					// Result 1 shows msg, broadcasts "AutoBarCode" for any registered receivers
					// and closes this screen; any other value only shows msg and keeps the form
					// open.
					if(result == 1){
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
							}
						});
						//封装发广播的数据
						Intent intent = new Intent();
						intent.setAction("AutoBarCode");
						sendBroadcast(intent);
						finish();
					}else{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
							}
						});		
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// The return value is unused; all outcomes are reported from inside doInBackground.
			return null;
		}
	}
	/** 注册广播 */
	public void registerBroadcast() {
		// Only these two actions reach MReceiver: brand and ware-type selections from their help
		// screens.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		
		registerReceiver(MReceiver, filter);
	}

	/** 接收其他Activity发来的广播 */
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				String brandname = brand.getBrandName();
				brandTxt.setText(brandname);
			} else if (action.equals("action_modiWareType")) {
				WareType waretype = (WareType) intent
						.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid  = waretype.getTypeId();
				typeTxt.setText(fullname);
			}
		}
	};
    /**
     * Pairs with registerBroadcast in onCreate so the receiver does not outlive the activity.
     */
    protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}
    
    
}
