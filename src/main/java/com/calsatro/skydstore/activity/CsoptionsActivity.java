/*
 * Shows and edits account parameters as one list of Csoption rows, each told apart by its location
 * code. On creation MyTask fetches a digit string with getqxpublic and builds a fixed 17-row list
 * from selected characters plus local preferences. When that succeeds, GetDefaultCustTask fills
 * the default customer, color and size group rows and collects the size group choices. Row clicks
 * are routed by location code to a toggle, a choice dialog or a picker activity, and most changes
 * are posted on a worker thread through onSingleChecked or changeDefaultCust, which share one
 * loading dialog. The notify switch and the page rows are stored only in shared preferences. While
 * isChanged is set, leaving the screen requires confirming a notice that a new login is needed.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.CsoptionsAdapter;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Csoption;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.utils.Constants;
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
 * @动能：参数设置
 */
public class CsoptionsActivity extends BaseActivity {

	private TextView tv_title;
	private ImageButton imgBtn_back,imgBtn_help;
	private ListView lv_csoptions;
	private Dialog dialog;
	private CsoptionsAdapter adapter;
	/**
	 * Copied from MainActivity static fields in initView: accid and accname go into requests and
	 * error prompts, levelid decides admin rights, and locked backs row 102.
	 */
	private String accname,accid,epno,epid,levelid,locked,rows;
	/**
	 * chioce_pos holds the pending choice of the dialogs for locations 13, 15, 16 and 4, and
	 * retail_chioce_pos that of location 22. pos is the preset picked in the location 5 dialog, 1
	 * to 5, and stays 0 until a preset is tapped. positions is the page-rows index kept in the
	 * page_rows preferences.
	 */
	private int chioce_pos,positions,pos,retail_chioce_pos;
	/**
	 * Page-row labels, kept as a field so the location 101 dialog listener can read it.
	 */
	private String[] data;
	// 页面行数设置
	private SharedPreferences.Editor editor,editor2;
	/**
	 * sp is the page_rows store, holding rows and positions; sp2 is the ParamsSetup store, holding
	 * isAllowedNotify.
	 */
	private SharedPreferences sp,sp2;
	private boolean isAllowedNotify;
	/**
	 * Set after a change the server accepted, or after a change to row 100; onBackPressed then
	 * requires the re-login notice before finishing.
	 */
	public boolean isChanged;

	/**
	 * Size group choices, each map holding groupno and sizelist, appended by GetDefaultCustTask
	 * and listed by getGroupNo; it stays empty until that task has succeeded.
	 */
	private List<Map<String,String>> sizegroupList = new ArrayList<Map<String,String>>();
	/**
	 * Group number picked in the size group dialog; it stays null until an item is tapped, and a
	 * null value blocks the confirm button.
	 */
	private String sizeGroupno;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_csoptions);
		initView();
		setListener();
		// The settings list exists only after this task ends; GetDefaultCustTask is chained from
		// its onPostExecute.
		new MyTask().execute();
	}
	
	private void initView() {
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epno = MainActivity.epno;
		epid = MainActivity.epid;
		levelid = MainActivity.gLevelid; 
		// 为空时先设置为否
		locked = MainActivity.locked;
		if (TextUtils.isEmpty(locked)) {
			locked = "0";
		}
		tv_title = (TextView) findViewById(R.id.tv_csoptions_title);
		imgBtn_back = (ImageButton) findViewById(R.id.img_csoptions_back);
		imgBtn_help = (ImageButton) findViewById(R.id.img_csoptions_help);
		lv_csoptions = (ListView) findViewById(R.id.lv_csoptions);
		tv_title.setText("参数设置");
		// 获取页面行数设置参数
		sp = getSharedPreferences("page_rows", Context.MODE_PRIVATE);
		// Index into R.array.page_rows; 2 is used until the page-rows dialog has been confirmed
		// once.
		positions = sp.getInt("positions", 2);
		
		sp2 = getSharedPreferences("ParamsSetup", Context.MODE_PRIVATE);
	}
	
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_help.setOnClickListener(this);
		lv_csoptions.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_csoptions_back:
			onBackPressed();
			break;
		case R.id.img_csoptions_help:
			Intent it = new Intent(this, HelpAllActivity.class);
			it.putExtra("page_index", 12);
			startActivity(it);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Only the dialog's confirm button finishes the activity; the dialog is not cancelable, so
		// back and outside taps do not close it.
		if(isChanged){
			showMessage();			 
		}else{
			super.onBackPressed();
		}
	}
	
	private void showMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("参数发生变化,重新登入才能生效！");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				CsoptionsActivity.this.finish();
			}
		});
		builder.show();
	}

	/**
	 * @功能：点击每一个条目后回调的方法
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Log.v("pos", "pos="+position);
		TextView tv = (TextView) view.findViewById(R.id.tv_csoptions_page_params);
		// The row's Csoption supplies the location code that selects the branch, and position is
		// the row index in list2 that later requests use to update the adapter.
		Csoption cs = (Csoption) lv_csoptions.getItemAtPosition(position);
		int location = cs.getLocation();
		// Page rows is a local display setting, so this branch needs no admin rights; the value
		// "0" passed here is not read by that branch.
		if(location==101){
			showDialogs(tv,position,"0",location);
		}else if(location==4){
			if(isSysManager()){
				String value = cs.getValue();
				// Locations 4 and 22 pass a detached TextView because their dialogs never write to
				// the row view.
				showDialogs(new TextView(this),position,value,location);
			}
		}else if(location==22){
			if(isSysManager()){
				String value = cs.getValue();
				showDialogs(new TextView(this),position,value,location);
			}
		}else if(location==5){
			// The stored ratio string, such as 0100, selects the preset radio button in the
			// dialog.
			if(isSysManager()){
				String value = cs.getValue();
				showDialogs(tv,position,value,location);
			}
		}
		else if(location==13){
			// 生成条码方式
			if(isSysManager()){
				String value = cs.getValue();
				showDialogs(tv,position,value,location);
			}
		}else if(location==15){
			// 现金交班
			if(isSysManager()){
				String value = cs.getValue();
				showDialogs(tv,position,value,location);
			}
		}else if(location==16){
			// 零售方式
			if(isSysManager()){
				String value = cs.getValue();
				showDialogs(tv,position,value,location);
			}
		}
		else if(location==103){
			// 默认客户
			if(isSysManager()){
				// The picked customer comes back in onActivityResult with result code 31.
				Intent it = new Intent(this,CustomerHelpActivity.class);
				it.putExtra("isVisible", true);
				startActivityForResult(it, 0);
			}
			
		}else if(location==104){
			// 默认颜色
			if(isSysManager()){
				// The picked color comes back in onActivityResult with result code 2.
				Intent it = new Intent(this,ColorHelpActivity.class);
				startActivityForResult(it, 0);
			}
		}else if(location==105){
			// 默认尺码组
			if(isSysManager()){
				// The choices come from sizegroupList, so the list is empty until
				// GetDefaultCustTask has succeeded.
				getGroupNo(position);
			}
		}else if(location == 100){
			// Row 100 only changes the local ParamsSetup preference, which MyTask reads on the
			// next load; no request is sent and no admin check applies.
			CheckBox cb = (CheckBox) view.findViewById(R.id.cb_csoptions_name_choice); 
			cb.toggle();
			editor2 = sp2.edit();
			if(cb.isChecked()){
				editor2.putBoolean("isAllowedNotify", true).apply();
				adapter.updateSingleStatus(position,"1");
				isChanged = true;
			}else{
				editor2.putBoolean("isAllowedNotify", false).apply();
				adapter.updateSingleStatus(position,"0");
				isChanged = true;
			}
		}
		else{
			// The remaining locations in the list (1, 2, 3, 9, 12, 14, 19, 20, 23 and 102) are
			// on/off flags. The box is toggled first, and onSingleChecked toggles it back if the
			// server rejects the change or the request fails.
			if(isSysManager()){
				CheckBox cb = (CheckBox) view.findViewById(R.id.cb_csoptions_name_choice); 
				cb.toggle();
				if(cb.isChecked()){
					onSingleChecked("1",position,cb,location);
				}else{
					onSingleChecked("0",position,cb,location);
				}
			}
		}
		
	}

	/**
	 * Only levelid "0" counts as system manager, so levelid must not be null here. Every other
	 * level gets a toast and false, which makes onItemClick do nothing.
	 */
	private boolean isSysManager(){
		boolean flag = false;
		if(levelid.equals("0")){
			flag = true;
		}else{
			Toast.makeText(this, "只允许系统管理员更改此系统参数！", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	
	/**
	 * Lists the size groups as single-choice items, each showing the group number and size list on
	 * two lines. On confirm, the row at position shows the chosen group and changeDefaultCust
	 * sends it with flag 3.
	 */
	private void getGroupNo(final int position){
		List<String> helpList = new ArrayList<String>();
		ArrayAdapter<String> sizeadapter;
		// Reset so that a choice from an earlier opening cannot be confirmed again without a new
		// tap.
		sizeGroupno = null;
		
		for(int i = 0;i<sizegroupList.size();i++){
			String str = sizegroupList.get(i).get("groupno") + "\r\n" + sizegroupList.get(i).get("sizelist");
			helpList.add(str);
		}
		
		sizeadapter = new ArrayAdapter<String>(
				CsoptionsActivity.this,
				android.R.layout.select_dialog_singlechoice,
				helpList);
		//add a radio button list 
		AlertDialog.Builder builder = new AlertDialog.Builder(CsoptionsActivity.this);	
		builder.setNegativeButton("取消", null); 
		// -1 starts with no item checked. The tapped index maps straight back into sizegroupList
		// because helpList was built in the same order.
		builder.setSingleChoiceItems(sizeadapter, -1,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int item) {
						sizeGroupno = sizegroupList.get(item).get("groupno");										
					}
				});
		//add OK and Cancel button 
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {					
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
								
				// Confirming without a tap leaves both the row and the server untouched.
				if(sizeGroupno == null) return;
				// The row is updated before the request is sent and is not reverted if
				// changeDefaultCust reports a failure.
				list2.set(position, new Csoption(sizeGroupno, 105, "0"));
				adapter.notifyDataSetChanged();															
				
				changeDefaultCust(3,sizeGroupno);
			}
		}); 
		//create and show the alert dialog 
		AlertDialog dialog = builder.create(); 
		dialog.show();
	}
	
	/**
	 * Barcode-mode dialog that preselects the first entry and sends the zero-based index, whereas
	 * the location 13 branch of showDialogs sends it one-based.
	 */
	private void ProduceBarcode(final int position){
		String[] data = getResources().getStringArray(R.array.barcode_produce);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(data, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int location) {
				chioce_pos = location;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String choice_value = String.valueOf(chioce_pos);
					onSingleChecked(choice_value,position,null,13);
				}
			});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code set by the picker activities rather than on the request
		// code, since both pickers are started with request code 0.
		switch (resultCode) {
		case 31:
			// 默认客户
			Customer cust = (Customer) data.getSerializableExtra("customer");
			String csopName = cust.getCustname();
			String custid = cust.getCustid();
			list2.set(8, new Csoption(csopName, 103, "0"));
			adapter.notifyDataSetChanged();
			
			changeDefaultCust(1,custid);
			break;
		case 2:
			// 默认颜色
			Color c = (Color) data.getSerializableExtra("color");
			String csopName2 = c.getColorName();
			String colorId = c.getColorId();			
			// Row 9 is location 104; it shows the color name, while the color id is sent.
			list2.set(9, new Csoption(csopName2, 104, "0"));
			adapter.notifyDataSetChanged();
			
			changeDefaultCust(2,colorId);
			
			break;
		}
	}
	
	/**
	 * Builds the edit dialog for the tapped row according to its location. For the list dialogs,
	 * value is parsed as an index, so it must hold digits. tv_pageRows is written only for
	 * location 101, and position is passed on so onSingleChecked can update that row.
	 */
	protected void showDialogs(final TextView tv_pageRows,final int position,String value,final int location) {
		/*
		 * 绘制每一个条目的弹出对话框
		 */
		if(location==13){ //生成条码方式
			String[] data = getResources().getStringArray(R.array.barcode_produce);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Barcode mode is stored one-based: value 2 preselects index 1, and confirming it
			// unchanged sends 2 again. Value 0 gives -1, which checks no item.
			int posi = Integer.parseInt(value)-1;
			chioce_pos = posi;
			builder.setSingleChoiceItems(data, posi, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int location) {
					chioce_pos = location;
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no item checked, chioce_pos stays -1 and nothing is sent.
						if(chioce_pos!=-1){
							String choice_value = String.valueOf(chioce_pos+1);
							onSingleChecked(choice_value,position,null,13);
						}
					}
				});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}else if(location==15){
			// 现金交班
			String[] data = getResources().getStringArray(R.array.cash_shift);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Cash shift, retail mode and price scale store the zero-based index directly: value 1
			// preselects the second entry, and confirming it sends 1.
			int posi = Integer.parseInt(value);
			chioce_pos = posi;
			builder.setSingleChoiceItems(data, posi, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int location) {
					chioce_pos = location;
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// chioce_pos is shared with the other list dialogs but is reset when each
						// one opens, so the value confirmed here comes from this dialog.
						String choice_value = String.valueOf(chioce_pos);
						onSingleChecked(choice_value,position,null,location);
					}
				});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}else if(location==16){
			// 零售方式
			String[] data = getResources().getStringArray(R.array.retail);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			int posi = Integer.parseInt(value);
			chioce_pos = posi;
			builder.setSingleChoiceItems(data, posi, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int location) {
					chioce_pos = location;
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String choice_value = String.valueOf(chioce_pos);
						onSingleChecked(choice_value,position,null,location);
					}
				});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
		
		
		//页面行数
		else if (location==101) {
			// 屏幕显示行数
			data = getResources().getStringArray(R.array.page_rows);
			// positions comes from the page_rows preferences rather than from value, so the dialog
			// opens at the last saved choice; with the default 2 it opens at the third label.
			rows = data[positions];
			AlertDialog.Builder builder = new AlertDialog.Builder(CsoptionsActivity.this);
			// 以列表显示
			builder.setSingleChoiceItems(data, positions,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
						rows = data[position];
						positions = position;
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 跟新弹出框副标题
							tv_pageRows.setText(rows);
							dialog.cancel();
							if (sp != null) {
								// An empty label falls back to 20 rows. The label must parse as an
								// integer, because it becomes Constants.ROWS at once and is saved
								// as rows together with its index positions.
								if(TextUtils.isEmpty(rows))rows="20";
								Constants.ROWS = Integer.parseInt(rows);
								editor = sp.edit();
								editor.putString("rows", rows).commit();
								editor.putInt("positions", positions).commit();
							}
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}else if(location==4){
			// 改变价格尺度
			String[] data = getResources().getStringArray(R.array.price_scale);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			int posi = Integer.parseInt(value);
			chioce_pos = posi;
			builder.setSingleChoiceItems(data, posi, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int location) {
					chioce_pos = location;
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String choice_value = String.valueOf(chioce_pos);
						onSingleChecked(choice_value,position,null,location);
					}
				});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}else if(location==22){
			// 零售价格尺度
			String[] data = getResources().getStringArray(R.array.price_scale);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			int posi = Integer.parseInt(value);
			// The retail price scale keeps its own pending index and sends it under location 22.
			retail_chioce_pos = posi;
			builder.setSingleChoiceItems(data, posi, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int location) {
					retail_chioce_pos = location;
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String choice_value = String.valueOf(retail_chioce_pos);
						onSingleChecked(choice_value,position,null,location);
					}
				});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
		else if(location == 5){
			// Integral ratio dialog with five preset rows, each with a radio button, plus a free
			// entry field; MyOnClickListener handles its clicks.
			dialog2 = new Dialog(this);
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog2.setContentView(R.layout.custom_dialog_integral_ratio);
			re_10 = (RelativeLayout) dialog2.findViewById(R.id.ralat_integral_ratio_10);
			re_100 = (RelativeLayout) dialog2.findViewById(R.id.ralat_integral_ratio_100);
			re_200 = (RelativeLayout) dialog2.findViewById(R.id.ralat_integral_ratio_200);
			re_500 = (RelativeLayout) dialog2.findViewById(R.id.ralat_integral_ratio_500);
			re_1000 = (RelativeLayout) dialog2.findViewById(R.id.ralat_integral_ratio_1000);
			
			linear_choice = (LinearLayout) dialog2.findViewById(R.id.linear_choice);
			
			// relat and rbt list the rows and buttons in the same order, from 10 to 1000.
			relat = new RelativeLayout[] {re_10,re_100,re_200,re_500,re_1000};
			tv_10 = (TextView) dialog2.findViewById(R.id.tv_integral_ratio_10);
			tv_100 = (TextView) dialog2.findViewById(R.id.tv_integral_ratio_100);
			tv_200 = (TextView) dialog2.findViewById(R.id.tv_integral_ratio_200);
			tv_500 = (TextView) dialog2.findViewById(R.id.tv_integral_ratio_500);
			tv_1000 = (TextView) dialog2.findViewById(R.id.tv_integral_ratio_1000);
			et_custom = (EditText) dialog2.findViewById(R.id.et_integral_ratio_custom);
			rbt_10 = (RadioButton) dialog2.findViewById(R.id.rbt_integral_ratio_10);
			rbt_100 = (RadioButton) dialog2.findViewById(R.id.rbt_integral_ratio_100);
			rbt_200 = (RadioButton) dialog2.findViewById(R.id.rbt_integral_ratio_200);
			rbt_500 = (RadioButton) dialog2.findViewById(R.id.rbt_integral_ratio_500);
			rbt_1000 = (RadioButton) dialog2.findViewById(R.id.rbt_integral_ratio_1000);
			rbt = new RadioButton[]{rbt_10,rbt_100,rbt_200,rbt_500,rbt_1000};
			Button btn_cancel = (Button) dialog2.findViewById(R.id.btn_integral_ratio_cancel);
			Button btn_sure = (Button) dialog2.findViewById(R.id.btn_integral_ratio_sure);
			//注册监听事件
			btn_cancel.setOnClickListener(new MyOnClickListener());
			btn_sure.setOnClickListener(new MyOnClickListener());
			re_10.setOnClickListener(new MyOnClickListener());
			re_100.setOnClickListener(new MyOnClickListener());
			re_200.setOnClickListener(new MyOnClickListener());
			re_500.setOnClickListener(new MyOnClickListener());
			re_1000.setOnClickListener(new MyOnClickListener());
			
			dialog2.show();
			// Stored ratios are four-digit strings. A value matching no preset, such as 0050, is
			// shown in the entry field with no radio button checked.
			if(value.equals("0010")){
				rbt_10.setChecked(true);
			}else if(value.equals("0100")){
				rbt_100.setChecked(true);
			}else if(value.equals("0200")){
				rbt_200.setChecked(true);
			}else if(value.equals("0500")){
				rbt_500.setChecked(true);
			}else if(value.equals("1000")){
				rbt_1000.setChecked(true);
			}else{
				et_custom.setText(value);
			}
			
			// Touching the entry field unchecks all presets; returning false lets the touch still
			// reach the field for focus and typing.
			et_custom.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					for(int i=0;i<rbt.length;i++){
						rbt[i].setChecked(false);
					}
					return false;
				}
			});
		}
	}
	

	private EditText et_custom;
	private Dialog dialog2;
	private RelativeLayout[] relat;
	private LinearLayout linear_choice;
	private RadioButton[] rbt;
	private TextView tv_10;
	private TextView tv_100;
	private TextView tv_200;
	private TextView tv_500;
	private TextView tv_1000;
	private RadioButton rbt_10;
	private RadioButton rbt_100;
	private RadioButton rbt_200;
	private RadioButton rbt_500;
	private RadioButton rbt_1000;
	private RelativeLayout re_10;
	private RelativeLayout re_100;
	private RelativeLayout re_200;
	private RelativeLayout re_500;
	private RelativeLayout re_1000;
	
	/**
	 * A preset row records its number, 1 to 5, in pos, clears the entry field and checks only its
	 * own radio button. Confirm sends the typed value if there is one, otherwise the preset.
	 */
	class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.ralat_integral_ratio_10:
				et_custom.setText("");
				pos = 1;
				// relat and rbt both hold five entries, so the loop visits every radio button.
				for(int i=0;i<relat.length;i++){
					if(rbt[i].getId()==rbt_10.getId()){
						rbt_10.setChecked(true);
					}else{
						rbt[i].setChecked(false);
					}
				}
				break;
			case R.id.ralat_integral_ratio_100:
				et_custom.setText("");
				pos = 2;
				for(int i=0;i<relat.length;i++){
					if(rbt[i].getId()==rbt_100.getId()){
						rbt_100.setChecked(true);
					}else{
						rbt[i].setChecked(false);
					}
				}
				break;
			case R.id.ralat_integral_ratio_200:
				et_custom.setText("");
				pos = 3;
				for(int i=0;i<relat.length;i++){
					if(rbt[i].getId()==rbt_200.getId()){
						rbt_200.setChecked(true);
					}else{
						rbt[i].setChecked(false);
					}
				}
				break;
			case R.id.ralat_integral_ratio_500:
				et_custom.setText("");
				pos = 4;
				for(int i=0;i<relat.length;i++){
					if(rbt[i].getId()==rbt_500.getId()){
						rbt_500.setChecked(true);
					}else{
						rbt[i].setChecked(false);
					}
				}
				break;
			case R.id.ralat_integral_ratio_1000:
				et_custom.setText("");
				pos = 5;
				for(int i=0;i<relat.length;i++){
					if(rbt[i].getId()==rbt_1000.getId()){
						rbt_1000.setChecked(true);
					}else{
						rbt[i].setChecked(false);
					}
				}
				break;
			case R.id.btn_integral_ratio_cancel:
				dialog2.dismiss();
				break;
			case R.id.btn_integral_ratio_sure:
				String customValue = et_custom.getText().toString();
				// An empty field means a preset is used; if pos is still 0, nothing is sent but
				// the dialog still closes.
				if(TextUtils.isEmpty(customValue)){
					if(pos==1){
						// Position 7 makes onSingleChecked use changeaccregusetag and send the
						// code as usetag. On success the code is also stored in row 7 and in
						// MainActivity.locked.
						onSingleChecked("0010",7,new CheckBox(CsoptionsActivity.this),5);
					}else if(pos==2){
						onSingleChecked("0100",7,new CheckBox(CsoptionsActivity.this),5);
					}else if(pos==3){
						onSingleChecked("0200",7,new CheckBox(CsoptionsActivity.this),5);
					}else if(pos==4){
						onSingleChecked("0500",7,new CheckBox(CsoptionsActivity.this),5);
					}else if(pos==5){
						onSingleChecked("1000",7,new CheckBox(CsoptionsActivity.this),5);
					}
				}else{
					// Typed values are left-padded with zeros to four characters: 5 becomes 0005,
					// 50 becomes 0050 and 250 becomes 0250. Values of four or more characters are
					// sent as typed.
					if(customValue.length()==1){
						customValue = "000"+customValue;
					}else if(customValue.length()==2){
						customValue = "00"+customValue;
					}else if(customValue.length()==3){
						customValue = "0"+customValue;
					}
					onSingleChecked(customValue,7,new CheckBox(CsoptionsActivity.this),5);
				}
				dialog2.dismiss();
				break;
			}
		}
	}
	
	/**
	 * Posts one setting change on a new thread and applies the outcome on the UI thread. Position
	 * 7 uses changeaccregusetag with only usetag; any other position uses writeqxpublic with
	 * accid, the location code and the value. On result 1 the adapter row gets the new value; on
	 * rejection or an exception, the passed checkbox, if any, is toggled back.
	 */
	private void onSingleChecked(final String value,final int position,final CheckBox cb,final int location) {
		new Thread(new Runnable() {
					@Override
					public void run() {
						// This posts to the UI thread, so the loading dialog may appear after the
						// request has already started.
						showProgressBar();
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							String action;
							if(position==7){
								action = "changeaccregusetag";
								jsonObject.put("usetag", value);
							}else{
								action = "writeqxpublic";
								jsonObject.put("accid", accid);
								jsonObject.put("locate", location);
								jsonObject.put("value", value);
							}
							String response = HttpUtils.doPost(action, jsonObject, 0);
							JSONObject json = new JSONObject(response);
							// The check runs on the whole JSON text, so the substring syserror
							// anywhere in the response counts as a server error; in that case
							// neither the row nor the checkbox is changed.
							if(json.toString().contains("syserror")){
								final String syserror = json.getString("syserror");
								CsoptionsActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										ShowDialog.showPromptDialog(CsoptionsActivity.this, accid, accname, syserror);
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
							}else{
								// A response without result throws a JSONException and is handled
								// by the network-failure branch below.
								int result = json.getInt("result");
								if(result==1){ // 操作成功
									CsoptionsActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											adapter.updateSingleStatus(position,value);
											isChanged = true;
											LoadingDialog.setLoadingDialogDismiss(dialog);
										// Keeps the shared locked flag in MainActivity in step
										// with row 7.
										if(position == 7){
											MainActivity.locked = value;
										}
										}
									});
								}else{ // 操作失败
									CsoptionsActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
											LoadingDialog.setLoadingDialogDismiss(dialog);
											if(cb!=null)cb.toggle();
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							CsoptionsActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									if(cb!=null)cb.toggle();
									Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				}).start();
	}
	
	/**
	 * 显示加载对话框
	 */
	private void showProgressBar() {
		CsoptionsActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// All requests share one loading dialog. It is created lazily and shown again only
				// when hidden, so overlapping requests do not stack dialogs; the tasks'
				// onPostExecute methods set it back to null.
				if (null == dialog) {
					dialog = LoadingDialog.getLoadingDialog(CsoptionsActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * Rows are kept in a fixed order. Later code addresses rows 7 (location 102), 8 (103), 9 (104)
	 * and 10 (105) by index, so the order built in MyTask must be kept.
	 */
	ArrayList<Csoption> list2 = new ArrayList<Csoption>();
	/**
	 * Loads the settings string into list2, then shows the list and starts GetDefaultCustTask.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Csoption>> {

		@Override
		protected ArrayList<Csoption> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("accid", accid);
				String response = HttpUtils.doPost("getqxpublic", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if(mString.contains("syserror")){
					final String syserror = json.getString("syserror");
					CsoptionsActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(CsoptionsActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}else{
					// A missing result or msg throws and ends in the network-failure branch.
					int result = json.getInt("result");
					String msg = json.getString("msg");
					if(result==1){
						msg.substring(0,4);
						Csoption cs;
						// Server-backed rows read one digit each from msg, with location n taking
						// character n-1: locations 1 to 3 use characters 0 to 2, and location 13
						// uses character 12. msg must be at least 23 characters long, or charAt
						// throws and the load ends as a network failure.
						for(int i=0;i<3;i++){
							cs = new Csoption(i+1, String.valueOf(msg.charAt(i)));
							list2.add(cs);
						}
						cs = new Csoption(9, String.valueOf(msg.charAt(8)));
						list2.add(cs);
						
						// Row 100 comes from the local preference, not from msg.
						isAllowedNotify = sp2.getBoolean("isAllowedNotify", false);
						if(isAllowedNotify){
							cs = new Csoption(100, "1");
						}else{
							cs = new Csoption(100, "0");
						}
						list2.add(cs);
						
						// Row 101 starts with the value 20; the page-rows dialog uses the saved
						// positions instead.
						cs = new Csoption(101, "20");
						list2.add(cs);
						cs = new Csoption(4, String.valueOf(msg.charAt(3)));
						list2.add(cs);
						// Row 102 shows the locked flag taken from MainActivity, which defaults to
						// 0.
						cs = new Csoption(102, locked);
						list2.add(cs);
						// Rows 103 to 105 sit at indexes 8 to 10 as placeholders, which
						// GetDefaultCustTask and the pickers replace with names.
						cs = new Csoption(103,"0");
						list2.add(cs);
						cs = new Csoption(104,"0");
						list2.add(cs);
						cs = new Csoption(105,"0");
						list2.add(cs);
						cs = new Csoption(12, String.valueOf(msg.charAt(11)));
						list2.add(cs);
						cs = new Csoption(13, String.valueOf(msg.charAt(12)));
						list2.add(cs);		
						cs = new Csoption(14, String.valueOf(msg.charAt(13)));
						list2.add(cs);
						cs = new Csoption(19, String.valueOf(msg.charAt(18)));
						list2.add(cs);
						cs = new Csoption(20, String.valueOf(msg.charAt(19)));
						list2.add(cs);
						cs = new Csoption(23, String.valueOf(msg.charAt(22)));
						list2.add(cs);
						
						// The same list2 object is returned, so the adapter receives the very list
						// that later list2.set calls change.
						return list2;
					}else{
						return null;
					}
					
				}
					
			} catch (Exception e) {
				e.printStackTrace();
				CsoptionsActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Csoption> result) {
			super.onPostExecute(result);
			// The loading dialog is dismissed and dropped, so the next showProgressBar builds a
			// fresh one.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
	
			if(result != null){
				adapter = new CsoptionsAdapter(CsoptionsActivity.this,result);
				lv_csoptions.setAdapter(adapter);
				
				// Started only after the adapter exists, because its onPostExecute calls
				// adapter.notifyDataSetChanged; when the load fails, no default values are
				// fetched.
				new GetDefaultCustTask().execute();
			}
			
		}
	}
	
	/**
	 * Fetches the current default customer name, color name and size group number, plus all size
	 * groups, with getallqxpublic.
	 */
	class GetDefaultCustTask extends AsyncTask<String, Void, String[]>{

		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				String response = HttpUtils.doPost("getallqxpublic", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if(mString.contains("syserror")){
					final String syserror = json.getString("syserror");
					CsoptionsActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(CsoptionsActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}else if(mString.contains("QXPUBLIC")){
					String custName = json.getString("CUSTNAME");
					String colorName = json.getString("COLORNAME");
					String sizeGroupno = json.getString("SIZEGROUPNO");
				
					JSONArray array = json.getJSONArray("sizegrouplist");
					// Groups are appended without clearing sizegroupList, in the order the server
					// lists them, and getGroupNo relies on that order to map a picked index.
					for(int i=0;i<array.length();i++){
						JSONObject obj = array.getJSONObject(i);
						Map<String,String> map = new HashMap<String,String>();
						String sizegroup = obj.getString("GROUPNO");
						String sizelist = obj.getString("SIZELIST");
						map.put("groupno", sizegroup);
						map.put("sizelist", sizelist);
						sizegroupList.add(map);
					}
					
					// The order customer, color, size group matches rows 8, 9 and 10 in
					// onPostExecute.
					String[] ss = new String[3];
					ss[0] = custName;
					ss[1] = colorName;
					ss[2] = sizeGroupno;
					
					return ss;
				}else{
					return null;
				}
					
			} catch (Exception e) {
				e.printStackTrace();
				CsoptionsActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if(null != dialog && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			
			if(result != null){
				String csopName = result[0];
				String colorName = result[1];
				String sizeGroupno = result[2];
				
				// The names become the row text through the three-argument Csoption constructor;
				// the value 0 is the same placeholder MyTask used.
				list2.set(8, new Csoption(csopName, 103, "0"));
				list2.set(9, new Csoption(colorName, 104, "0"));
				list2.set(10, new Csoption(sizeGroupno, 105, "0"));
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Posts a new default on a worker thread: flag 1 sends a customer id, 2 a color id and 3 a
	 * size group number, each to its own action. Unlike onSingleChecked it changes no row, so
	 * callers update the row before calling.
	 */
	private void changeDefaultCust(final int flag,final String custid){
		new Thread(new Runnable() {
					@Override
					public void run() {
						showProgressBar();
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");							
							
							String action;
							if(flag==1){
								action = "writedefaultcust";
								jsonObject.put("custid", custid);
							}else if(flag==2){
								action = "writedefaultcolor";
								jsonObject.put("colorid", custid);
							}else if(flag==3){
								action = "writedefaultsize";
								jsonObject.put("sizegroupno", custid);
							}else{
								// Any other flag leaves the thread before a request is sent.
								return;
							}
							
							String response = HttpUtils.doPost(action, jsonObject, 0);
							JSONObject json = new JSONObject(response);
							// Uses the same whole-text syserror check as onSingleChecked.
							if(json.toString().contains("syserror")){
								final String syserror = json.getString("syserror");
								CsoptionsActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										ShowDialog.showPromptDialog(CsoptionsActivity.this, accid, accname, syserror);
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
							}else{
								int result = json.getInt("result");
								if(result==1){ // 操作成功
									CsoptionsActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
											isChanged = true;
											LoadingDialog.setLoadingDialogDismiss(dialog);
										}
									});
								}else{ // 操作失败
									CsoptionsActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
											LoadingDialog.setLoadingDialogDismiss(dialog);
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							CsoptionsActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				}).start();
	}
}
