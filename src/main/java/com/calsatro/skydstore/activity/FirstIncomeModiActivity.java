/*
 * Loads one receivable note from the server by its note number and shows it either as an editable
 * form or as a read-only view, then lets the user save, submit, revoke, delete or print it.
 * getIncome reads shared values from MainActivity and the intent extras, then MyTask fetches the
 * note in the background. Its onPostExecute picks initView or initView2 from the loaded state tag
 * and last operator, wires the listeners and fills the fields. Save and submit run ModiTask with
 * "0" or "1", revoke sets tag to 2 before running ModiTask, and DeleteTask removes the note; on
 * success each sets a result carrying the list position and finishes. The fields noteno, id,
 * custid, houseId, lastop and statetag are shared by the tasks and click handlers, so the detail
 * load has to finish before any action can run.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.FirstIncome;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首期收款
 */
public class FirstIncomeModiActivity extends BaseActivity
{

	private EditText notenoTxt, dateTxt, custnameTxt, handnoTxt, remarkTxt,houseNameTxt;
	private FilterEdit currTxt;
	private ImageButton backBtn, custBtn, optionBtn;
	private Button saveBtn, commitBtn;
	private TextView title;
	/**
	 * These mirror the loaded note. lastop holds the server's LASTOP value and is compared with
	 * epname to choose the editable view, whether delete is shown, and which result code is
	 * returned.
	 */
	private String noteno, notedate, custname, curr, id, epname, custid, handno, remark, houseName,houseId,levelId, lastop, msg;
	/**
	 * Index of this note in the caller's list, sent back in every result so the caller can update
	 * or remove that row.
	 */
	private int position = 0;
	private int isToday;
	/**
	 * Selects the ModiTask endpoint: 1 sends a full update, 2 cancels the note. Only the revoke
	 * confirmation sets it to 2, and nothing resets it.
	 */
	private int tag=1;// 1.编辑保存 2.单据撤单
	private FirstIncome income;
	List<FirstIncome> list = new ArrayList<FirstIncome>();
	/**
	 * Shared loading dialog. showProgressBar creates it lazily, and MyTask clears it to null once
	 * it is done.
	 */
	private Dialog dialog;
	private Intent intent;
	private PopupWindow mPopupWindow;
	private RelativeLayout re_print, re_delete,re_revoke;
	/**
	 * Starts at 0, then takes the intent extra and finally the server's STATETAG value. 0 is
	 * treated as an open note and 1 as a submitted one.
	 */
	private int statetag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstincome_modi);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 默认不弹出软键盘

		// Views are bound only after the background load returns, so no listener exists until
		// then.
		getIncome();

	}

	private void getIncome()
	{
		// houseName and houseId here are only defaults; MyTask overwrites them with the values
		// from the response.
		epname = MainActivity.epname;
		levelId = MainActivity.levelid;
		houseName = MainActivity.housename;
		houseId = MainActivity.houseid;

		intent = getIntent();
		this.id = intent.getStringExtra("ID");
		this.noteno = intent.getStringExtra("noteno");
		position = intent.getIntExtra("position", 0);
		// The default of 1 applies only when the extra is absent, and MyTask replaces the value
		// with the server's state anyway.
		statetag = intent.getIntExtra("STATETAG", 1);

		MyTask task = new MyTask();
		task.execute();
	}

	/**
	 * Binds the views for edit mode and leaves every field enabled; apart from the title, only the
	 * amount length limit is set.
	 */
	private void initView()
	{
		title = (TextView) findViewById(R.id.tv_common_title_option);
		title.setText("修改应收款");

		notenoTxt = (EditText) findViewById(R.id.txt_noteno_income_m);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_income_m);
		custnameTxt = (EditText) findViewById(R.id.txt_customer_income_m);

		currTxt = (FilterEdit) findViewById(R.id.txt_curr_income_m);
		currTxt.setMaxLength(8);

		handnoTxt = (EditText) findViewById(R.id.txt_handno_income_m);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_income_m);

		backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
		custBtn = (ImageButton) findViewById(R.id.imgbtn_customer_income_m);

		saveBtn = (Button) findViewById(R.id.saveBtn_income_m);

		optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
		
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
		
		commitBtn = (Button) findViewById(R.id.btn_income_m_commit);

	}

	/**
	 * Binds the same views for browse mode, hides the customer, save and commit buttons and
	 * disables every field. The options button stays active, so the popup is still reachable.
	 */
	private void initView2()
	{
		title = (TextView) findViewById(R.id.tv_common_title_option);
		title.setText("浏览应收款");

		notenoTxt = (EditText) findViewById(R.id.txt_noteno_income_m);
		dateTxt = (EditText) findViewById(R.id.txt_notedate_income_m);
		custnameTxt = (EditText) findViewById(R.id.txt_customer_income_m);

		currTxt = (FilterEdit) findViewById(R.id.txt_curr_income_m);

		handnoTxt = (EditText) findViewById(R.id.txt_handno_income_m);
		remarkTxt = (EditText) findViewById(R.id.txt_remark_income_m);
		houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);

		backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
		custBtn = (ImageButton) findViewById(R.id.imgbtn_customer_income_m);

		saveBtn = (Button) findViewById(R.id.saveBtn_income_m);

		optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
		
		commitBtn = (Button) findViewById(R.id.btn_income_m_commit);

		custBtn.setVisibility(View.GONE);

		saveBtn.setVisibility(View.GONE);
		commitBtn.setVisibility(View.GONE);

		houseNameTxt.setEnabled(false);
		notenoTxt.setEnabled(false);
		dateTxt.setEnabled(false);
		custnameTxt.setEnabled(false);
		handnoTxt.setEnabled(false);
		currTxt.setEnabled(false);
		remarkTxt.setEnabled(false);
		// 设置金额的长度
		currTxt.setMaxLength(8);
	}

	/**
	 * Creates the popup on the first call only; later calls just dismiss it if it is showing. Its
	 * item visibility is therefore fixed when it is first built.
	 */
	private void getPopuWindow()
	{
		if (null != mPopupWindow)
		{
			if (mPopupWindow.isShowing())
			{
				mPopupWindow.dismiss();
			}
		} else
		{
			initPopupWindow();
		}
	}

	/**
	 * Must run after initView or initView2, because the fields are null until then. The activity
	 * itself handles every click in onClick.
	 */
	private void setListener()
	{
		backBtn.setOnClickListener(this);
		custBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		optionBtn.setOnClickListener(this);
		houseNameTxt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{

		// Opens the warehouse picker; its answer arrives in onActivityResult under result code 4.
		case R.id.txt_housename_pc_a://跳转仓库帮助类
			
			intent = new Intent(this, HouseHelpActivity.class);
			intent.putExtra("shopflag", 1);
			startActivityForResult(intent, 1);
			
			break;
		// Opens the customer picker; its answer arrives under result code 31.
		case R.id.imgbtn_customer_income_m:

			intent = new Intent();

			intent.setClass(FirstIncomeModiActivity.this, CustomerHelpActivity.class);

			intent.putExtra("isVisible", true);

			startActivityForResult(intent, 2);

			break;
		case R.id.saveBtn_income_m:

			custname = custnameTxt.getText().toString();
			// Spaces are removed, so "1 200" is checked and later sent as "1200". The checks run
			// in order: customer, empty amount, then an amount of exactly "0".
			String curr = currTxt.getText().toString().trim().replace(" ", "");

			if (custname.equals(""))
			{
				Toast.makeText(this, "客户不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(curr))
			{
				Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();
				return;
			} else if (curr.equals("0"))
			{
				Toast.makeText(this, "金额不能为0", Toast.LENGTH_SHORT).show();
				currTxt.setText("");
				currTxt.setFocusable(true);
				currTxt.setFocusableInTouchMode(true);
				currTxt.requestFocus();
				return;
			} else
			{
				ModiTask task = new ModiTask();
				// The "0" becomes the statetag sent with the update and the state stored in the
				// FirstIncome returned to the caller.
				task.execute("0");// 0 保存
			}

			break;

		// Asks for confirmation because a submitted note can no longer be edited or deleted, then
		// sends state "1".
		case R.id.btn_income_m_commit:	
			AlertDialog.Builder builder2 = new AlertDialog.Builder(FirstIncomeModiActivity.this);
			builder2.setMessage("提交之后不能修改,删除,是否确定提交?").setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					//1 提交
					ModiTask task = new ModiTask();
					task.execute("1");
					
				}
			}).setNegativeButton("取消", null);
			AlertDialog alert = builder2.create();
			alert.show();

			break;
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.img_common_options_option:

			getPopuWindow();
			// The popup drops down under the options button it was opened from.
			mPopupWindow.showAsDropDown(v, 0, 0);

			break;
		// Only reachable from the popup, where delete stays visible only for an open note last
		// handled by the current operator.
		case R.id.re_shanchu:

			mPopupWindow.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(FirstIncomeModiActivity.this);
			builder.setMessage("删除之后数据不能恢复,是否继续？").setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					new DeleteTask().execute();
				}
			}).setNegativeButton("取消", null);
			AlertDialog alert1 = builder.create();
			alert1.show();

			break;
		case R.id.re_dayin:

			mPopupWindow.dismiss();
			// On API 18 (JELLY_BEAN_MR2) or later ScanBluetoothActivity is used, otherwise
			// MinScanBluetoothActivity. Both receive TAG 2007 and the loaded note.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				intent = new Intent();
				intent.setClass(this, ScanBluetoothActivity.class);
				intent.putExtra("TAG", 2007);
				intent.putExtra("FIRSTINCOME", income);
				startActivity(intent);
			} else
			{
				intent = new Intent();
				intent.setClass(this, MinScanBluetoothActivity.class);
				intent.putExtra("TAG", 2007);
				intent.putExtra("FIRSTINCOME", income);
				startActivity(intent);
			}
			break;
			
		case R.id.re_revoke:
			
			mPopupWindow.dismiss();
			AlertDialog.Builder builder3 = new AlertDialog.Builder(FirstIncomeModiActivity.this);
			
			builder3.setMessage("是否确定撤单?");			
			builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Switches ModiTask to the cancel endpoint. The "0" is still passed and is
					// used when building the returned FirstIncome.
					tag = 2;		
					ModiTask task = new ModiTask();
					task.execute("0");// 0 保存
				}
			});
			
			builder3.setNegativeButton("取消",null);			
			AlertDialog alert2 = builder3.create();
			alert2.show();
			
			break;
			

		default:
			break;
		}
	}

	/**
	 * 创建PopupWindow
	 */
	private void initPopupWindow()
	{
		// The layout is inflated once. Item visibility is decided below from statetag, lastop and
		// income as they stand at creation time.
		View popwindow = LayoutInflater.from(this).inflate(R.layout.popup_window_zn, null);
		mPopupWindow = new PopupWindow(popwindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		re_print = (RelativeLayout) popwindow.findViewById(R.id.re_dayin);
		re_delete = (RelativeLayout) popwindow.findViewById(R.id.re_shanchu);
		re_revoke = (RelativeLayout) popwindow.findViewById(R.id.re_revoke);

		re_delete.setOnClickListener(this);
		re_print.setOnClickListener(this);
		re_revoke.setOnClickListener(this);
		
		// For a submitted note, delete is hidden and print stays. Revoke is made visible only when
		// the permission check passes and the note's isToday equals 1.
		if (statetag == 1)
		{
			re_delete.setVisibility(View.GONE);	
			
			if (CommonUtils.judgePermission()){
				
				if (income.getIsToday() ==1){
					re_revoke.setVisibility(View.VISIBLE);
				}
				
			}
			
		}

		else if (statetag == 0)
		{
			// For an open note, print is hidden, and delete is hidden too unless the current
			// operator made the last change.
			re_print.setVisibility(View.GONE);
			if (!lastop.equals(epname))
			{
				re_delete.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Branches on the result code rather than the request code: 31 comes from the customer
		// picker and 4 from the warehouse picker.
		switch (resultCode)
		{
		case 31:
			Customer cust = (Customer) data.getSerializableExtra("customer");
			// Updating custid makes the next save send the newly picked customer.
			custid = cust.getCustid();
			custname = cust.getCustname();

			custnameTxt.setText(custname);

			break;
			
		case 4:
			
			WareHouse house = (WareHouse) data.getSerializableExtra("store");
			
			houseName = house.getHousename();
			// houseId is what ModiTask sends as houseid on save.
			houseId = house.getHouseid();

			houseNameTxt.setText(houseName);
		default:
			break;
		}
		
	}

	/*
	 * 显示进度条
	 */
	private void showProgressBar()
	{
		// Posted to the UI thread because every caller runs in doInBackground. An existing dialog
		// is reused and shown again if it is hidden.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (dialog == null)
				{
					dialog = LoadingDialog.getLoadingDialog(FirstIncomeModiActivity.this);
					dialog.show();

				} else if (!dialog.isShowing())
				{
					dialog.show();
				}
			}
		});
	}

	//得到单据详情
	class MyTask extends AsyncTask<String, List<String>, List<FirstIncome>>
	{
		@Override
		protected void onPostExecute(List<FirstIncome> result)
		{
			super.onPostExecute(result);
			// Nulled after cancelling so the next showProgressBar builds a fresh dialog.
			if (dialog != null && dialog.isShowing())
			{
				dialog.cancel();
				dialog = null;
			}
			// The result is null when total is 0 or an exception occurred; then no views are bound
			// and no listeners are set.
			if (result != null)
			{

				// Browse mode is used when the note is submitted or was last handled by someone
				// else. For example, statetag 0 with lastop "A" and epname "B" goes to initView2.
				if (statetag == 1 || !lastop.equals(epname))
				{
					// 已提交或非本人单据
					initView2();
				}else if (statetag == 0 && lastop.equals(epname))
				{
					initView();
				}

				setListener();

				// Fills the form from the first loaded entry. The warehouse name comes from the
				// houseName field set from the response.
				notenoTxt.setText(result.get(0).getNoteno());
				dateTxt.setText(result.get(0).getDate());
				custnameTxt.setText(result.get(0).getCustname());
				currTxt.setText(result.get(0).getCurr());

				handnoTxt.setText(result.get(0).getHandno());
				remarkTxt.setText(result.get(0).getRemark());
				houseNameTxt.setText(houseName);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<FirstIncome> doInBackground(String... params)
		{
			showProgressBar();

			try
			{
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				// Column list requested from the server. The response keys are read back below in
				// upper case.
				jsonObject.put("fieldlist", "a.id,a.noteno,a.notedate,b.custname,b.custid," + "a.curr,a.handno,a.remark,a.statetag,a.lastop,d.houseid,d.housename");

				String str = HttpUtils.doPost("getfirstincomecurrbyid", jsonObject, 0);

				JSONObject json = new JSONObject(str);

				int total = json.getInt("total");

				// When total is 0, control falls through to the final return of null.
				if (total > 0)
				{
					JSONArray array = json.getJSONArray("rows");
					JSONObject obj = array.getJSONObject(0);
					houseName = obj.getString("HOUSENAME");
					houseId = obj.getString("HOUSEID");
					noteno = obj.getString("NOTENO");
					notedate = obj.getString("NOTEDATE");
					custname = obj.getString("CUSTNAME");
					curr = obj.getString("CURR");
					handno = obj.getString("HANDNO");
					remark = obj.getString("REMARK");
					statetag = obj.getInt("STATETAG");
					custid = obj.getString("CUSTID");
					lastop = obj.getString("LASTOP");
					isToday = obj.getInt("ISTODAY");
					// The note keeps isToday for the popup's revoke check and is the object passed
					// to the print screen.
					income = new FirstIncome(id, noteno, notedate, custname, curr, handno, remark,statetag,custid,isToday);
					income.setHouseName(houseName);
					list.add(income);

					return list;
				}

			} catch (Exception e)
			{
				// Any network or parsing failure shows a toast and returns null.
				e.printStackTrace();
				runOnUiThread(new Runnable()
				{

					public void run()
					{
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}

				});
			}

			return null;
		}

	}


	// 修改
	class ModiTask extends AsyncTask<String, List<String>, String>
	{
		@Override
		protected void onPostExecute(String s){
			super.onPostExecute(s);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}
		
		@Override
		protected String doInBackground(String... param)
		{
			showProgressBar();
			
			// Reads the current form values. Only the hand number has its spaces removed, while
			// the amount is sent exactly as typed.
			handno = handnoTxt.getText().toString().trim().replace(" ", "");
			custname = custnameTxt.getText().toString();
			curr = currTxt.getText().toString();
			remark = remarkTxt.getText().toString().trim();		
			
			JSONObject jsonObject;
			
			try {
				
				jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				
				String url = "";
				// With tag 1, the full note goes to the update endpoint with param[0] as statetag
				// ("0" saves, "1" submits). Otherwise only noteno is sent to the cancel endpoint.
				if (tag == 1)
				{			
					url = "updatefirstincomecurrbyid";
					
					jsonObject.put("id", id);
					jsonObject.put("noteno", noteno);
					jsonObject.put("custid", custid);
					jsonObject.put("curr", curr);
					jsonObject.put("handno", handno);
					jsonObject.put("remark", remark);
					jsonObject.put("statetag",param[0]);	
					jsonObject.put("houseid", houseId);
	
				}else
				{
					url = "firstincomecurrcancel";
					
					jsonObject.put("noteno", noteno);
				}

				String ret = HttpUtils.doPost(url, jsonObject, 0);

				final JSONObject json = new JSONObject(ret);

				// An error is detected by searching the serialized response for "syserror". It is
				// shown in a prompt dialog and the screen stays open.
				if (json.toString().contains("syserror"))
				{
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							ShowDialog.showPromptDialog(FirstIncomeModiActivity.this, "", "", syserror);
						}
					});

				} else
				{
					int result = json.getInt("result");
					// A result of 1 means the server accepted the change.
					if (result == 1)
					{
						final String msg = json.getString("msg");

						runOnUiThread(new Runnable()
						{
							public void run()
							{
								Toast.makeText(FirstIncomeModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}

						});

						// 判定当前用户名与上次操作用户是否为同一人，同一人则建立临时实体对象，返回修改的临时实体。	
						if (lastop.equals(epname))
						{
							// For the operator's own note, a summary FirstIncome with the new
							// state goes back under result code 3. The date is cut to its first 10
							// characters, so a 19-character timestamp keeps only its date part; a
							// shorter value throws and ends in the network toast.
							intent = new Intent();
							
							notedate = notedate.substring(0,10);
							FirstIncome income = new FirstIncome(Integer.parseInt(param[0]),id, noteno, notedate, custname, curr, epname);						
							intent.putExtra("income", income);
							intent.putExtra("position", position);
							setResult(3, intent);
						}
						else
						{
							// 不是同一人则返回单据的position
							intent = new Intent();
							// For another operator's note, only the position goes back, under
							// result code 4.
							intent.putExtra("position", position);
							setResult(4, intent);
						}
						// Runs after either branch has set its result, so the caller always
						// receives one before this screen closes.
						finish();

					} else
					{
						// The failure message is stored in the field because the runnable reads it
						// later on the UI thread.
						msg = json.optString("msg");

						runOnUiThread(new Runnable()
						{
							public void run()
							{
								Toast.makeText(FirstIncomeModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}

						});
					}
				}

			} catch (Exception e)
			{
				e.printStackTrace();
				runOnUiThread(new Runnable()
				{

					public void run()
					{
						Toast.makeText(FirstIncomeModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}

				});
			}
			
			// Always returns null; onPostExecute only dismisses the loading dialog.
			return null;
		}
		
	}
	
	//删除
	class DeleteTask extends AsyncTask<String, List<String>, String>
	{

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			
			LoadingDialog.setLoadingDialogDismiss(dialog);
			
		}

		@Override
		protected String doInBackground(String... params)
		{
			showProgressBar();
			
			try
			{
				JSONObject jsonObject = new JSONObject();
				
				
				jsonObject.put("flyang", "20150107");
				// The note is deleted by its note number alone.
				jsonObject.put("noteno", noteno);
				
				String ret = HttpUtils.doPost("delfirstincomecurrbyid", jsonObject,0);
				
				JSONObject json = new JSONObject(ret);

				if (json.toString().contains("syserror"))
				{
					final String syserror = json.getString("syserror");
					
					runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							
							ShowDialog.showPromptDialog(FirstIncomeModiActivity.this, "", "", syserror);
							
						}
					});
					
				}else 
				{
					int result = json.getInt("result");
					
					if (result == 1)
					{
						
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								
								Toast.makeText(FirstIncomeModiActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
								
							}
						});
						
						// A successful delete returns code 4 with the position, the same code
						// ModiTask uses for another operator's note.
						intent = new Intent();
						intent.putExtra("position", position);
						setResult(4, intent);
						finish();
						
					}else 
					{
						// If the response has no msg, getString throws and the catch shows the
						// network toast instead.
						final String msg = json.getString("msg");
						
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								
								Toast.makeText(FirstIncomeModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								
							}
						});						
					}					
				}
				
			} catch (Exception e)
			{
				e.printStackTrace();
				runOnUiThread(new Runnable()
				{

					public void run()
					{
						Toast.makeText(FirstIncomeModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}

				});
			}
			
			return null;
		}
		
	}
	
	
}
