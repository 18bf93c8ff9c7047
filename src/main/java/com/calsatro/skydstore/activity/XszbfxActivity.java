/*
 * Collects the filters for a sales share analysis query, builds a request URL from them and opens
 * XszbfxlActivity with that URL. Dates come from three DatePickerDialog listeners, each backed by
 * its own Calendar field. Customer, warehouse and ware code return through onActivityResult, while
 * brand and ware type arrive as broadcasts to MReceiver. Summary mode, sort field, business type
 * and sort order are picked in single-choice dialogs. Their indexes and labels are saved to the
 * KCJGFX SharedPreferences on back and on query, and initView reads them again on the next start.
 * A background task fetches the season list once at creation for the season dialog.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") 
public class XszbfxActivity extends BaseActivity {

	private TextView title_zb,startTimeTxt_zb,endTimetxt_zb;
	private TextView summerywayTxt_zb;
	private ImageButton backBtn_zb,customerBtn_zb,houseBtn_zb,warenoBtn_zb,brandBtn_zb;
	private ImageButton otherBtntype_zb,typeBtn_zb,seasonBtn_zb,prodyearBtn_zb,sortBtn_zb,workBtntype_zb;
	private EditText customerTxt_zb,houseTxt_zb,warenoTxt_zb,brandTxt_zb,typeTxt_zb,wareNameTxt;
	private EditText seasonTxt_zb,prodyearTxt_zb,sortTxt_zb,worktypeTxt_zb;
	private RadioButton desRbt_zb,aseRbt_zb;
	
	private Button selectBtn_zb,clearBtn_zb;
	private DatePickerDialog dialog4;
	private Intent intent;
	/**
	 * key is the signature built from epid in onCreate and is appended directly after accid in
	 * every request URL.
	 */
	private String saleid,key;
	private int rsaleid;
	/**
	 * Placeholder values that onCreate replaces with MainActivity's accid and epid before any
	 * request is built.
	 */
	private String accid="1";
	private String epid="1";
	private String custid,customName;
	private String houseid,housename;
	private String wareid,warename,wareno;
	private String brandid,brandname;
	private String typeid,typename;
	private String seasonName;
	private String prodyear;
	private String sortType,sortway;
	private String summaryway,summarynmway;
	/**
	 * calendar backs the end date, calendar2 the start date and calendar3 the production year;
	 * each opens its picker on the last chosen value.
	 */
	private Calendar calendar =Calendar.getInstance();
	private Calendar calendar2 =Calendar.getInstance();
	private Calendar calendar3 =Calendar.getInstance();

	private String startTime,endTime;
	/**
	 * summarywayNumber is the confirmed index into the summary array and is sent as hzfs;
	 * summarywayNumber2 holds the index tapped while the dialog is open until OK copies it over.
	 */
	private int summarywayNumber,summarywayNumber2;
	private int sortNumber,sortNumber2;
	/**
	 * Starts at 1, is passed to the result screen as "tag" and goes up by one after each query.
	 */
	private int tag=1;	
	private int titleNumber=0;
	private DatePickerDialog.OnDateSetListener dateListener,dateListener2,dateListener3;
	/**
	 * 1 means the ware code text is sent as wareno; 2 means a code was picked in
	 * WarecodeHelpActivity, so its wareid is sent instead.
	 */
	private int flag=1;
	/**
	 * Backup of the last confirmed summary index; the tag turns 1 after the first OK so Cancel
	 * knows a backup exists.
	 */
	private int summarywayNumberhzfs=0;
	private int summarywayNumbertag=0;
	
	/**
	 * Same backup and tag pair for the sort dialog.
	 */
	private int sortNumberhzfs=0;
	private int sortNumbertag=0;

	/**
	 * Business type index (0, 1 or 2 for the three dialog items), sent as xsid when the business
	 * type text is not empty.
	 */
	private int worktypeNumber,worktypeNumber2;
	private String worktypeway;
	private int worktypeNumberhzfs=0;
	private int worktypeNumbertag=0;
	
	private SharedPreferences sp;
	/**
	 * Starts empty and is replaced by mTask's result, so the season dialog shows no items until
	 * the fetch succeeds.
	 */
	ArrayList<String> seasonList=new ArrayList<String>();
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xszbfx);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// epid must be set before the signature is derived from it on the next line.
		accid= MainActivity.accid;
		epid = MainActivity.epid;	
		key=SingatureUtil.getSingature(epid);
		initView();	
		this.registerButtonList();
		
		// The season fetch runs in the background; seasonList keeps its empty value until
		// onPostExecute runs on the UI thread.
		mTask task=new mTask();
		task.execute();
		this.registerBroadcast();
		// The date listeners are assigned after the click handlers, which works because clicks are
		// only dispatched after onCreate returns.
		datelistener();
		datelistener2();
		datelistener3();
		
	}

	private void initView() {
		this.title_zb=(TextView) this.findViewById(R.id.tv_common_title_other);
		// A non-empty "progname" extra replaces the default title.
		String progname=this.getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			this.title_zb.setText(progname);		
		}else {
			this.title_zb.setText("销售占比分析");
		}
		// Both dates start as today in yyyy-MM-dd, the same format the date listeners write.
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		this.startTimeTxt_zb=(TextView) this.findViewById(R.id.tv_startTime_zb);
		this.startTimeTxt_zb.setText(df.format(new Date()));
		this.endTimetxt_zb=(TextView) this.findViewById(R.id.endtime);
		this.endTimetxt_zb.setText(df.format(new Date()));
		this.summerywayTxt_zb=(TextView) this.findViewById(R.id.tv_summaryway_zb);
		this.wareNameTxt=(EditText) this.findViewById(R.id.warenameTxt_wc_m);
		
		this.backBtn_zb=(ImageButton) this.findViewById(R.id.img_common_back_other);
		this.houseBtn_zb=(ImageButton) this.findViewById(R.id.imgBtn_house_zb);
		this.warenoBtn_zb=(ImageButton) this.findViewById(R.id.imgBtn_wareno_zb);
		this.customerBtn_zb=(ImageButton) this.findViewById(R.id.imgBtn_custom);
		this.brandBtn_zb=(ImageButton) this.findViewById(R.id.imgBtn_brand_zb);
		this.typeBtn_zb=(ImageButton) this.findViewById(R.id.imgBtn_type_zb);
		this.seasonBtn_zb=(ImageButton) this.findViewById(R.id.imgBtn_season_zb);
		this.prodyearBtn_zb=(ImageButton) this.findViewById(R.id.imgBtn_prodyear_zb);
		this.sortBtn_zb=(ImageButton) this.findViewById(R.id.imgBtn_sort_zb);
		this.workBtntype_zb =(ImageButton) this.findViewById(R.id.imgBtn_worktype);
		
		this.desRbt_zb=(RadioButton) this.findViewById(R.id.rbt_descending_zb);
		this.otherBtntype_zb=(ImageButton) this.findViewById(R.id.imgBtn_sort2_zb);
		this.aseRbt_zb=(RadioButton) this.findViewById(R.id.rbt_accending_zb);
		this.selectBtn_zb=(Button) this.findViewById(R.id.Btn_select_rank_zb);
		this.clearBtn_zb=(Button) this.findViewById(R.id.Btn_clear_rank_zb);
		
		this.houseTxt_zb=(EditText) this.findViewById(R.id.et_house_zb);
		this.warenoTxt_zb=(EditText) this.findViewById(R.id.et_wareno_zb);
		this.brandTxt_zb=(EditText) this.findViewById(R.id.et_brand_zb);
		this.typeTxt_zb=(EditText) this.findViewById(R.id.et_type_zb);
		this.seasonTxt_zb=(EditText) this.findViewById(R.id.et_season_zb);
		this.customerTxt_zb=(EditText) this.findViewById(R.id.et_custom);
		this.prodyearTxt_zb=(EditText) this.findViewById(R.id.et_prodyear_zb);
		this.sortTxt_zb=(EditText) this.findViewById(R.id.et_sort_zb);
		this.worktypeTxt_zb =(EditText) this.findViewById(R.id.et_worktype);
		
		// Defaults match positions in the dialog arrays: sort 0 is the first sort item, business
		// type 2 is the third item, and summary 1 is the second summary item, which is also the
		// default label.
		this.sp=this.getSharedPreferences("KCJGFX",Context.MODE_PRIVATE);
		this.sortNumber=this.sp.getInt("SORTZZZ", 0);
		this.worktypeNumber=this.sp.getInt("WWYN", 2);
		this.worktypeway=this.sp.getString("WWYN2", "所有");
		this.sortway=this.sp.getString("SORTZB2", "分析项目");
		this.worktypeTxt_zb.setText(this.worktypeway);
		this.sortTxt_zb.setText(this.sortway);
		this.summarywayNumber=this.sp.getInt("HZFS", 1);
		this.summaryway=this.sp.getString("HZFS2ZB2", "类型");
		this.summerywayTxt_zb.setText(this.summaryway);
		
		// With the default empty ORDER, neither radio button is checked here and the layout's own
		// state stays.
		this.sortType=this.sp.getString("ORDER", "");
		if(this.sortType.equals("asc")){
		    this.aseRbt_zb.setChecked(true);
		}else if(this.sortType.equals("desc")){
			this.desRbt_zb.setChecked(true);
		}

	}
	
	/**
	 * Every view gets its own myClick instance; they share no state, so the switch on view id
	 * alone picks the action.
	 */
	private void registerButtonList() {
		this.otherBtntype_zb.setOnClickListener(new myClick());
		this.houseTxt_zb.setOnClickListener(new myClick());
		this.warenoTxt_zb.setOnClickListener(new myClick());
		this.brandTxt_zb.setOnClickListener(new myClick());
		this.typeTxt_zb.setOnClickListener(new myClick());
		this.seasonTxt_zb.setOnClickListener(new myClick());
		this.customerTxt_zb.setOnClickListener(new myClick());
		this.prodyearTxt_zb.setOnClickListener(new myClick());
		this.sortTxt_zb.setOnClickListener(new myClick());
		this.worktypeTxt_zb.setOnClickListener(new myClick());
		this.endTimetxt_zb.setOnClickListener(new myClick());
		this.customerBtn_zb.setOnClickListener(new myClick());
		this.workBtntype_zb.setOnClickListener(new myClick());
		this.backBtn_zb.setOnClickListener(new myClick());
		this.startTimeTxt_zb.setOnClickListener(new myClick());
		this.houseBtn_zb.setOnClickListener(new myClick());
		this.warenoBtn_zb.setOnClickListener(new myClick());
		this.brandBtn_zb.setOnClickListener(new myClick());
		this.typeBtn_zb.setOnClickListener(new myClick());
		this.seasonBtn_zb.setOnClickListener(new myClick());
		this.prodyearBtn_zb.setOnClickListener(new myClick());
		this.summerywayTxt_zb.setOnClickListener(new myClick());
		this.sortBtn_zb.setOnClickListener(new myClick());
		this.selectBtn_zb.setOnClickListener(new myClick());
		this.clearBtn_zb.setOnClickListener(new myClick());
	}
	
	/**
	 * Routes every click on the screen by view id, and the case bodies write straight into the
	 * activity's fields.
	 */
	private class myClick implements View.OnClickListener{
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.endtime:
				DatePickerDialog dialog=new DatePickerDialog(XszbfxActivity.this, 
						dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;
			case R.id.tv_startTime_zb:
				DatePickerDialog dialog2=new DatePickerDialog(XszbfxActivity.this, 
						dateListener2, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),calendar2.get(Calendar.DAY_OF_MONTH));
				dialog2.show();
				break;
			// The request code is 0, but onActivityResult switches on the result code, so the
			// picker's result code decides how the reply is read.
			case R.id.et_custom:
			case R.id.imgBtn_custom:
				intent=new Intent();
				intent.putExtra("accid", accid);
				Toast.makeText(getApplicationContext(), accid, 40000);
				intent.setClass(XszbfxActivity.this, CustomerHelpActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.et_prodyear_zb:
			case R.id.imgBtn_prodyear_zb:
				// dialog4 is kept in a field so CustomerDatePickerDialog can retitle it.
				dialog4=new DatePickerDialog(XszbfxActivity.this, 
				dateListener3, calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH),calendar3.get(Calendar.DATE));
				dialog4.show();		
				
				// hide the month and day columns so only the year can be picked
				DatePicker dp=findDatePicker((ViewGroup)dialog4.getWindow().getDecorView());
				if(dp!=null){
					View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
					if (month != null) month.setVisibility(View.GONE);
				}
				
				// Repeats the search as a guard, but the day lookup uses dp from the first search.
				if(findDatePicker((ViewGroup) dialog4.getWindow().getDecorView())!=null){
					View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);
				}
				
				break;
			// Sends the typed ware code so the helper can start from it; the reply is handled as
			// result code 1.
			case R.id.imgBtn_wareno_zb: {
				String wareno=warenoTxt_zb.getText().toString();
				intent=new Intent();
				intent.putExtra("accid", accid);
				intent.putExtra("wareno", wareno);
				intent.setClass(XszbfxActivity.this, WarecodeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			}
			case R.id.et_house_zb:
			case R.id.imgBtn_house_zb:
				intent=new Intent();
				intent.putExtra("accid", accid);
				intent.setClass(XszbfxActivity.this, HouseHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			// No extras are sent; the brand and type helpers report back through MReceiver
			// broadcasts, not through onActivityResult.
			case R.id.et_brand_zb:
			case R.id.imgBtn_brand_zb:
				intent=new Intent();
				intent.setClass(XszbfxActivity.this, BrandHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.et_type_zb:
			case R.id.imgBtn_type_zb:
				intent=new Intent();
				intent.setClass(XszbfxActivity.this, WareTypeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			// No break, so this button falls through and opens the same summary dialog.
			case R.id.imgBtn_sort2_zb:
				
			case R.id.tv_summaryway_zb:
				
				final String [] summarywayArray=new String[]{"品牌","类型","季节","店铺","客户","销售类型"};
				final ArrayAdapter<String> summaryAdapter=new ArrayAdapter<String>(XszbfxActivity.this,android.R.layout.select_dialog_singlechoice,summarywayArray);
				AlertDialog.Builder builder2=new AlertDialog.Builder(XszbfxActivity.this);
				// The pending index and label start from the confirmed state, so OK without a tap
				// keeps the current choice.
				summarywayNumber2 = summarywayNumber;
				summaryway = summerywayTxt_zb.getText().toString().trim();
				builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						summaryway=summaryAdapter.getItem(item).toString();
						summarywayNumber2=item;
						
					// Stores the confirmed index, not the item just tapped, as a string.
					summarynmway =String.valueOf(summarywayNumber);
						
					}
				});
				
				// Not cancelable, so the dialog closes only through OK or Cancel and one of the
				// two handlers always runs.
				builder2.setCancelable(false);
				// OK commits the pending index, stores a backup of it and updates the label shown
				// on screen.
				builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						summarywayNumbertag=1;
						summarywayNumber=summarywayNumber2;
						summarywayNumberhzfs=summarywayNumber;
						summerywayTxt_zb.setText(summaryway);
						
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Only restores the backup once an OK has happened at least once; before
						// that summarywayNumber still holds its value from preferences.
						if(summarywayNumbertag==1){
							summarywayNumber=summarywayNumberhzfs;
						}
						dialog.cancel();

					}
				});
			
				 AlertDialog alert2 = builder2.create();
			
				    alert2.show();
			
				break;
			case R.id.img_common_back_other:
	            // Reads the radio buttons first; if neither is checked, sortType keeps its
	            // previous value, which may be the empty default.
	            if(aseRbt_zb.isChecked()){
	            	sortType="asc";
	            }else if(desRbt_zb.isChecked()){
	            	sortType="desc";
	            }
	            sortway=sortTxt_zb.getText().toString().trim();
	            summaryway=summerywayTxt_zb.getText().toString().trim();
	            worktypeway=worktypeTxt_zb.getText().toString().trim();
					
				 intent=new Intent();
				 // Writes the same keys that initView reads, so the next start restores these
				 // choices; commit writes synchronously before finish.
				 sp=getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("HZFS", summarywayNumber);
					editor.putInt("WWYN", worktypeNumber);
					editor.putString("WWYN2", worktypeway);
					editor.putInt("SORTZZZ", sortNumber);
					editor.putString("HZFS2ZB2", summaryway);
					editor.putString("SORTZB2", sortway);
					editor.putString("ORDER", sortType);

					editor.commit();
	            finish();
				break;
			case R.id.et_sort_zb:
			case R.id.imgBtn_sort_zb:
				// sortNumber indexes this three-item array and is sent to the result screen as
				// "sortid".
				final String [] sortArray=new String[]{"分析项目","数量","销售额"};
				final ArrayAdapter<String> sortAdapter=new ArrayAdapter<String>(XszbfxActivity.this,android.R.layout.select_dialog_singlechoice,sortArray);
				AlertDialog.Builder builder3=new AlertDialog.Builder(XszbfxActivity.this);
				// Same snapshot, pending-then-confirm and backup pattern as the summary dialog.
				sortNumber2 = sortNumber;
				sortway = sortTxt_zb.getText().toString().trim();
				builder3.setSingleChoiceItems(sortAdapter, sortNumber,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						sortway=sortAdapter.getItem(item).toString();
						sortNumber2=item;
					}
				});
				
				builder3.setCancelable(false);
				builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sortNumbertag=1;
						sortNumber=sortNumber2;
						sortNumberhzfs=sortNumber;
						
						sortTxt_zb.setText(sortway);
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(sortNumbertag==1){
							sortNumber=sortNumberhzfs;
						}
						dialog.cancel();
						
					}
				});
			
				 AlertDialog alert3 = builder3.create();
			
				    alert3.show();
				
				break;
			case R.id.et_worktype:
			case R.id.imgBtn_worktype:
				final String [] sortArray3=new String[]{"零售","批发","所有"};
				final ArrayAdapter<String> sortAdapter3=new ArrayAdapter<String>(XszbfxActivity.this,android.R.layout.select_dialog_singlechoice,sortArray3);
				AlertDialog.Builder builder31=new AlertDialog.Builder(XszbfxActivity.this);
				// worktypeNumber indexes the three-item array and becomes xsid in the query.
				worktypeNumber2 = worktypeNumber;
				worktypeway = worktypeTxt_zb.getText().toString().trim();
				builder31.setSingleChoiceItems(sortAdapter3, worktypeNumber,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						worktypeway=sortAdapter3.getItem(item).toString();
						worktypeNumber2=item;
					}
				});
				
				builder31.setCancelable(false);
				builder31.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						worktypeNumbertag=1;
						worktypeNumber=worktypeNumber2;
						worktypeNumberhzfs=worktypeNumber;
						
						worktypeTxt_zb.setText(worktypeway);
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(worktypeNumbertag==1){
							worktypeNumber=worktypeNumberhzfs;
						}
						dialog.cancel();
						
					}
				});
			
				 AlertDialog alert31 = builder31.create();
			
				    alert31.show();
				
				break;
			case R.id.imgBtn_season_zb: {
				// Reads seasonList when the button is clicked, so the list is empty if the
				// background fetch has not finished or returned null.
				final ArrayAdapter<String> seasonAdapter=new ArrayAdapter<String>(XszbfxActivity.this,android.R.layout.select_dialog_singlechoice,seasonList);
				AlertDialog.Builder builder=new AlertDialog.Builder(XszbfxActivity.this);
				// -1 leaves no item preselected, and OK writes whatever seasonName holds, which is
				// the last tapped item.
				builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						seasonName=seasonAdapter.getItem(item).toString();
						Log.v("msg", "seasonName"+seasonName);
					}
				});
			
			
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					seasonTxt_zb.setText(seasonName);
				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
				}
			 });
			// Reuses the alert2 variable declared in the summary case, which is still in scope
			// inside this switch.
			alert2 = builder.create();
		
			 alert2.show();
				break;
			}
			case R.id.Btn_select_rank_zb:
				// Every filter is re-read from its view here, so any text the user typed overrides
				// values set by the pickers.
				worktypeway=worktypeTxt_zb.getText().toString().trim();
				endTime=endTimetxt_zb.getText().toString().trim();
				customName=customerTxt_zb.getText().toString().trim();
				summaryway=summerywayTxt_zb.getText().toString().trim();
				sortway=sortTxt_zb.getText().toString().trim();
				startTime=startTimeTxt_zb.getText().toString().trim();
				housename=houseTxt_zb.getText().toString().trim();
				// Checked against the field wareno before the local copy below shadows it: a
				// picked code whose text was edited afterwards falls back to flag 1, so the typed
				// text is sent. For example, picking one code and then typing another sends wareno
				// rather than the old wareid.
				if(flag==2 && !warenoTxt_zb.getText().toString().trim().equals(wareno)) flag=1;
				String wareno=warenoTxt_zb.getText().toString().trim();
				brandname=brandTxt_zb.getText().toString().trim();
				typename=typeTxt_zb.getText().toString().trim();
				seasonName=seasonTxt_zb.getText().toString().trim();
				warename=wareNameTxt.getText().toString();
				prodyear=prodyearTxt_zb.getText().toString().trim();
				
				// summaryway comes from the label, so this check compares against that literal
				// text.
				if (summaryway.equals("点击选择")) {
					Alert("分项项目不能为空");
					return;
				}
				if (sortway == null) {
					Alert("排序项目不能为空");
					return;
				}
				if (worktypeway == null) {
					Alert("业务类型不能为空");
					return;
				}
				// Same radio-button reading as on back; the result goes into the "order" extra and
				// the preferences.
				if(aseRbt_zb.isChecked()){
		            	sortType="asc";
		            }else if(desRbt_zb.isChecked()){
		            	sortType="desc";
		            }
				// Date range and hzfs are always included. Each optional filter below is added
				// only when its text field is not empty.
				String stat=Constants.HOST+"action=totalxszbfx&accid="+accid+key+"&mindate="+startTime+"&maxdate="+endTime+"&hzfs="+summarywayNumber;
			
				 Log.v("lk",stat);
				// Tests only the typed name; the id sent is whatever custid the last customer pick
				// left, which stays unset if none was picked.
				if(!customName.equals("")){
					stat+="&custid="+custid;
				}
				if(!worktypeway.equals("")){
					stat+="&xsid="+worktypeNumber;
				}
				if(!housename.equals("")){
					stat+="&houseid="+houseid;
				}
				if(!warename.equals("")){
					// Free-text values are URL-encoded with Uri.encode, while ids and prodyear are
					// appended as they are.
					stat+="&warename="+Uri.encode(warename);
				}
				// Sends wareno when the code was typed (flag 1) or wareid when it was picked and
				// left unchanged (flag 2).
				if(!wareno.equals("")){
					if(flag==1){
						stat+="&wareno="+Uri.encode(wareno);
					}else if(flag==2){
						stat+="&wareid="+wareid;
					}
				}
				if(!brandname.equals("")){
					stat+="&brandid="+brandid;
				}
				if(!typename.equals("")){
					stat+="&typeid="+typeid;
				}
				if(!seasonName.equals("")){
					stat+="&seasonname="+Uri.encode(seasonName);
				}
				if (!prodyear.equals("")) {
					stat+="&prodyear="+prodyear;
				}
				
				stat=stat.trim();
				Toast.makeText(getApplicationContext(),stat, 20000);
				
			    // Besides the URL, the result screen gets the raw dates and the chosen indexes so
			    // it can show or reuse them.
			    intent=new Intent();
			    intent.putExtra("title", titleNumber);
				intent.setClass(XszbfxActivity.this, XszbfxlActivity.class);
				intent.putExtra("stat", stat);
				intent.putExtra("tag", tag);
				
				intent.putExtra("starttime", startTime);
				intent.putExtra("endtime", endTime);
				intent.putExtra("wyn", worktypeNumber);
				intent.putExtra("hzfs", summarywayNumber);
				intent.putExtra("sortid", sortNumber);
				intent.putExtra("order", sortType);
				
				// Saves the choices before launching, under the keys initView reads plus the extra
				// HZFS2ZB and SORTZB keys.
				sp=getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
				 SharedPreferences.Editor et = sp.edit();
					et.putInt("WWYN", worktypeNumber);
					et.putString("WWYN2", worktypeway);
					et.putInt("HZFS", summarywayNumber);
					et.putString("HZFS2ZB", summaryway);
					et.putString("HZFS2ZB2", summaryway);
					et.putInt("SORTZZZ", sortNumber);
					et.putString("SORTZB", sortway);
					et.putString("SORTZB2", sortway);
					et.putString("ORDER", sortType);
				
					et.commit();
					
				startActivityForResult(intent, 1);
				
				// After each query flag is reset to 1, so a picked ware code counts as picked for
				// one query only.
				tag+=1;
				flag=1;
				
				break;
			case R.id.Btn_clear_rank_zb:
				// Resets the views and indexes to the same defaults initView uses when preferences
				// are empty. The start and end calendars go back to today, while calendar3 keeps
				// the last chosen year.
				SimpleDateFormat df6=new SimpleDateFormat("yyyy-MM-dd");
				String str6=df6.format(new Date());
				startTimeTxt_zb.setText(str6);
				endTimetxt_zb.setText(str6);
				calendar2.setTime(new Date());
				calendar.setTime(new Date());
				customerTxt_zb.setText("");	
				houseTxt_zb.setText("");
				warenoTxt_zb.setText("");
				worktypeTxt_zb.setText("所有");
				worktypeNumber=2;
				sortTxt_zb.setText("分析项目");
				sortNumber=0;
				summerywayTxt_zb.setText("类型");
				summarywayNumber=1;
				
				brandTxt_zb.setText("");	
				typeTxt_zb.setText("");	
				seasonTxt_zb.setText("");	
				prodyearTxt_zb.setText("");			
				
				wareNameTxt.setText("");	
				aseRbt_zb.setChecked(true);
				flag=1;
				
				break;
			default:
				break;
			}
		}
		
	}
	

	/**
	 * Writes yyyy-MM-dd with zero padding. The picker's month is 0-based, hence monthOfYear+1:
	 * monthOfYear=2, dayOfMonth=5 gives "-03-05".
	 */
	private void datelistener() {
		dateListener=new DatePickerDialog.OnDateSetListener() {		
			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				endTimetxt_zb.setText(year+"-" + (monthOfYear+1>9?(monthOfYear+1):("0"+(monthOfYear+1))) + "-" +(dayOfMonth>9?dayOfMonth:("0"+dayOfMonth)));
				// Keeps calendar in step with the text so the next end-date dialog opens on the
				// chosen date.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};
	}
	
	/**
	 * Works like the end-date listener but writes the start date and calendar2, using the same
	 * zero padding.
	 */
	private void datelistener2() {
		dateListener2=new DatePickerDialog.OnDateSetListener() {		
			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				startTimeTxt_zb.setText(year+"-"+(monthOfYear+1>9?(monthOfYear+1):("0"+(monthOfYear+1)))+"-"+(dayOfMonth>9?dayOfMonth:("0"+dayOfMonth)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, monthOfYear);
				calendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};
	}
	
	/**
	 * Only the year is used, matching the picker whose month and day columns are hidden; the
	 * result is four digits such as "2019" for year 2019.
	 */
	private void datelistener3() {
		dateListener3=new DatePickerDialog.OnDateSetListener() {		
			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				prodyearTxt_zb.setText(year+"");
				calendar3.set(Calendar.YEAR, year);
			}
		
		};
	}
	/**
	 * After the default date handling, titles the dialog held in dialog4 with the new year
	 * followed by 年.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog{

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
	/**
	 * Depth-first search of the view tree that returns the first DatePicker found, or null when
	 * the group is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group){
		if(group!=null){
			for(int i=0,j=group.getChildCount();i<j;i++){
				View child=group.getChildAt(i);
				if(child instanceof DatePicker){
					return (DatePicker)child;
				} else if(child instanceof ViewGroup){
					DatePicker result=findDatePicker((ViewGroup) child);
					if(result!=null)
						return result;
				}
				
			}
		}
		return null;
	}
	/**
	 * Branches on the result code each helper sets: 1 for a ware code, 4 for a warehouse, 31 for a
	 * customer. Any other code, such as a cancelled helper, changes nothing. These three cases
	 * read data without a null check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		 case 1:
			 WareCode warecode=(WareCode) data.getSerializableExtra("warecode");
			 wareno=warecode.getWareno();
			 wareid=warecode.getWareId();
			 warenoTxt_zb.setText(wareno);
			 // Marks the ware code as picked, so the query sends wareid unless the text is edited
			 // afterwards.
			 flag=2;
			break;
		 case 4:
			 WareHouse store=(WareHouse) data.getSerializableExtra("store");
			 houseid=store.getHouseid();
			 housename=store.getHousename();
			 houseTxt_zb.setText(housename);
			break;
		 // No break, so after setting the customer it falls into default, which does nothing.
		 case 31:
			 Customer cust=(Customer) data.getSerializableExtra("customer");
			 custid=cust.getCustid();
			 customName=cust.getCustname();
			 customerTxt_zb.setText(customName);
		 default:
			 break;
		}
	}
	/**
	 * Receives brand and ware type choices from their helper screens. The ids go to the fields the
	 * query uses, and the brand name or the "fullname" extra goes into the text box.
	 */
	private BroadcastReceiver MReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if (action.equals("action_modibrandName")) {
				Brand brand=(Brand) intent.getSerializableExtra("brand");
				brandid=brand.getBrandId();
				brandname=brand.getBrandName();
				brandTxt_zb.setText(brandname);
			}else if(action.equals("action_modiWareType")){
				WareType waretype=(WareType) intent.getSerializableExtra("wareType");
				String fullname=intent.getStringExtra("fullname");
				typeid=waretype.getTypeId();
				typename=waretype.getTypeName();
				typeTxt_zb.setText(fullname);
			}
			
		}
	};
	/**
	 * Registered in onCreate and unregistered in onDestroy, so replies are received for the whole
	 * life of the activity.
	 */
	public void registerBroadcast(){
		IntentFilter filter =new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}
	/**
	 * Posts to the UI thread so the toast can also be shown from a background thread.
	 */
	private void Alert(final String str) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(XszbfxActivity.this, str, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Fetches season names once for the season dialog. The list is built off the UI thread and
	 * only assigned in onPostExecute.
	 */
	class mTask extends AsyncTask<String, List<String>, ArrayList<String>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			// A null result, from an empty list or a failed request, keeps the previous list,
			// which is empty on first load.
			if(result!=null){
				seasonList=result;
			}
		
		}
		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// Uses the same accid-plus-signature form as the query URL.
			String url=Constants.HOST + "action=seasonlist&accid="+accid+key;
			
			URI uri=URI.create(url);
			String str=HttpUtils.get(uri);
			JSONObject json;
			try {
				json = new JSONObject(str);
				// "total" is read as a string and parsed; a missing or non-numeric value throws
				// and ends in the catch, which returns null.
				int total = Integer.parseInt(json.getString("total"));
				JSONArray row=json.getJSONArray("rows");
				// Only a positive total builds a list; the loop then reads every entry in rows,
				// whatever their count.
				if(total>0){
					ArrayList<String> list=new ArrayList<String>();
					for (int i=0; i<row.length(); i++) {
						JSONObject items=row.getJSONObject(i);
						String seasonName=items.getString("SEASONNAME");
						// Appends to a new list, which onPostExecute hands over on the UI thread.
						list.add(seasonName);
						
					}
					return list;
				}else{
					return null;
				}
					
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

}
