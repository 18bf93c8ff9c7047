/*
 * Lets the user define a new guest type (name, discount, a second rate field and an online flag)
 * and posts it to the server's "addguesttype" call. save() checks the inputs on the UI thread,
 * then a worker thread sends the request and posts every UI change back with runOnUiThread. On
 * success the form is reset and the new GuestType is either returned to the caller with result
 * code 34 or broadcast as "action.addGuestType", depending on the "isFromHelp" extra.
 * EditInputFilter limits what can be typed into the discount field.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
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

public class GuestTypeAddActivity extends BaseActivity{

	private EditText vtNameTxt;
	private EditText discountTxt;
	private FilterEdit centrateTxt;
	private Button saveBtn;
	private ImageButton backBtn;
	/**
	 * Set from the response's "msg": the new record's id when result is 1, otherwise the text
	 * shown in the error toast.
	 */
	private String vtId;
	private String vtName;
	/**
	 * vtName, discount and centrate are captured in save() and read again by the success runnable
	 * to build the GuestType, so clearing the text boxes does not change what is sent back.
	 */
	private String discount;
	private String centrate;
	/**
	 * Created lazily on first use and reused, so repeated saves show the same dialog instead of
	 * stacking new ones.
	 */
	private Dialog dialog;
	private Intent intent;
	private GuestType guestType;
	private boolean isFromHelp;
	private CheckBox cb_online;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guesttype_add);
		getWindow().setSoftInputMode(
	    		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); //关闭软件盘
		initView();
	}
	public void initView(){
		// Chooses how a successful save ends: finish with a result (true) or broadcast and stay
		// open for more entries (false).
		isFromHelp = getIntent().getBooleanExtra("isFromHelp", false);
		vtNameTxt = (EditText) findViewById(R.id.gtName_gt_a);
		discountTxt = (EditText) findViewById(R.id.discount_gt_a);
		cb_online = (CheckBox) findViewById(R.id.cb_online_vip);
		centrateTxt = (FilterEdit) findViewById(R.id.centrate_gt_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_gt_a);
		backBtn = (ImageButton) findViewById(R.id.backBtn_gt_a);
		// Only the discount field gets the input filter; the rate field is just limited to 4
		// characters.
		InputFilter[] filters={new EditInputFilter()};
		discountTxt.setText("1");
		discountTxt.setFilters(filters);
		centrateTxt.setText("0");
		centrateTxt.setMaxLength(4);
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		if (isFromHelp) {
			saveBtn.setText("保  存");
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.saveBtn_gt_a) {
			this.save();
		}else if (v.getId() == R.id.backBtn_gt_a) {
			this.onBackPressed();
		}
	}
	private void showProgressBar() {  
        runOnUiThread(new Runnable() {  
            @Override  
            public void run() {  
                // Runs on the UI thread because it is called from the worker thread in save().
                if (dialog == null) {  
                    dialog = LoadingDialog.getLoadingDialog(GuestTypeAddActivity.this);  
                    dialog.show();  
                } else if (!dialog.isShowing()) {  
                    dialog.show();  
                }  
            }  
        });  
    }
	
	private void save(){
		vtName = vtNameTxt.getText().toString();
		discount = discountTxt.getText().toString();
		// A lone "." is treated as empty so it hits the "cannot be empty" message instead of
		// failing in parseDouble.
		if (discount.equals(".")) {
			discount = "";
		}
		// Empty is parsed as 0 only so the range checks below can run; the empty case is still
		// reported first.
		double dis = discount.equals("") ? 0 : Double.parseDouble(discount);
		centrate = centrateTxt.getText().toString();
		if (centrate.equals("")) {
			centrate = "0";
		}
		// Checks run in order and stop at the first failure: empty discount, below 0, above 1,
		// then empty name; only when all pass is the request sent.
		if (discount.equals("")) {
			Toast.makeText(GuestTypeAddActivity.this, "折扣不能为空", Toast.LENGTH_SHORT).show();
		}else if(dis<0){
			Toast.makeText(GuestTypeAddActivity.this, "折扣不能小于0", Toast.LENGTH_SHORT).show();
		}else if (dis>1) {
			Toast.makeText(GuestTypeAddActivity.this, "折扣不能大于1", Toast.LENGTH_SHORT).show();
		}
		else if (vtName.equals("")) {
			Toast.makeText(GuestTypeAddActivity.this, "会员名称不能为空", Toast.LENGTH_SHORT).show();
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					showProgressBar();
					try {
						JSONObject obj = new JSONObject();
						obj.put("flyang", "20150107");
						obj.put("vtname", vtName);
						obj.put("discount", discount);
						obj.put("centrate", centrate);
						if (cb_online.isChecked()) {
							obj.put("defbj", "1");
						}else{
							obj.put("defbj", "0");
						}

						String strResult = HttpUtils.doPostBuy("addguesttype",obj,0);
						JSONObject jsonObject = new JSONObject(strResult);
						// Searches the whole response text, so "syserror" appearing anywhere stops
						// processing; returning here still runs the finally block that hides the
						// dialog.
						if(jsonObject.toString().contains("syserror")){
							final String syserr = jsonObject.getString("syserror");
							runOnUiThread(new Runnable(){
	 							public void run(){
	 								ShowDialog.showPromptDialog(GuestTypeAddActivity.this, "", "",syserr );
	 							}
	 						});
							return;
						}
						int result = jsonObject.getInt("result");
						vtId = jsonObject.getString("msg");

						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(GuestTypeAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
									// The form is reset for the next entry before the result is
									// built; the GuestType uses the saved fields, not the
									// now-cleared boxes.
									vtNameTxt.setText("");
									discountTxt.setText("1");
									centrateTxt.setText("0");
									vtNameTxt.setFocusable(true);
									vtNameTxt.setFocusableInTouchMode(true);
									vtNameTxt.requestFocus();
									intent = new Intent();
									guestType = new GuestType(vtId, vtName, discount, centrate, "0");
									intent.putExtra("guestType", guestType);
									if (isFromHelp) {
										// Code 34 with the "guestType" extra is what the calling
										// activity receives; the activity then closes.
										setResult(34,intent);
										finish();
									}else {
										intent.setAction("action.addGuestType");
										GuestTypeAddActivity.this.sendBroadcast(intent);
									}

								}
							});
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On failure vtId holds the server's message, so it is shown
									// directly.
									Toast.makeText(GuestTypeAddActivity.this, vtId, Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(GuestTypeAddActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});
					}
					finally {
						// Runs on every path, including the syserror return, so the loading dialog
						// never stays up.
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

	/**
	 * Keeps the discount between 0 and 1 with at most two decimals. Returning null accepts the
	 * typed text; returning dest.subSequence(dstart, dend) puts back the replaced text, which
	 * rejects the edit.
	 */
	public class EditInputFilter implements InputFilter {
		
		public static final int MAX_VALUE = 1;
		public static final int PONTINT_LENGTH = 2;
		Pattern pattern=Pattern.compile("[0-9]*");
	    @Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
	    	
			String oldtext=dest.toString();
			System.out.println(oldtext);
			// Deletions arrive as an empty source and are always allowed.
			if ("".equals(source.toString())) {
				return null;
			}
			Matcher matcher=pattern.matcher(source);
			// 已经存在小数点的情况下，只能输入数字 
			if(oldtext.contains(".")) 
			{
			    if(!matcher.matches())
			    {
				// Once a dot exists, a non-digit is accepted only if the full result is still
				// digits with at most one dot, so a second "." is rejected.
				return (oldtext.substring(0, dstart) + source + oldtext.substring(dend)).matches("[0-9]*\\.?[0-9]*") ? null : dest.subSequence(dstart, dend);
			    }
			} 
			else
			{
			    if(!matcher.matches()&&!source.equals(".")) 
			    {
				return null;
			    }
			} 
			//第一个输入为小数点时补齐0。 
			if (!source.toString().equals("")) {
				// Typing "." into an empty field becomes "0.".
				if (oldtext.length()==0&&".".equals(String.valueOf(source.toString()
						.charAt(0)))) {
					return "0.";
				}
				// The value is checked as old text plus the new characters at the end, e.g. "1"
				// then "0" gives 10, which is over 1 and rejected, and "5" then "." gives 5.0,
				// also rejected.
				double dMax = Double.parseDouble(oldtext+source.toString());
				
				if(dMax>MAX_VALUE) {
					Toast.makeText(GuestTypeAddActivity.this, "折扣不能大于1", Toast.LENGTH_SHORT).show();
					return dest.subSequence(dstart, dend);
				}else if (dMax==MAX_VALUE) {
					// Exactly 1 is allowed, but "1" followed by "." is blocked so no decimals can
					// follow 1.
					if (source.toString().equals(".")) {
						Toast.makeText(GuestTypeAddActivity.this, "折扣不能大于1", Toast.LENGTH_SHORT).show();
						return dest.subSequence(dstart, dend);
					}
				}
			} 
			//小数点后2位
			if (oldtext.contains(".")) {
				// Counts characters between the dot and the edit point, e.g. "0.55" with dend 4
				// and the dot at 1 gives 3, which is more than 2, so a third decimal is refused.
				int index=oldtext.indexOf(".");
				int len = dend-index;
				if (len>PONTINT_LENGTH) {
					return dest.subSequence(dstart, dend);
				}
			}
			return dest.subSequence(dstart, dend)+source.toString();
		 }
	}
}
