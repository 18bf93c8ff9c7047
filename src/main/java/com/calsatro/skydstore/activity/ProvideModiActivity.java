/*
 * Lets the user view, edit, check and delete one supplier record, identified by the provid taken
 * from the launching intent. On create, MyTask fetches the record with getprovidebyid and fills
 * the form. When the name field loses focus with a changed name, MyTask2 checks it with
 * findprovidebyname. Save and delete each post to the server on a plain thread, then broadcast the
 * result with the caller's list position and finish. Every request first calls showProgressBar,
 * which shares the single dialog field that the result handlers dismiss.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks through the shared onClick switch registered in setListener, and focus changes
 * through onFocusChange; the class itself is passed as both listeners.
 */
public class ProvideModiActivity extends BaseActivity implements View.OnFocusChangeListener{


	private ImageButton imgBtn_back;
	private Button btn_save;
	private Button btn_delete;
	private CheckBox cb_forbidden;
	/**
	 * Starts as the id in the intent's Provide, is overwritten by the PROVID the server returns,
	 * and is sent in every request.
	 */
	private String provid;
	/**
	 * Sent as the noused field on save and packed into the broadcast Provide, so it must agree
	 * with the checkbox state.
	 */
	private String noused="0";
	private EditText et_provname,et_address,et_postcode,et_linkman,et_tel,et_mobile,et_bankname,et_accountno,et_taxno,et_discount,et_remark;
	private Dialog dialog;
	/**
	 * Name as loaded from the server; onFocusChange skips the duplicate check while the edited
	 * name still equals it.
	 */
	private String provname;
	/**
	 * List index from the caller, or -1 if absent, echoed back in both broadcasts so the receiver
	 * can find the row.
	 */
	private int position;
	private String data[];
	private TextView tv_pricetype;
	private ImageButton imgBtn_pricetype;
	/**
	 * Committed index into the price type array; position_chioce2 holds the uncommitted pick while
	 * the dialog is open.
	 */
	private int position_chioce=0;
	private String priceType;
	private String pricetype;
	/**
	 * Value sent as pricetype on save; load sets it from the server and the dialog's OK button
	 * sets it to the chosen index.
	 */
	private int pricetype_code;
	private int position_chioce2;
	/**
	 * NOUSED value as loaded, passed unchanged in the save broadcast beside the new noused.
	 */
	private String oldnoused;
	/**
	 * Opaque value from the launching intent, returned as-is in the save broadcast.
	 */
	private String nousedfilter;
	private CheckBox cb_permission;
	/**
	 * First digit of MainActivity.qxpublic; the value 1 makes the permission checkbox visible,
	 * which feeds alluser on save.
	 */
	private int authorize_param;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provide_modi);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();


		// Runs after initView and setListener because onPostExecute writes into the views that
		// initView looks up.
		new MyTask().execute();
	}

	private void initView() {
	   Intent it = getIntent();
	   // Only the provid of this passed object is used; every other field is reloaded from the
	   // server.
	   Provide prov = (Provide) it.getSerializableExtra("prov");
	   position = it.getIntExtra("position", -1);
	   nousedfilter = it.getStringExtra("nousedfilter");
	   provid = prov.getProvid();
		imgBtn_back = (ImageButton) findViewById(R.id.im_prov_modi_back);
		btn_save = (Button) findViewById(R.id.btn_prov_save);
		btn_delete = (Button) findViewById(R.id.btn_prov_delete);
		cb_forbidden = (CheckBox) findViewById(R.id.cb_pro_forbidden);
		et_provname = (EditText) findViewById(R.id.et_provname2);
		et_address = (EditText) findViewById(R.id.et_provaddress2);
		et_postcode = (EditText) findViewById(R.id.et_provpostcode2);
		et_tel = (EditText) findViewById(R.id.et_provttel2);
		et_linkman = (EditText) findViewById(R.id.et_provlinkman2);
		et_mobile = (EditText) findViewById(R.id.et_provmobile2);
		et_bankname = (EditText) findViewById(R.id.et_provbankname2);
		et_accountno = (EditText) findViewById(R.id.et_provaccountno2);
		et_taxno = (EditText) findViewById(R.id.et_provtaxno2);
		et_discount = (EditText) findViewById(R.id.et_provdiscount2);
		et_remark = (EditText) findViewById(R.id.et_prov_remark2);
	    tv_pricetype = (TextView) findViewById(R.id.tv_prov_modi_pricetype);
		imgBtn_pricetype = (ImageButton) findViewById(R.id.img_prov_modi_pricetype);
		cb_permission = (CheckBox) findViewById(R.id.cb_pro_permission);
		InputFilter[] filters = {new EditInputFilter()};
		et_discount.setFilters(filters);
		if(!TextUtils.isEmpty(MainActivity.qxpublic)){
			// Takes one character and parses it as a number, e.g. qxpublic "1…" gives 1 and shows
			// the box; any other digit leaves it at its layout visibility.
			authorize_param = Integer.parseInt(String.valueOf(MainActivity.qxpublic.charAt(0)));
			if(authorize_param==1){
				cb_permission.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		cb_forbidden.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		imgBtn_pricetype.setOnClickListener(this);
		et_provname.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Checks only when focus leaves the field, the text is not empty and it differs from the
		// loaded name, so re-focusing an untouched name sends no request.
		if(!hasFocus){
			String provname2 = et_provname.getText().toString();
			if(!provname2.equals(provname)){
				if(!TextUtils.isEmpty(provname2)){
					new MyTask2().execute();
				}
			}
			
		}

	}
	
	/**
	 * Asks the server whether the typed name is acceptable for this provid; returns "1" when
	 * accepted, the server's msg when refused, and null on syserror or an exception.
	 */
	class MyTask2 extends AsyncTask<String, Void, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses even for a null result, because showProgressBar was called in
			// doInBackground on every path.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if(result!=null){
				// Only a refusal message is shown; "1" and null end silently, null having already
				// been reported from doInBackground.
				if(!result.equals("1")){
					AlertDialog.Builder builder = new AlertDialog.Builder(ProvideModiActivity.this);
					builder.setMessage(result);
					builder.setCancelable(false);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing the name means the next focus loss finds an empty field and
							// sends no further check.
							et_provname.setText("");
							et_provname.setFocusable(true);
							et_provname.requestFocus();
							et_provname.setFocusableInTouchMode(true);
							
						}
					});
					builder.create().show();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			// The show is posted to the UI thread before the network call, so it is queued ahead
			// of onPostExecute's dismiss.
			showProgressBar();
			final String provname = et_provname.getText().toString();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("provid", provid);
				jsonObject.put("provname",provname);

				String response = HttpUtils.doPost("findprovidebyname", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// Matches "syserror" anywhere in the serialized response, key or value, and then
				// treats the reply as a server error.
				if(json.toString().contains("syserror")){
		    		final String syserror = json.getString("syserror");
		    		runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ProvideModiActivity.this, "", "", syserror);
							
						}
					});
				}else{
					// A missing or non-numeric result throws and is reported as the
					// network-problem toast.
					int result = Integer.parseInt(json.getString("result"));
					 if(result==1){
						 s = "1";
					 }else{
						s = json.getString("msg");
					 }
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						
					}
				});
			}
			
			return s;
			
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_prov_modi_back:
			onBackPressed();
			break;
		case R.id.btn_prov_save:
			save();
			break;
		// noused follows this box when clicked: "1" when checked, "0" when not; loading sets it too.
		case R.id.cb_pro_forbidden:// 禁用
			if(cb_forbidden.isChecked()){
				noused = "1";
			}else{
				noused = "0";
			}
			break;
		case R.id.btn_prov_delete:
			showDeleteDialog();
			break;
		case R.id.img_prov_modi_pricetype:
			showDialogs();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Reloads the labels each time; resetting position_chioce2 and pricetype to the committed
	 * choice makes Cancel discard a tentative pick. Example: committed 0, user taps 1 then Cancel,
	 * and 0 stays; tap 1 then OK gives pricetype_code 1.
	 */
	private void showDialogs() {
		
		 data = getResources().getStringArray(R.array.pricetype);  
		 AlertDialog.Builder mul_dialog = new AlertDialog.Builder(ProvideModiActivity.this);  
         position_chioce2 = position_chioce;
         pricetype = data[position_chioce];
         mul_dialog.setSingleChoiceItems(data, position_chioce, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int position) {
				pricetype = data[position].toString();
				position_chioce2 = position;
			}
		});
         mul_dialog.setCancelable(false);
         mul_dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_pricetype.setText(pricetype);
				position_chioce = position_chioce2;
				// The code sent on save is the list index itself, the same mapping MyTask uses
				// when loading (0 to index 0, anything else to index 1).
				pricetype_code = position_chioce;
			}
		});
         // A null listener lets Cancel just close the dialog without touching position_chioce or
         // the label.
         mul_dialog.setNegativeButton("取消", null);
         mul_dialog.create().show();
		
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ProvideModiActivity.this);
    	builder.setMessage("供应商资料删除后不能恢复,是否继续删除？");
    	builder.setCancelable(false);
    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
			}
		});
    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing is deleted until this confirmation; the negative button only cancels the
				// dialog.
				delete();
				
			}
		});
    	builder.create().show();
		
	}
	/**
	 * 删除供应商信息
	 */
	protected void delete() {
		
		
		// The request runs off the UI thread; all dialog and toast work is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				showProgressBar();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("provid", provid);
					final String response = HttpUtils.doPost("delprovidebyid", jsonObject,0);  //删除供应商信息
					JSONObject json = new JSONObject(response);
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(ProvideModiActivity.this, "", "", syserror);
								
							}
						});
					}else{
						final int result = Integer.parseInt(json.getString("result"));
						final String msg = json.getString("msg");
						if(result==1){//1：成功
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ProvideModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								}
							});
							// The broadcast carries only the position, so the receiver removes the
							// row by index before this screen finishes.
							Intent it = new Intent();
							it.putExtra("position", position);
							it.setAction("action.provmodi.delete");
							sendBroadcast(it);
							finish();
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ProvideModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							
						}
					});
				}
				
			}
		}).start();
		
	}

	/*
	 * 修改资料
	 */
	private void save() {
		// trim plus replace strips every space, inner ones too, so "Acme Co" is sent as "AcmeCo".
		final String provname = et_provname.getText().toString().trim().replace(" ", "");
		final String address = et_address.getText().toString().trim().replace(" ", "");
		final String postcode = et_postcode.getText().toString().trim().replace(" ", "");
		final String tel = et_tel.getText().toString().trim().replace(" ", "");
		final String linkman = et_linkman.getText().toString().trim().replace(" ", "");
		final String mobile = et_mobile.getText().toString().trim().replace(" ", "");
		final String bankname = et_bankname.getText().toString().trim().replace(" ", "");
		final String accountno = et_accountno.getText().toString().trim().replace(" ", "");
		final String taxno = et_taxno.getText().toString().trim().replace(" ", "");
		final String discount = et_discount.getText().toString().trim().replace(" ", "");
		String priceType = tv_pricetype.getText().toString().trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		if(TextUtils.isEmpty(provname)){
			Toast.makeText(this, "供应商名称不能为空", Toast.LENGTH_SHORT).show();
		}else if(discount.equals(".")||TextUtils.isEmpty(discount)){
			Toast.makeText(this, "请输入折扣", Toast.LENGTH_SHORT).show();
		}else{
			// A single character here is a digit, so only "0" and "1" pass; "2" is refused.
			if(discount.length()==1){
				int d = Integer.parseInt(discount);
				if(d>1){
					Toast.makeText(this, "请输入小于1且最多带两位小数的折扣数", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Compares the full value, e.g. "1.5" is 1.5 and refused while "0.85" passes.
			if(discount.length()>1){
				BigDecimal big = new BigDecimal(discount);
				if(big.doubleValue()>1){
					Toast.makeText(this, "请输入小于1且最多带两位小数的折扣数", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Counts digits after the point: "0.12345" has length 7 and the point at index 1, so
			// 7-1-1 = 5 exceeds 4 and is refused.
			if(discount.contains(".")){
				int index = discount.indexOf(".");
				if(discount.length()-index-1>4){
					Toast.makeText(this, "最多只能输入四位有效数字", Toast.LENGTH_SHORT).show();
					return;
				}
				
			}
			// Needs both a shown label and a code other than -1; an empty label stops the save
			// even when pricetype_code is set.
			if(TextUtils.isEmpty(priceType)||pricetype_code==-1){
				Toast.makeText(this, "请选择价格方式", Toast.LENGTH_SHORT).show();
			}else{
				new Thread(new Runnable() {
    				
    				@Override
    				public void run() {
    					showProgressBar();
    					try {
    						JSONObject jsonObject = new JSONObject();
    						jsonObject.put("flyang", "20150107");
    						jsonObject.put("provid", provid);
    						jsonObject.put("provname", provname);
    						jsonObject.put("noused", noused);
    						jsonObject.put("discount", discount);
    						jsonObject.put("pricetype", pricetype_code+"");
    						// Optional fields are added only when non-empty, so a field the user
    						// cleared is left out rather than sent as an empty string.
    						if(!TextUtils.isEmpty(address)){
    							jsonObject.put("address", address);
    						}
    						if(!TextUtils.isEmpty(postcode)){
    							jsonObject.put("postcode", postcode);
    						}
    						if(!TextUtils.isEmpty(tel)){
    							jsonObject.put("tel", tel);
    						}
    						if(!TextUtils.isEmpty(linkman)){
    							jsonObject.put("linkman", linkman);
    						}
    						if(!TextUtils.isEmpty(mobile)){
    							jsonObject.put("mobile", mobile);
    						}
    						if(!TextUtils.isEmpty(bankname)){
    							jsonObject.put("bankname", bankname);
    						}
    						if(!TextUtils.isEmpty(taxno)){
    							jsonObject.put("taxno", taxno);
    						}
    						if(!TextUtils.isEmpty(accountno)){
    							jsonObject.put("accountno", accountno);
    						}
    						if(!TextUtils.isEmpty(remark)){
    							jsonObject.put("remark", remark);
    						}
    						// Sent whether or not the permission box is visible; an unchecked box
    						// sends 0.
    						if(cb_permission.isChecked()){
    							jsonObject.put("alluser", 1);
							}else{
								jsonObject.put("alluser", 0);
							}
    						final String response = HttpUtils.doPost("updateprovidebyid", jsonObject, 0);
    						JSONObject json = new JSONObject(response);
    						if(json.toString().contains("syserror")){
    							final String syserror = json.getString("syserror");
    							runOnUiThread(new Runnable() {
    								
    								@Override
    								public void run() {
    									LoadingDialog.setLoadingDialogDismiss(dialog);
    									ShowDialog.showPromptDialog(ProvideModiActivity.this, "", "", syserror);
    									
    								}
    							});
    						}else{
    							final int result = json.getInt("result");
    							final String msg = json.getString("msg");
    							if(result==1){ //成功
    								runOnUiThread(new Runnable() {
										
    	    							@Override
    	    							public void run() {
    	    								LoadingDialog.setLoadingDialogDismiss(dialog);
    	    								Toast.makeText(ProvideModiActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
    	    								// Clears the form before finish so the old values are
    	    								// not left in the fields while the screen closes.
    	    								et_provname.setText("");
    	    								et_address.setText("");
    	    								et_postcode.setText("");
    	    								et_linkman.setText("");
    	    								et_tel.setText("");
    	    								et_mobile.setText("");
    	    								et_bankname.setText("");
    	    								et_taxno.setText("");
    	    								et_accountno.setText("");
    	    								et_remark.setText("");
    	    								et_provname.setFocusable(true);
    	    								et_provname.setFocusableInTouchMode(true);
    	    								et_provname.requestFocus();
    	    							}
    	    						});
    								// Uses the short Provide constructor with only the fields the
    								// list row needs, taken from the trimmed values that were
    								// sent.
    								Provide prov = new Provide(provid, "", provname, linkman, mobile, noused);
    								Intent it = new Intent();
    								it.setAction("action.provmodi.save");
    								it.putExtra("provide", prov);
    								// Both the previous and new noused values go out so the
    								// receiver can compare them against nousedfilter.
    								it.putExtra("oldnoused",oldnoused);
    					   			it.putExtra("position", position);
    					   			it.putExtra("nousedfilter", nousedfilter);
    					   			it.putExtra("position", position);
    					   			sendBroadcast(it);
    								finish();
    							}else{
    								runOnUiThread(new Runnable() {
    									
    									@Override
    									public void run() {
    										LoadingDialog.setLoadingDialogDismiss(dialog);
    										Toast.makeText(ProvideModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
    								Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
    								
    							}
    						});
    					}
    				}
    			}).start();
			}
		}

	}

	/**
	 * 显示进度条
	 */
	public void showProgressBar() {
		// Safe to call from background threads because the work is posted; it reuses the existing
		// dialog unless MyTask's handler set the field back to null.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(ProvideModiActivity.this);
					dialog.show();
				}

			}
		});
	}

	/**
	 * Loads the record named by provid; doInBackground returns a Provide only when the server
	 * reports exactly one row, and null otherwise.
	 */
	class MyTask extends AsyncTask<String, Void, Provide>{

		@Override
		protected void onPostExecute(Provide result) {
			super.onPostExecute(result);
			// Unlike the other handlers it also clears the field, so the next showProgressBar
			// builds a new dialog.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
			}
			if(result!=null){
				et_provname.setText(result.getProvname());
				et_address.setText(result.getAddress());
				et_postcode.setText(result.getPostcode());
				et_linkman.setText(result.getLinkman());
				et_tel.setText(result.getTel());
				et_mobile.setText(result.getMobile());
				et_bankname.setText(result.getBankname());
				et_accountno.setText(result.getAccountno());
				et_taxno.setText(result.getTaxno());
				et_remark.setText(result.getRemark());
				et_discount.setText(ArithUtils.format(1, result.getDiscount()));
		    	// Parsed as an integer; a code of 0 selects index 0 and any other value selects
		    	// index 1.
		    	pricetype_code = Integer.parseInt(result.getPricetype());
		    	if(pricetype_code==0){
		    		position_chioce=0;
		    		tv_pricetype.setText("进价");
		    	}else{
		    		position_chioce=1;
		    		tv_pricetype.setText("零价折扣");
		    	}
				// Syncs both the checkbox and noused, since noused is otherwise changed only by
				// clicks on the box.
				if(result.getNoused().equals("1")){
					cb_forbidden.setChecked(true);
					noused = "1";
				}else{
					cb_forbidden.setChecked(false);
					noused = "0";
				}
			}
		}

		@Override
		protected Provide doInBackground(String... params) {
			Provide provide = null;
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("provid", provid);
				// Names the columns to return; the reply's row keys come back in upper case, as
				// read below.
				jsonObject.put("fieldlist","provid,provname,accid,address,tel,noused,postcode,linkman,"
						+ "mobile,bankname,accountno,taxno,discount,pricetype,remark");

				String response = HttpUtils.doPost("getprovidebyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
	    		if(json.toString().contains("syserror")){
		    		final String syserror = json.getString("syserror");
		    		runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ProvideModiActivity.this, "", "", syserror);
							
						}
					});
				}else{
					int total = json.getInt("total");
					// Zero or several rows are both treated as failure and leave provide null, so
					// onPostExecute fills nothing.
					if(total==1){
						JSONArray jsonArray = json.getJSONArray("rows");
						JSONObject obj = jsonArray.getJSONObject(0);
						provid = obj.getString("PROVID");
						// Written to the activity field, not a local, so onFocusChange can compare
						// later edits with the stored name.
						ProvideModiActivity.this.provname = obj.getString("PROVNAME");
						String address = obj.getString("ADDRESS");
						String tel = obj.getString("TEL");
						oldnoused = obj.getString("NOUSED");
						String postcode = obj.getString("POSTCODE");
						String linkman = obj.getString("LINKMAN");
						String mobile = obj.getString("MOBILE");
						String bankname = obj.getString("BANKNAME");
						String accountno = obj.getString("ACCOUNTNO");
						String taxno = obj.getString("TAXNO");
						String discount = obj.getString("DISCOUNT");
						String pricetype = obj.getString("PRICETYPE");
						String remark = obj.getString("REMARK");
						provide = new Provide(provid, "", ProvideModiActivity.this.provname, address, postcode, linkman, 
								 tel, mobile, bankname, accountno, taxno, discount, pricetype, remark, oldnoused);
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(ProvideModiActivity.this, "获取供应商信息失败", Toast.LENGTH_SHORT).show();
								
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						
					}
				});
			}
			return provide;
		}
		
		
	}
	
	/**
	 * Limits typing in the discount box to values of at most 1 with at most PONTINT_LENGTH
	 * decimals. Returning dest.subSequence(dstart, dend) keeps the replaced range as it was, which
	 * for plain typing is empty, so the keystroke is dropped.
	 */
	public class EditInputFilter implements InputFilter{

		
		public static final int MAX_VALUE = 1;  
	    public static final int PONTINT_LENGTH = 2;  
	    Pattern p = Pattern.compile("[0-9]*");  
	    
		
		@Override
		public CharSequence filter(CharSequence src, int start, int end,
				Spanned dest, int dstart, int dend) {
			String oldtext = dest.toString();
			System.out.println(oldtext);
			 // Deleting passes an empty src; returning null lets the framework apply the deletion
			 // unchanged.
			 if("".equals(src.toString())){  //避免删除时出错
				 return null;
			 }
			// Digits only, with the whole src matched; "." is allowed only while the text has no
			// point yet.
			Matcher m = p.matcher(src);
			if(oldtext.contains(".")){
				if(!m.matches()){//输入的数字中是否有非0-9的字符  
	               return null;  
	           }  
			}else{
				if(!m.matches()&&!src.equals(".")){//输入的数字中是否有非0-9的字符  
	                return null;  
	            } 
			}
			
	          
	           
	           if(!src.toString().equals("")){
	        	 //在空输入框中先输入 . 时补成 0.
	        	   if(oldtext.length()==0 && ".".equals(String.valueOf(src.toString().charAt(0)))){  
	 	              
	 	              return "0.";  
	 	          }
	        	   
	        	   
	        	   // Treats the new text as appended at the end, e.g. "0.8" plus "5" gives 0.85
	        	   // and is accepted, while "1" plus "5" gives 15 and is refused.
	        	   double dold=Double.parseDouble(oldtext+src.toString());  //当前值+即将输入的值
		           if(dold>MAX_VALUE){  
		        	    Toast.makeText(ProvideModiActivity.this, "折扣不能大于1", Toast.LENGTH_SHORT).show();
		               // Typing "." after "1" gives "1.", which parses to 1.0, not above
		               // MAX_VALUE, so the next branch handles that case.
		               return dest.subSequence(dstart, dend); 
		           }else if(dold==1.0&&(src.toString().equals("."))){//处理文本框中原有数字为1的情况下，在其后面再输入点号  
		               
		        	   Toast.makeText(ProvideModiActivity.this, "折扣不能大于1", Toast.LENGTH_SHORT).show();
		               return dest.subSequence(dstart, dend);  
		           }
	          

	       	if(oldtext.contains(".")){  
	           
	           //以下是判断小数位是否超过其PONTINT_LENGTH  
	           int index=oldtext.indexOf(".");
	          
	           
	          
	           // dend is the cursor position: with "0.85" and the cursor at the end, 4-1 = 3
	           // exceeds 2 and the digit is refused.
	           if(dend-index>PONTINT_LENGTH){  
					return dest.subSequence(dstart, dend);  
				}  
	       }  
	       
	       
	       
	           
	           // For an insertion dstart equals dend, so this returns src unchanged.
	           return dest.subSequence(dstart, dend)+src.toString();  

	       
	           }
			
			return null;
			
		}
		
	}

}
