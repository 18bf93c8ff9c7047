/*
 * Loads one ware barcode record using the id passed in the starting intent. The user can then
 * change its barcode, ware, colour and size, and save the record to the server or delete it there.
 * onCreate wires the views, registers a receiver for colour and size broadcasts, and starts
 * MyTask, which fetches the record and fills the boxes. Pickers and the scanner report back
 * through onActivityResult or the receiver, and each one writes the shared id and name fields.
 * Leaving the ware number box runs MyTask2, which looks the typed number up and replaces wareid
 * and wareno. Save and delete post on worker threads; when the server answers with a result of "1"
 * they return result code 6 or 7 with the list position and finish.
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
 * Every request here shares one loading dialog, shown through showProgressBar and dismissed by
 * whichever callback finishes. The string fields are written both from worker threads and from the
 * UI thread.
 */
public class BarCodeModiActivity extends BaseActivity {

	private ImageButton backImgBtn, scancodeBtn, wareImgBtn, colorImgBtn,
			sizeImgBtn;
	private Button saveBtn, deleteBtn;
	private Intent intent;
	private EditText barcodeTxt, warenoTxt, warenameTxt, brandTxt, colorTxt,
			sizeTxt;
	private WareCode wareCode;
	/**
	 * Current ids and names of the record: the ids go into the save request and the names into the
	 * returned WarebarCode. wareno also marks which typed number has been looked up, because
	 * onClick compares the box against it.
	 */
	private String wareid, wareno, warename, brandname, barcode, sizeid,
			sizename, codeid, colorid, colorname;
	private TextView title;
	/**
	 * Row index read from the intent with a default of 1, handed back unchanged with both the save
	 * and delete results.
	 */
	private int position;
	/**
	 * Rebuilt by MyTask for each row it reads, so after the loop it holds the last row.
	 */
	WarebarCode barcode2;
	/**
	 * Created on first use by showProgressBar and reused for every later request.
	 */
	private Dialog dialog;
	/**
	 * Copy of the saved record that is sent back to the caller after a successful save.
	 */
	private WarebarCode warebarCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_modi);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//隐藏软键盘
		initView();
		// The receiver is registered before the load starts and stays registered until onDestroy
		// unregisters it.
		mRegisterReceiver();
		// Fetches the record for codeid; initView must run first, because it is what reads codeid
		// from the intent.
		new MyTask().execute();
	}
	
	public void initView() {
		intent = getIntent();
		position = intent.getIntExtra("position", 1);
		// Server id of the barcode record; MyTask, save and delete all send it, and MyTask
		// overwrites it with the ID the server returns.
		codeid = intent.getStringExtra("codeid");
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("修改条码");
		barcodeTxt = (EditText) findViewById(R.id.barcode_bc_m);
		warenoTxt = (EditText) findViewById(R.id.wareno_bc_m);
		// Leaving the ware number box triggers a lookup of whatever was typed there.
		warenoTxt.setOnFocusChangeListener(new MyFocus());
		warenameTxt = (EditText) findViewById(R.id.warename_bc_m);
		brandTxt = (EditText) findViewById(R.id.brand_bc_m);
		colorTxt = (EditText) findViewById(R.id.color_bc_m);
		sizeTxt = (EditText) findViewById(R.id.sizeno_bc_m);
		backImgBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		scancodeBtn = (ImageButton) findViewById(R.id.saomiaoBtn_bc_m);
		wareImgBtn = (ImageButton) findViewById(R.id.wareimgBtn_bc_m);
		colorImgBtn = (ImageButton) findViewById(R.id.colorimgBtn_bc_m);
		sizeImgBtn = (ImageButton) findViewById(R.id.sizeimgBtn_bc_m);
		saveBtn = (Button) findViewById(R.id.saveBtn_bc_m);
		deleteBtn = (Button) findViewById(R.id.delete_bc_m);
		// All seven buttons share the one onClick below, which tells them apart by view id.
		backImgBtn.setOnClickListener(this);
		wareImgBtn.setOnClickListener(this);
		scancodeBtn.setOnClickListener(this);
		colorImgBtn.setOnClickListener(this);
		sizeImgBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
	}

	/**
	 * Three actions are listened for, but the receiver acts only on the size and colour ones; any
	 * other action matches neither branch and changes nothing.
	 */
	public void mRegisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modiWareCode");
		filter.addAction("action_modisize");
		filter.addAction("action_modiColor");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Writes the same id and name fields as the colour and size cases of onActivityResult, so a
	 * broadcast pick and a returned pick have the same effect.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_modisize")) {
				Size size = (Size) intent.getSerializableExtra("size");
				sizename = size.getSizeName();
				sizeTxt.setText(sizename);
				sizeid = size.getSizeId();
			} else if (action.equals("action_modiColor")) {
				Color color = (Color) intent.getSerializableExtra("color");
				colorid = color.getColorId();
				colorname = color.getColorName();
				colorTxt.setText(colorname);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by the result code, not the request code, because the scanner and
		// the colour and size pickers are all started with request code 1. RESULT_OK is taken as a
		// scan, 1 as a ware, 2 as a colour and 3 as a size.
		switch (resultCode) {
		case RESULT_OK:
			String code = data.getStringExtra("code");
			barcodeTxt.setText(code);
			break;
		// Choosing a ware replaces wareno, so the box now matches it and the colour, size and save
		// buttons pass their lookup check.
		case 1:
			wareCode = (WareCode) data.getSerializableExtra("warecode");
			wareid = wareCode.getWareId();
			wareno = wareCode.getWareno();
			warenoTxt.setText(wareno);
			warename = wareCode.getWarename();
			warenameTxt.setText(warename);
			brandname = wareCode.getBrandName();
			brandTxt.setText(brandname);
			break;
		case 2:
			Color color = (Color) data.getSerializableExtra("color");
			colorid = color.getColorId();
			colorname = color.getColorName();
			colorTxt.setText(colorname);
			break;
		case 3:
			Size size = (Size) data.getSerializableExtra("size");
			sizeid = size.getSizeId();
			sizename = size.getSizeName();
			sizeTxt.setText(sizename);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backImgBtn.getId()) {
			onBackPressed();
		}
		if (v.getId() == scancodeBtn.getId()) {
			// The box is cleared first, so a cancelled scan, whose result code has no case above,
			// leaves it empty.
			barcodeTxt.setText("");
			intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			startActivityForResult(intent, 1);
		}
		if (v.getId() == wareImgBtn.getId()) {
			intent = new Intent();
			intent.setClass(this, WarecodeHelpActivity.class);
			// Hands the picker the number from the last lookup; the picker answers with result
			// code 1.
			intent.putExtra("wareno", wareno);
			intent.putExtra("isVisible", true);
			startActivityForResult(intent, 0);
		}
		if (v.getId() == colorImgBtn.getId()) {
			// Colour and size lists are requested for the current wareid, so a ware must be chosen
			// before either picker opens. A number typed but not yet looked up is looked up first,
			// as leaving its box does; case is not compared, as the lookup keeps the server's.
			if (warenoTxt.getText().toString().equals("")) {
				Toast.makeText(this, "商品货号不能为空", Toast.LENGTH_LONG).show();
				return;
			} else if (!warenoTxt.getText().toString().equalsIgnoreCase(wareno)) {
				// Only the lookup runs on this click; the picker opens on a later click, once the
				// lookup has replaced wareno.
				new MyFocus().onFocusChange(warenoTxt, false);
			} else {
				intent = new Intent();
				intent.setClass(this, ColorHelpActivity.class);
				intent.putExtra("wareid", wareid);
				startActivityForResult(intent, 1);
			}
		}
		// Same gate as the colour picker: a ware must be known before its sizes are listed, and a
		// pending number is looked up instead of opening the picker.
		if (v.getId() == sizeImgBtn.getId()) {
			if (warenoTxt.getText().toString().equals("")) {
				Toast.makeText(this, "商品货号不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (!warenoTxt.getText().toString().equalsIgnoreCase(wareno)) {
				new MyFocus().onFocusChange(warenoTxt, false);
			} else {
				intent = new Intent();
				intent.setClass(this, SizeHelpActivity.class);
				intent.putExtra("wareid", wareid);
				startActivityForResult(intent, 1);
			}
		}
		// Saving needs a known ware, because wareid comes from the last lookup or pick, not from
		// the text in the box.
		if (v.getId() == saveBtn.getId()) {
			if (warenoTxt.getText().toString().equals("")) {
				Toast.makeText(this, "商品货号不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (!warenoTxt.getText().toString().equalsIgnoreCase(wareno)) {
				// A number typed but not yet looked up is looked up first, as for the lists.
				new MyFocus().onFocusChange(warenoTxt, false);
				// Nothing is sent on this click; save must be pressed again once the lookup has
				// finished.
				return;
			}
			
			// Network work runs off the UI thread; toasts and dialog changes from inside it go
			// through runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					barcode = barcodeTxt.getText().toString();
					// Posts the dialog show to the UI thread ahead of any response callback posted
					// later, so dialog is set by the time those callbacks dismiss it.
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						// flyang carries the same fixed value in every request in this class.
						jsonObject.put("flyang", "20150107");
						jsonObject.put("id", codeid);
						jsonObject.put("barcode", barcode);
						jsonObject.put("wareid", wareid);
						jsonObject.put("sizeid", sizeid);
						jsonObject.put("colorid", colorid);
						// Sends the record id with the new barcode and the ware, size and colour
						// ids; sizeid and colorid are whatever the load or the last pick left.
						String response = HttpUtils.doPost(
								"updatewarebarcodebyid", jsonObject, 0);
						JSONObject json = new JSONObject(response);
						// The test matches the text syserror anywhere in the serialized response,
						// not only as a key.
						if (json.toString().contains("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(
											BarCodeModiActivity.this, "", "",
											syserror);
								}
							});
							return;
						} else {
							// Any result other than "1" shows the server's msg and keeps the
							// screen open for another try.
							final String code = json.getString("result");
							final String msg = json.getString("msg");
							if (code.equals("1")) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(BarCodeModiActivity.this,
												"修改成功", Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								});
								
								// Built from the record id, barcode, ware number and name, colour
								// name and size name; no ware, colour or size ids are passed.
								warebarCode = new WarebarCode(codeid, barcode,
										wareno, warename, colorname, sizename);
								intent = new Intent();
								intent.putExtra("barcode", warebarCode);
								intent.putExtra("position", position);
								// Result code 6 marks an edit and 7 a delete, and both carry
								// position.
								setResult(6, intent);
								finish();
							}else{
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(BarCodeModiActivity.this,
												msg, Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								});
							}
						}
					} catch (Exception e) {
						// Any exception from the request, from parsing or from a missing key ends
						// up here and is reported as a network problem.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(BarCodeModiActivity.this,
										"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						});
					}
				}
			}).start();
		}
		// Nothing is sent until the user confirms; cancelling only closes the box.
		if (v.getId() == deleteBtn.getId()) {
			new AlertDialog.Builder(this)
					.setMessage("删除后将无法恢复,是否继续?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											showProgressBar();
											try {
												JSONObject jsonObject = new JSONObject();
												// Only the record id is needed to delete.
												jsonObject.put("flyang", "20150107");
												jsonObject.put("id", codeid);
												String response = HttpUtils
														.doPost("delwarebarcodebyid",
																jsonObject, 0);
												JSONObject json = new JSONObject(
														response);
												if (json.toString().contains(
														"syserror")) {
													final String syserror = json
															.getString("syserror");
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															LoadingDialog
																	.setLoadingDialogDismiss(dialog);
															ShowDialog
																	.showPromptDialog(
																			BarCodeModiActivity.this,
																			"",
																			"",
																			syserror);
														}
													});
												} else {
													final String code = json
															.getString("result");
													final String msg = json.getString("msg");
													// On success the server's msg is shown rather than a
													// fixed text, and the activity finishes with result
													// 7.
													if (code.equals("1")) {
														runOnUiThread(new Runnable() {
															public void run() {
																Toast.makeText(BarCodeModiActivity.this,
																		msg, Toast.LENGTH_SHORT).show();
																dialog.dismiss();
															}
														});
														
														intent=new Intent();
														intent.putExtra("position", position);
														setResult(7, intent);
														finish();
													}else{
														runOnUiThread(new Runnable() {
															public void run() {
																Toast.makeText(BarCodeModiActivity.this,
																		msg, Toast.LENGTH_SHORT).show();
																dialog.dismiss();
															}
														});
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
												runOnUiThread(new Runnable() {
													public void run() {
														Toast.makeText(BarCodeModiActivity.this,
																"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
														LoadingDialog.setLoadingDialogDismiss(dialog);
													}
												});
											}
										}
									}).start();
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Looks up the typed number only when the box loses focus and is not empty; onClick calls this
	 * directly with false to force the same lookup.
	 */
	class MyFocus implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean onFocus) {
			if (!onFocus) {
				if (!warenoTxt.getText().toString().equals("")) {
					new MyTask2().execute(warenoTxt.getText().toString());
				}
			}
		}
	}

	/**
	 * Loads the record once at start-up; it is started without arguments and reads codeid instead.
	 */
	class MyTask extends AsyncTask<String, List<String>, WarebarCode> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(WarebarCode result) {
			super.onPostExecute(result);
			// Dismisses the dialog that doInBackground asked showProgressBar to show, whatever the
			// outcome.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// A null result leaves the boxes blank; that happens after a system error, an
			// exception, or an empty row list on the first load.
			if (result != null) {
				barcodeTxt.setText(result.getBarCode());
				warenoTxt.setText(result.getWareno());
				warenameTxt.setText(result.getWarename());
				brandTxt.setText(result.getBrandname());
				colorTxt.setText(result.getColorname());
				sizeTxt.setText(result.getSizename());
			}
		}

		@Override
		protected WarebarCode doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", codeid);
				// Asks for the listed columns; the response rows come back with the upper-case
				// keys read below, such as ID and WARENO.
				jsonObject
						.put("fieldlist",
								"a.id,a.wareid,a.barcode,b.warename,b.wareno,a.colorid,c.colorname,a.sizeid,d.sizename,e.brandname");
				String response = HttpUtils.doPost("getwarebarcodebyid",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(BarCodeModiActivity.this,
									"", "", syserror);
						}
					});
					return null;
				} else {
					JSONArray array = json.getJSONArray("rows");
					// Each row overwrites the shared fields, so with several rows the last one
					// wins, and its ids are the ones a later save sends.
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						codeid = obj.getString("ID");
						barcode = obj.getString("BARCODE");
						wareid = obj.getString("WAREID");
						wareno = obj.getString("WARENO");
						warename = obj.getString("WARENAME");
						brandname = obj.getString("BRANDNAME");
						colorid = obj.getString("COLORID");
						colorname = obj.getString("COLORNAME");
						sizeid = obj.getString("SIZEID");
						sizename = obj.getString("SIZENAME");
						barcode2 = new WarebarCode(codeid, barcode, wareid,
								wareno, warename, brandname, colorid,
								colorname, sizeid, sizename);
					}
					return barcode2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Looks up a typed ware number and, on a match, replaces wareid, wareno, warename and
	 * brandname.
	 */
	class MyTask2 extends AsyncTask<String, List<String>, WareCode> {
		@Override
		protected void onPostExecute(WareCode result) {
			super.onPostExecute(result);
			// dialog is already set here, because the show request was posted from doInBackground
			// before this callback.
			dialog.dismiss();
			if (result != null) {
				warenameTxt.setText(result.getWarename());
				brandTxt.setText(result.getBrandName());
			}
		}

		@Override
		protected WareCode doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("wareno", params[0]);
				jsonObject.put("fieldlist",
						"a.wareno,a.warename,a.wareid,c.brandname");
				String response = HttpUtils.doPost("getwarecodebyno",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// total must parse as an integer; when several wares match, only the first row is
				// used.
				if (Integer.parseInt(json.getString("total")) >= 1) {
					JSONObject obj = json.getJSONArray("rows").getJSONObject(0);
					wareid = obj.getString("WAREID");
					wareno = obj.getString("WARENO");
					warename = obj.getString("WARENAME");
					brandname = obj.getString("BRANDNAME");
					// wareno now takes the server's spelling, so the box compares equal ignoring
					// case and the next click goes ahead.
					wareCode = new WareCode(wareid, wareno, warename, brandname);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BarCodeModiActivity.this, "无此商品！", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BarCodeModiActivity.this,
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Returns the field, not a local, so when nothing matches it returns the ware set by
			// an earlier lookup or picker, or null if there was none. onPostExecute then refills
			// the name and brand from that ware.
			return wareCode;
		}
	}

	/**
	 * Can be called from any thread, as the work is posted to the UI thread. The dialog is built
	 * once, and later calls only show it again if it is hidden.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog=LoadingDialog.getLoadingDialog(BarCodeModiActivity.this);
					dialog.show();
				}else{
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}
}
