/*
 * Collects filter conditions for a VIP member list and returns them to the caller with result 7.
 * On creation an AsyncTask fetches the guest types under "guesttypelist" and fills parallel name
 * and id arrays. The type button shows these names, and confirming maps the chosen name to vtid
 * through getVtid. The scan button opens CaptureActivity and puts the returned code into the
 * card-number box. Querying sends only the non-empty fields as key/value pairs, plus srdays as an
 * int, which is -1 when the box is empty.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.GuestType;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VIP会员筛选界面
 */
public class GuestvipFilterActivity extends BaseActivity {
	private ImageButton backBtn, typeBtn,ibtn_scan;	//返回按钮
	private Button selectBtn, clearBtn;	//查询按钮
	private EditText  guestnameTxt, mobileTxt;	//名字、电话文本框
	private EditText vtnameTxt,vtnoTxt,et_srdays;
	private Dialog dialog;
	
	private GuestType guestType;
	private Intent intent;
	
	/**
	 * The selected type's name and id; doInBackground also uses both as scratch while reading
	 * rows.
	 */
	private String vtname, vtid;
	/**
	 * Parallel arrays, where index i in each is the same type; null until a load returns rows.
	 */
	private String [] vtnameArray;
	private String [] vtidArray;
	
	/**
	 * doInBackground appends rows here; onPostExecute then rebuilds the arrays from it.
	 */
	ArrayList<GuestType> guesttypeList = new ArrayList<GuestType>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guestvip_filter);
		
		// 进入页面时隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		initView();
		// Loaded once per creation; until it returns rows, the type button only shows the empty
		// toast.
		new mTask().execute();
	}
	
	private void initView(){
		// Defaults to 0 when the extra is absent, so the box then shows "0"; only -1 leaves it
		// empty.
		int srDays=getIntent().getIntExtra("srdays", 0);
		backBtn = (ImageButton) findViewById(R.id.btn_back_gv_m);
		typeBtn = (ImageButton) findViewById(R.id.ImgBtn_guesttype_gv_m);
		
		guestnameTxt = (EditText) findViewById(R.id.edt_name_gv_m);
		mobileTxt = (EditText) findViewById(R.id.edt_phonenumber_gv_m);
		vtnameTxt = (EditText) findViewById(R.id.edt_guesttype_gv_m);
		vtnoTxt = (EditText) findViewById(R.id.edt_carnum_gv_m);
		selectBtn = (Button) findViewById(R.id.btn_save_gv_m);
		clearBtn = (Button) findViewById(R.id.btn_delete_gv_m);
		et_srdays =(EditText) findViewById(R.id.edt_carnum_gv_days);
		ibtn_scan=(ImageButton) findViewById(R.id.ibtn_scan);
		
		backBtn.setOnClickListener(this);
		typeBtn.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		ibtn_scan.setOnClickListener(this);
		
		// -1 is what a query returns when the days box was empty, so passing it back in keeps the
		// box empty.
		if(srDays!=-1){
			et_srdays.setText(srDays+"");
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == backBtn.getId()){	//返回上一页面
			onBackPressed();
		}else if(v.getId() == typeBtn.getId()){	//选择会员类型
			// Covers a failed load, a syserror reply and a server total of zero.
			if(vtnameArray == null || vtnameArray.length == 0){
				Toast.makeText(GuestvipFilterActivity.this, "会员类型为空", Toast.LENGTH_SHORT).show();
				return;
			}
			final ArrayAdapter<String> guestTypeAdapter = new ArrayAdapter  
					<String>(GuestvipFilterActivity.this,android.R.layout.select_dialog_singlechoice,vtnameArray);
			AlertDialog.Builder builder = new AlertDialog.Builder(GuestvipFilterActivity.this);
			// Starts from the current text, so pressing 确定 without tapping an item keeps the
			// current name.
			vtname = vtnameTxt.getText().toString();
			builder.setSingleChoiceItems(guestTypeAdapter, -1, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// A click stores the name. The field text and its id change only on 确定.
					vtname = guestTypeAdapter.getItem(item).toString();
				}
			});
			// Not cancelable, so the dialog closes only through 确定 or 取消.
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					vtnameTxt.setText(vtname);
					// Runs after the text is set, so vtid follows the confirmed name.
					getVtid();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog= builder.create();
			dialog.show();
		}else if(v.getId() == selectBtn.getId()){	//查询VIP会员
			String guestname = guestnameTxt.getText().toString().trim().replace(" ", "");
			String mobile = mobileTxt.getText().toString().trim().replace(" ", "");
			String srdays=et_srdays.getText().toString().trim().replace(" ", "");
			String type = vtnameTxt.getText().toString();
			String vipno = vtnoTxt.getText().toString();
			
			// Each entry is a {key, value} pair. A type is sent as its vtid, not its name, and
			// only while the type box has text.
			List<String []>listFiter = new ArrayList<String[]>();
			if(!TextUtils.isEmpty(guestname))
				listFiter.add(new String[]{"guestname",guestname});
			if(!TextUtils.isEmpty(mobile))
				listFiter.add(new String[]{"mobile",mobile});
			if(!TextUtils.isEmpty(type))
				listFiter.add(new String[]{"vtid",vtid});
			if(!TextUtils.isEmpty(vipno))
				listFiter.add(new String[]{"vipno",vipno});
			if(!TextUtils.isEmpty(srdays))
				listFiter.add(new String[]{"srdays",srdays});
			
			// An empty box becomes "-1" so that parseInt has a number for the srdays extra.
			if(TextUtils.isEmpty(srdays))
				srdays="-1";
			intent = new Intent();
			intent.putExtra("listFilter", (Serializable)listFiter);
			intent.putExtra("srdays", Integer.parseInt(srdays));
			// Result code 7 with listFilter and srdays.
			setResult(7, intent);
			finish();
		}else if(v.getId() == clearBtn.getId()){
			// vtid is not reset, but it is sent only while the type box has text, so a cleared
			// type is left out.
			guestnameTxt.setText("");
			mobileTxt.setText("");
			vtnameTxt.setText("");
			vtnoTxt.setText("");
			et_srdays.setText("");
		}else if (v.getId() == ibtn_scan.getId()) {
			intent = new Intent();
			intent.setClass(GuestvipFilterActivity.this, CaptureActivity.class);
			// Request code 1; onActivityResult checks only for RESULT_OK and reads the "code"
			// extra.
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//会员卡扫码结果
		if (resultCode == RESULT_OK) {
			String code = data.getStringExtra("code");
			vtnoTxt.setText(code);
		}
	}
	
	/**
	 * Walks every entry, so with duplicate names the last match wins; with no match, vtid keeps
	 * its earlier value.
	 */
	private void getVtid(){
		for(int i = 0; i < vtnameArray.length; i++){
			if(vtnameArray[i] == vtname){
				vtid = vtidArray[i];
			}
		}
	}
	
	//异步加载弹出框数据
	class mTask extends AsyncTask<String, List<String>, ArrayList<GuestType>>{
		@Override
		protected void onPostExecute(ArrayList<GuestType> result) {
			super.onPostExecute(result);
			
			// Dismissed whatever the outcome; a null result leaves the arrays as they were.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if(result != null){
				guesttypeList = result;
				vtnameArray = new String[guesttypeList.size()];
				vtidArray = new String[guesttypeList.size()];
				for(int i = 0; i < guesttypeList.size(); i++){
					vtidArray[i] = guesttypeList.get(i).getVtId();
					vtnameArray[i] = guesttypeList.get(i).getVtName();
				}
			}
		}

		@Override
		protected ArrayList<GuestType> doInBackground(String... params) {
			// doInBackground runs off the UI thread, so the dialog is shown through a posted
			// Runnable.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// Asks for the first page of Constants.ROWS rows, sorted by vtid ascending, with
				// only the vtid and vtname fields.
				jsonObject.put("page", 1);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "vtid");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "vtid,vtname");
				String response = HttpUtils.doPostBuy("guesttypelist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// Unlike the add screen, shows the server's own syserror text.
				if(json.toString().contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(GuestvipFilterActivity.this, "", "", syserror);
						}
					});
					return null;
				}
				// Rows are read only when total is above 0, using the uppercase keys VTID and
				// VTNAME.
				int total = json.getInt("total");
				JSONArray array = json.getJSONArray("rows");
				if(total > 0){
					for(int i = 0; i < array.length(); i++){
						JSONObject obj = array.getJSONObject(i);
						// Writes into the activity's vtid and vtname fields, so after loading they
						// hold the last row's values.
						vtid = obj.getString("VTID");
						vtname = obj.getString("VTNAME");
						guestType = new GuestType(vtid, vtname);						
						guesttypeList.add(guestType);
					}
					return guesttypeList;
				}else{
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
	}
	
	/**
	 * Posts to the UI thread; it creates the loading dialog once and only re-shows it later.
	 */
	private void showProgressBar(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dialog == null){
					dialog = LoadingDialog.getLoadingDialog(GuestvipFilterActivity.this);
					dialog.show();
				}else if(!dialog.isShowing()){
					dialog.show();
				}
			}
		});
	}
}
