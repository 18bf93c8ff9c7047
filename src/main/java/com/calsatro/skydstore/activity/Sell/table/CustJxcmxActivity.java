/*
 * Collects filters for a per-customer stock-movement detail query and opens CustJxcmxlActivity
 * with them as a JSON string. Text fields are filled by help screens, whose picks come back
 * through onActivityResult keyed on result code, and by two broadcasts for brand and ware type.
 * The query button reads the visible texts and sends only the ids whose matching text is
 * non-empty. A ware number can also be resolved to a ware id by a background lookup when its field
 * loses focus, or from a scanned barcode. The flag field records whether the ware number text or a
 * picked ware id should be sent.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.BrandHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.ColorHelpActivity;
import com.calsatro.skydstore.activity.CustHelpMultiChoiceActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.SizeHelpActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustJxcmxActivity extends BaseActivity {

	private EditText houseTxt;
	private ImageButton warenoBtn;
	private EditText wareNameTxt;
	private EditText brandTxt;
	private EditText typeTxt;
	private EditText seasonTxt;
	private EditText prodyearTxt;
	private EditText warenoTxt;
       private  ImageButton ibtn_scan;


	private TextView startTimeTxt;
	private TextView endTimeTxt;
	private TextView colorTxt;
	private TextView sizeTxt;

	private Intent intent;

	private Button   selectBtn;
	private Button   clearBtn;

	/**
	 * Each calendar holds the last date picked in its own dialog (start, end, production year), so
	 * reopening a picker starts from that date; the clear button replaces all three with today.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	private Calendar calendar3 = Calendar.getInstance();
	private ImageButton seasonBtn;
	private ImageButton backBtn;

	private TextView providTxt;

	private String housename;
	private String houseid;
	private String wareno;
	private String wareid;
	private String brandname;
	private String brandid;
	/**
	 * Caret-delimited customer ids built in onActivityResult, e.g. "^5^7^"; passed back to the
	 * customer picker so it can preselect them.
	 */
	private String custidlist;
	private String brandidlist;

	private String startTime;
	private String endTime;
	private String prodyear;
	private String seasonName;
	private String typename;
	private String typeid;

	private String provid;
	private String colorId;
	private String sizeId;


	/**
	 * Incremented after every query launch and sent as the "tag" extra, so each result screen
	 * opened from here gets a larger number than the one before.
	 */
	private int tag=1;

	private TextView title;
	private String houseidlist;
	/**
	 * 1 means the query sends the typed ware number; 2 means it sends wareid picked from the ware
	 * help screen. Any edit of the ware number text sets it back to 1.
	 */
	private int flag=1;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jxcmx);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Views must be looked up before setListener attaches handlers to them, otherwise those
		// calls would hit null fields.
		initView();
		setListener();
		registerBroadcast();
		datelistener();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		// A caller-supplied program name overrides the default title; an absent or empty extra
		// keeps the default.
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			title.setText(progname);
		}else{
		title.setText("进销存明细帐");
		}

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt = (TextView) findViewById(R.id.tv_overTime);
		endTimeTxt.setText(df.format(new Date()));
		colorTxt = (TextView) findViewById(R.id.et_color);
		sizeTxt = (TextView) findViewById(R.id.et_size);

		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);

		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);

		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);
		
		houseTxt = (EditText) findViewById(R.id.et_house);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		typeTxt = (EditText) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (EditText) findViewById(R.id.et_prodyear);
		wareNameTxt = (EditText) findViewById(R.id.et_warename);
		
		providTxt = (TextView) findViewById(R.id.tv_provid);
		ibtn_scan = (ImageButton) findViewById(R.id.ibtn_scan);
		// The shared layout's label beside the house field is relabelled, because here that field
		// holds customers picked in CustHelpMultiChoiceActivity.
		TextView textView11 = (TextView) findViewById(R.id.textView11);
		textView11.setText("客        户");
	}

	private void setListener() {
		backBtn.setOnClickListener(this);
		startTimeTxt.setOnClickListener(this);
		endTimeTxt.setOnClickListener(this);
		houseTxt.setOnClickListener(this);
		warenoBtn.setOnClickListener(this);
		brandTxt.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		seasonBtn.setOnClickListener(this);
		prodyearTxt.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		colorTxt.setOnClickListener(this);
		sizeTxt.setOnClickListener(this);
		providTxt.setOnClickListener(this);
		warenoTxt.addTextChangedListener(this);
		ibtn_scan.setOnClickListener(this);
		
		// Leaving a non-empty ware number field starts a lookup of its ware id. The task posts the
		// wareno field, which is last set by a ware help result or by the query button, not read
		// from the text box here.
		warenoTxt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String wareno = warenoTxt.getText().toString();
					if(TextUtils.isEmpty(wareno))
						return;
					FocusChangeTask task = new FocusChangeTask();
					task.execute();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_startTime:
			// Each date dialog opens at its own calendar's stored date and writes back through its
			// own listener, keeping start and end independent.
			DatePickerDialog startDialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			startDialog.show();
			break;
		case R.id.tv_overTime:
			DatePickerDialog endDialog = new DatePickerDialog(this, dateListener2,
					calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			endDialog.show();
			break;
		case R.id.imgBtn_wareno:
			intent = new Intent();
			intent.setClass(this, WarecodeHelpActivity.class);
			intent.putExtra("wareno", warenoTxt.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.et_brand:
			intent = new Intent(this, BrandHelpMultiChoiceActivity.class);
			intent.putExtra("brandidlist", brandidlist);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_type:
			intent = new Intent();
			intent.setClass(this, WareTypeHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.imgBtn_season:
			String[] seasonList = getResources().getStringArray(
					R.array.array_season);
			final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
					this, android.R.layout.select_dialog_singlechoice,
					seasonList);
			Builder builder = new AlertDialog.Builder(this);
			// With -1 no row is preselected; tapping a row only stores it in seasonName, and the
			// field text changes only when the positive button is pressed.
			builder.setSingleChoiceItems(seasonAdapter, -1,
					new DialogInterface.OnClickListener() {
						@Override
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
		case R.id.et_prodyear:

			// The production-year field reuses a full date dialog; once it is shown, its
			// DatePicker is located in the window's view tree and the platform's month and day
			// columns are hidden by their system ids, leaving a year-only picker. If a system id
			// is not found the column simply stays visible.
			dialog4 = new DatePickerDialog(this, dateListener3,
					calendar3.get(Calendar.YEAR),
					calendar3.get(Calendar.MONTH),
					calendar3.get(Calendar.DAY_OF_MONTH));
			dialog4.show();
			// hide the month and day columns so only the year can be picked
			DatePicker dp =findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
			if (dp != null) {
				View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
				if (month != null) month.setVisibility(View.GONE);
			}
				if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {
					View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);
			}
			break;
		case R.id.Btn_select_rank:
			// Every filter is read fresh from the visible texts at query time, so values typed by
			// hand as well as values set by pickers are used.
			startTime = startTimeTxt.getText().toString().trim();
			endTime = endTimeTxt.getText().toString().trim();
			housename = houseTxt.getText().toString().trim();
			wareno = warenoTxt.getText().toString().trim();
			brandname = brandTxt.getText().toString().trim();
			typename = typeTxt.getText().toString().trim();
			seasonName = seasonTxt.getText().toString().trim();
			prodyear = prodyearTxt.getText().toString().trim();
			String wareName = wareNameTxt.getText().toString().trim();
			String colorName = colorTxt.getText().toString().trim();
			String sizeName = sizeTxt.getText().toString().trim();
			try {
				JSONObject jsonObject = new JSONObject();
			    jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate", startTime);
				jsonObject.put("maxdate", endTime);
			    // Keys from here on are added only when their value is non-empty, so an omitted
			    // filter means no restriction on that field.
			    jsonObject.put("cxfs", 0);
			    if(!TextUtils.isEmpty(houseidlist))
			    	   jsonObject.put("houseidlist", houseidlist);
			    if(!TextUtils.isEmpty(custidlist))
			    	   jsonObject.put("custidlist", custidlist);
				if(!TextUtils.isEmpty(brandidlist))
					jsonObject.put("brandidlist", brandidlist);
				// When a ware number is present, flag picks what is sent: the text itself (flag 1)
				// or the id chosen in the ware help screen (flag 2).
				if(!TextUtils.isEmpty(wareno)){
					if(flag==1)
					jsonObject.put("wareno", wareno);
					else if(flag==2)
						jsonObject.put("wareid", wareid);
				}
				if(!TextUtils.isEmpty(provid))
					jsonObject.put("provid", provid);
				if(!TextUtils.isEmpty(wareName))
					jsonObject.put("warename", wareName);
				// Ids are guarded by their display text rather than by the id itself, so clearing
				// a text field drops its id from the query even though the id field keeps its old
				// value.
				if(!TextUtils.isEmpty(brandname))
				jsonObject.put("brandid", brandid);
				if(!TextUtils.isEmpty(typename))
				jsonObject.put("typeid", typeid);
				if(!TextUtils.isEmpty(seasonName))
				jsonObject.put("seasonname", seasonName);
				if(!TextUtils.isEmpty(prodyear))
				jsonObject.put("prodyear", prodyear);
				if(!TextUtils.isEmpty(colorName))
				jsonObject.put("colorid", colorId);
				if(!TextUtils.isEmpty(sizeName))
				jsonObject.put("sizeid", sizeId);
				intent = new Intent();
				intent.setClass(this, CustJxcmxlActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("json", jsonObject.toString());
				startActivityForResult(intent, 1);
				tag++;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			break;
		case R.id.Btn_clear_rank:
			// Resetting the calendars makes the date pickers reopen at today, matching the reset
			// date texts.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String str = df.format(new Date());
			calendar = Calendar.getInstance();
			calendar2 = Calendar.getInstance();
			calendar3 = Calendar.getInstance();
			startTimeTxt.setText(str);
			endTimeTxt.setText(str);
			houseTxt.setText("");
			warenoTxt.setText("");
			wareNameTxt.setText("");
			colorTxt.setText("");
			sizeTxt.setText("");
			brandTxt.setText("");
			typeTxt.setText("");
			seasonTxt.setText("");
			prodyearTxt.setText("");
			houseidlist = null;
			custidlist = null;
			brandidlist = null;
			providTxt.setText("");
			provid = null;
			// Clearing the ware number text already triggers onTextChanged, which sets flag to 1;
			// this line sets it explicitly as well.
			flag=1;
			break;
		case R.id.et_house:
		case R.id.imgBtn_house:
			// Request code 0 here versus 1 elsewhere is not used to tell results apart;
			// onActivityResult branches only on the result code.
			intent = new Intent(this, CustHelpMultiChoiceActivity.class);
			intent.putExtra("custidlist", custidlist);
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_provid:
			intent = new Intent();
			intent.setClass(this, ProvideHelpActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.ibtn_scan:
			intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_color:
			intent = new Intent(this,ColorHelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		case R.id.et_size:
			intent = new Intent(this, SizeHelpActivity.class);
			intent.putExtra("isVisible", false);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back_other:
			// Leaving through the back icon wipes the "JXCMX" preferences file before closing the
			// screen.
			SharedPreferences sp = getSharedPreferences("JXCMX", Context.MODE_PRIVATE);
			 sp.edit().clear().commit();
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	// Any edit to the ware number field means the text no longer matches a picked ware id, so the
	// typed number becomes the value to send.
	flag=1;

	}


    private OnDateSetListener dateListener;
    private OnDateSetListener dateListener2;
    private OnDateSetListener dateListener3;
    private DatePickerDialog dialog4;
    
	private void datelistener() {
		dateListener = new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Month arrives zero-based and is shifted by one; month and day below 10 get a
				// leading zero, e.g. month index 8 and day 5 become "-09-05".
				startTimeTxt.setText(year + "-" + ((mounth + 1) > 9 ? (mounth + 1) : "0" + (mounth + 1)) + "-"
						+ (day > 9 ? day : "0" + day));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
		dateListener2 = new OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {				
				endTimeTxt.setText(year + "-" + ((mounth + 1) > 9 ? (mounth + 1) : "0" + (mounth + 1)) + "-"
						+ (day > 9 ? day : "0" + day));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
				
			}
		};
		 dateListener3 = new OnDateSetListener() {
			 
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Only the year is kept, because the month and day columns of this dialog are
				// hidden.
				prodyearTxt.setText(year + "");
				calendar3.set(Calendar.YEAR, year);
				
			}
		};
	}
	
	/**
	 * A date dialog subclass that, on every change, titles dialog4 with the picked year followed
	 * by the year character.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog{            
		   public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year,
		            int monthOfYear, int dayOfMonth) {
		        super(context, callBack, year, monthOfYear, dayOfMonth);
		    }
		   @Override
		    public void onDateChanged(DatePicker view, int year, int month, int day) {
		        super.onDateChanged(view, year, month, day);
		        dialog4.setTitle(year+"年");
		    } 
	} 
	/**
	 * Depth-first search of the view tree that returns the first DatePicker met, or null if the
	 * group is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {  
	    if (group != null) {  
	        for (int i = 0, j = group.getChildCount(); i < j; i++) {  
	            View child = group.getChildAt(i);  
	            if (child instanceof DatePicker) {  
	                return (DatePicker) child;  
	            } else if (child instanceof ViewGroup) {  
	                DatePicker result = findDatePicker((ViewGroup) child);  
	                if (result != null)   
	                return result;  
	            }  
	        }  
	    }  
	    return null;  
	}  


	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each help screen reports its pick with its own result code, so the switch uses
		// resultCode rather than requestCode; RESULT_OK carries a scanned barcode.
		switch (resultCode) {
		case 36:
			// Result code 36 carries a list of store ids in "store" and display names in "store2".
			houseidlist = data.getStringExtra("store");
			String housename = data.getStringExtra("store2");
			houseTxt.setText(housename);
			break;
		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			wareno = warecode.getWareno();
			wareid = warecode.getWareId();
			// setText fires onTextChanged first, which sets flag to 1; flag is set to 2 only
			// afterwards, so a picked ware id stays selected. Reversing these two lines would make
			// the query send the ware number instead.
			warenoTxt.setText(wareno);
			flag=2;
			break;
		case 32:
			Provide prov = (Provide) data.getSerializableExtra("provide");
			String provname = prov.getProvname();
			provid = prov.getProvid();
			providTxt.setText(provname);
			break;
		case 2:
			Color color = (Color) data.getSerializableExtra("color");
			colorId = color.getColorId();
			colorTxt.setText(color.getColorName());
			break;
		case 3:
			Size size = (Size) data.getSerializableExtra("size");
			sizeId = size.getSizeId();
			sizeTxt.setText(size.getSizeName());
			break;
		case 37:
			brandidlist = data.getStringExtra("brand");
			String brandname2 = data.getStringExtra("brand2");
			brandTxt.setText(brandname2);
			Log.v("info", "brandidlist="+brandidlist);
			break;
		case 31:
			List<Customer> custData = (List<Customer>)data.getSerializableExtra("customer");
			// For customers with ids 5 and 7, named A and B, sb becomes "^5^7" and gets a closing
			// "^" to give "^5^7^", while the field shows "A,B,". An empty list leaves the previous
			// selection and text unchanged.
			StringBuilder sb =new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			for(int i=0;i<custData.size();i++){
				Customer c = custData.get(i);
    			sb.append("^"+c.getCustid());
    			sb2.append(c.getCustname()+",");
			}
			if(sb.length()!=0){
				custidlist = sb.toString()+"^";
				houseTxt.setText(sb2.toString());
				Log.v("info", "custidlist="+custidlist);
			}
			break;
			case RESULT_OK:
				String code = data.getStringExtra("code");
				// The scanned code is resolved to a ware on a worker thread; its result updates
				// the ware number field afterwards.
				getWareInfoBarcode(code);
				break;
			default:
			break;
		}

	}

	   /**
	    * Handles single-choice brand and ware-type picks sent as broadcasts; these set brandid and
	    * typeid, which the query sends when the brand or type text is non-empty.
	    */
	   private BroadcastReceiver MReceiver = new BroadcastReceiver() {  
			  
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	            String action = intent.getAction();
	            if(action.equals("action_modibrandName")){
	            	Brand brand = (Brand)intent.getSerializableExtra("brand");
	            	brandid = brand.getBrandId();
	            	brandname = brand.getBrandName();
	            	brandTxt.setText(brandname);	            	
	            }else if(action.equals("action_modiWareType")){
					WareType waretype = (WareType) intent
							.getSerializableExtra("wareType");
					String fullname = intent.getStringExtra("fullname");
					typeid = waretype.getTypeId();
					typename = waretype.getTypeName();
					// The field shows the type's full name from the extra, while typename keeps
					// the type's own name.
					typeTxt.setText(fullname);
				}

	             
	        } 
	   };

	   

	   public void registerBroadcast(){
	    	IntentFilter filter = new IntentFilter();
	        filter.addAction("action_modibrandName"); 
	        filter.addAction("action_modiWareType"); 
	        // Registered in onCreate and unregistered in onDestroy; the two calls must stay
	        // paired, since unregistering a receiver that was never registered throws.
	        registerReceiver(MReceiver, filter); 
	    }
	   @Override
	   protected void onDestroy() {	
	   	super.onDestroy();
	   	unregisterReceiver(MReceiver);
	   }
	   /**
	    * Runs the ware-number lookup off the main thread; any dialog or toast is posted back with
	    * runOnUiThread, because views may only be touched on the UI thread.
	    */
	   private class FocusChangeTask extends AsyncTask<String, List<String>, String> {

			@Override
			protected String doInBackground(String... params) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("wareno", wareno);
					jsonObject.put("fieldlist", "a.wareid");
					String response = HttpUtils.doPost("getwarecodebyno", jsonObject,0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(CustJxcmxActivity.this, "", "", syserror);
							}
						});
					} else {
						// With one or more matches the first row's WAREID is stored; flag is not
						// changed here, so the query still sends the ware number unless a help
						// pick set it to 2.
						if(json.getInt("total")>=1){
							JSONObject obj = (JSONObject) json.getJSONArray("rows").getJSONObject(0);
							wareid=obj.getString("WAREID");
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "无此商品货号记录", Toast.LENGTH_SHORT).show();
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
				return null;
			}
		}
		private Dialog dialog;
	   /**
	    * Looks up a barcode on a new thread. The loading dialog's show is posted to the UI thread
	    * before the finally block posts its dismiss, so the dismiss always runs after the show.
	    */
	   private void getWareInfoBarcode(final String barcode) {
		   new Thread(new Runnable() {
				@Override
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("barcode", barcode);
						jsonObject.put("fieldlist", "a.wareid,b.wareno");
						String response = HttpUtils.doPost("getwarebarcodebyno", jsonObject,0);
						JSONObject json = new JSONObject(response);
						
						if(json.has("syserror")){
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ShowDialog.showPromptDialog(CustJxcmxActivity.this, "", "", syserror);
								}
							});
						}else{
							// Only exactly one match is accepted; zero or several rows give the
							// no-record toast.
							if(json.getInt("total")==1){
								JSONObject obj = json.getJSONArray("rows").getJSONObject(0);
								wareid = obj.getString("WAREID");
								final String wareno = obj.getString("WARENO");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Setting the text triggers onTextChanged, which sets flag
										// to 1, so a later query sends this ware number rather
										// than wareid.
										warenoTxt.setText(wareno);
									}
								});
							}else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "无此条码记录", Toast.LENGTH_SHORT).show();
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
					}finally{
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
		/**
		 * Creates the loading dialog once and reuses it; it is shown again only when not already
		 * showing, so repeated scans do not stack dialogs.
		 */
		private void showProgressBar() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(dialog==null){
						dialog=LoadingDialog.getLoadingDialog(CustJxcmxActivity.this);
						dialog.show();
					}
					else if (!dialog.isShowing()) {
						dialog.show();
					}	
				}
			});
		}
}
