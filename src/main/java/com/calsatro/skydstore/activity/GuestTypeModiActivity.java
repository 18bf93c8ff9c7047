/*
 * Android screen that edits or deletes one guest type handed in by the calling screen, sends the
 * change to the server and returns the outcome to the caller as an activity result. onCreate runs
 * getInfo to unpack the serialized GuestType and list position, then initView fills the form and
 * attaches the discount filter. Save runs modify, which validates on the UI thread and then posts
 * "updateguesttypebyid" on a background thread. Delete asks for confirmation and then posts
 * "delguesttypebyid". Both requests share the lazily created loading dialog: showProgressBar shows
 * it and every outcome dismisses it.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.GuestType;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GuestTypeModiActivity extends BaseActivity {
	private EditText vtNameTxt, discountTxt;
	private FilterEdit centrateTxt;
	private CheckBox banBox,cb_online;
	private Button saveBtn, deleteBtn;
	private ImageButton backBtn;
	private Dialog dialog;
	private String vtId,key,vtName,discount,centrate,noused,accid,accname,epname,epid,oldNoused;
	private int position,state;
	private GuestType guestType;
	private Intent intent;
	/**
	 * Online flag kept as the string "1" or "0", mirrored by cb_online and sent as "defbj".
	 */
	private String defbj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guesttype_modi);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getInfo();
		initView();
	}

	/**
	 * 获取传递的数据
	 */
	public void getInfo(){
		intent = getIntent();
		guestType = (GuestType)intent.getSerializableExtra("guestType");
		position = intent.getIntExtra("position",0);
		vtId = guestType.getVtId();
		vtName = guestType.getVtName();
		discount = guestType.getDiscount();
		centrate = guestType.getCentrate();
		noused = guestType.getNoused();
		defbj = guestType.getDefbj();
		// TextUtils.isEmpty also covers null, so older records without the flag become "0" and the
		// equals calls in initView cannot hit a null.
		if(TextUtils.isEmpty(defbj)){
			defbj ="0";
		}
	}
	
	/**
	 * 初始化控件
	 */
	public void initView(){
		vtNameTxt = (EditText) findViewById(R.id.gtName_gt_m);
		discountTxt = (EditText) findViewById(R.id.discount_gt_m);
		centrateTxt = (FilterEdit) findViewById(R.id.centrate_gt_m);
		banBox = (CheckBox) findViewById(R.id.cb_ban_gt_m);
		saveBtn = (Button) findViewById(R.id.saveBtn_gt_m);
		deleteBtn = (Button) findViewById(R.id.deleteBtn_gt_m);
		backBtn = (ImageButton) findViewById(R.id.backBtn_gt_m);
		cb_online = (CheckBox) findViewById(R.id.cb_online_vip);
		vtNameTxt.setText(vtName);
		discountTxt.setText(discount);
		// The filter keeps the discount to digits with at most two decimals and no value above 1,
		// so modify rarely sees an out-of-range number.
		discountTxt.setFilters(new InputFilter[] { new EditInputFilter() });   
		centrateTxt.setText(centrate);
		centrateTxt.setMaxLength(4);
		// Snapshot of the enabled/disabled flag before editing; the save path compares it with the
		// new value to pick result code 5 or 6.
		oldNoused = noused;
		// Values other than "0" or "1" leave the checkbox at its layout default.
		if(noused.equals("0")){
			banBox.setChecked(false);
		}else if(noused.equals("1")){
			banBox.setChecked(true);
		}
		if(defbj.equals("0")){
			cb_online.setChecked(false);
		}else if(defbj.equals("1")){
			cb_online.setChecked(true);
		}
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.saveBtn_gt_m){
			modify();
		}else if (v.getId() == R.id.deleteBtn_gt_m){
			// vtId is re-read from the passed record, so delete always targets the record that was
			// opened.
			vtId = guestType.getVtId();
			new AlertDialog.Builder(this).setMessage("确定删除删除后信息无法恢复?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delete();
				}
			}).setNegativeButton("取消", null).show();
		}else if(v.getId() == R.id.backBtn_gt_m){
			onBackPressed();
		}
	}
	
	private void modify(){
		vtName = vtNameTxt.getText().toString();
		discount = discountTxt.getText().toString();
		// An empty discount maps to 0 so parsing cannot throw, and the empty case is still
		// reported first. For example "0.85" passes, "1.2" fails the upper bound.
		double price = discount.equals("") ? 0 : Double.parseDouble(discount);
		centrate = centrateTxt.getText().toString();
		if(discount.equals("")){
			Toast.makeText(this, "折扣不能为空", Toast.LENGTH_SHORT).show();
		}else if(price < 0){
			Toast.makeText(this, "折扣不能小于0", Toast.LENGTH_SHORT).show();
		}else if(price > 1){
			Toast.makeText(this, "折扣不能大于1", Toast.LENGTH_SHORT).show();
		}else if(vtName.equals("")){
			Toast.makeText(this, "会员名称不能为空", Toast.LENGTH_SHORT).show();
		}else{
			if(banBox.isChecked()){
				noused = "1";
			}else{
				noused = "0";
			}
			
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					 // showProgressBar posts to the UI thread, so calling it from this worker
					 // thread is fine.
					 showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("vtid", vtId);
						jsonObject.put("vtname", vtName);
						jsonObject.put("discount", discount);
						jsonObject.put("centrate", centrate);
						jsonObject.put("noused", noused);
						// The checkbox is read here and stored in defbj so the GuestType returned
						// to the caller matches what was sent.
						if(cb_online.isChecked()){
							jsonObject.put("defbj", "1");
							defbj = "1";
						}else{
							jsonObject.put("defbj", "0");
							defbj = "0";
						}
						String json = HttpUtils.doPostBuy("updateguesttypebyid", jsonObject,0);
						JSONObject jsonObj = new JSONObject(json);
						// The server error is detected by searching the whole response text, so
						// "syserror" anywhere in it, even inside a message, takes this branch.
						if(jsonObj.toString().contains("syserror")){
							final String syserror = jsonObj.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(GuestTypeModiActivity.this, accid, accname, syserror);
								}
							});
						}else{
							// A non-numeric "result" throws here and ends in the catch block's
							// network toast.
							int result = Integer.parseInt(jsonObj.getString("result"));
							final String msg = jsonObj.getString("msg");
							if(result == 1){
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(GuestTypeModiActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								});
								// The caller gets a fresh GuestType built from the submitted
								// values, plus the list position, so it can replace its row in
								// place.
								intent = new Intent();
								guestType = new GuestType(vtId, vtName, discount, centrate, noused);
								guestType.setDefbj(defbj);
								intent.putExtra("position", position);
								intent.putExtra("GUESTTYPE", guestType);
								if(state==0 || state==1){
									//如果启用和禁用改变，将数据返回并刷新
									if(oldNoused.equals(noused)){
										setResult(5, intent);
									}else if(!oldNoused.equals(noused)){
										setResult(6, intent);
									}
								}else if(state==2){
									setResult(5, intent);
								}
								finish();
							}else{
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(GuestTypeModiActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(GuestTypeModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});
					}finally{
						// The finally block dismisses the dialog after success, server error or
						// exception alike.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								LoadingDialog.setLoadingDialogDismiss(dialog);
								
							}
						});
					}
				}
			}).start();
		}
	}
	
	
	private void delete(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("vtid", vtId);
					String json = HttpUtils.doPostBuy("delguesttypebyid", jsonObject,0);
					JSONObject jsonObj = new JSONObject(json);
					if(jsonObj.toString().contains("syserror")){
						final String syserror = jsonObj.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(GuestTypeModiActivity.this, accid, accname, syserror);
							}
						});
					}else{
						// Unlike modify, the result is read with getInt. The delete thread has no
						// finally block, so each branch dismisses the dialog itself.
						int result = jsonObj.getInt("result");
						final String msg = jsonObj.getString("msg");
						if(result == 1){
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(GuestTypeModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
							intent = new Intent();
							intent.putExtra("position", position);
							// Only the position is returned; with code 6 the caller removes or
							// refreshes that row.
							setResult(6, intent);
							finish();
						}else{
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(GuestTypeModiActivity.this, msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(GuestTypeModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 显示加载框
	 */
	private void showProgressBar(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is created once and reused, so repeated saves show the same instance.
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(GuestTypeModiActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	
	
	/**
	 * 过滤折扣输入数字及小数点后两位
	 *
	 */
	//EditText输入过滤器  
    public class EditInputFilter implements InputFilter  
    {  
        /**
         * Matches input made only of digits; anything else goes through the full-text check below.
         */
        Pattern pattern;  
        public final static int MAX_VALUE = 1;  
      
        /**
         * Maximum number of digits allowed after the decimal point.
         */
        public final static int PONTINT_LENGTH = 2;  
              
       /** 
        * 允许数字 
        */  
       EditInputFilter(){  
          pattern = Pattern.compile("[0-9]*");  
       }  
         
       /** 
        * 重写filter方法，限制折扣输入   
        */  
       @Override  
       public CharSequence filter(CharSequence src, int start, int end,  
               Spanned dest, int dstart, int dend)  
       {  
          String oldtext = dest.toString();//原文本  
          System.out.println(oldtext);  
            
          // An empty source is a deletion, and returning null accepts it unchanged.
          if ("".equals(src.toString()))  
          {  
             return null;  
         }  
         Matcher matcher = pattern.matcher(src);  
         // A non-digit insertion is accepted only if the resulting text still reads as digits, an
         // optional point and digits. Otherwise the replaced text is returned, which cancels the
         // edit: for example a second "." in "0.5" gives "0..5" and is rejected.
         if(oldtext.contains(".")){//如果包含点  
              if (!matcher.matches())  
              {  
                  return (oldtext.substring(0, dstart) + src + oldtext.substring(dend)).matches("[0-9]*\\.?[0-9]*") ? null : dest.subSequence(dstart, dend);  
             }  
          }else{//如果不包含点  
              if (!matcher.matches() )  
                {  
                    // With no point present yet, a lone "." falls through to the range checks
                    // below instead of returning early.
                    if(!src.equals("."))//如果不等于点  
                        return (oldtext.substring(0, dstart) + src + oldtext.substring(dend)).matches("[0-9]*\\.?[0-9]*") ? null : dest.subSequence(dstart, dend);//不接受  
             }  
          }  
          //输入后的值不能超过1
          if(!src.toString().equals("")){
        	  // 开头输入点时补0
              if (oldtext.length() == 0&&(".".equals(String.valueOf(src.toString().charAt(0))))){
            	  // Typing "." into an empty field yields "0.", so the text always starts with a
            	  // digit.
            	  return "0.";
              } 
              // The new text is appended after the old text regardless of cursor position. For
              // example old "0.5" plus "6" gives 0.56 and is allowed, while "1" plus "2" gives 12
              // and is refused.
              double dold = Double.parseDouble(oldtext+src.toString());
              if(dold > 1){
            	  Toast.makeText(GuestTypeModiActivity.this, "折扣不能大于1", Toast.LENGTH_SHORT).show();
            	  return dest.subSequence(dstart, dend);  
              }
              // "1" plus "." parses as 1.0, so it passes the check above. It is refused here,
              // which keeps 1 from taking any decimals.
              if(dold == 1 && src.toString().equals(".")){
            	  Toast.makeText(GuestTypeModiActivity.this, "折扣不能大于1", Toast.LENGTH_SHORT).show();
            	  return dest.subSequence(dstart, dend);  
              }
          }
          
          if(oldtext.contains(".")){//如果包含点
              int index=oldtext.indexOf(".");
              //限制小数点后最多两位
              if(dend-index>PONTINT_LENGTH){  
                  return dest.subSequence(dstart, dend);  
                }  
          }
          // For a plain insertion the replaced range is empty, so this returns src and accepts the
          // typed text.
          return dest.subSequence(dstart, dend)+src.toString();    
      }  
  }  
	  

}
