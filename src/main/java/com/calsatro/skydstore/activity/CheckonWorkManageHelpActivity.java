/*
 * Lets a manager record one attendance status for an employee's shift day and sends it to the
 * server. initView reads the caller's intent extras and the shared account fields on MainActivity,
 * then preselects a status from "qimo". The two radio-group listeners and onClick update the
 * shared fields checkid and dayString. save reads those fields on a worker thread, posts the
 * request, and on success returns the values to the caller through setResult(1).
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 考勤帮助
 */
public class CheckonWorkManageHelpActivity extends BaseActivity {

	private Button btn_complete, btn_close;
	private ImageButton classBtn,classBtn2;
	private LinearLayout layout,layout2;
	/**
	 * accid, accname, epid and epname are copied from MainActivity's static fields; epid2 comes
	 * from the intent and is the epid sent in the request.
	 */
	private String accid, accname, epid, epid2, epname;
	private EditText eTAddTxt ;
	private TextView vTv1,vTV2;
	private RadioButton warenoRb,numberRb,moneyRb,upRb,downRb;
	private RadioGroup rgGroupone,rgGrouptwo;
	private String etString = "", classday, qimo = "";
	/** 挂起的天数 */
	private String dayString = "";
	
	private int tag1 = 0; //记录第一个考勤的选择状态
	private int tag2 = 0;
	private int workid = 0;
	private int checkid = 0; // 0-无效 1-上班 2-迟到 3-挂起 4-下班
	private int classid = 0; // 班次ID
	private int position = 0; // 记录点击什么位置，用于保存后更新列表数据时使用
	private Dialog dialog;
	private String key;
	/**
	 * rLayout is shown while the suspend pickers rLayout2/rLayout3 are hidden; rLayout4/rLayout5
	 * are the 0.5/1 day pickers for the late row.
	 */
	private RelativeLayout rLayout,rLayout2,rLayout3,rLayout4,rLayout5;//弹出日期选择

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkon_work_manage_help);
		// The keyboard stays closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		initListener();

	}

	/**
	 * Must run before initListener, because that method registers listeners on the views found
	 * here.
	 */
	private void initView() {
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		epname = MainActivity.epname;

		// 上一个页传过来的值
		position = getIntent().getIntExtra("position", position);
		epid2 = getIntent().getStringExtra("epid");
		classday = getIntent().getStringExtra("classday");
		workid = getIntent().getIntExtra("workid", 0);
		classid = getIntent().getIntExtra("classid", 0);
		etString = getIntent().getStringExtra("remark");
		qimo = getIntent().getStringExtra("qimo");
		dayString = getIntent().getStringExtra("days");
		// A value of "0" or an empty value gives status 0; any other value is parsed as an int, so
		// a non-numeric value throws NumberFormatException.
		if( qimo.equals("0") || TextUtils.isEmpty(qimo)){
			checkid = 0;
		}else{
			checkid = Integer.valueOf(qimo);
		}

		classBtn = (ImageButton) findViewById(R.id.img_common_delete1);
		classBtn2 = (ImageButton) findViewById(R.id.img_common_delete2);
		btn_complete = (Button) findViewById(R.id.btn_checkwork_complete);
		btn_close = (Button) findViewById(R.id.btn_checkwork_close);
		
		eTAddTxt = (EditText) findViewById(R.id.edt_remark_gv_add);
		vTv1 = (TextView) findViewById(R.id.et_quick_search1);
		vTV2 = (TextView) findViewById(R.id.et_quick_search2);

		eTAddTxt.setText(etString);
		// Only the row for the current status shows the day count passed in; the other row keeps
		// its layout text.
		if(checkid == 3)
			vTv1.setText(dayString + " 天");
		else if(checkid == 2)
			vTV2.setText(dayString + " 天");
		
		rgGroupone = (RadioGroup) findViewById(R.id.rgb_sex);
		rgGrouptwo = (RadioGroup) findViewById(R.id.rgb_sex2);
		warenoRb = (RadioButton) findViewById(R.id.rdb_man_gv_no);
		numberRb = (RadioButton) findViewById(R.id.rdb_man_gv_a);
		moneyRb = (RadioButton) findViewById(R.id.rdb_woman_gv_a);
		upRb = (RadioButton) findViewById(R.id.rdb_man_gv_up);
		downRb = (RadioButton) findViewById(R.id.rdb_man_gv_down);
		layout = (LinearLayout) findViewById(R.id.llout);
		layout2 = (LinearLayout) findViewById(R.id.llout2);
		
		rLayout = (RelativeLayout) findViewById(R.id.linear22);
		rLayout2 = (RelativeLayout) findViewById(R.id.re_shopsalepay_jiezhang);
		rLayout3 = (RelativeLayout) findViewById(R.id.re_shopsalepay_jiezhang1);
		rLayout4 = (RelativeLayout) findViewById(R.id.re_shopsalepay_jiezhang2);
		rLayout5 = (RelativeLayout) findViewById(R.id.re_shopsalepay_jiezhang12);
		
		layout.setOnClickListener(this);
		layout2.setOnClickListener(this);
		rLayout2.setOnClickListener(this);
		rLayout3.setOnClickListener(this);
		rLayout4.setOnClickListener(this);
		rLayout5.setOnClickListener(this);
		
		// tag1 is set to the group holding the preselected button, so the first switch to the
		// other group clears this one.
		if(checkid == 0){
			warenoRb.setChecked(true);
			tag1 = 0;
		}else if(checkid == 1){
			upRb.setChecked(true);
			tag1 = 1;
		}else if(checkid == 2){
			moneyRb.setChecked(true);
			tag1 = 0;
		}else if(checkid == 3){
			numberRb.setChecked(true);
			tag1 = 0;
		}else if(checkid == 4){
			downRb.setChecked(true);
			tag1 = 1;
		}

	}

	private void initListener() {
		classBtn.setOnClickListener(this);
		classBtn2.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		
		// tag1 records the group used last (0 for this group, 1 for the second group). Trace: the
		// user is on suspend (tag1 0) and taps "up". The second group's listener sees tag1 0 and
		// clears this group, which calls this listener with -1. No branch matches, and tag1 stays
		// 0. Back in the second listener, checkid becomes 1 and tag1 becomes 1.
		rgGroupone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {                               
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(tag1 == 1)  rgGrouptwo.clearCheck();
				if(checkedId == R.id.rdb_man_gv_a){
					// Choosing suspend closes the late row's day pickers so only one picker set
					// can be open.
					if(rLayout4.getVisibility()==View.VISIBLE || rLayout5.getVisibility()==View.VISIBLE){
						rLayout5.setVisibility(View.GONE);
						rLayout4.setVisibility(View.GONE);
					}
					checkid = 3;
					tag2 = 3;
					// Picking late or suspend resets the days to 1, and the day label of that row
					// with them.
					dayString = "1";
					vTv1.setText("1   天");
			      }else if(checkedId == R.id.rdb_woman_gv_a){
			    	    // Choosing late closes the suspend pickers and shows rLayout again.
			    	    if(rLayout2.getVisibility()==View.VISIBLE || rLayout3.getVisibility()==View.VISIBLE){
							rLayout2.setVisibility(View.GONE);
							rLayout3.setVisibility(View.GONE);
							rLayout.setVisibility(View.VISIBLE);
						}
			    	   checkid = 2;
			    	   tag2 = 2;
			    	   dayString = "1";
			    	   vTV2.setText("1   天");
			      }
			      else if(checkedId == R.id.rdb_man_gv_no){
			    	  // The "none" choice leaves dayString unchanged, but save only sends days for
			    	  // status 2 or 3.
			    	  checkid = 0;
			    	  tag2 = 0;
			      }
			      tag1 = 0;
				
			}});  
		
		rgGrouptwo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {                               
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// In the cleared-group callback, checkedId is -1, so neither branch below runs.
				if(tag1 == 0)  rgGroupone.clearCheck();
				
				if(checkedId == R.id.rdb_man_gv_up){
				      checkid = 1;
				      tag2 = 1;
				}else if(checkedId == R.id.rdb_man_gv_down){
					checkid = 4;
					tag2 = 4;
				}
				tag1 = 1;
			}});  
	
	}
	
	@Override
	public void onClick(View v) {
		// The row and its icon share a case, so tapping either one toggles the same picker.
		switch (v.getId()) {
		case R.id.llout:
		case R.id.img_common_delete1:
			// The suspend day pickers open only while status 3 is selected; otherwise the tap does
			// nothing.
			if(checkid==3){//挂起时
				if(rLayout4.getVisibility()==View.VISIBLE || rLayout5.getVisibility()==View.VISIBLE){
					rLayout5.setVisibility(View.GONE);
					rLayout4.setVisibility(View.GONE);
					rLayout.setVisibility(View.GONE);
				}
				// The pickers open or close together; if one of them is visible without the other,
				// neither branch runs.
				if(rLayout2.getVisibility() == View.GONE && rLayout3.getVisibility() == View.GONE){
					rLayout2.setVisibility(View.VISIBLE);
					rLayout3.setVisibility(View.VISIBLE);
					rLayout.setVisibility(View.GONE);
				}else if(rLayout2.getVisibility() == View.VISIBLE && rLayout3.getVisibility() == View.VISIBLE){
					rLayout2.setVisibility(View.GONE);
					rLayout3.setVisibility(View.GONE);
					rLayout4.setVisibility(View.GONE);
					rLayout5.setVisibility(View.GONE);
					rLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Each day choice sets the row label and dayString to the same value, then closes its
		// pickers; save sends that dayString.
		case R.id.re_shopsalepay_jiezhang:
			vTv1.setText("0.5 天");
			rLayout2.setVisibility(View.GONE);
			rLayout3.setVisibility(View.GONE);
			rLayout.setVisibility(View.VISIBLE);
			dayString = "0.5";
			break;
		case R.id.re_shopsalepay_jiezhang1:
			vTv1.setText("1   天");
			rLayout2.setVisibility(View.GONE);
			rLayout3.setVisibility(View.GONE);
			rLayout.setVisibility(View.VISIBLE);
			dayString = "1";
			break;
		case R.id.re_shopsalepay_jiezhang2:
			vTV2.setText("0.5 天");
			rLayout4.setVisibility(View.GONE);
			rLayout5.setVisibility(View.GONE);
			dayString = "0.5";
			break;
		case R.id.re_shopsalepay_jiezhang12:
			vTV2.setText("1   天");
			rLayout4.setVisibility(View.GONE);
			rLayout5.setVisibility(View.GONE);
			dayString = "1";
			break;
		case R.id.llout2:
		case R.id.img_common_delete2:
			// The late day pickers toggle only while status 2 is selected.
			if(checkid == 2){//迟到时
				if(rLayout5.getVisibility()==View.GONE && rLayout4.getVisibility()==View.GONE){
					rLayout5.setVisibility(View.VISIBLE);
					rLayout4.setVisibility(View.VISIBLE);
				}else if(rLayout5.getVisibility()==View.VISIBLE && rLayout4.getVisibility()==View.VISIBLE){
					rLayout5.setVisibility(View.GONE);
					rLayout4.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.btn_checkwork_close:
			finish();
			overridePendingTransition(0, R.anim.push_down_out);
			break;
		case R.id.btn_checkwork_complete:
			
			// Spaces are removed everywhere, not only at the ends, so a remark of only spaces
			// counts as empty, stops with a prompt and sends no request.
			String etString = eTAddTxt.getText().toString().trim().replace(" ", "");

			if (TextUtils.isEmpty(etString)) {
				Toast.makeText(CheckonWorkManageHelpActivity.this, "请输入备注！", Toast.LENGTH_SHORT).show();
				return;
			}

			save(etString);// 保存数据

			break;
		}
	}

	/**
	 * The network call runs off the UI thread; each UI change afterward is posted back with
	 * runOnUiThread.
	 */
	private void save(final String etString) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The dialog creation is queued on the main thread before any dismiss runnable
				// posted later by this thread, so dialog is set when dismiss runs.
				showProgressBar();

				// The signature comes from the signed-in epid, while epid2 goes in the epid
				// parameter. lastop carries epname URI-encoded.
				key = SingatureUtil.getSingature(epid);
				String url2 = Constants.HOST + "action=addcheckwork1&accid=" + accid + key + "&epid="
						+ epid2 + "&classday=" + classday + "&classid=" + classid + "&workid="+ workid + "&checkid="+ checkid + "&lastop=" + Uri.encode(epname);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Only workid 0 or 1 adds a remark parameter; any other workid sends the remark in
				// neither field.
				if (workid == 0) {
					params.add(new BasicNameValuePair("TXT_remark0", etString));
				} else if (workid == 1) {
					params.add(new BasicNameValuePair("TXT_remark1", etString));
				}

				// 迟到和挂起传天数字段
				if (checkid == 2 || checkid == 3) {
					// Only late (2) and suspend (3) send a day count, taken from the last picker
					// choice or the reset to "1".
					params.add(new BasicNameValuePair("TXT_days", dayString));
				}

				try {
					URI uri2 = URI.create(url2);
					String result = HttpUtils.post(uri2, params);
					JSONObject jo = new JSONObject(result);
					// This test checks the serialized JSON text, so "syserror" anywhere in it,
					// even inside a value, takes this branch. getString then throws if that key is
					// missing.
					if(jo.toString().contains("syserror")){
						final String syserror = jo.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(CheckonWorkManageHelpActivity.this, accid, accname, syserror);
							}
						});
					}else {
						// Both keys must be present, or getString throws and the catch below shows
						// the generic failure toast.
						final String re = jo.getString("result");
					    final String msg = jo.getString("msg");
					    if (re.equals("1")) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(CheckonWorkManageHelpActivity.this, "店长帮助考勤成功", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
									// The caller gets position back, so it can update that row of
									// its list without reloading. dayString is sent even when the
									// status takes no day count.
									Bundle bundle = new Bundle();
									bundle.putInt("position", position);
									bundle.putString("remark", etString);
									bundle.putInt("workid", workid);
									bundle.putInt("checkid", checkid);
									bundle.putString("dayString", dayString);
									Intent intent = new Intent();
									intent.putExtras(bundle);
									// Result code 1 marks success; closing with the button sets no
									// result.
									setResult(1, intent);
									finish();
									overridePendingTransition(0, R.anim.push_down_out);
								}
							});
					    } else {
						    runOnUiThread(new Runnable() {
						    	public void run() {
							       Toast.makeText(CheckonWorkManageHelpActivity.this, msg, Toast.LENGTH_SHORT).show();
							       dialog.dismiss();
							    }
						    });
					    }
					}
				} catch (Exception e) {
					// Any failure in the request, the JSON parsing or a missing key ends here. The
					// dialog is closed and the screen stays open, so the user can retry.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(CheckonWorkManageHelpActivity.this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Always posts its work to the UI thread, so the worker thread in save can call it.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// A dialog that is still showing is reused; otherwise a new one replaces the
				// field, so dismiss calls always target the latest dialog.
				if (dialog != null && dialog.isShowing()) {
					dialog.show();

				} else {

					dialog = LoadingDialog.getLoadingDialog(CheckonWorkManageHelpActivity.this);
					dialog.show();

				}
			}
		});
	}

}
