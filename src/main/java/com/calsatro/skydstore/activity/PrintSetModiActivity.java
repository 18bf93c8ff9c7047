/*
 * Edits one print-port record handed in through the intent's "warehouse" extra. onCreate reads the
 * intent, wires the clicks, then starts MyTask, which fetches the record and fills the name field
 * and the disable checkbox. Save and delete each run on a plain thread that posts JSON to the
 * server and moves UI work back with runOnUiThread. On success they broadcast the outcome with the
 * list position, then finish. All three network paths share one loading dialog held in the dialog
 * field.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONObject;

public class PrintSetModiActivity extends BaseActivity {
	
	private EditText et_housename;
	private ImageButton imgBtn_back;
	private Button btn_save,btn_delete;
	private TextView tv_title;
	private CheckBox cb_forbidden;
	/**
	 * Starts as the houseid of the intent's warehouse and is replaced by the server's PRTID once
	 * the fetch succeeds; save and delete send whichever value is current.
	 */
	private String prtid;//id
	private Dialog dialog;
	private String noused="0";//是否禁用
	/**
	 * Set only by MyTask from the fetched NOUSED value and passed along in the save broadcast, so
	 * it is still null if save succeeds before the fetch has parsed.
	 */
	private String oldnoused;
	private WareHouse warehouse;
	/**
	 * Defaults to -1 when the intent has no "position"; it is echoed back unchanged in both the
	 * delete and save broadcasts.
	 */
	private int position;
	private String nousedfilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printset_modi);
		initView();
		setLinstener();
		// Must follow initView, because the task reads prtid in the background and writes to
		// et_housename and cb_forbidden when it finishes.
		new MyTask().execute();
	}


	private void initView() {
		Intent it=getIntent();
		// The caller must supply this extra; if it is absent, warehouse is null and the next
		// getHouseid call throws.
		warehouse=(WareHouse) it.getSerializableExtra("warehouse");
		nousedfilter=it.getStringExtra("nousedfilter");
		prtid=warehouse.getHouseid();
		position=it.getIntExtra("position", -1);
		
		tv_title=(TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("修改打印端口");
		
		imgBtn_back=(ImageButton) findViewById(R.id.img_common_back_other);
		
		btn_save=(Button) findViewById(R.id.btn_storeQueren1);
		btn_delete=(Button) findViewById(R.id.btn_shop_delete);
		
		cb_forbidden=(CheckBox) findViewById(R.id.cb_shop_forbidden);
		
		et_housename=(EditText) findViewById(R.id.et_stoName1);
		
	}
	
	private void setLinstener() {
		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		cb_forbidden.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
			case R.id.img_common_back_other:
				finish();
				break;
			// A click on the checkbox has already toggled it, so isChecked gives the new state:
			// "1" means disabled and "0" means enabled.
			case R.id.cb_shop_forbidden:
				if(cb_forbidden.isChecked()){
					noused="1";
				}else{
					noused="0";
				}
				break;
			case R.id.btn_storeQueren1:
				save();
				break;
			case R.id.btn_shop_delete:
				showDeleteDialog();
				break;	
			default:
				break;
		}
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("打印端口资料删除后不能恢复,是否继续删除？");
		// Not cancelable, so the dialog closes only through its buttons, and only the positive
		// button starts the delete request.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * 删除打印接口信息
	 */
	private void delete() {
		new Thread(new Runnable(){

			@Override
			public void run() {
				// The dialog is posted to the UI thread, so it may appear after the request below
				// has already started.
				showProgressBar();
				
				try {
					//第一步，拼装JOSN
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("prtid", prtid);
					
					
					//第二步，调接口
					String response=HttpUtils.doPost("delprintsetbyid", jsonObject,0);
					
					
					//第三步，解析JSON
					JSONObject json= new JSONObject(response);

					// The branch is chosen by a substring test over the whole serialized reply, so
					// the text "syserror" anywhere in it, key or value, leads here.
					if(json.toString().contains("syserror")){
						final String  syserror=json.getString("syserror");
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(PrintSetModiActivity.this, "", "", syserror);
							}});
					}else{
						// A result of 1 means success; any other value shows the server's "msg"
						// text instead.
						int result=json.getInt("result");
						if(result==1){
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(PrintSetModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							//发送广播，删除成功的数据
							Intent it = new Intent();
							// Only the position is sent, so the receiver has to find the deleted
							// row by its index in the list.
							it.putExtra("position", position);
							it.setAction("action.shopmodi.delete");
							sendBroadcast(it);
							finish();
						}else{
							final String msg=json.getString("msg");
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(PrintSetModiActivity.this, msg, Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
						
					}
				} catch (Exception e) {
					// Any exception ends here, whether from building the JSON, the network call,
					// parsing, or a missing key, and the user always sees the same network
					// message.
					e.printStackTrace();
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
			
		}).start();
	}
	/**
	 * 保存修改
	 */
	private void save() {
		
		// replace removes every space, not only the ends, so " Front Desk " is sent as "FrontDesk"
		// and a name made only of spaces is rejected.
		final String housename = et_housename.getText().toString().replace(" ", "").trim();
		if(TextUtils.isEmpty(housename)){
			Toast.makeText(this, "请输入打印端口名称！", Toast.LENGTH_SHORT).show();
		}else{
			new Thread(new Runnable(){
				@Override
				public void run() {
					showProgressBar();
					
					try {
						//第一步，拼装JOSN
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("prtid", prtid);
						jsonObject.put("prtname", housename);
						// The checkbox is read directly when the thread runs; noused is sent as
						// the integer 1 or 0, while the broadcast below stores it as the string
						// "1" or "0".
						if(cb_forbidden.isChecked()){
							jsonObject.put("noused", 1);
						}else{
							jsonObject.put("noused", 0);
						}
						
						//第二步，调接口
						String response=HttpUtils.doPost("updateprintsetbyid", jsonObject,0);
						
						
						//第三步，解析JSON
						JSONObject json= new JSONObject(response);
						
						
						if(json.toString().contains("syserror")){
							final String  syserror=json.getString("syserror");
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(PrintSetModiActivity.this, "", "", syserror);
								}});
						}else{
							int result= json.getInt("result");
							final String msg=json.getString("msg");
							
							if(result==1){
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(PrintSetModiActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
								Intent it = new Intent();
								it.setAction("action.shopmodi.save");
								
								// This local object hides the warehouse field and carries only the
								// name, id and disabled flag, not the address fields.
								WareHouse warehouse = new WareHouse();
								warehouse.setHousename(housename);
								warehouse.setHouseid(prtid);
								warehouse.setNoused(cb_forbidden.isChecked() ? "1" : "0");
								it.putExtra("warehouse", warehouse);
								
								it.putExtra("position", position);
								it.putExtra("oldnoused", oldnoused);
								it.putExtra("nousedfilter", nousedfilter);
								sendBroadcast(it);
								finish();
							}else{
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(PrintSetModiActivity.this, msg, Toast.LENGTH_SHORT).show();
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
								
							}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}
					
				}
			
				
			}).start();
		}
	}
	
	/**
	 * Builds the dialog lazily the first time and later only shows it again if it is hidden;
	 * callers run on worker threads, so all dialog work is posted to the UI thread.
	 */
	private void showProgressBar(){
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if(dialog==null){
					dialog=LoadingDialog.getLoadingDialog(PrintSetModiActivity.this);
					dialog.show();
				}else if(!dialog.isShowing()){
					dialog.show();
				}
			}});
	}
	
	class MyTask extends AsyncTask<String, Void, WareHouse>{

		@Override
		protected void onPostExecute(WareHouse result) {
			super.onPostExecute(result);
			// The dialog is nulled after dismissal, so the next showProgressBar call builds a new
			// one.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
			}
			if(result!=null){
				et_housename.setText(result.getHousename());
				// NOUSED equal to "1" checks the box; any other value leaves it unchecked.
				if(result.getNoused().equals("1")){
					cb_forbidden.setChecked(true);
				}else{
					cb_forbidden.setChecked(false);
				}
				
			}
		}

		@Override
		protected WareHouse doInBackground(String... params) {
			showProgressBar();
			WareHouse house=null;
			try {
				//第一步，拼装JOSN
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("prtid", prtid);
				// Five columns are requested, but only PRTID, PRTNAME and NOUSED are read below.
				jsonObject.put("fieldlist", "prtid,prtname,noused,ipstr,port");
				
				//第二步，调接口
				String response=HttpUtils.doPost("getprintsetbyid", jsonObject,0);
				
				
				//第三步，解析JSON
				JSONObject json= new JSONObject(response);
				
				if(json.toString().contains("syserror")){
					final String  syserror=json.getString("syserror");
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							ShowDialog.showPromptDialog(PrintSetModiActivity.this, "", "", syserror);
						}});
				}else{
					int total= json.getInt("total");
					// Only a total of exactly 1 builds a result; 0 or more than 1 shows the
					// failure toast and returns null.
					if(total==1){
						JSONObject obj=json.getJSONArray("rows").getJSONObject(0);
						// The id is replaced with the server's copy, and the later save and delete
						// calls use that value.
						prtid = obj.getString("PRTID");
						String housename=obj.getString("PRTNAME");//打印端口名称
						oldnoused=obj.getString("NOUSED");//是否禁用
						
						house = new WareHouse();
						house.setHouseid(prtid);
						house.setHousename(housename);
						house.setNoused(oldnoused);
					}else{
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(PrintSetModiActivity.this, "获取店打印端口信息失败", Toast.LENGTH_SHORT).show();
							}
						});
					
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}
			// Null on any failure path, and onPostExecute then leaves the name field and the
			// checkbox as they are.
			return house;
		}
		
	}
}
