/*
 * Runs a form for adding a supplier with a name, an optional mobile number, a discount of at most
 * 1 and a price type picked from a list. Leaving a non-empty name field starts MyTask, which asks
 * the server about that name and, when the server answers with any result other than 1, shows its
 * message and clears the field. Saving validates the fields, posts them from a background thread
 * and, on success, broadcasts the new Provide. Both requests share the dialog field:
 * showProgressBar shows it on the UI thread and each completion path dismisses it.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.utils.DataTools;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 类说明：添加供应商
 */
public class ProvideHelpAddActivity extends BaseActivity implements View.OnFocusChangeListener{
	
	private EditText et_provname;
	private EditText et_mobile;
	private ImageButton imgBtn_back;
	private Button btn_save;
	private TextView tv_pricetype;
	private ImageButton imgBtn_pricetype;
	private EditText et_discount;
	
	/**
	 * Overwritten in initView from the "TAG" extra, defaulting to 0; only the value 2 makes a
	 * successful save close the screen.
	 */
	private int tag = 1;
	
	private String accname;
	/**
	 * Overwritten in initView from MainActivity's static fields.
	 */
	private String accid="1";
	private String epname;
	private String epid;
	private String[] data;
	private String pricetype;
	/**
	 * Index of the confirmed price type, sent to the server as a string; it starts at 0, like
	 * position_chioce.
	 */
	private int pricetype_code = 0;
	/**
	 * Tentative choice while the price type dialog is open; it is copied to position_chioce only
	 * when the user confirms.
	 */
	private int position_chioce2 = 0;
		
	private int position_chioce ;
	private String key;
	/**
	 * One loading dialog, created on first use by showProgressBar and reused by later requests.
	 */
	private Dialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provide_help_add);		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setListener();			
	}	

	
	
	private void initView() {
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		
		epname = MainActivity.epname;
		epid = MainActivity.epid;					
		
		// Missing extra gives 0, so the screen stays open after a save.
		tag = getIntent().getIntExtra("TAG", 0);
		
		imgBtn_back = (ImageButton)findViewById(R.id.im_prov_add_back);
		btn_save = (Button)findViewById(R.id.btn_prov_saveAgoon);
		et_provname = (EditText)findViewById(R.id.et_provname);
		et_mobile = (EditText)findViewById(R.id.et_provmobile);
		et_discount = (EditText)findViewById(R.id.et_provdiscount);
		// The discount starts at "1", and the filter then limits what can be typed.
		et_discount.setText("1");
		InputFilter[] filters = {new EditInputFilter()};
		et_discount.setFilters(filters);
		tv_pricetype = (TextView) findViewById(R.id.tv_prov_add_pricetype);
		tv_pricetype.setText("进价");
		imgBtn_pricetype = (ImageButton) findViewById(R.id.img_prov_add_pricetype);
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		imgBtn_pricetype.setOnClickListener(this);

		// Only the name field has a focus listener, so only it triggers the server lookup.
		et_provname.setOnFocusChangeListener(this);

	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		super.onFocusChange(v, hasFocus);
		if(!hasFocus){
			String provname = et_provname.getText().toString();
			if(!TextUtils.isEmpty(provname)){
				// A new lookup runs on every loss of focus with text present, so repeated focus
				// changes send repeated requests.
				new MyTask().execute();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_prov_add_back:
			finish();
			break;
		case R.id.img_prov_add_pricetype:// 选择价格方式
			showDialogs();
			break;
		case R.id.btn_prov_saveAgoon:
			save();
			break;
		default:
			break;
		}
	}

	// 选择价格方式弹出框
	private void showDialogs() {
		data = getResources().getStringArray(R.array.pricetype);	
		// Seeding the tentative choice and label with the confirmed one makes pressing OK without
		// tapping an item keep the current choice.
		position_chioce2 = position_chioce;
		pricetype = data[position_chioce];
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(data, position_chioce,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pricetype = data[which].toString();
						position_chioce2 = which;
					}
				});

		builder.setCancelable(false);
		builder.setPositiveButton("确定", new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_pricetype.setText(pricetype);
				// Confirming commits the tentative index; cancelling skips this, so the next
				// dialog opens on the previous confirmed item.
				position_chioce = position_chioce2;
				pricetype_code = position_chioce;
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	private void save(){		
		// All spaces are removed, not only leading and trailing ones.
		final String provname = et_provname.getText().toString().trim().replace(" ", "");
		final String mobile = et_mobile.getText().toString().trim().replace(" ", "");
		final String discount = et_discount.getText().toString().trim().replace(" ", "");
		final String priceType = tv_pricetype.getText().toString().trim().replace(" ", "");
		
		if(TextUtils.isEmpty(provname)){
			Toast.makeText(this , "供应商名称不能为空", Toast.LENGTH_SHORT).show();
		}else if(!TextUtils.isEmpty(mobile) && !DataTools.isMobileNO(mobile)){
			Toast.makeText(this , "请正确输入移动电话", Toast.LENGTH_SHORT).show();
		}
		else if(discount.equals(".")||TextUtils.isEmpty(discount)){
			Toast.makeText(this , "请输入折扣" , Toast.LENGTH_SHORT).show();
		}
		else{ 
			// A one-character discount is a single digit, since "." was refused above and the
			// filter admits only digits and dots; "2" is refused, while "0" and "1" pass.
			if(discount.length()==1){
				int d=Integer.parseInt(discount);
				if(d>1){
					Toast.makeText(this, "请输入小于1且最多带两位小数的折扣数", Toast.LENGTH_SHORT).show();
					return;
				}
			}else if(discount.length()>1){
				// Longer values are compared as decimals: "1.5" is refused, "1.0" equals 1 and
				// passes.
				BigDecimal big=new BigDecimal(discount);
				if(big.doubleValue()>1){
					Toast.makeText(this, "请输入小于1且最多带两位小数的折扣数", Toast.LENGTH_SHORT).show();
					return;
				}
		}
			if(discount.contains(".")){
  		    	// Counts digits after the dot; "0.25" gives 4 - 1 - 1 = 2.
  		    	int i = discount.length()- discount.indexOf(".")-1;
  		    	if(i>4){
  		    		Toast.makeText(this ,"最多只能输入四位有效数字", Toast.LENGTH_SHORT).show();
  		    		return;
  		    	}
  		    }
		    
		    if(TextUtils.isEmpty(priceType) || pricetype_code == -1) {
		    	Toast.makeText(this, "请选择价格方式", Toast.LENGTH_SHORT).show();
		    }else{		    
		    	
			    // The network call runs off the UI thread; every UI change below is posted back
			    // with runOnUiThread.
			    new Thread(new Runnable() {		
			    	
			    	private String provid;
					
					@Override
					public void run() {
						showProgressBar();						
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("provname", provname);
							jsonObject.put("noused", "0");
							jsonObject.put("discount", discount);
							jsonObject.put("pricetype", ""+pricetype_code);
							// The mobile key is left out of the request when no number was
							// entered.
							if(!TextUtils.isEmpty(mobile)){
								jsonObject.put("mobile", mobile);
							}							
							jsonObject.put("alluser", 0);                        
					        String response = HttpUtils.doPost("addprovide",jsonObject,0);
							JSONObject json = new JSONObject(response);
							// The check runs on the whole serialized response, so the text
							// appearing as any key or value leads here; if it is not a key,
							// getString throws and the catch block handles it.
							if(json.toString().contains("syserror")){
								final String syserror = json.getString("syserror");
								runOnUiThread(new Runnable() {
					                 @Override
					                 public void run() {
					                	 LoadingDialog.setLoadingDialogDismiss(dialog);
					                	 ShowDialog.showPromptDialog(ProvideHelpAddActivity.this, "", "",syserror);
					                 }
				                });
							}else{
								// A result of 1 means success, and msg then carries the new
								// supplier's id.
								int result = json.getInt("result");
								if(result==1){
									provid=json.getString("msg");
									Provide prov=new Provide(provid, "", provname, "", mobile, "0");
									prov.setDiscount(discount);
									prov.setPricetype(""+pricetype_code);
									Intent it=new Intent();
									it.putExtra("provide", prov);
									it.setAction("action.provadd.save");
									// Other components can receive the saved supplier through this
									// broadcast action with the "provide" extra.
									sendBroadcast(it);
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(ProvideHelpAddActivity.this, "供应商添加成功", Toast.LENGTH_SHORT).show();
											// With any other tag the form stays open with its
											// fields unchanged.
											if(tag==2){
												finish();
											}
										}
									});
								}else{
									// 失败时显示服务端返回的信息
									provid=json.optString("msg");
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(ProvideHelpAddActivity.this, provid, Toast.LENGTH_SHORT).show();
										}
									});
									
								}
							}
						}catch(Exception e){
							e.printStackTrace();
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// 结束进度条等待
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
 * Callable from any thread, since it posts to the UI thread; the dialog is built only once and
 * reshown afterwards.
 */
public void showProgressBar() {
	runOnUiThread(new Runnable() {
		
		@Override
		public void run() {
			// 显示进度条等待
			if(dialog!=null){
				dialog.show();
			}else{
				dialog=LoadingDialog.getLoadingDialog(ProvideHelpAddActivity.this);
				dialog.show();
			}
		}
	});
}
	//按名称查询供应商
	class MyTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			
			// onPostExecute runs on the UI thread, so the loading dialog shown from doInBackground
			// is dismissed directly.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if(result!=null){
				if(!result.equals("1")){
					AlertDialog.Builder builder = new AlertDialog.Builder(ProvideHelpAddActivity.this);
					builder.setMessage(result);
					builder.setCancelable(false);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Clearing and refocusing the name field makes the user enter
									// a different name.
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
			// Shows the shared loading dialog by posting to the UI thread, since this method runs
			// in the background.
			showProgressBar();
			final String provname = et_provname.getText().toString();
			try {
				JSONObject jsonObject = new JSONObject();				
				jsonObject.put("flyang", "20150107");
				jsonObject.put("provname", provname);
				
				String response = HttpUtils.doPost("findprovidebyname",jsonObject,0);
				JSONObject json = new JSONObject(response);
				
				if(json.toString().contains("syserror")){	
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ProvideHelpAddActivity.this, "", "",syserror);
						}
					});
				}else{
					
					final int total = json.getInt("result");
					final String msg=json.getString("msg");
					if(total==1){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						});
						return "1";
					}else{
						return msg;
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
			// Reached after a system error or an exception; onPostExecute then only dismisses the
			// dialog.
			return null;
		}
		
	}
	
	/**
	 * Keeps the discount field to a number no greater than 1 with at most two digits after the
	 * dot. Each rejection returns the replaced slice of dest, which leaves the text as it was.
	 */
	public class EditInputFilter implements InputFilter{
        public static final int MAX_VALUE = 1;
        public static final int PONTINT_LENGTH = 2;
          
        /**
         * Digits only; applied once the field already holds a dot, so a second dot is refused.
         */
        Pattern p = Pattern.compile("[0-9]*");  
  
        @Override
        public CharSequence filter(CharSequence source, int start, int end,  
                Spanned dest, int dstart, int dend) {                      
            //若dest包含“.”，p为只能输入数字，若dest不包含“.”，p为只能输入数字或者输入“.”符号  
           String oldtext = dest.toString();
           // Prints the current field text to standard output on every edit.
           System.out.println(oldtext);
           
            // Empty source is a deletion and is accepted unchanged by returning null.
            if("".equals(source.toString())){  
                return null;  
            } 
                       
            Matcher m = p.matcher(source);  
            if(oldtext.contains(".")){  
                if(!m.matches()){                  
                    return "";                    
                }  
            }else{  
                // Without an existing dot, the typed text may hold digits and at most one dot.
                if(!source.toString().matches("[0-9]*\\.?[0-9]*")){      
                    return "";                    
                }                                               
            }

            //非删除操作  
            if(!source.toString().equals("")){  
                //首字符输入“.”时补成“0.”  
                if((oldtext.length()==0) && (".".equals(String.valueOf(source.toString().charAt(0))))){                  
                	// The whole typed text is replaced by "0.", even if it held more characters
                	// after the dot.
                	return "0.";
                } 
                
                // The value is checked as it would read after the edit, with the typed text in
                // place of the selection. For example, "1" followed by "0" parses to 10 and is refused.
                String newtext = oldtext.substring(0, dstart) + source.toString() + oldtext.substring(dend);
                // Prefixing "0" lets text such as "." or "1." parse, as "0." and "01.".
                double dold = Double.parseDouble("0" + newtext);
                if(dold > MAX_VALUE){  
                	Toast.makeText(ProvideHelpAddActivity.this, "折扣不能大于1", Toast.LENGTH_SHORT).show();
					return dest.subSequence(dstart, dend); 
                }else if((dold == MAX_VALUE)&&(source.toString().equals("."))){
                	Toast.makeText(ProvideHelpAddActivity.this, "折扣不能大于1", Toast.LENGTH_SHORT).show();
					return dest.subSequence(dstart, dend); 
                }
            }  
            
              
            //以下控制输入框内显示小数位是两位，若需要更多位数更改PONTINT_LENGTH      
            //old字符串包含“.”逻辑  
            if(oldtext.contains(".")){  
                int index = oldtext.indexOf(".");                 
                // Uses the edit position rather than the typed length: in "0.12" the dot is at 1
                // and an edit at the end has dend 4, and 4 - 1 = 3 > 2 is refused, while "0.1"
                // gives 2 and is allowed.
                if(dend-index>PONTINT_LENGTH){                  
                    return dest.subSequence(dstart, dend);  
                }  
            }  
              
            // The typed text replaces the selected range, or is inserted at the cursor when
            // nothing is selected.
            return source.toString();  
        }  
        
	}  
  
}
