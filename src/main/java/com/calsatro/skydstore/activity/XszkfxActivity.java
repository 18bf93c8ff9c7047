/*
 * Collects the filters for a sales discount analysis report, turns them into a query URL and opens
 * the result screen with it. onCreate reads the account ids from MainActivity, builds the
 * signature key, restores saved sort and business-type choices from SharedPreferences, and starts
 * a background load of season names. Pickers send their results back in one of two ways. Ware,
 * warehouse and customer picks arrive in onActivityResult, keyed by result code. Brand and
 * ware-type picks arrive as broadcasts to mReceiver. The query button reads every box, appends
 * only the non-empty filters, saves the current choices and starts XszkfxlActivity; the back
 * button saves the same choices and finishes.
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
import android.os.Build;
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

/**
 * 销售折扣分析
 */
@SuppressLint("SimpleDateFormat")
public class XszkfxActivity extends BaseActivity{
	// 声明控件
	private ImageButton backBtn_zk, houseBtn_zk, brandBtn_zk,customerBtn_zk,warenoBtn_zk, typeBtn_zk,
			seasonBtn_zk, prodyearBtn_zk, sortBtn_zk,workBtntype_zk;
	private RadioButton desRbt_zk, aseRbt_zk;
	private EditText houseTxt_zk,sortTxt_zk,worktypeTxt_zk, warenoTxt_zk, brandTxt_zk,customerTxt_zk, typeTxt_zk,
			seasonTxt_zk, prodyearTxt_zk;
	private TextView title_zk, startTimeTxt_zk,endTimetxt_zk;
	private Button selectBtn_zk, clearBtn_zk;
	private DatePickerDialog dialog4;
	/**
	 * One Intent field is reused. Every branch that launches a screen assigns a new Intent to it
	 * first.
	 */
	private Intent intent;// 意图

	// 日期选择器
	private DatePickerDialog.OnDateSetListener dateListener, dateListener2,dateListener3;
	/**
	 * calendar seeds the start-date dialog, calendar2 the end-date dialog and calendar3 the year
	 * dialog. Each date listener writes its pick back, so reopening a dialog shows the last chosen
	 * date.
	 */
	private Calendar calendar = Calendar.getInstance();// 获取日期
	private Calendar calendar2 = Calendar.getInstance();// 获取日期
	private Calendar calendar3 = Calendar.getInstance();// 获取日期
	
	
	// 定义全局变量
	private String wareno,wareid,startTime, endTime, sortway, worktypeway,accid = "1", epid = "1",custid,
			brandid,  brandname, housename,houseid,customName, saleid, warename,
			typeid, typename, seasonName, prodyear, sortType,key;
	private SharedPreferences sp;// 定义配置类
	/**
	 * tag counts queries sent. flag 1 sends the typed ware code text, and flag 2 sends the wareid
	 * from the ware picker. sortNumber and worktypeNumber are indexes into the dialog arrays. The
	 * *2 fields hold a pending dialog choice, the *hzfs fields hold the last confirmed one, and
	 * the *tag fields mark that a confirm happened.
	 */
	private int rsaleid, tag = 1, titleNumber = 1,flag=1,
			sortNumber2, sortNumber,sortNumberhzfs=0, sortNumbertag=0,worktypeNumber,worktypeNumberhzfs=0,
			worktypeNumbertag=0,worktypeNumber2;
	private EditText wareNameTxt;


	/**
	 * mTask fills this list. The season dialog shows whatever it holds, so the list is empty until
	 * the load finishes.
	 */
	ArrayList<String> seasonList=new ArrayList<String>();

	/**
	 * accid and epid must be read before the key is built and before mTask runs, because the
	 * task's URL uses both accid and key. initView must run before registerButtonList, because
	 * listeners attach to the views that initView finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏当前Activity的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 显示当前Activity的布局
		setContentView(R.layout.activity_xszkfx);
		// 当输入框获得焦点时，输入法默认隐藏。
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		//从MainActivity获得accid和epid
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		//生成用户签名
		key = SingatureUtil.getSingature(epid);
		Toast.makeText(getApplicationContext(), key, 20000);
		
		// 实例化控件
		initView();

		// 给按钮注册监听集合
		registerButtonList();

		// Season names load off the UI thread; onPostExecute hands the list back on the UI thread.
		new mTask().execute();


		// 注册广播
		registerBroadcast();

		// 给日期选择器设置监听
		datelistener();
		datelistener2();
		datelistener3();

	}

	/**
	 * 实例化对象
	 */
	private void initView() {
		// Finds all views, sets the title and default dates, and restores saved choices.
		title_zk = (TextView) findViewById(R.id.tv_common_title_other);
		
		// 销售折扣
		String progname=getIntent().getStringExtra("progname");
		// The caller may pass a title in the "progname" extra. An empty or missing extra falls
		// back to the built-in title.
		if (!TextUtils.isEmpty(progname)) {
			title_zk.setText(progname);
		}else {
			title_zk.setText("销售折扣分析");
		}
		
		// 获得系统当前时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置查询的起始日期格式
		startTimeTxt_zk = (TextView) findViewById(R.id.tv_startTime_zk);// 起始时间
		// Both dates start as today, formatted yyyy-MM-dd, the same shape the date listeners
		// write.
		startTimeTxt_zk.setText(df.format(new Date()));

		endTimetxt_zk = (TextView) findViewById(R.id.endtime);
		endTimetxt_zk.setText(df.format(new Date()));

		// 销售折扣界面
		wareNameTxt = (EditText) findViewById(R.id.warenameTxt_wc_m);// 商品名称

		backBtn_zk = (ImageButton) findViewById(R.id.img_common_back_other);// 返回按钮

		houseBtn_zk = (ImageButton) findViewById(R.id.imgBtn_house_zk);// 仓库按钮
		warenoBtn_zk = (ImageButton) findViewById(R.id.imgBtn_wareno_zk);// 条码按钮
		customerBtn_zk=(ImageButton) findViewById(R.id.imgBtn_custom);//客户按钮
		brandBtn_zk = (ImageButton) findViewById(R.id.imgBtn_brand_zk);// 品牌按钮
		typeBtn_zk = (ImageButton) findViewById(R.id.imgBtn_type_zk);// 类别按钮
		seasonBtn_zk = (ImageButton) findViewById(R.id.imgBtn_season_zk);// 季节按钮
		prodyearBtn_zk = (ImageButton) findViewById(R.id.imgBtn_prodyear_zk);// 年份按钮
		sortBtn_zk = (ImageButton) findViewById(R.id.imgBtn_sort_zk);// 排序项目按钮
		workBtntype_zk=(ImageButton) findViewById(R.id.imgBtn_worktype);//业务类型按钮

		desRbt_zk = (RadioButton) findViewById(R.id.rbt_descending_zk);// 降序
		aseRbt_zk = (RadioButton) findViewById(R.id.rbt_accending_zk);// 升序

		selectBtn_zk = (Button) findViewById(R.id.Btn_select_rank_zk);// 查询
		clearBtn_zk = (Button) findViewById(R.id.Btn_clear_rank_zk);// 清空

		houseTxt_zk = (EditText) findViewById(R.id.et_house_zk);// 仓库
		warenoTxt_zk = (EditText) findViewById(R.id.et_wareno_zk);// 条码
		brandTxt_zk = (EditText) findViewById(R.id.et_brand_zk);// 品牌
		typeTxt_zk = (EditText) findViewById(R.id.et_type_zk);// 类别
		seasonTxt_zk = (EditText) findViewById(R.id.et_season_zk);// 季节
		customerTxt_zk=(EditText) findViewById(R.id.et_custom);//客户
		prodyearTxt_zk = (EditText) findViewById(R.id.et_prodyear_zk);// 年份
		sortTxt_zk = (EditText) findViewById(R.id.et_sort_zk);// 排序项目
		worktypeTxt_zk=(EditText) findViewById(R.id.et_worktype);//业务类型

		
		
		// The defaults line up with the dialog arrays. Sort index 0 is "折扣比例", the first sort
		// item, and business-type index 2 is "所有", the third type item. A first run therefore
		// shows matching text and checked items.
		sp=getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
		sortNumber=sp.getInt("SORTFFF", 0);	
		worktypeNumber=sp.getInt("WWYNZK", 2);			
		worktypeway=sp.getString("WYN2ZK", "所有");
		sortway = sp.getString("SORTZK2", "折扣比例");
		worktypeTxt_zk.setText(worktypeway);
		sortTxt_zk.setText(sortway);	
		// With no saved order the value is "", so neither setChecked call runs and the radio
		// buttons keep their layout state.
		sortType = sp.getString("ORDER", "");
		if (sortType.equals("asc")) {
			aseRbt_zk.setChecked(true);
	    } else if (sortType.equals("desc")) {
            desRbt_zk.setChecked(true);
		}
	}

	/**
	 * 给按钮注册监听集合
	 */
	private void registerButtonList() {
		// Each view gets its own myClick instance. The listener holds no state and dispatches on
		// the view id, so one shared instance would act the same.
		houseTxt_zk.setOnClickListener(new myClick());
		warenoTxt_zk.setOnClickListener(new myClick());
		brandTxt_zk.setOnClickListener(new myClick());
		typeTxt_zk.setOnClickListener(new myClick());
		seasonTxt_zk.setOnClickListener(new myClick());
		customerTxt_zk.setOnClickListener(new myClick());
		prodyearTxt_zk.setOnClickListener(new myClick());
		sortTxt_zk.setOnClickListener(new myClick());
		worktypeTxt_zk.setOnClickListener(new myClick());
		endTimetxt_zk.setOnClickListener(new myClick());
		customerBtn_zk.setOnClickListener(new myClick());
		workBtntype_zk.setOnClickListener(new myClick());


		backBtn_zk.setOnClickListener(new myClick());
		startTimeTxt_zk.setOnClickListener(new myClick());
		houseBtn_zk.setOnClickListener(new myClick());
		warenoBtn_zk.setOnClickListener(new myClick());
		brandBtn_zk.setOnClickListener(new myClick());
		typeBtn_zk.setOnClickListener(new myClick());
		seasonBtn_zk.setOnClickListener(new myClick());
		prodyearBtn_zk.setOnClickListener(new myClick());
		sortBtn_zk.setOnClickListener(new myClick());
		selectBtn_zk.setOnClickListener(new myClick());
		clearBtn_zk.setOnClickListener(new myClick());
	}

	/**
	 * Handles every click on the screen with a single switch on view id. Ids with no case, such as
	 * the ware code text box, do nothing.
	 */
	private class myClick implements View.OnClickListener {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Back saves the keys that initView reads on the next open (SORTFFF, WWYNZK, SORTZK2,
			// WYN2ZK, ORDER), then finishes.
			case R.id.img_common_back_other:
				// 判断当前单选按钮选中的那个，如果选择id等于asc
				if (aseRbt_zk.isChecked()) {
					sortType = "asc";// 升序
				}
				// 如果选择id等于desc
				else if (desRbt_zk.isChecked()) {
					sortType = "desc";// 降序

				}
				sortway =sortTxt_zk.getText().toString().trim();
				worktypeway=worktypeTxt_zk.getText().toString().trim();
				intent = new Intent();
				sp=getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);	
				SharedPreferences.Editor editor=sp.edit();
				editor.putInt("SORTFFF", sortNumber);
				editor.putInt("WWYNZK", worktypeNumber);
				editor.putString("SORTZK2", sortway);
				editor.putString("WYN2ZK", worktypeway);
				editor.putString("ORDER", sortType);
				// commit writes synchronously, so the values are stored before finish() tears the
				// screen down.
				editor.commit();
				finish();

				break;
			// The customer picker comes back through onActivityResult with result code 31,
			// whatever request code is used here.
			case R.id.et_custom:
			case R.id.imgBtn_custom:
				intent=new Intent();
				intent.putExtra("accid", accid);
				intent.setClass(XszkfxActivity.this, CustomerHelpActivity.class);
				startActivityForResult(intent, 0);
				break;
				case R.id.tv_startTime_zk:// 开始时间
					// The dialog opens on calendar's date, which is now until a start date is
					// picked or the form is cleared.
					DatePickerDialog dialog2 = new DatePickerDialog(
							XszkfxActivity.this, dateListener,
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
					dialog2.show();
					break;
				case R.id.endtime:// 结束时间
					DatePickerDialog dialog = new DatePickerDialog(
							XszkfxActivity.this, dateListener2,
							calendar2.get(Calendar.YEAR),
							calendar2.get(Calendar.MONTH),
							calendar2.get(Calendar.DAY_OF_MONTH));
					dialog.show();

					break;
				case R.id.et_worktype:
				case R.id.imgBtn_worktype:
					// Index 0 is retail, 1 is wholesale and 2 is all. The chosen index is sent to
					// the result screen as "wyn".
					final String[] sortArray3 = { "零售", "批发", "所有"};
					final ArrayAdapter<String> sortAdapter3 = new ArrayAdapter<String>(
							XszkfxActivity.this,
							android.R.layout.select_dialog_singlechoice,
							sortArray3);
					AlertDialog.Builder builder31 = new AlertDialog.Builder(XszkfxActivity.this);
					// Taps change only the pending copy, so Cancel leaves worktypeNumber alone.
					// Trace: the stored value is 2 and the user taps 0, so worktypeNumber2 becomes
					// 0. OK makes worktypeNumber 0 and sets the box to "零售". Cancel keeps 2.
					// worktypeway may still hold the tapped label after Cancel, but the query and
					// back branches re-read the text box.
					worktypeNumber2 = worktypeNumber;
					worktypeway = worktypeTxt_zk.getText().toString().trim();
					builder31.setSingleChoiceItems(sortAdapter3, worktypeNumber,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									worktypeway = sortAdapter3.getItem(item).toString();
									worktypeNumber2=item;	
								}
							});
					// Not cancelable, so the dialog closes only through OK or Cancel and one of
					// the two handlers always runs.
					builder31.setCancelable(false);
					builder31.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									worktypeNumbertag=1;
									worktypeNumber=worktypeNumber2;
									worktypeNumberhzfs=worktypeNumber;
									worktypeTxt_zk.setText(worktypeway);
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Restores the last confirmed index. worktypeNumber changes
									// only on OK, so this matches the value it already has.
									if(worktypeNumbertag==1){
										worktypeNumber=worktypeNumberhzfs;	
									}							
									dialog.cancel();
								}
							});
					builder31.create().show();
					break;
					
				case R.id.imgBtn_sort_zk:// 排序项目
				case R.id.et_sort_zk:
					// Index 0 is discount ratio, 1 is quantity and 2 is sales amount. The
					// confirmed index is sent as "sortid". The pending, confirm and cancel steps
					// work as in the business-type dialog above.
					final String[] sortArray = { "折扣比例", "数量", "销售额" };
					final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
							XszkfxActivity.this,
							android.R.layout.select_dialog_singlechoice,
							sortArray);
					AlertDialog.Builder builder3 = new AlertDialog.Builder(XszkfxActivity.this);
					sortNumber2 = sortNumber;
					sortway = sortTxt_zk.getText().toString().trim();
					builder3.setSingleChoiceItems(sortAdapter, sortNumber,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									sortway = sortAdapter.getItem(item).toString();
									sortNumber2=item;	
								}
							});
					builder3.setCancelable(false);
					builder3.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									sortNumbertag=1;
									sortNumber=sortNumber2;
									sortNumberhzfs=sortNumber;
									sortTxt_zk.setText(sortway);
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if(sortNumbertag==1){
										sortNumber=sortNumberhzfs;
									}							
									dialog.cancel();
								}
							});
					builder3.create().show();
					break;
				// The warehouse picker's reply is handled under result code 4 in onActivityResult.
				case R.id.imgBtn_house_zk:// 仓库
				case R.id.et_house_zk:
					intent = new Intent();
					intent.putExtra("accid", accid);
					intent.setClass(XszkfxActivity.this, HouseHelpActivity.class);
					startActivityForResult(intent, 1);
					break;
				// The current box text goes to the picker as a starting filter. The reply uses
				// result code 1, which stores the wareid and sets flag to 2.
				case R.id.imgBtn_wareno_zk:// 条码
					String wareno = warenoTxt_zk.getText().toString();
					intent = new Intent();
					intent.putExtra("accid", accid);
					intent.putExtra("wareno", wareno);
					intent.setClass(XszkfxActivity.this, WarecodeHelpActivity.class);
					startActivityForResult(intent, 1);
					break;
				// The brand pick does not come back as an activity result. It arrives as the
				// "action_modibrandName" broadcast to mReceiver.
				case R.id.imgBtn_brand_zk:// 品牌
				case R.id.et_brand_zk:
					intent = new Intent();
					intent.setClass(XszkfxActivity.this, BrandHelpActivity.class);
					startActivityForResult(intent, 1);
					break;
				// The ware type pick arrives as the "action_modiWareType" broadcast, not as an
				// activity result.
				case R.id.imgBtn_type_zk:// 类别
				case R.id.et_type_zk:
					intent = new Intent();
					intent.setClass(XszkfxActivity.this, WareTypeHelpActivity.class);
					startActivityForResult(intent, 1);
					break;
				// Only the button opens this dialog. No item starts checked (-1), and OK copies
				// the last tapped name into the box.
				case R.id.imgBtn_season_zk:// 季节
					ArrayAdapter<String> seasonAdapter=new ArrayAdapter<String>(XszkfxActivity.this, android.R.layout.select_dialog_singlechoice, seasonList );
					AlertDialog.Builder builder=new AlertDialog.Builder(XszkfxActivity.this);
					builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog, int item) {  
			                seasonName=seasonAdapter.getItem(item).toString();
			                Log.v("msg", "seasonName"+seasonName);
			            }  
			        });  
					builder.setCancelable(false);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog, int id) {  
							seasonTxt_zk.setText(seasonName);
			            }  
			        })  
			        .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog, int id) {  
			                dialog.cancel();  
			            }  
			        });  
					
					builder.create().show();
					
					break;
				case R.id.imgBtn_prodyear_zk:// 年份
				case R.id.et_prodyear_zk:
					// The year is picked with a normal date dialog whose month and day columns are
					// hidden after it is shown.
					dialog4 = new DatePickerDialog(
					XszkfxActivity.this, dateListener3,
					calendar3.get(Calendar.YEAR),
					calendar3.get(Calendar.MONTH),
					calendar3.get(Calendar.DAY_OF_MONTH));
					// Shown first so the dialog's view tree exists before it is searched for the
					// DatePicker.
					dialog4.show();
					// 隐藏月和日，只保留年份选择
					DatePicker dp = findDatePicker((ViewGroup) ((ViewGroup) dialog4.getWindow()
					.getDecorView()));
					if (dp != null) {

					// The month column is looked up by the platform's own "month" id. The null
					// check leaves the column visible when no such view is found.
					View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
					if (month != null) month.setVisibility(View.GONE);


					}


				// Hides the day column (by its id) the same way, so only the year spinner stays
				// visible.
				if (findDatePicker((ViewGroup) dialog4.getWindow().getDecorView()) != null) {


					View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);


					}

				break;
				// Reads every box fresh, so the URL reflects what is on screen, not the values
				// last stored by pickers.
				case R.id.Btn_select_rank_zk:// 查询
					// 获得TextView文本框值
					worktypeway=worktypeTxt_zk.getText().toString().trim();
					endTime = endTimetxt_zk.getText().toString().trim();
					customName = customerTxt_zk.getText().toString().trim();
					sortway = sortTxt_zk.getText().toString().trim();
					startTime = startTimeTxt_zk.getText().toString().trim();
					housename = houseTxt_zk.getText().toString().trim();
					// This must run before wareno is overwritten below, because it compares
					// against the picked code. Trace: picking "A100" sets flag 2. If the box is
					// edited to "A10", flag drops to 1 and the URL carries &wareno=A10 instead of
					// the wareid.
					if(flag==2 && !warenoTxt_zk.getText().toString().trim().equals(XszkfxActivity.this.wareno)) flag=1;
					wareno = warenoTxt_zk.getText().toString().trim();
					brandname = brandTxt_zk.getText().toString().trim();
					typename = typeTxt_zk.getText().toString().trim();
					seasonName = seasonTxt_zk.getText().toString().trim();
					prodyear = prodyearTxt_zk.getText().toString().trim();
					warename = wareNameTxt.getText().toString();
					if (sortway==null) {
						Alert("排序项目不能为空");
						break;
					}
					if (worktypeway==null) {
						Alert("业务类型不能为空");
						break;
					}
					// 判断当前单选按钮选中的那个，如果选择id等于asc
					if (aseRbt_zk.isChecked()) {
						sortType = "asc";// 升序
					}
					// 如果选择id等于desc
					else if (desRbt_zk.isChecked()) {
						sortType = "desc";// 降序
					}

					
					// 拼装url查询语句
					// 主机号和动作
					String stat = Constants.HOST + "action=totalxszkfx&epid="+epid+"&accid="+ accid +key+ "&mindate="+startTime+"&maxdate="+endTime;
					// 拼装客户
					if(!customName.equals("")){
						stat = stat+"&custid="+custid;
					}
					// 拼装销售人员
					if(!worktypeway.equals("")){
						stat = stat +"&saleid="+saleid;
					}
					// 拼装仓库
					if (!housename.equals("")) {
						stat = stat + "&houseid="+houseid;
					}

					
					// 拼装商品名称
					if (!warename.equals("")) {
						// Free text such as ware name, ware code and season is escaped with
						// Uri.encode. Ids and the year are appended unescaped.
						stat = stat + "&warename="+Uri.encode(warename);
					}

					// 拼装条码
					if (!wareno.equals("")) {
						// flag picks the ware filter: 1 sends the typed code, 2 sends the id from
						// the ware picker.
						if(flag==1){
							stat = stat + "&wareno="+Uri.encode(wareno);
						}else if(flag==2){
							stat = stat + "&wareid="+wareid;
	
						}						
					}
					// 拼装品牌
					if (!brandname.equals("")) {
						stat = stat + "&brandid="+brandid;
					}

					// 拼装类别
					if (!typename.equals("")) {
						stat = stat + "&typeid="+typeid;
					}

					// 拼装季节
					if (!seasonName.equals("")) {
						stat = stat + "&seasonname="+Uri.encode(seasonName);
					}

					// 拼装年份
					if (!prodyear.equals("")) {
						stat = stat + "&prodyear="+prodyear;
					}


					stat = stat.trim();
					intent = new Intent();
					// The result screen gets the URL plus the display state. That state is title
					// 1, the query counter tag, the business-type index (wyn), hzfs fixed at 6,
					// the sort index (sortid) and the order.
					intent.putExtra("title", titleNumber);// 传递固定图层
					intent.setClass(XszkfxActivity.this,XszkfxlActivity.class);
					intent.putExtra("stat", stat);
					intent.putExtra("tag", tag);
					intent.putExtra("starttime", startTime);
					intent.putExtra("endtime", endTime);
					intent.putExtra("wyn", worktypeNumber);
					intent.putExtra("hzfs", 6);
					intent.putExtra("sortid", sortNumber);
					Log.v("sortid", String.valueOf(sortNumber));
					intent.putExtra("order", sortType);
					Log.v("order", sortType);
					// Saved with apply, which writes in the background, unlike the back branch's
					// commit.
					sp=getSharedPreferences("KCJGFX", Context.MODE_PRIVATE);
					SharedPreferences.Editor et=sp.edit();
					et.putInt("WYN", worktypeNumber);
					et.putString("WYN2", worktypeway);
					et.putInt("SORTFFF",sortNumber);
					et.putString("SORTZK", sortway);
					et.putString("SORTZK2", sortway);
					et.putString("ORDER", sortType);
					
					et.apply();
					
					startActivityForResult(intent, 1);
					// tag increments after each launch, so the first query sends 1, the next 2,
					// and so on.
					tag++;
					// Resets to typed-code mode. The next query sends the wareid only if a ware is
					// picked again.
					flag=1;
					break;
				// Restores the same defaults initView uses when nothing is saved: type 2 "所有",
				// sort 0 "折扣比例", dates today and ascending order. Stored ids are left as they are,
				// but their boxes are emptied, so the query skips them.
				case R.id.Btn_clear_rank_zk:// 清空
					// 获得系统当前时间
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置查询的起始日期格式
					String str = df.format(new Date());
					startTimeTxt_zk.setText(str);
					endTimetxt_zk.setText(str);
					// Resetting the calendars makes the date dialogs open on today again.
					// calendar3 for the year dialog is not reset.
					calendar2.setTime(new Date());
					calendar.setTime(new Date());
					customerTxt_zk.setText("");
					houseTxt_zk.setText("");
					worktypeTxt_zk.setText("所有");
					worktypeNumber=2;
					sortTxt_zk.setText("折扣比例");
					sortNumber=0;
					warenoTxt_zk.setText("");
					brandTxt_zk.setText("");
					typeTxt_zk.setText("");
					seasonTxt_zk.setText("");
					wareNameTxt.setText("");
					prodyearTxt_zk.setText("");

					// 将升序设置为默认
					aseRbt_zk.setChecked(true);
					flag=1;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 给日期选择器设置监听
	 */
	private void datelistener() {
		// monthOfYear is zero-based, so 0 is shown as "01" and 10 as "11". Single-digit days get a
		// leading zero, for example 7 becomes "07".
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				startTimeTxt_zk.setText(year
						+ "-"
						+ (monthOfYear + 1 > 9 ? monthOfYear + 1
								: "0" + (monthOfYear + 1)) + "-"
						+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));

				// 将选择的日期赋值给calendar类
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};
	}
	
	/**
	 * 给日期选择器设置监听
	 */
	private void datelistener2() {
		// Same formatting as the start date, written to the end-date box and calendar2.
		dateListener2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				endTimetxt_zk.setText(year
						+ "-"
						+ (monthOfYear + 1 > 9 ? monthOfYear + 1
								: "0" + (monthOfYear + 1)) + "-"
						+ (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth));

				// 将选择的日期赋值给calendar类
				calendar2.set(Calendar.YEAR, year);
				calendar2.set(Calendar.MONTH, monthOfYear);
				calendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};
	}

	
	/**
	 * 给日期选择器设置监听
	 */
	private void datelistener3() {
		// Only the year is kept. The month and day from the dialog are ignored and calendar3 gets
		// just the YEAR field.
		dateListener3 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				prodyearTxt_zk.setText(year+"");

				// 将选择的日期赋值给calendar类
				calendar3.set(Calendar.YEAR, year);
			}
		};
	}

	
	/**
	 * 日期改变时将年份显示在标题上的DatePickerDialog
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		/**
		 * On every change of the picker it sets the title of the dialog4 field, not of this
		 * instance, to the year followed by "年".
		 */
		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			dialog4.setTitle(year + "年");
		}
	}

	
	/**
	 * Depth-first search through nested ViewGroups that returns the first DatePicker found. It
	 * returns null for a null group or when no DatePicker exists.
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

	/**
	 * 返回的数据进行接收
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode rather than requestCode. Each picker replies with its own code:
		// 1 ware, 4 warehouse, 31 customer. Any other code, including a canceled result, is
		// ignored.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case 1:// 商品
				
				WareCode warecode=(WareCode)data.getSerializableExtra("warecode");
				wareno=warecode.getWareno();
				wareid=warecode.getWareId();
				warenoTxt_zk.setText(wareno);
				// Marks that wareid is valid for the displayed code. The query branch sends it
				// unless the box text has been changed since.
				flag=2;
				break;
			case 4:// 仓库
				WareHouse store=(WareHouse)data.getSerializableExtra("store");
				houseid=store.getHouseid();
				housename=store.getHousename();
				houseTxt_zk.setText(housename);
				break;
				
			case 31:// 客户
				Customer cust = (Customer) data.getSerializableExtra("customer");
				custid=cust.getCustid();
				customName=cust.getCustname();
				customerTxt_zk.setText(customName);
				break;

			default:
				break;
		}
	}


	/**
	 * 注册广播
	 */
	public void registerBroadcast() {
		// Listens for the brand and ware-type pick broadcasts. On API 33 and above the receiver is
		// registered as not exported, so only this app's broadcasts reach it.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action_modibrandName");
		mFilter.addAction("action_modiWareType");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, mFilter);
		}
	}

	// 接收广播，根据不同的广播动作修改UI
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获得广播类型
			String action = intent.getAction();

			// 不同广播类型，不同的操作
			if (action.equals("action_modibrandName")) {
				// Stores the brand id used by the query and shows the brand name in the box.
				Brand brand1 = (Brand) intent.getSerializableExtra("brand");
				brandid = brand1.getBrandId();
				brandname = brand1.getBrandName();
				brandTxt_zk.setText(brandname);
			}else if(action.equals("action_modiWareType")) {
				// The box shows the "fullname" extra. The query re-reads typename from the box, so
				// only typeid from here reaches the URL.
				WareType waretype = (WareType) intent.getSerializableExtra("wareType");
				String fullname=intent.getStringExtra("fullname");
				typeid = waretype.getTypeId();
				typename = waretype.getTypeName();
				typeTxt_zk.setText(fullname);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onCreate registered, pairing the two lifecycle calls.
		super.onDestroy();
		// 注销广播
		unregisterReceiver(mReceiver);
	}

	/**
	 * Posts the toast to the UI thread, so it can be called from any thread.
	 */
	private void Alert(final String str) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(XszkfxActivity.this, str, Toast.LENGTH_LONG).show();
			}
		});
	}


	/**
	 * Loads season names once for the season dialog. doInBackground sends a GET for the
	 * "seasonlist" action. It appends each row's SEASONNAME to the seasonList field and returns
	 * that list. It returns null when total is 0 or when the request or parsing throws.
	 */
	class mTask extends AsyncTask<String, List<String>, ArrayList<String>> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<String> list) {
			super.onPostExecute(list);
			// A null result leaves seasonList unchanged. On a failure the dialog shows whatever
			// the list already held.
			if (list != null) {
				seasonList=list;
			}
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {

			// 获得路径
			String constAction = "seasonlist";

			String path = Constants.HOST + "action=" + constAction + "&accid="
					+ accid+key;




			// 获得URL地址
			URI uri = URI.create(path);
			// 获得json格式
			String json = HttpUtils.get(uri);

			try {
				// 解析json串
				JSONObject object = new JSONObject(json);
				// total arrives as a string and is parsed. It only gates the loop, which walks the
				// rows array by its own length.
				int total = Integer.parseInt(object.getString("total"));

				JSONArray array = object.getJSONArray("rows");

				if (total > 0) {

					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);

						String seasonName = obj.getString("SEASONNAME");


						seasonList.add(seasonName);
					}

					return seasonList;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}


}
