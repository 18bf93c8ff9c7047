/*
 * Shows every size of one ware, identified by the wareid intent extra, in a grid and lets the user
 * change which are selected. MyTask posts "waresizelist", turns each row into a Size with its
 * selbj and isused values in listSize, then binds that list to a SizeChooseHelpAdapter or
 * refreshes the existing one. The submit button goes straight back when nothing was loaded or the
 * adapter reports no change; otherwise save sends each size's id and selbj to "writewaresize" on a
 * worker thread and finishes the activity on success. One loading dialog field is shared by
 * showProgressBar and every dismissal.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.SizeChooseHelpAdapter;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SizeChooseHelpActivity extends BaseActivity {
	private String epid;
	private String epname;
	private String accid;
	private String wareid; // 商品ID
	/**
	 * True only when the accid1 extra is present, non-empty and not "0".
	 */
	private boolean isProvSync;// 是否同步
	private Button btn_sizegroup;
	private TextView tv_title;
	private GridView gv_sizegroup;
	/**
	 * Filled by MyTask and handed to the adapter, which then shares it.
	 */
	private List<Size> listSize = new ArrayList<Size>();
	private ImageButton imgBtn_back;
	private Dialog dialog;
	/**
	 * Null until the first load returns at least one size.
	 */
	private SizeChooseHelpAdapter adapter2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_size_choose_help);
		initView();
		new MyTask().execute();
	}

	private void initView() {
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		Intent intent = getIntent();
		wareid = intent.getStringExtra("wareid");
		String accid1=intent.getStringExtra("accid1");
		// A missing or empty extra is treated as "0".
		accid1 = TextUtils.isEmpty(accid1) ? "0" : accid1;
        if(!accid1.equals("0")){
        	isProvSync = true;
        }else{
        	isProvSync = false;
        }
        
		gv_sizegroup = (GridView) findViewById(R.id.gv_sizegroup);
		btn_sizegroup = (Button) findViewById(R.id.btn_sizegroup);
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("关于");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		CheckBox  checkBox =(CheckBox) findViewById(R.id.cb_isused );
		// Alpha 100 of 255 draws the checkbox background partly transparent.
		checkBox.getBackground().setAlpha(100);;
		tv_title.setText("可用商品尺码");
		btn_sizegroup.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btn_sizegroup.getId()) {
			// 没有改动选择时直接返回，否则提交保存
			if(adapter2==null||adapter2.isChoice==false){
				onBackPressed();
			}else {
				save();
			}

		} else if (v.getId() == imgBtn_back.getId()) {
			onBackPressed();
		}
	}

	/**
	 * 提交商品尺码的查看修改
	 */
	private void save() {
		// An empty data list stops the save with a toast before any request is built.
		if(adapter2!=null&& adapter2.getData().size()==0){
			Toast.makeText(this, "请选择尺码！", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang","20150107");
					jsonObject.put("wareid", wareid);
			        JSONArray jsonArray = new JSONArray();
					// Every size in the adapter is sent, changed or not, with its selbj as the
					// value.
					List<Size> choiceSize = adapter2.getData();
					for(int i =0;i<choiceSize.size();i++){
						String sizeid = choiceSize.get(i).getSizeId();
						int selbj = choiceSize.get(i).getSelbj();
						JSONObject obj = new JSONObject();
						obj.put("sizeid", sizeid);
						obj.put("value", selbj);
						jsonArray.put(obj);
					}
					jsonObject.put("sizelist", jsonArray);

					String response = HttpUtils.doPost("writewaresize",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(SizeChooseHelpActivity.this, accid,
										"", syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(SizeChooseHelpActivity.this, "保存成功！", Toast.LENGTH_SHORT)
									.show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// Runs after the success toast is posted, closing the screen.
							finish();

						} else {
							// On any result other than 1, the server's msg becomes the toast text.
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(SizeChooseHelpActivity.this, msg,Toast.LENGTH_SHORT).show();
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
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * 显示进度条
	 */
	public void showProgressBar() {

		runOnUiThread(new Runnable() {
			public void run() {

				// Creates the dialog once and calls show on every later call.
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(SizeChooseHelpActivity.this);
					dialog.show();
				}

			}
		});
	}

	class MyTask extends AsyncTask<String, Void, List<Size>> {

		@Override
		protected void onPostExecute(List<Size> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// The dialog is dismissed first, so an early return for a null result or empty list
			// leaves no spinner behind.
			if (result == null || listSize.size() == 0)
				return;
			if(adapter2==null){
				adapter2 = new SizeChooseHelpAdapter(SizeChooseHelpActivity.this, listSize);
				gv_sizegroup.setAdapter(adapter2);
			}else {
				// Later loads refresh the existing adapter instead of creating a new one.
				adapter2.onDataChange(listSize);
			}
		}

		protected List<Size> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang","20150107");
				jsonObject.put("wareid", wareid);
				String response = HttpUtils.doPost("waresizelist", jsonObject,0);
				JSONObject json = new JSONObject(response);
				String mString=json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The dialog is not dismissed here; onPostExecute dismisses it after
							// this branch returns null.
							ShowDialog.showPromptDialog(SizeChooseHelpActivity.this,
									"", "",syserror);
						}
					});
				} else {
					int total = json.getInt("total");
					if (total > 0) {
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj2 = jsonArray.getJSONObject(i);
							String sizeid = obj2.getString("SIZEID");
							String sizname = obj2.getString("SIZENAME");
							// SELBJ and ISUSED are read as strings and parsed to int; non-numeric
							// text throws NumberFormatException, which the catch below reports
							// with the network toast.
							String selbj = obj2.getString("SELBJ");
							String isused = obj2.getString("ISUSED");
							Size size = new Size(sizeid, sizname);
							size.setSelbj(Integer.parseInt(selbj));
							size.setIsused(Integer.parseInt(isused));
							listSize.add(size);
						}
						return listSize;
					} else {
						// A zero total shows the server's msg instead of filling the grid, and the
						// method returns null.
						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						LoadingDialog.setLoadingDialogDismiss(dialog);
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return null;
		}
	}
}
