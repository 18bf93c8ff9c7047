/*
 * Collects filters for an order completion report, builds a query URL from them and opens
 * CgdhwctjlActivity with it. onCreate looks up the views and fills the four date fields with
 * today's date. It restores the last summary mode, sort item and sort order from the CGDHWCTJ
 * preferences, starts mTask to load the season list and registers a receiver for brand and type
 * picks. Supplier and ware code picks come back through onActivityResult, brand and type picks
 * through broadcasts, and each pick stores both a display name and an id in fields that the select
 * button reads later. The select button also saves the summary and sort choices, so the next visit
 * starts with them.
 */
package com.calsatro.skydstore.activity.Buy;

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
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.BrandHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ProvideHelpActivity;
import com.calsatro.skydstore.activity.WareTypeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the SimpleDateFormat objects built without an explicit Locale in
 * initView and in the clear button.
 */
@SuppressLint("SimpleDateFormat")
public class CgdhwctjActivity extends BaseActivity {
	
	private ImageButton backBtn,warenoBtn,seasonBtn;
	private Button selectBtn,clearBtn;
	private TextView title,startTimeTxt,endTimeTxt,saleStartTimeTxt,saleOverTimeTxt;
	/**
	 * One Calendar per date dialog: calendar and calendar2 back the first start and end pair,
	 * calendar3 and calendar4 the sale pair, and calendar5 the production year. Each one keeps the
	 * last pick, so reopening its dialog starts there.
	 */
	private Calendar calendar = Calendar.getInstance(),calendar2=Calendar.getInstance(),calendar3=Calendar.getInstance(),calendar4=Calendar.getInstance(),calendar5=Calendar.getInstance();
	private DatePickerDialog dialog4;//年
	private DatePickerDialog.OnDateSetListener dateListener,dateListener2,dateListener3,dateListener4,dateListener5;
	private SharedPreferences sp;		
	private EditText warenoTxt,seasonTxt;
	private TextView providTxt,brandTxt,typeTxt,prodyearTxt,summerywayTxt,sortTxt;
	private RadioButton desRbt,aseRbt;
	/**
	 * The ids provid, wareid, brandid and typeid are set only by picker replies, while the
	 * matching names are reread from the views on select. The accid and epid defaults are replaced
	 * in onCreate.
	 */
	private String summaryway,sortway,startTime,endTime,saleStartTime,saleEndTime,accid="1",typeid,typename,brandid,brandname,seasonName,wareno,wareid,provname,provid,prodyear,epid="1",sortType,key;
	/**
	 * sortNumber and summarywayNumber are indexes into the three-entry dialog arrays. tag numbers
	 * each query sent, starting at 1. flag is 2 only while the ware code shown came from
	 * WarecodeHelpActivity.
	 */
	private int sortNumber,summarywayNumber,tag=1,flag=1;
	private Intent intent;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cgdhwctj);	
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Account and enterprise ids are read from static fields of MainActivity, so they must be
		// set before this screen opens. key is appended to every URL built here.
		accid=MainActivity.accid;
		epid=MainActivity.epid;
		//singature加密
		key=SingatureUtil.getSingature(epid);
		
		// initView must run before registerButtonList, because the listeners attach to the views
		// it looks up.
		initView();
		
		registerButtonList();
		//执行多线程异步网络访问
		new mTask().execute();
		
		registerBroadcast();
		
		// The date listeners are built after the click listeners, but they are only used when a
		// date view is clicked, and by then all five exist.
		datelistener();//时间监听函数
		datelistener2();//时间监听函数
		datelistener3();//时间监听函数
		datelistener4();//时间监听函数
		datelistener5();//时间监听函数
	}

	//初始化控件
	private void initView(){
		//获取标题
		title=(TextView) findViewById(R.id.tv_common_title_other);
		title.setText("采购订单完成统计");
		
		// 创建一个时间格式化对象
		SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd");
		// 获取系统当前时间
		startTimeTxt=(TextView) findViewById(R.id.tv_startTime);
		// Each date field starts at today in yyyy-MM-dd, the same format the date listeners write.
		startTimeTxt.setText(df.format(new Date()));
		endTimeTxt=(TextView) findViewById(R.id.tv_overTime);
		endTimeTxt.setText(df.format(new Date()));
		saleStartTimeTxt=(TextView) findViewById(R.id.tv_starTime_sale);
		saleStartTimeTxt.setText(df.format(new Date()));
		saleOverTimeTxt=(TextView) findViewById(R.id.tv_overTime_sale);
		saleOverTimeTxt.setText(df.format(new Date()));
		
		summerywayTxt=(TextView) findViewById(R.id.tv_summaryway); 
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn=(ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn=(ImageButton) findViewById(R.id.imgBtn_season);
		desRbt=(RadioButton) findViewById(R.id.rbt_descending);
		aseRbt=(RadioButton) findViewById(R.id.rbt_accending);
		selectBtn=(Button) findViewById(R.id.Btn_select_rank);
		clearBtn=(Button) findViewById(R.id.Btn_clear_rank);
		providTxt=(TextView) findViewById(R.id.et_provid); 
		warenoTxt=(EditText) findViewById(R.id.et_wareno); 
		brandTxt=(TextView) findViewById(R.id.et_brand); 
		typeTxt=(TextView) findViewById(R.id.et_type);
		seasonTxt=(EditText) findViewById(R.id.et_season); 
		prodyearTxt=(TextView) findViewById(R.id.et_prodyear); 
		sortTxt=(TextView) findViewById(R.id.et_sort);
		
		//获取SharedPreferences对象
		sp=this.getSharedPreferences("CGDHWCTJ", MODE_PRIVATE);
		// The stored indexes preselect rows in the sort and summary dialogs, so they must stay
		// within 0 to 2. Index 0 with its label is the default.
		sortNumber=sp.getInt("SORTID", 0);
		sortway=sp.getString("SORTID2","汇总方式");
		sortTxt.setText(sortway);
		summarywayNumber=sp.getInt("HZFS", 0);
		summaryway=sp.getString("HZFS2","商品");
		summerywayTxt.setText(summaryway);
		// ORDER is empty until the first query is sent. In that case neither radio button is set
		// here.
		sortType=sp.getString("ORDER", "");
		if(sortType.equals("asc")){
			aseRbt.setChecked(true);
		}else if(sortType.equals("desc")){
			desRbt.setChecked(true);
		}
	}
	//设置所有监听按钮
	private void registerButtonList(){		
		// Each view gets its own myClick instance. The instances hold no state, and all of them
		// dispatch by view id into the same switch.
		backBtn.setOnClickListener(new myClick());
		startTimeTxt.setOnClickListener(new myClick());
		endTimeTxt.setOnClickListener(new myClick());
		saleStartTimeTxt.setOnClickListener(new myClick());
		saleOverTimeTxt.setOnClickListener(new myClick());
		providTxt.setOnClickListener(new myClick());
		warenoBtn.setOnClickListener(new myClick());
		brandTxt.setOnClickListener(new myClick());
		typeTxt.setOnClickListener(new myClick());
		seasonBtn.setOnClickListener(new myClick());
		prodyearTxt.setOnClickListener(new myClick());
		summerywayTxt.setOnClickListener(new myClick());
		sortTxt.setOnClickListener(new myClick());
		selectBtn.setOnClickListener(new myClick());
		clearBtn.setOnClickListener(new myClick());
	}
	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// DatePicker months are zero-based, so 1 is added, and a month or day under 10
				// gets a leading zero: month index 2 and day 7 give -03-07.
				startTimeTxt.setText(year + "-"
						+ ((mounth + 1)>9?(mounth + 1):("0"+(mounth + 1))) + "-"
						+ (day>9?day:("0"+day)));
				// The calendar keeps the pick, so the next dialog for this field opens on it.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}

		};
	}
	
	private void datelistener2() {
		dateListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				endTimeTxt.setText(year + "-"
						+ ((mounth + 1)>9?(mounth + 1):("0"+(mounth + 1))) + "-"
						+ (day>9?day:("0"+day)));
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, mounth);
				calendar2.set(Calendar.DAY_OF_MONTH, day);
			}

		};
	}
	
	private void datelistener3() {
		dateListener3 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Only the year is used here; month and day are dropped, to suit the dialog that
				// hides those columns.
				prodyearTxt.setText(""+year);
				calendar5.set(Calendar.YEAR, year);
			}

		};
	}
	
	private void datelistener4() {
		dateListener4 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Same formatting as the first start date, written to the sale start field and
				// kept in calendar3.
				saleStartTimeTxt.setText(year + "-"
						+ ((mounth + 1)>9?(mounth + 1):("0"+(mounth + 1))) + "-"
						+ (day>9?day:("0"+day)));
				calendar3.set(Calendar.YEAR, year);
				calendar3.set(Calendar.MONTH, mounth);
				calendar3.set(Calendar.DAY_OF_MONTH, day);
			}

		};
	}
	
	private void datelistener5() {
		dateListener5 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// Same formatting again, written to the sale end field and kept in calendar4.
				saleOverTimeTxt.setText(year + "-"
						+ ((mounth + 1)>9?(mounth + 1):("0"+(mounth + 1))) + "-"
						+ (day>9?day:("0"+day)));
				calendar4.set(Calendar.YEAR, year);
				calendar4.set(Calendar.MONTH, mounth);
				calendar4.set(Calendar.DAY_OF_MONTH, day);
			}

		};
	}
	
	//遍历控件 隐藏控件
	private DatePicker findDatePicker(ViewGroup group) {  
        // Depth-first search of the view tree. It returns the first DatePicker found, or null when
        // the group is null or holds none.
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, because every helper is started with
		// request code 1. Code 32 carries a Provide and code 1 a WareCode; any other code changes
		// nothing.
		switch(resultCode){
			case 32:
				Provide prov=(Provide) data.getSerializableExtra("provide");
				provname=prov.getProvname();
				provid=prov.getProvid();
				providTxt.setText(provname);
				break;
			case 1:
				WareCode warecode=(WareCode) data.getSerializableExtra("warecode");
				wareno=warecode.getWareno();
				wareid=warecode.getWareId();
				warenoTxt.setText(wareno);
				// flag 2 marks the ware code as picked, so the query can send its id.
				flag=2;
				break;
			default:
				break;
		}
	}	
	
	
	/**
	 * Starts empty and is replaced only by a non-null result from mTask. A season dialog opened
	 * before loading ends shows this empty list.
	 */
	ArrayList<String> seasonList=new ArrayList<String>();
	class mTask extends AsyncTask<String, List<String>, ArrayList<String>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			// keep the empty list when loading failed so the season dialog still works
			if(result!=null){
				seasonList=result;
			}
		}
		
		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// The season request carries only the account id and the signature.
			String url = Constants.HOST+"action=seasonlist&accid="+accid+key;
			URI uri = URI.create(url);
			String result = HttpUtils.get(uri);
			try {
				JSONObject json = new JSONObject(result);
				// total arrives as a string. A total of zero or less returns null, and so does any
				// exception from the request or the parsing, which is caught below.
				int total=Integer.parseInt(json.getString("total"));
				JSONArray array=json.getJSONArray("rows");
				if(total > 0){
					ArrayList<String> list=new ArrayList<String>();
					for(int i=0;i<array.length();i++){
						// Only SEASONNAME of each row is kept, in the order the server sent them.
						String seasonName=array.getJSONObject(i).getString("SEASONNAME");
						list.add(seasonName);
					}
					return list;
				}else{
					return null;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	private class myClick implements View.OnClickListener{
		@Override
		@SuppressLint("SdCardPath")
		@SuppressWarnings("deprecation")
		public void onClick(final View v) {
			switch(v.getId()){
				case R.id.img_common_back_other:
					// Clears the CGWCTJL store on back, but only when its file already exists
					// under the app's shared_prefs folder. This screen's own CGDHWCTJ store is
					// kept.
					File preferences =new File("/data/data/" + CgdhwctjActivity.this.getPackageName().toString() + "/shared_prefs", "CGWCTJL.xml");
					if(preferences.exists()){
						SharedPreferences.Editor et = getSharedPreferences("CGWCTJL", MODE_PRIVATE).edit();
						et.clear();
						et.commit();
					}
					onBackPressed();
					break;
				case R.id.et_provid:
					intent=new Intent();
					intent.setClass(CgdhwctjActivity.this,ProvideHelpActivity.class);
					// Every helper uses request code 1; onActivityResult tells the replies apart
					// by result code.
					startActivityForResult(intent, 1);
					break;
				case R.id.imgBtn_wareno:
					intent=new Intent();
					intent.setClass(CgdhwctjActivity.this,WarecodeHelpActivity.class);
					// The typed ware code is passed along so the helper can start from it.
					intent.putExtra("wareno", warenoTxt.getText().toString());
					startActivityForResult(intent, 1);
					break;
				case R.id.et_brand:
					intent=new Intent();
					intent.setClass(CgdhwctjActivity.this,BrandHelpActivity.class);
					// The brand and type helpers reply through broadcasts caught by MReceiver, not
					// through onActivityResult.
					startActivityForResult(intent, 1);
					break;
				case R.id.et_type:
					intent=new Intent();
					intent.setClass(CgdhwctjActivity.this,WareTypeHelpActivity.class);
					startActivityForResult(intent, 1);
					break;
				case R.id.imgBtn_season:
					// The adapter wraps seasonList as it stands at click time.
					final ArrayAdapter<String> seasonAdapter=new ArrayAdapter<String>(CgdhwctjActivity.this,android.R.layout.select_dialog_singlechoice,seasonList);
					AlertDialog.Builder builder=new AlertDialog.Builder(CgdhwctjActivity.this);	
					// No row is preselected (-1). Pressing OK without tapping a row writes
					// seasonName's previous value.
					builder.setSingleChoiceItems(seasonAdapter, -1,new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int item) {
							seasonName=seasonAdapter.getItem(item).toString();
							Log.v("msg", "seasonName"+seasonName);
						}
						
					});
					
					// Not cancelable, so the dialog closes only through its two buttons.
					builder.setCancelable(false);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int id) {
                		seasonTxt.setText(seasonName);
                	}
                	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int id) {
                		dialog.cancel();
                	}
                	});
					builder.create().show();
					break;
				case R.id.et_prodyear:
					// Opens on calendar5's date; after the hiding below, only its year can be
					// changed.
					DatePickerDialog dialog4 = new DatePickerDialog(CgdhwctjActivity.this, dateListener3, calendar5.get(Calendar.YEAR),
							calendar5.get(Calendar.MONTH), calendar5.get(Calendar.DAY_OF_MONTH));
					dialog4.show();
					// This hides the picker's month and day columns, looked up by the platform's
					// ids, leaving only the year to change. A missing id or a null picker skips
					// the hiding.
					DatePicker dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
					
					if (dp != null) {
						View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
						if (month != null) month.setVisibility(View.GONE);
					}
					// The picker is searched for again for the day column; the search returns the
					// same first DatePicker.
					dp = findDatePicker((ViewGroup) dialog4.getWindow().getDecorView());
					if (dp != null) {
						View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
						if (day != null) day.setVisibility(View.GONE);
					}
					break;
				case R.id.tv_startTime:
					// Each date dialog opens on its own calendar's last pick, or on today after
					// startup or a clear.
					new DatePickerDialog(CgdhwctjActivity.this, dateListener, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
					break;
				case R.id.tv_overTime:
					new DatePickerDialog(CgdhwctjActivity.this, dateListener2, calendar2.get(Calendar.YEAR),calendar2.get(Calendar.MONTH),
						calendar2.get(Calendar.DAY_OF_MONTH)).show();
					break;
				case R.id.tv_starTime_sale:
					new DatePickerDialog(CgdhwctjActivity.this, dateListener4, calendar3.get(Calendar.YEAR),calendar3.get(Calendar.MONTH),
						calendar3.get(Calendar.DAY_OF_MONTH)).show();
					break;
				case R.id.tv_overTime_sale:
					new DatePickerDialog(CgdhwctjActivity.this, dateListener5, calendar4.get(Calendar.YEAR),calendar4.get(Calendar.MONTH),
						calendar4.get(Calendar.DAY_OF_MONTH)).show();
					break;
				case R.id.tv_summaryway:
					String[] summarywayArray=new String[]{"商品","商品,颜色","商品,颜色,尺码"};
					final ArrayAdapter<String> summaryAdapter=new ArrayAdapter<String>(CgdhwctjActivity.this,android.R.layout.select_dialog_singlechoice,summarywayArray);
					AlertDialog.Builder builder2=new AlertDialog.Builder(CgdhwctjActivity.this);					
					// The index before the dialog is saved, because tapping rows updates
					// summarywayNumber and summaryway at once, and Cancel must be able to undo
					// that.
					final int lastSummarywayNumber=summarywayNumber;
					builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber,new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int item) {
							summaryway=summaryAdapter.getItem(item).toString();
							summarywayNumber=item;
						}
						
					});
					builder2.setCancelable(false);
					builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int id) {
                			// OK only copies the label into the view; the index was already set
                			// when the row was tapped.
                			summerywayTxt.setText(summaryway);
                		}
                	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int id) {
                			summarywayNumber=lastSummarywayNumber;
                			// Cancel takes the label back from the view, which still shows the
                			// last confirmed choice.
                			summaryway=summerywayTxt.getText().toString();
                			dialog.cancel();
                		}
                	});
					builder2.create().show();
					break;
				case R.id.et_sort:
					// The index chosen in this array, 0 to 2, is what goes out as sortid.
					String[] sortArray=new String[]{"汇总方式","订单数","完成数"};
					final ArrayAdapter<String> sortAdapter=new ArrayAdapter<String>(CgdhwctjActivity.this,android.R.layout.select_dialog_singlechoice,sortArray);
					AlertDialog.Builder builder3=new AlertDialog.Builder(CgdhwctjActivity.this);					
					// Saved for Cancel, for the same reason as lastSummarywayNumber.
					final int lastSortNumber=sortNumber;
					builder3.setSingleChoiceItems(sortAdapter, sortNumber,new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int item) {
							sortway=sortAdapter.getItem(item).toString();
							sortNumber=item;
						}
						
					});
					builder3.setCancelable(false);
					builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int id) {
                			sortTxt.setText(sortway);
                		}
                	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int id) {
                			sortNumber=lastSortNumber;
                			sortway=sortTxt.getText().toString();
                			dialog.cancel();
                		}
                	});
					builder3.create().show();
					break;
				case R.id.Btn_select_rank:
					// All filters are reread from the views, so hand edits win for the names,
					// while the ids stay as last picked.
					summaryway=summerywayTxt.getText().toString().trim();
					sortway=sortTxt.getText().toString().trim();
					startTime=startTimeTxt.getText().toString().trim();	
					endTime=endTimeTxt.getText().toString().trim();
					saleStartTime=saleStartTimeTxt.getText().toString().trim();	
					saleEndTime=saleOverTimeTxt.getText().toString().trim();
					provname=providTxt.getText().toString().trim();
					// If the ware code text no longer equals the picked wareno, it was edited by
					// hand. flag then drops to 1 so the typed code is sent instead of the stale
					// wareid. This must run before wareno is overwritten on the next line.
					if(flag==2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag=1;
					wareno=warenoTxt.getText().toString().trim();
					brandname=brandTxt.getText().toString().trim();
					typename=typeTxt.getText().toString().trim();
					seasonName=seasonTxt.getText().toString().trim();
					prodyear=prodyearTxt.getText().toString().trim();
					if(summaryway==null){
						Alert("汇总方式不能为空");
					}else if(sortway==null){
						Alert("排序项目不能为空");
					}else {
						// If neither radio button is checked, sortType keeps its earlier value,
						// which may be the empty string from the preferences.
						if(aseRbt.isChecked()){
							sortType="asc";
						}else if(desRbt.isChecked()){
							sortType="desc";
						}
						//拼接成网络访问URL
						String stat=Constants.HOST+"action=totalprovorderwc&epid="+epid+"&accid="+accid+key+"&mindate0="+startTime+"&maxdate0="+endTime+"&mindate1="+saleStartTime+"&maxdate1="+saleEndTime;
						if(!provname.equals("")){
							// Sends the id from the last picker reply; supplier, brand and type
							// names are never sent.
							stat=stat+"&provid="+provid;
						}
						if(!wareno.equals("")){
							if(flag==1){
								// Free text is URI-encoded; ids, dates and the year are appended
								// as they are.
								stat=stat+"&wareno="+Uri.encode(wareno);
							}else if(flag==2){
								stat=stat+"&wareid="+wareid;
							}
						}
						if(!brandname.equals("")){
							stat=stat+"&brandid="+brandid;
						}
						if(!typename.equals("")){
							stat=stat+"&typeid="+typeid;
						}
						if(!seasonName.equals("")){
							stat=stat+"&seasonname="+Uri.encode(seasonName);
						}
						if(!prodyear.equals("")){
							stat=stat+"&prodyear="+prodyear;
						}
						stat=stat.trim();
						intent=new Intent();
						intent.setClass(CgdhwctjActivity.this, CgdhwctjlActivity.class);
						intent.putExtra("stat", stat);
						// tag is sent and then incremented, so each query opened from this screen
						// gets its own number.
						intent.putExtra("tag",tag);
						intent.putExtra("hzfs",summarywayNumber);
						intent.putExtra("summaryway",summaryway);
						intent.putExtra("sortid",sortNumber);
						intent.putExtra("order",sortType);
						
						//获取SharedPreferences对象
						sp=getSharedPreferences("CGDHWCTJ", MODE_PRIVATE);
						//存入数据
						SharedPreferences.Editor et=sp.edit();
						et.putInt("HZFS", summarywayNumber);
						et.putString("HZFS2", summaryway);
						et.putInt("SORTID", sortNumber);
						et.putString("SORTID2", sortway);
						et.putString("ORDER", sortType);
						et.commit();
						startActivityForResult(intent, 1);
						tag=tag+1;
						// flag resets, so the next query sends the text as wareno unless a new
						// pick is made.
						flag=1;
					}
					break;
				case R.id.Btn_clear_rank:
					SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd");
					String today=df.format(new Date());
					// Fresh calendars make every date dialog open on today again.
					calendar=Calendar.getInstance();
					calendar2=Calendar.getInstance();
					calendar3=Calendar.getInstance();
					calendar4=Calendar.getInstance();
					calendar5=Calendar.getInstance();
					startTimeTxt.setText(today);
					endTimeTxt.setText(today);
					saleStartTimeTxt.setText(today);
					saleOverTimeTxt.setText(today);
					sortNumber=0;
					summarywayNumber=0;
					// These labels match the index-0 entries of the sort and summary arrays, which
					// keeps the indexes and labels in step. provid, brandid and typeid are not
					// reset, but their filters are skipped while the views are empty.
					sortTxt.setText("汇总方式");
					summerywayTxt.setText("商品");
					providTxt.setText("");
					warenoTxt.setText("");
					brandTxt.setText("");
					typeTxt.setText("");
					seasonTxt.setText("");
					prodyearTxt.setText("");
					//设置radioButton默认为升序
					flag=1;
					// Ascending becomes the checked order again after a clear.
					aseRbt.setChecked(true);
					break;
				}
		}
			
	};
	
	/**
	 * A DatePickerDialog subclass that runs the standard date-change handling and then sets
	 * dialog4's title to the year followed by 年.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
			super.onDateChanged(view, year, month, dayOfMonth);
			dialog4.setTitle(year+"年");
		}
	}
	//注册广播
	public void registerBroadcast(){
		//注册广播
		IntentFilter filter=new IntentFilter();
		// The brand and type helpers report picks through these two actions. The receiver is
		// registered in onCreate and removed in onDestroy, so picks arrive as long as this
		// activity exists.
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);
	}
	
	//设置广播消息接收器
	private BroadcastReceiver MReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("action_modibrandName")){
				Brand brand=(Brand) intent.getSerializableExtra("brand");
				// The brand's id is kept for the query and its name is shown.
				brandid=brand.getBrandId();
				brandname=brand.getBrandName();
				brandTxt.setText(brandname);
			} else if(action.equals("action_modiWareType")){
				WareType waretype=(WareType) intent.getSerializableExtra("wareType");
				// The view shows the fullname extra while typename holds the short name. On
				// select, typename is reread from the view and only tested for emptiness.
				String fullname=intent.getStringExtra("fullname");
				typeid=waretype.getTypeId();
				typename=waretype.getTypeName();
				typeTxt.setText(fullname);
			}
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		unregisterReceiver(MReceiver);
	}
	//显示Toast消息
	private void Alert(final String message){
		//只有主线程才能更新UI  
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Posting through runOnUiThread lets Alert be called from any thread.
				Toast.makeText(CgdhwctjActivity.this, message, Toast.LENGTH_LONG).show();		
			}	
		});
	}
}
