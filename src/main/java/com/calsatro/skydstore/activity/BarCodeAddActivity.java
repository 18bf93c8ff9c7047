/*
 * Screen for adding a barcode to a ware. The user types or scans a barcode and types a ware
 * number, which is looked up on the server to fill the name, brand and ware id; colour and size
 * come back from helper screens, either as activity results or as broadcasts. Save posts the
 * barcode with the ware, size and colour ids on a worker thread, and on success broadcasts the new
 * record as action_codeAdd. The id and name fields are shared: the lookup, the results and the
 * receiver write them, and save reads them. The colour, size and save taps each start a lookup
 * instead when the box text differs from the stored number.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WarebarCode;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品条码添加类
 */
public class BarCodeAddActivity extends BaseActivity{
	private TextView title;
	private Button saveBtn;
	private ImageButton backImgBtn;// 返回按钮
	private ImageButton wareImgBtn;// 商品查询按钮
	private ImageButton scancodeBtn;//条码扫描按钮
	private ImageButton colorImgBtn;//颜色查询按钮
	private ImageButton sizeImgBtn;//尺码查询按钮
	private EditText barcodeTxt;// 条码编号
	private EditText warenoTxt;// 商品货号
	private EditText warenameTxt;// 商品名称
	private EditText colorTxt;//颜色
	private EditText sizeTxt;//尺码
	private EditText brandTxt;// 品牌
	/**
	 * The ids are what the save request sends. The names are shown in the boxes and copied into
	 * the broadcast record. wareno holds the last looked-up or typed number, which taps compare
	 * with the box.
	 */
	private String wareno, warename, wareid, brandname, barcode,sizeid,colorid,sizename,colorname;
	/**
	 * Reused for every screen launch and for the success broadcast.
	 */
	private Intent intent;
	/**
	 * Created on first use by showProgressBar and reused afterwards, so both the lookup and save
	 * paths dismiss the same dialog.
	 */
	private Dialog dialog;// 读取数据时的进度条
	private WareCode wareCode;
	private WarebarCode warebarCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_add);
		// Keeps the keyboard hidden when the screen opens, even if a box takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		mRegisterReceiver();
	}

	public void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("增加条码");

		barcodeTxt = (EditText) findViewById(R.id.barcode_bc_a);// 条码编号
		warenoTxt = (EditText) findViewById(R.id.wareno_bc_a);// 货号
		// Leaving the ware number box starts the server lookup that fills the name, brand and
		// wareid.
		warenoTxt.setOnFocusChangeListener(new MyFocusListener());
		warenameTxt = (EditText) findViewById(R.id.warename_bc_a);// 商品名称
		brandTxt = (EditText) findViewById(R.id.brand_bc_a);// 品牌
		colorTxt = (EditText) findViewById(R.id.color_bc_a);// 颜色
		sizeTxt = (EditText) findViewById(R.id.sizeno_bc_a);// 尺码
		backImgBtn = (ImageButton) findViewById(R.id.img_common_back_other);// 返回按钮
		wareImgBtn = (ImageButton) findViewById(R.id.wareimgBtn_bc_a);// 查询按钮
		scancodeBtn = (ImageButton) findViewById(R.id.saomiaoBtn_bc_a);// 扫描按钮
		colorImgBtn = (ImageButton) findViewById(R.id.colorimgBtn_bc_a);//颜色查询按钮
		sizeImgBtn = (ImageButton) findViewById(R.id.sizeimgBtn_bc_a);//尺码查询按钮
		saveBtn = (Button) findViewById(R.id.saveBtn_bc_a);
		backImgBtn.setOnClickListener(this);
		scancodeBtn.setOnClickListener(this);
		wareImgBtn.setOnClickListener(this);
		colorImgBtn.setOnClickListener(this);
		sizeImgBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}
	/**
	 * 动态注册广播
	 * */
	public void mRegisterReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modiWareCode");
		filter.addAction("action_modisize");
		filter.addAction("action_modiColor");
		// Registered for the activity's whole life and paired with unregisterReceiver in
		// onDestroy.
		registerReceiver(mReceiver, filter);
	}
	private BroadcastReceiver mReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Each handled action fills both the id that save sends and the name shown, the same
			// as the matching result codes in onActivityResult.
			if (action.equals("action_modisize")) {
				Size size=(Size) intent.getSerializableExtra("size");
				sizename=size.getSizeName();
				sizeTxt.setText(sizename);
				sizeid=size.getSizeId();
			}else if (action.equals("action_modiColor")) {
				Color color=(Color) intent.getSerializableExtra("color");
				colorid=color.getColorId();
				colorname=color.getColorName();
				colorTxt.setText(colorname);
			}
			
		}
	};
	/**
	 * 动态注销广播
	 * */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	// 点击事件
	public void onClick(View v) {
		if (v.getId() == backImgBtn.getId()) { // 返回按钮
			onBackPressed();
		} else if (v.getId() == scancodeBtn.getId()) { // 扫码按钮
			intent = new Intent();
			intent.setClass(BarCodeAddActivity.this, CaptureActivity.class);
			// Shares request code 1 with the colour and size screens; onActivityResult switches on
			// the result code, so the request code does not tell them apart.
			startActivityForResult(intent, 1);
		} else if (v.getId() == wareImgBtn.getId()) { // 查询按钮
			// Spaces are removed anywhere in the number, not only at the ends, before it is passed
			// as the help screen's starting filter.
			String wareno = warenoTxt.getText().toString().trim().replace(" ", "");
			intent = new Intent();
			intent.setClass(BarCodeAddActivity.this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", wareno);
			intent.putExtra("isVisible", true);
			startActivityForResult(intent, 0);
		}else if (v.getId()==colorImgBtn.getId()) {//颜色查询点击事件
			// This local shadows the field, so the field is read below as this.wareno.
			String wareno=warenoTxt.getText().toString();
			// Colour and size lookups need a ware number first. A number typed but not yet looked
			// up is looked up first, as leaving its box does, and the next tap opens the list; the
			// lookup keeps the server's spelling of the number, so case is not compared.
			if (TextUtils.isEmpty(wareno)) {
				Toast.makeText(BarCodeAddActivity.this,"商品货号不能为空", Toast.LENGTH_SHORT).show();
			}else if (!wareno.equalsIgnoreCase(this.wareno)) {
				new MyFocusListener().onFocusChange(warenoTxt, false);
			}else {
				intent=new Intent();
				intent.setClass(BarCodeAddActivity.this,ColorHelpActivity.class);
				intent.putExtra("wareid", wareid);
				startActivityForResult(intent, 1);
			}
		}else if (v.getId()==sizeImgBtn.getId()) {//尺码查询点击事件
			// Here the unqualified wareno is the field, since this branch declares no local of
			// that name.
			if (warenoTxt.getText().toString().equals("")) {
				Toast.makeText(BarCodeAddActivity.this,"商品货号不能为空", Toast.LENGTH_SHORT).show();
			}else if (!warenoTxt.getText().toString().equalsIgnoreCase(wareno)) {
				new MyFocusListener().onFocusChange(warenoTxt, false);
			}else {
				intent=new Intent();
				intent.setClass(BarCodeAddActivity.this,SizeHelpActivity.class);
				intent.putExtra("wareid", wareid);
				startActivityForResult(intent, 1);
			}
		}else if (v.getId()==saveBtn.getId()) {
			if (warenoTxt.getText().toString().equals("")) {
				Toast.makeText(BarCodeAddActivity.this,"商品货号不能为空", Toast.LENGTH_SHORT).show();
			}else if (!warenoTxt.getText().toString().equalsIgnoreCase(wareno)) {
				// A number typed but not yet looked up is looked up first, as for the lists.
				new MyFocusListener().onFocusChange(warenoTxt, false);
			}else {
				// Read only after the ware check, so a tap that only starts a lookup never checks
				// the barcode.
				barcode = barcodeTxt.getText().toString();
				if (TextUtils.isEmpty(barcode)) {
					Toast.makeText(BarCodeAddActivity.this,"条码不能为空", Toast.LENGTH_SHORT).show();
				}else {
					//添加条码
					new Thread(new Runnable() {
						public void run() {
							// Returns at once; the dialog is shown later by a posted runnable on
							// the UI thread.
							showProgressBar();
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("flyang", "20150107");
								jsonObject.put("barcode", barcode);
								jsonObject.put("wareid", wareid);
								jsonObject.put("sizeid", sizeid);
								jsonObject.put("colorid", colorid);
								String response = HttpUtils.doPost("addwarebarcode", jsonObject,0);
								JSONObject json = new JSONObject(response);
								// Checks the whole JSON text, so "syserror" appearing anywhere in
								// the response, even inside a value, takes the error branch.
								if (json.toString().contains("syserror")) {
									final String syserror = json.getString("syserror");
									runOnUiThread(new Runnable() {
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											ShowDialog.showPromptDialog(BarCodeAddActivity.this, "", "", syserror);
										}
									});
								} else {
									String code = json.getString("result");
									final String msg = json.getString("msg");
									if (code.equals("1")) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(BarCodeAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
												LoadingDialog.setLoadingDialogDismiss(dialog);
												// Barcode and size are cleared but the ware and
												// colour are kept, so the next barcode can be
												// entered for another size of the same ware.
												barcodeTxt.setText("");
												sizeTxt.setText("");
												// Cleared so a later save sends no size until one is
												// picked again.
												sizeid = null;
												barcodeTxt.setFocusable(true);
												barcodeTxt.setFocusableInTouchMode(true);
												barcodeTxt.requestFocus();
											}
										});
										// Runs on the worker thread right after posting the UI
										// update. The record takes the server's msg as its first
										// value along with the current names, and sizename is not
										// cleared, so it still holds the size just saved.
										BarCodeAddActivity.this.intent=new Intent();
										intent=intent.setAction("action_codeAdd");
										warebarCode=new WarebarCode(msg, barcode, wareno, warename, colorname, sizename);
										intent.putExtra("barcode",warebarCode);
										sendBroadcast(intent);
									} else {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(BarCodeAddActivity.this, msg, Toast.LENGTH_SHORT).show();
												LoadingDialog.setLoadingDialogDismiss(dialog);
											}
										});
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
							}
						}
					}).start();
				}
			}
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code each helper screen returns, not on the request code:
		// RESULT_OK (-1) comes from the scanner, 1 from the ware search, 2 from colour and 3 from
		// size.
		switch (resultCode) {
		case RESULT_OK://扫描
			//处理扫描结果（在界面上显示）
			String code=data.getStringExtra("code");
			barcodeTxt.setText(code);
			break;
		case 1://商品查询
			// Sets the fields as well as the boxes, so wareno now matches the box and the colour,
			// size and save taps go straight through.
			wareCode=(WareCode) data.getSerializableExtra("warecode");
			wareid = wareCode.getWareId();
			wareno = wareCode.getWareno();
			warenoTxt.setText(wareno);
			warename = wareCode.getWarename();
			warenameTxt.setText(warename);
			brandname = wareCode.getBrandName();
			brandTxt.setText(brandname);
			break;
		case 2://颜色返回
			Color color=(Color) data.getSerializableExtra("color");
			colorid=color.getColorId();
			colorname=color.getColorName();
			colorTxt.setText(colorname);
			break;
		case 3://尺码返回
			Size size=(Size) data.getSerializableExtra("size");
			sizeid=size.getSizeId();
			sizename=size.getSizeName();
			sizeTxt.setText(sizename);
			break;
		default:
			break;
		}
	}

	// 进度条
	private void showProgressBar() {
		// Called from background threads, so the dialog is touched only inside the posted
		// runnable.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(BarCodeAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * 焦点改变监听器 显示商品名称
	 */
	class MyFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {
				// The field is set to the typed text at once, before the lookup answers. The next
				// colour, size or save tap therefore passes the match check even while the lookup
				// runs or after it finds nothing, with wareid left null in those cases.
				wareno = warenoTxt.getText().toString();
				if (!wareno.equals("")) {
					new MyTask().execute(wareno);
				}
			}
		}
	}
	/**
	 * 异步任务类
	 */
	class MyTask extends AsyncTask<String, List<String>, WareCode> {
		@Override
		protected void onPostExecute(WareCode result) {
			super.onPostExecute(result);
			// Dismisses here for every lookup outcome, because the error and not-found branches in
			// doInBackground do not dismiss it.
			dialog.dismiss();
			// A null result, from no match or any error, blanks the name and brand so no earlier
			// ware's details stay on screen.
			if (result != null) {
				warenameTxt.setText(result.getWarename());
				brandTxt.setText(result.getBrandName());
			} else {
				warenameTxt.setText("");
				brandTxt.setText("");
			}
		}

		@Override
		protected WareCode doInBackground(String... params) {
			showProgressBar();
			// Cleared before the request so that a failed or empty lookup leaves no earlier ware's
			// id for save or the help screens.
			wareCode = null;
			wareid = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("wareno", params[0]);
				jsonObject.put("fieldlist", "a.wareno,a.warename,a.wareid,c.brandname");
				String response = HttpUtils.doPost("getwarecodebyno", jsonObject,0);
				JSONObject json = new JSONObject(response);
				// Same whole-text test as the save path. Here the dialog is not dismissed in this
				// branch; onPostExecute does it.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(BarCodeAddActivity.this, "", "", syserror);
						}
					});
				} else {
					// The server sends total as a string and it is parsed. A non-numeric value
					// throws and shows the network toast.
					int total = Integer.parseInt(json.getString("total"));
					if (total >= 1) {
						JSONArray wares = json.getJSONArray("rows");
						// Only the first row is used when several wares match. The keys are upper
						// case, unlike the lower-case fieldlist names in the request. Reading them
						// overwrites wareno with the server's spelling.
						JSONObject obj = wares.getJSONObject(0);
						wareid = obj.getString("WAREID");
						wareno = obj.getString("WARENO");
						warename = obj.getString("WARENAME");
						brandname = obj.getString("BRANDNAME");
						wareCode = new WareCode(wareid, wareno, warename, brandname);
					}else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(BarCodeAddActivity.this, "无此商品！",Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Returns the activity's wareCode field, which is null when nothing is found or an
			// error occurs.
			return wareCode;
		}
	}
}
