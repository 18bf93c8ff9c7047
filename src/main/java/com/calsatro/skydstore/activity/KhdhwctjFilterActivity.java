/*
 * A filter screen for an order summary query. On open it restores the last saved criteria from the
 * "KHDDORDER" preferences, or uses start and end times passed by the caller. The user then edits
 * dates, summary way, sort item, season, year, ware, brand, type and customers. Ware and customer
 * picks come back through onActivityResult, and brand and type picks arrive as broadcasts. Each
 * pick fills both a display text and a separate id field. The select button turns the texts and
 * ids into a JSON filter, saves them, and returns them to the caller before finishing. The clear
 * button resets the screen and marks the saved criteria as not to be restored.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.AppUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every view registered in setListener, and all clicks are
 * routed through the single onClick switch.
 */
public class KhdhwctjFilterActivity extends BaseActivity {
	private ImageButton backBtn, warenoBtn, seasonBtn;
	private Button selectBtn, clearBtn;
	private TextView sortTxt, typeTxt, summerywayTxt, startTimeTxt, endTimeTxt,
			seasonTxt,prodyearTxt;
	private EditText warenoTxt, brandTxt, wareNameTxt;
	private TextView title,tv_cust;
	/**
	 * The name fields mirror the text boxes, while brandid, typeid, wareid and custid hold the ids
	 * chosen in the help screens; the query sends ids for brand and type but text for ware number,
	 * name and season.
	 */
	private String wareno, brandname, typename, seasonName, startTime, endTime,
			custname,brandid,typeid,wareid,custid;
	/**
	 * Sent back as the "tag" extra; it starts at 1 and is incremented only after a successful
	 * select.
	 */
	private int tag = 1;
	/**
	 * Chooses how the ware filter is sent: 1 sends the typed ware number, 2 sends wareid picked in
	 * the ware help screen. It is set to 2 by result code 1 and back to 1 on select, on clear, or
	 * when the typed number no longer matches.
	 */
	private int flag = 1;
	
	/**
	 * calendar and calendar2 hold the start and end dates, and calendar3 the production year; each
	 * seeds its date picker so the dialog opens on the last value.
	 */
	private Calendar calendar, calendar2, calendar3;
	private DatePickerDialog.OnDateSetListener dateListener, dateListener2,dateListener3;
	private DatePickerDialog dialog4;
	private String sortType = "desc", sortway;
	/**
	 * Indices into the summary and sort dialog arrays, used as the preselected item; sortNumber is
	 * also returned as "sortid", e.g. picking the fifth sort item gives 4.
	 */
	private int sortNumber = 0, summarywayNumber = 0;
	private String summaryway;
	private Intent intent;
	private RadioButton desRbt, aseRbt;
	private SharedPreferences sp;
	private String time0, time1;
	private String prodyear;
	/**
	 * Customer ids in the form "^id1^id2^", built in onActivityResult; null means no customer
	 * filter.
	 */
	private String custidlist;
	
	public KhdhwctjFilterActivity() {
		calendar = Calendar.getInstance();
		calendar2 = Calendar.getInstance();
		calendar3 = Calendar.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_khdhwctj_filter);
		// Keeps the keyboard closed on entry, since several fields are EditTexts that would
		// otherwise take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// initView must run before setListener because it assigns the views; the date listeners
		// are built before any click can open a picker.
		initView();
		setListener();
		registerBroadcast();
		datelistener();
	}

	private void initView() {
		title=(TextView)findViewById(R.id.tv_common_title_other);
		title.setText("过滤条件");
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		tv_cust=(TextView) findViewById(R.id.et_cust);
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt.setText(df.format(new Date()));
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);
		desRbt = (RadioButton) findViewById(R.id.rbt_descending);
		aseRbt = (RadioButton) findViewById(R.id.rbt_accending);

		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);

		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (TextView) findViewById(R.id.et_type);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt=(TextView) findViewById(R.id.et_prodyear);
		sortTxt = (TextView) findViewById(R.id.et_sort);

		time0 = getIntent().getStringExtra("time0");
		time1 = getIntent().getStringExtra("time1");

		// isFirstCome3 stays true until a successful select writes false, and clear sets it true
		// again, so saved criteria are only restored after a select.
		sp = getSharedPreferences("KHDDORDER", Context.MODE_PRIVATE);
		Boolean isFirString = sp.getBoolean("isFirstCome3", true);
		if (!isFirString) {
			custname = sp.getString("CUSTNAME", "");
			// Defaults to null rather than "", so a missing entry keeps the customer filter off.
			custidlist = sp.getString("CUSTID", null);
			tv_cust.setText(custname);
			wareno = sp.getString("WARENAME", "");
			wareid = sp.getString("WAREID", "");
			warenoTxt.setText(wareno);
			wareNameTxt.setText(sp.getString("WARENAME2", ""));
			brandname = sp.getString("BRANDNAME", "");
			brandid = sp.getString("BRANDID", "");
			brandTxt.setText(brandname);
			typename = sp.getString("TYPENAME", "");
			typeid = sp.getString("TYPEID", "");
			typeTxt.setText(typename);
			seasonName = sp.getString("SEAONNAME", "");
			seasonTxt.setText(seasonName);
			prodyear = sp.getString("PRODYEAR", "");
			prodyearTxt.setText(prodyear);
		}
		// 如果传入了起止时间
		if (!TextUtils.isEmpty(time0) && !TextUtils.isEmpty(time1)) {
			startTimeTxt.setText(time0);
			endTimeTxt.setText(time1);
			// The calendars are moved to the shown dates so the pickers open on the same day the
			// text boxes display.
			Date date = AppUtility.String3Date(time0), date2 = AppUtility
					.String3Date(time1);
			calendar.setTime(date);
			calendar2.setTime(date2);
		}
		// 否则取保存的时间，没有则取当天
		else {
			// These locals shadow the time1 field; if no saved time exists, both fall back to
			// today formatted as yyyy-MM-dd.
			String time1 = sp.getString("TIME0", df.format(new Date())), time2 = sp
					.getString("TIME1", df.format(new Date()));
			startTimeTxt.setText(time1);
			endTimeTxt.setText(time2);
			Date date = AppUtility.String3Date(time1), date2 = AppUtility
					.String3Date(time2);
			calendar.setTime(date);
			calendar2.setTime(date2);
		}

	}

	private void setListener() {
		tv_cust.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);
		seasonBtn.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonTxt.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);
		summerywayTxt.setOnClickListener(this);
		sortTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving by back clears the "CXORDERL" preferences, while the KHDDORDER criteria saved by
		// select are kept.
		getSharedPreferences("CXORDERL", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder;
		ArrayAdapter<String> summaryAdapter, sortAdapter, seasonAdapter;
		String[] summarywayArray, sortArray, seasonList;
		DatePickerDialog dialog;
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.tv_startTime:
			// Calendar months are zero-based, the same as DatePickerDialog expects, so the values
			// pass through unchanged.
			dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.tv_overTime:
			DatePickerDialog dialog2 = new DatePickerDialog(this, dateListener2,
					calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		case R.id.tv_summaryway:
			summarywayArray = new String[] {"商品","商品,颜色","商品,颜色,尺码", "供应商","品牌", "类型","季节"};
			summaryAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice,summarywayArray);
			builder = new AlertDialog.Builder(this);
			// A tap on an item stores its text and index at once; OK only copies summaryway into
			// the text box.
			builder.setSingleChoiceItems(summaryAdapter, summarywayNumber,
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int item)
				{
					summaryway = summaryAdapter.getItem(item).toString();
					summarywayNumber = item;
				}
			});
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							summerywayTxt.setText(summaryway);
						}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			
			break;
		case R.id.et_sort:// 汇总排序方式
			sortArray = new String[] { "汇总方式", "订单数", "完成数", "未完数", "完成率" };
			sortAdapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice, sortArray);
			builder = new AlertDialog.Builder(this);
			// The index is captured before the dialog opens so Cancel can undo a tap that already
			// changed sortNumber; it must be final to be read inside the listener.
			final int oldSortNumber = sortNumber;
			builder.setSingleChoiceItems(sortAdapter, sortNumber,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							sortway = sortAdapter.getItem(item).toString();
							sortNumber = item;
						}
					});
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							sortTxt.setText(sortway);
						}
					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							sortNumber = oldSortNumber;
						}
					});
			builder.create().show();
			break;
		case R.id.imgBtn_wareno:
			//点击商品帮助按钮跳转到warecodeHelpActivity,携带一个输入框的商品编号值
			intent = new Intent();// 跳转到档案帮助页面
			intent.setClass(this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.et_brand:// 品牌
			intent = new Intent(this, BrandHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_type:// 类型
			intent = new Intent(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_season:// 季节
			seasonList = getResources().getStringArray(R.array.array_season);
			seasonAdapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice, seasonList);
			builder = new AlertDialog.Builder(this);
			// Starting from the current text means OK without a tap leaves the season unchanged;
			// -1 opens the list with nothing preselected.
			seasonName = seasonTxt.getText().toString();
			builder.setSingleChoiceItems(seasonAdapter, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							seasonName = seasonAdapter.getItem(item).toString();

						}
					});
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							seasonTxt.setText(seasonName);
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.et_prodyear://年度
			
			// A normal date dialog reused as a year picker: after it is shown, the month and day
			// spinners are looked up by their android ids and hidden. If the platform layout has
			// no view with those ids, they stay visible. Only the year is used by dateListener3.
			dialog4 = new DatePickerDialog(this, dateListener3,
					calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH),
					calendar3.get(Calendar.DAY_OF_MONTH));
			 dialog4.show();
			 // The dialog must be shown first so that its window decor view contains the
			 // DatePicker to search.
			 ViewGroup rootView = (ViewGroup) dialog4.getWindow().getDecorView();
				 DatePicker dp = findDatePicker(rootView);
				 if (dp != null) {
				     View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				     if (month != null) month.setVisibility(View.GONE);
				 }
				 
				 ViewGroup rootView2 = (ViewGroup) dialog4.getWindow().getDecorView();
				 if (findDatePicker(rootView2) != null) {
				     View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				     if (day != null) day.setVisibility(View.GONE);
				 }

			break;
		// 查询过滤信息
		case R.id.Btn_select_rank:
			
			summaryway = summerywayTxt.getText().toString().trim();
			sortway = sortTxt.getText().toString().trim();
			custname = tv_cust.getText().toString().trim();
			startTime = startTimeTxt.getText().toString().trim();
			endTime = endTimeTxt.getText().toString().trim();
			// If a ware was picked through help (flag 2) but its number was then edited, the typed
			// number is sent instead of the stale wareid; e.g. picking A via help and then typing
			// B gives "wareno": "B".
			if(flag==2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag=1;
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear=prodyearTxt.getText().toString().trim();
			String warename = wareNameTxt.getText().toString().trim();
			// Summary way and sort item are required; an empty value only shows a toast and keeps
			// the screen open.
			if (TextUtils.isEmpty(summaryway)) {
				Toast.makeText(this, "汇总方式不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(sortway)) {
				Toast.makeText(this, "排序项目不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// 排序方式
				if (aseRbt.isChecked()) {
					sortType = "asc";
				} else if (desRbt.isChecked()) {
					sortType = "desc";
				}
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					// The same start and end dates fill both date pairs of the filter.
					jsonObject.put("mindate0", startTime);
					jsonObject.put("maxdate0", endTime);
					jsonObject.put("mindate1", startTime);
					jsonObject.put("maxdate1", endTime);					
					
					// Each optional filter is added only when its text box is non-empty; brand and
					// type send the id from the last broadcast, not the typed text.
					if (!TextUtils.isEmpty(wareno)) {
						if (flag==1) {
							jsonObject.put("wareno",wareno);
						} else if (flag==2) {
							jsonObject.put("wareid",wareid);
						}
					}
					if(!TextUtils.isEmpty(warename)) {
						jsonObject.put("warename", warename);
					}
					if (!TextUtils.isEmpty(brandname)) {
						jsonObject.put("brandid", brandid);
					}
					if (!TextUtils.isEmpty(custname)) {
						// org.json drops a key when put gets a null value, so if no customer ids
						// were picked or restored, no customer filter is sent.
						jsonObject.put("custidlist", custidlist);
					}
					if (!TextUtils.isEmpty(typename)) {
						jsonObject.put("typeid", typeid);
					}
					if (!TextUtils.isEmpty(seasonName)) {
						jsonObject.put("seasonname",seasonName);
					}
					if(!TextUtils.isEmpty(prodyear)){
						jsonObject.put("prodyear", prodyear);
					}

					
					intent = new Intent();
					intent.putExtra("tag", tag);
					intent.putExtra("flattag", "filter");
					intent.putExtra("summaryway", summaryway);
					intent.putExtra("sortid", sortNumber);
					intent.putExtra("order", sortType);
					intent.putExtra("json", jsonObject.toString());
					// Every criterion is saved so the next open restores it; writing isFirstCome3
					// false enables that restore path in initView.
					sp = getSharedPreferences("KHDDORDER", Context.MODE_PRIVATE);
					SharedPreferences.Editor et = sp.edit();
					et.putString("TIME1", endTime);
					et.putString("TIME0", startTime);
					et.putString("CUSTNAME",custname);// 客户名字
					et.putString("CUSTID",custidlist);// 客户ID
					et.putString("WARENAME2", wareNameTxt.getText().toString());//输入的商品名称				
					et.putString("BRANDNAME", brandname);// 品牌名称
					et.putString("BRANDID", brandid);// 品牌帮助id
					et.putString("BRANDNAME", brandname);// 品牌文本框
					et.putString("WARENAME", wareno);// 商品编号
					et.putString("WAREID", wareid);// 商品ID
					et.putString("TYPENAME",typename);
					et.putString("TYPEID",typeid);
					et.putString("SEAONNAME", seasonName);
					et.putString("PRODYEAR", prodyear);
					et.putBoolean("isFirstCome3", false);
					et.commit();
					// The caller reads result code 7 together with the JSON filter, summaryway
					// as display text, and the sort item and order as sortid and order.
					setResult(7, intent);
					tag++;
					flag=1;
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.Btn_clear_rank:
			// Resets the dates and calendars to today, the summary and sort fields to their first
			// options, and the order to descending. Setting isFirstCome3 to true stops the next
			// open from restoring the old values, although they stay stored.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str=df.format(new Date());
			startTimeTxt.setText(str);
			endTimeTxt.setText(str);
			calendar.setTime(new Date());
			calendar2.setTime(new Date());
			sortNumber = 0;
			wareNameTxt.setText("");
			summarywayNumber = 0;
			sortType = "desc";
			summerywayTxt.setText("商品");
			sortTxt.setText("汇总方式");
			warenoTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");
			tv_cust.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");
			flag=1;
			desRbt.setChecked(true);
			sp = getSharedPreferences("KHDDORDER", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirstCome3", true);
			editor.commit();
			wareid = null;
			typeid = null;
			custidlist =null;
			break;
		case R.id.et_cust:
		case R.id.imgBtn_custom:
			// Passes the current id list so the multi-choice screen can show the existing
			// selection; the chosen customers return with result code 31.
			intent = new Intent(this, CustHelpMultiChoiceActivity.class);
			intent.putExtra("custidlist",custidlist);
			startActivityForResult(intent, 0);//进入到客户列表的多选页面
			break;

		default:
			break;
		}
	}

	/**
	 * The start and end listeners write zero-padded yyyy-MM-dd text and move their calendar; e.g.
	 * year Y, month index 2 and day 5 give "Y-03-05".
	 */
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				startTimeTxt.setText(new StringBuilder().append(year)
						.append("-")
						// 显示编辑的时间戳
						.append(mounth + 1 > 9 ? mounth + 1 : "0" + (mounth + 1))
						.append("-").append(day > 9 ? day : "0" + day)
						.toString());
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				endTimeTxt.setText(new StringBuilder().append(year).append("-")
						// 显示编辑的时间戳
						.append(mounth + 1 > 9 ? mounth + 1 : "0" + (mounth + 1))
						.append("-").append(day > 9 ? day : "0" + day)
						.toString());
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Only the year is kept, both as the field text sent as "prodyear" and in
				// calendar3 for the next opening.
				prodyearTxt.setText(""+year);
				calendar3.set(Calendar.YEAR, year);
			}
		};
	}
	
	//在视图树中查找DatePicker，用于隐藏年度选择中的月、日
			private DatePicker findDatePicker(ViewGroup group) {
			    if (group != null) {
			        for (int i = 0, j = group.getChildCount(); i < j; i++) {
			            View child = group.getChildAt(i);
			            if (child instanceof DatePicker) {
			                return (DatePicker) child;
			            } else if (child instanceof ViewGroup) {
			            	DatePicker result = findDatePicker((ViewGroup) child);
			            	if(result != null){
			            		return result;
			            	}
			            }
			        }
			    }
			    return null;
			}
	//如有必要，定制化时间选择控件的标题
	class CustomerDatePickerDialog extends DatePickerDialog {
	    public CustomerDatePickerDialog(Context context,
	            OnDateSetListener callBack, int year, int monthOfYear,
	            int dayOfMonth) {
	        super(context, callBack, year, monthOfYear, dayOfMonth);
	    }
	    @Override
	    public void onDateChanged(DatePicker view, int year, int month, int day) {
	        super.onDateChanged(view, year, month, day);
	        dialog4.setTitle(year+"年");
	    }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results are told apart by resultCode, not requestCode: 1 comes from the ware help screen
		// and 31 from the customer screen; data is expected to be non-null for both.
		switch (resultCode) {
		case 1://得到跳转的商品帮助界面回调的商品信息
			WareCode warecode=(WareCode)data.getSerializableExtra("warecode");
			wareno=warecode.getWareno();
			wareid=warecode.getWareId();
			warenoTxt.setText(wareno);
			// Marks the ware filter to be sent by id until the ware number text changes.
			flag=2;
			break;
		case 31://得到跳转的客户帮助界面回调的客户信息
			List<Customer> custData = (List<Customer>) data.getSerializableExtra("customer");
			StringBuilder sb =new StringBuilder() ;
			StringBuilder sb2 = new StringBuilder();
			// Each customer adds "^id" and "name,"; e.g. ids 5 and 9 named A and B give custidlist
			// "^5^9^" and the text "A,B,". An empty list leaves the previous selection.
			for (int i = 0; i < custData.size(); i++) {
				Customer c = custData.get(i);
				sb.append("^"+c.getCustid());
				sb2.append(c.getCustname()+",");
			}
			 if(sb.length()!=0){
				custidlist = sb.toString() + "^";
				tv_cust.setText(sb2.toString());
			 }
			break;
		default:
			break;
		}
	}
	
	/**
	 * Brand and type choices arrive as broadcasts from their help screens. For a type, the full
	 * name is shown, and because select rereads the text box, it is also what gets saved as
	 * TYPENAME.
	 */
	private BroadcastReceiver MReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandid = brand.getBrandId();
				brandname = brand.getBrandName();
				brandTxt.setText(brandname);

			} else if (action.equals("action_modiWareType")) {
				// 类型
				WareType waretype = (WareType) intent
						.getSerializableExtra("wareType");
				String fullname = intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				typeTxt.setText(fullname);
			}
		}
	};

	/**
	 * Registered once in onCreate and unregistered in onDestroy, so the receiver lives exactly as
	 * long as the activity.
	 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}

}
