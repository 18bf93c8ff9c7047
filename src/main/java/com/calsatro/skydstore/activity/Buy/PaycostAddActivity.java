/*
 * Creates a purchase expense note from a supplier, a charge item, a warehouse, an amount and a
 * remark, then sends it to the server. initView takes the default warehouse and staff name from
 * MainActivity's static fields and routes clicks to onClick. The picker screens all start with
 * request code 1, and onActivityResult stores what they return. Save and commit both run checkEdit
 * and then CommitTask, which posts the fields as JSON to "addpaycost". On success it clears the
 * form and broadcasts the new Paycost under "action_PaycostAdd"; commit also asks for confirmation
 * first, sets a state flag and closes the screen.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.ChargesHelpActivity;
import com.calsatro.skydstore.activity.HouseHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.domain.Paycost;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.util.List;

import org.json.JSONObject;

public class PaycostAddActivity extends BaseActivity {
	private ImageButton backBtn;
	private EditText dateTxt,houseNameTxt ,handnoTxt,provnameTxt,cgnameTxt,remarkTxt;
	private FilterEdit currTxt;
	private Button saveBtn,commitBtn;
	private TextView title;
	//提交的数据
	private String providid,cgid,notedate,noteno,id,handno,provname,cgname,curr,remark,houseName,houseId,epname;
	private Intent intent;
	/**
	 * Created on first use by showProgressBar and reused for every later submission.
	 */
	private Dialog dialog;
	private Paycost paycost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycost_add);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {
		epname = MainActivity.epname;
		houseName = MainActivity.housename;
		houseId = MainActivity.houseid;
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("增加采购费用单");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_pco_a);
		handnoTxt = (EditText) findViewById(R.id.txt_handno_pco_a);
		provnameTxt = (EditText) findViewById(R.id.txt_provname_pco_a);
		cgnameTxt = (EditText) findViewById(R.id.txt_charges_pco_a);
		currTxt = (FilterEdit) findViewById(R.id.txt_curr_pco_a);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_pco_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_pco_a);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		houseNameTxt.setText(houseName);
		commitBtn = (Button) findViewById(R.id.commitBtn_pco_a);
		// Limits the amount box to 8 characters.
		currTxt.setMaxLength(8);

		backBtn.setOnClickListener(this);
		provnameTxt.setOnClickListener(this);
		cgnameTxt.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		// This date is only shown to the user: the request never sends it, and CommitTask replaces
		// notedate with the server's NOTEDATE.
		dateTxt.setText(CommonUtils.getTime("yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WareHouse house;
		Provide provid;
		Charges charges ;
		// The switch uses resultCode rather than requestCode because every picker is started with
		// request code 1. Code 3 carries a Charges, 32 a Provide and 4 a WareHouse; any other
		// code, such as a cancelled pick, changes nothing.
		switch (resultCode) {
		case 3:
			charges = (Charges) data.getSerializableExtra("charges");
			cgid = charges.getChargesId();
			cgname = charges.getChargesName();
			cgnameTxt.setText(cgname);
			break;
		case 32:
			provid = (Provide) data.getSerializableExtra("provide");
			provname= provid.getProvname();
			providid = provid.getProvid();
			provnameTxt.setText(provname);
			break;
		case 4:
			house = (WareHouse) data.getSerializableExtra("store");
			houseName = house.getHousename();
			houseId = house.getHouseid();
			houseNameTxt.setText(houseName);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.txt_provname_pco_a:
			intent = new Intent();
			intent.setClass(this, ProvideHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.txt_charges_pco_a:
			intent = new Intent();
			intent.setClass(this, ChargesHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.txt_housename_pc_a:
			intent = new Intent(this,HouseHelpActivity.class);
			// Passes a "shopflag" of 1 to the warehouse picker.
			intent.putExtra("shopflag", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.saveBtn_pco_a:
			if(checkEdit())
			new CommitTask().execute("0");
			break;
		case R.id.commitBtn_pco_a:
			if(checkEdit()){
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage("提交之后不能修改,删除,是否确定提交？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							// "5" marks a commit; CommitTask turns it into statetag 1 and closes
							// the screen on success.
							new CommitTask().execute("5");
							}
						})
						.setNegativeButton("取消",null);
				builder.create().show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Reads every box, then checks, in order, supplier, charge item, amount present and amount
	 * non-zero. The first check that fails shows its toast and returns false. For example, "-0.00"
	 * and "." are rejected as zero, while "0.5" passes because the 5 breaks the zero pattern.
	 */
	private boolean checkEdit(){
		notedate=dateTxt.getText().toString();
		handno=handnoTxt.getText().toString();
		cgname =cgnameTxt.getText().toString();
		curr=currTxt.getText().toString();
		remark=remarkTxt.getText().toString();
		provname=provnameTxt.getText().toString();
		boolean checkEdit;
		if (TextUtils.isEmpty(provname)) {
			checkEdit=false;
			Toast.makeText(getApplicationContext(), "未选择供应商", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(cgnameTxt.getText().toString())) {
			checkEdit=false;
			Toast.makeText(this, "未选择费用项目", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(currTxt.getText().toString())) {
			checkEdit=false;
			Toast.makeText(getApplicationContext(), "请输入金额", Toast.LENGTH_SHORT).show();
		} else if (curr.matches("[-+]?0*\\.?0*")) {
			// amount consists only of zeros (optionally signed or with a decimal point)
			checkEdit=false;
			Toast.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT).show();
		}else {
			checkEdit=true;
		}
		return checkEdit;
	}

	/**
	 * Runs with one parameter, "0" or "5", and does all of its work, including UI updates routed
	 * through runOnUiThread, inside doInBackground.
	 */
	class CommitTask extends AsyncTask<String, List<String>, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on both success and failure, so the loading dialog closes whatever path
			// doInBackground took.
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected String doInBackground(final String... param) {
			// Goes through runOnUiThread because doInBackground runs off the main thread.
			showProgressBar();
			try {
				JSONObject object = new JSONObject();
				object.put("flyang", "20150107");
				object.put("handno", handno);
				object.put("curr", curr);
				object.put("remark", remark);
				// The ids are sent only when set, so a missing pick leaves the key out of the
				// request instead of sending an empty value.
				if (!TextUtils.isEmpty(cgid)) {
					object.put("cgid", cgid);
				}
				if(!TextUtils.isEmpty(providid)){
					object.put("provid", providid);				
				}
				if(!TextUtils.isEmpty(houseId)){
					object.put("houseid", houseId);					
				}
				if("5".equals(param[0])){
					object.put("statetag", 1);	
				}
				String result = HttpUtils.doPost("addpaycost", object, 0);
				JSONObject resultObj = new JSONObject(result);
				// Looks for "syserror" anywhere in the serialized reply before reading "result". A
				// server-side error therefore shows a prompt dialog rather than a toast.
				if (!resultObj.toString().contains("syserror")) {
					int i = resultObj.getInt("result");
					if (i == 1) {
						id = resultObj.getString("ID");
						noteno=resultObj.getString("NOTENO");
						notedate= resultObj.getString("NOTEDATE");
						// Keeps the first 11 characters; for a "yyyy-MM-dd HH:mm:ss" value, that
						// is the date plus the space after it. A shorter value throws and ends in
						// the catch below.
						notedate = notedate.substring(0,11);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if("5".equals(param[0])){
									Toast.makeText(PaycostAddActivity.this, "提交成功",
											Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(PaycostAddActivity.this, "添加成功",
											Toast.LENGTH_SHORT).show();
								}
								handnoTxt.setText("");
								provnameTxt.setText("");
								cgnameTxt.setText("");
								currTxt.setText("");
								remarkTxt.setText("");
								dialog.dismiss();
							}
						});
						intent = new Intent();
						intent.setAction("action_PaycostAdd");
						notedate = notedate.substring(0,11);
						if("5".equals(param[0])){
							// The state argument is 1 for a commit and 0 for a save, so receivers
							// of the broadcast can tell the two apart.
							paycost = new Paycost(id, noteno, notedate,provname, curr, cgname,1,epname);
						}else {
							paycost = new Paycost(id, noteno, notedate,provname, curr, cgname,0,epname);
						}
						intent.putExtra("paycost", paycost);
						// Tells any registered receiver, such as the list of notes, that a note
						// was added, with the Paycost as the "paycost" extra.
						sendBroadcast(intent);
						if("5".equals(param[0])){
							finish();
						}
						// onPostExecute only dismisses the dialog, so this value is never read;
						// the null returned below is treated the same way.
						return "success";
					} else {
						// On a result other than 1, the server's "msg" text is shown to the user
						// as is.
						final String msg = resultObj.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PaycostAddActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					final String syserror = resultObj.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(PaycostAddActivity.this, "",
									"", syserror);
						}
					});
				}
			} catch (Exception e) {
				// Any exception, including a JSON parse failure or a missing key, ends here and is
				// reported to the user as a network problem.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	/**
	 * Posts to the UI thread, creates the loading dialog on the first call and otherwise shows it
	 * again only if it is hidden, so repeated submissions never stack dialogs.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(PaycostAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
}
