/*
 * Collects the filters for a stock structure analysis query and opens KcjgfxlActivity with the
 * query URL it builds. onCreate takes accid and epid from MainActivity and derives the signature
 * key. It then wires the views, starts the season-list fetch and registers the brand/type
 * receiver. Picks return three ways: through onActivityResult (house, ware code, colour), through
 * broadcasts (brand, type), or through in-place dialogs (summary, sort, season, year). Pressing
 * query assembles the URL from the fields and the ids stored by those picks. It also saves the
 * summary, sort and order choices to the "KCJGFX" preferences, which initView reloads on the next
 * launch.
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
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareHouse;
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
 * 库存结构分析
 * 
 */
@SuppressLint("SimpleDateFormat")
public class KcjgfxActivity extends BaseActivity{

	private ImageButton backBtn, warenoBtn, seasonBtn;
	private EditText houseTxt, warenoTxt, brandTxt, typeTxt, seasonTxt,
			prodyearTxt, sortTxt, colorTxt, wareNameTxt;
	private TextView startTimeTxt, summerywayTxt, title;
	private Button selectBtn, clearBtn;
	private RadioButton desRbt, aseRbt;
	/**
	 * One Intent field is rebuilt before every launch of a helper or result screen.
	 */
	private Intent intent;
	/**
	 * calendar seeds the start-date picker and keeps the last date chosen in it. calendar2 does
	 * the same for the year-only picker. The clear button resets both to now.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2=Calendar.getInstance();
	/**
	 * Kept as a field so CustomerDatePickerDialog.onDateChanged can set a title on it.
	 */
	private DatePickerDialog dialog4;

	private SharedPreferences sp;
	/**
	 * The "1" defaults are replaced in onCreate. key is appended directly after accid in every URL
	 * built here.
	 */
	private String accid = "1", epid = "1", key;

	/**
	 * sortNumber indexes the three-item sort list and defaults to 1. sortNumber2 holds the choice
	 * pending while the sort dialog is open. tag starts at 1, is sent with each query, and goes up
	 * by one after each query.
	 */
	private int sortNumber, tag = 1, sortNumber2;
	private String wareName, housename, wareno, brandname, typename,
			seasonName, prodyear, startTime, summaryway, sortway, sortType;
	private String wareid, houseid, brandid, typeid,colorId;
	/**
	 * summarywayNumber indexes the six-item summary list and is sent as hzfs. flag is 1 when the
	 * typed ware number should be sent as wareno. It is 2 after a ware has been picked in
	 * WarecodeHelpActivity, so its wareid is sent instead.
	 */
	private int summarywayNumber, summarywayNumber2,flag=1;
	private DatePickerDialog.OnDateSetListener dateListener,dateListener3;

	/**
	 * Registered in registerBroadcast and unregistered in onDestroy.
	 */
	private BroadcastReceiver MReceiver;
	/**
	 * Filled by mTask. The season dialog builds its adapter from this list at click time, so it
	 * shows no items until the fetch has finished.
	 */
	ArrayList<String> seasonList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kcjgfx);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		// The key must exist before mTask runs, because the season URL appends it.
		key = SingatureUtil.getSingature(epid);
		initView();
		registerButtonList();
		new mTask().execute();
		registerBroadcast();
		datelistener();
		datelistener3();
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("库存结构分析");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		startTimeTxt = (TextView) findViewById(R.id.tv_startTime);
		startTimeTxt.setText(df.format(new java.util.Date()));
		summerywayTxt = (TextView) findViewById(R.id.tv_summaryway);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		warenoBtn = (ImageButton) findViewById(R.id.imgBtn_wareno);
		seasonBtn = (ImageButton) findViewById(R.id.imgBtn_season);
		
		desRbt=(RadioButton) findViewById(R.id.rbt_descending);
		aseRbt=(RadioButton) findViewById(R.id.rbt_accending);
		selectBtn = (Button) findViewById(R.id.Btn_select_rank);
		clearBtn = (Button) findViewById(R.id.Btn_clear_rank);
		warenoTxt = (EditText) findViewById(R.id.et_wareno);
		houseTxt = (EditText) findViewById(R.id.et_house);
		brandTxt = (EditText) findViewById(R.id.et_brand);
		colorTxt=(EditText) findViewById(R.id.et_color);
		typeTxt = (EditText) findViewById(R.id.et_type);
		seasonTxt = (EditText) findViewById(R.id.et_season);
		prodyearTxt = (EditText) findViewById(R.id.et_prodyear);
		sortTxt = (EditText) findViewById(R.id.et_sort);
		wareNameTxt=(EditText) findViewById(R.id.et_warename);
		
		// Restores the last summary, sort and order saved by the query button. On a first launch
		// this gives sort 1 "数量", summary 0 "品牌", and order "". With order "", neither radio
		// button is checked here.
		sp=getSharedPreferences("KCJGFX", MODE_PRIVATE);
		sortNumber= sp.getInt("SORTID", 1);
		sortway=sp.getString("SORTID2", "数量");
		sortTxt.setText(sortway);
		summarywayNumber=sp.getInt("HZFS", 0);
		summaryway=sp.getString("HZFS2", "品牌");
		summerywayTxt.setText(summaryway);
		sortType=sp.getString("ORDER", "");
		if(sortType.equals("asc")){//asc:升序，desc:降序
			aseRbt.setChecked(true);
		}else if(sortType.equals("desc")){
			desRbt.setChecked(true);
		}
	}

	private void registerButtonList() {
		backBtn.setOnClickListener(new myClick());
		startTimeTxt.setOnClickListener(new myClick());//开始时间
		houseTxt.setOnClickListener(new myClick());
		warenoBtn.setOnClickListener(new myClick());
		brandTxt.setOnClickListener(new myClick());
		typeTxt.setOnClickListener(new myClick());
		seasonBtn.setOnClickListener(new myClick());
		prodyearTxt.setOnClickListener(new myClick());
		summerywayTxt.setOnClickListener(new myClick());
		sortTxt.setOnClickListener(new myClick());
		colorTxt.setOnClickListener(new myClick());
		selectBtn.setOnClickListener(new myClick());
		clearBtn.setOnClickListener(new myClick());
		
	}

	/*
	 * 按钮点击监听事件
	 */
	@SuppressLint("SdCardPath")
	private class myClick implements View.OnClickListener {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_startTime:
				// 开始时间：
				new DatePickerDialog(KcjgfxActivity.this, dateListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.tv_summaryway://汇总方式的选择
				final String[] summarywayArray = new String[6];

				summarywayArray[0] = "品牌";
				summarywayArray[1] = "类型";
				summarywayArray[2] = "季节";
				summarywayArray[3] = "店铺";
				summarywayArray[4] = "颜色";
				summarywayArray[5] = "供应商";

				final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(
						KcjgfxActivity.this, android.R.layout.select_dialog_singlechoice,
						summarywayArray);

				AlertDialog.Builder builder2 = new AlertDialog.Builder(KcjgfxActivity.this);

				// The committed index is copied so that cancelling the dialog leaves
				// summarywayNumber untouched. Only 确定 copies the pending index back. A tap
				// followed by 取消 can leave summaryway out of step with the text view, but the
				// query re-reads the text view first.
				summarywayNumber2 = summarywayNumber;
				summaryway = summerywayTxt.getText().toString().trim();
				builder2.setSingleChoiceItems(summaryAdapter, summarywayNumber,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								summaryway = summaryAdapter.getItem(item)
										.toString();
								
								summarywayNumber2 = item;// 并记录下Item的数值，这样当你下次打开这个单选框时，将直接选中你上次所选中的那个单选项
							}
						});
				builder2.setCancelable(false);
				builder2.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								summarywayNumber = summarywayNumber2;// 并记录下Item的数值，这样当你下次打开这个单选框时，将直接选中你上次所选中的那个单选项
								summerywayTxt.setText(summaryway);
							}

						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				final AlertDialog alert2 = builder2.create();
				
				alert2.show();
				break;
				
			case R.id.et_sort://排序方式的选择
				final String[] sortArray = new String[3];

				sortArray[0] = "汇总方式";
				sortArray[1] = "数量";
				sortArray[2] = "金额";

				final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
						KcjgfxActivity.this, android.R.layout.select_dialog_singlechoice,
						sortArray);

				AlertDialog.Builder builder3 = new AlertDialog.Builder(KcjgfxActivity.this);

				// Same commit-on-确定 pattern as the summary dialog, using sortNumber2 as the
				// pending index.
				sortNumber2 = sortNumber;
				sortway = sortTxt.getText().toString().trim();
				builder3.setSingleChoiceItems(sortAdapter, sortNumber,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								sortway = sortAdapter.getItem(item)
										.toString();
								
								sortNumber2 = item;// 并记录下Item的数值，这样当你下次打开这个单选框时，将直接选中你上次所选中的那个单选项
							}
						});
				builder3.setCancelable(false);
				builder3.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								sortNumber = sortNumber2;// 并记录下Item的数值，这样当你下次打开这个单选框时，将直接选中你上次所选中的那个单选项
								sortTxt.setText(sortway);
							}

						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				final AlertDialog alert3 = builder3.create();
				
				alert3.show();
				break;
			case R.id.imgBtn_wareno:
				// 选择过滤商品
				intent = new Intent();
				intent.setClass(KcjgfxActivity.this, WarecodeHelpActivity.class);
				// The current text is passed to the ware lookup. The chosen ware comes back in
				// onActivityResult with result code 1.
				intent.putExtra("wareno", warenoTxt.getText().toString());
				startActivityForResult(intent, 1);
				break;
			case R.id.et_brand:
				// 选择品牌
				intent = new Intent();
				// Brand and type helpers answer through the broadcasts handled in
				// registerBroadcast, not through onActivityResult.
				intent.setClass(KcjgfxActivity.this, BrandHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.et_type:
				intent = new Intent();
				intent.setClass(KcjgfxActivity.this, WareTypeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.imgBtn_season:
				// seasonList is read at click time, so any seasons loaded since onCreate appear
				// here.
				final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
						KcjgfxActivity.this, android.R.layout.select_dialog_singlechoice,
						seasonList);

				AlertDialog.Builder builder = new AlertDialog.Builder(KcjgfxActivity.this);
				
				
				// -1 means no item is preselected. 确定 writes the season tapped in this dialog, or
				// the field's own value.
				seasonName = seasonTxt.getText().toString();
				builder.setSingleChoiceItems(seasonAdapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								seasonName = seasonAdapter.getItem(item)
										.toString();
							}
						});
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								seasonTxt.setText(seasonName);
							}

						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				final AlertDialog alert = builder.create();
				
				alert.show();
				break;
			case R.id.et_prodyear:
				// 打开日期选择弹出框
				dialog4 = new DatePickerDialog(KcjgfxActivity.this, dateListener3,
						calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
						calendar2.get(Calendar.DAY_OF_MONTH));
				dialog4.show();

				// This looks up the platform DatePicker's month and day columns by their ids and
				// hides them, so only the year can be picked.
				ViewGroup vg = (ViewGroup) dialog4.getWindow().getDecorView();
				DatePicker dp = findDatePicker(vg);//寻找datepickerdialog
				if (dp != null) {
					View month = dp.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
					if (month != null) month.setVisibility(View.GONE);// 屏蔽月
				}
				ViewGroup vg2 = (ViewGroup) dialog4.getWindow().getDecorView();
				DatePicker dp2 = findDatePicker(vg2);
				if (dp2 != null) {
					View day = dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (day != null) day.setVisibility(View.GONE);// 屏蔽日
				}
				break;
			case R.id.Btn_select_rank://按钮：查询
				summaryway = summerywayTxt.getText().toString().trim();// 汇总方式
				sortway = sortTxt.getText().toString().trim();// 排序方式
				startTime = startTimeTxt.getText().toString().trim();
				housename = houseTxt.getText().toString().trim();
				// A picked ware is trusted only while the text still matches it. Example: pick
				// "A001" and flag becomes 2, so its wareid would be sent. Edit the field to "A002"
				// and flag drops back to 1, so "&wareno=A002" is sent instead.
				if (flag == 2 && !warenoTxt.getText().toString().trim().equals(wareno)) flag = 1;
				wareno = warenoTxt.getText().toString().trim();
				brandname = brandTxt.getText().toString().trim();
				typename = typeTxt.getText().toString().trim();
				seasonName = seasonTxt.getText().toString().trim();
				prodyear = prodyearTxt.getText().toString().trim();
				wareName=wareNameTxt.getText().toString();
				String colorname=colorTxt.getText().toString();
				
				if (sortway == null) {
					Alert("排序项目不能为空");
					break;
				}
				// 升序降序
				if (aseRbt.isChecked()) {
					sortType = "asc";
				} else if (desRbt.isChecked()) {
					sortType = "desc";
				}
				
				// hzfs carries the summary index, not its label. Example: "季节" is selected, so
				// hzfs=2.
				String stat = Constants.HOST + "action=totalkcjgfx&epid="
						+ epid + "&accid=" + accid + key + "&nowdate=" + startTime
						+ "&hzfs=" + summarywayNumber;
				// Each optional filter is added only when its field shows text. The id sent is the
				// one stored by the last pick for that field. Free-text values (ware number,
				// season, ware name) are passed through Uri.encode. The ids and the year are
				// appended as they are.
				if (!housename.equals("")) {
					stat = stat + "&houseid=" + houseid;
				}
				if (!wareno.equals("")) {
					if(flag == 1){
						stat = stat + "&wareno=" + Uri.encode(wareno);
					}else if(flag ==2){
						stat = stat + "&wareid=" + wareid;
					}
				}
				if (!brandname.equals("")) {
					stat = stat + "&brandid=" + brandid;
				}
				if (!typename.equals("")) {
					stat = stat + "&typeid=" + typeid;
				}
				if (!seasonName.equals("")) {
					stat = stat + "&seasonname=" + Uri.encode(seasonName);
				}
				if(!prodyear.equals("")){
					stat=stat+"&prodyear="+prodyear;
				}
				if(!"".equals(colorname)){
					stat=stat+"&colorid="+colorId;
				}
				if(!"".equals(wareName)){
					stat=stat+"&warename="+Uri.encode(wareName);
				}
				
				stat=stat.trim();
				
				intent = new Intent();
				intent.setClass(KcjgfxActivity.this,KcjgfxlActivity.class);
				
				intent.putExtra("stat", stat);
				intent.putExtra("tag", tag);
				intent.putExtra("hzfs", summarywayNumber);//汇总方式
				intent.putExtra("sortid", sortNumber);//排序项目
				intent.putExtra("order", sortType);// 排序方式
				
				// Saves the choices before launching the result screen, so initView restores them
				// the next time this screen is created.
				sp=getSharedPreferences("KCJGFX", MODE_PRIVATE);
				SharedPreferences.Editor et=sp.edit();
				et.putInt("HZFS", summarywayNumber);
				et.putString("HZFS2", summaryway);
				et.putInt("SORTID", sortNumber);
				et.putString("SORTID2", sortway);
				et.putString("ORDER", sortType);
				et.commit();
				startActivityForResult(intent, 1);
				// The counter goes up and flag resets after every query. A ware picked earlier is
				// sent again as typed text unless it is picked once more.
				tag++;
				flag=1;
				break;
			case R.id.Btn_clear_rank://按钮：重填
				
				// 会去系统当前时间
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String today = df.format(new java.util.Date());
				sortTxt.setText("数量");
				sortNumber=1;
				summerywayTxt.setText("品牌");
				summarywayNumber=0;
				startTimeTxt.setText(today);
				// New calendar instances make both date pickers open at the current date again.
				calendar = Calendar.getInstance();
				calendar2=Calendar.getInstance();
				houseTxt.setText("");
				warenoTxt.setText("");
				brandTxt.setText("");
				typeTxt.setText("");
				colorTxt.setText("");
				seasonTxt.setText("");
				prodyearTxt.setText("");
				wareNameTxt.setText("");
				flag=1;
				aseRbt.setChecked(true);
				break;
			case R.id.et_house:
				intent = new Intent();
				intent.putExtra("accid", accid);
				intent.setClass(KcjgfxActivity.this, HouseHelpActivity.class);
				// Passes accid and an "isVisible" flag of false to the house lookup. The house
				// comes back with result code 4.
				intent.putExtra("isVisible", false);
				startActivityForResult(intent, 1);
				break;
			case R.id.et_color:
				intent = new Intent();
				intent.setClass(KcjgfxActivity.this, AllColorActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.img_common_back_other:
				// Before leaving, the "KCJGFXL" preferences are emptied if their XML file exists
				// under the app's shared_prefs directory.
				File file = new File("/data/data/" + getPackageName().toString() + "/shared_prefs",
						"KCJGFXL.xml");// 存放xml文件
				if(file.exists()){
					SharedPreferences.Editor et2 = getSharedPreferences("KCJGFXL", MODE_PRIVATE).edit();
					et2.clear();
					et2.commit();
				}
				onBackPressed();
				break;
			default:
				break;
			}

		}
	}

	/*
	 * 开始时间监听
	 */
	private void datelistener() {
		  dateListener = new DatePickerDialog.OnDateSetListener() {
		        @Override
		        public void onDateSet(DatePicker datePicker, final int year, final int mounth,
		                final int day) {
		            // The picker gives a zero-based month, so one is added and both parts are
		            // zero-padded to two digits. Example: mounth 2 and day 5 give "-03-05".
		            startTimeTxt.setText(new StringBuilder().append(year).append("-")  
		                    .append(mounth+1 > 9 ? mounth+1 : ("0" + (mounth+1))).append("-")  
		                    .append((day > 9 ? day : ("0" + day))));
		            
		            
		            //点击确定后将所选时间赋给calendar对象
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, mounth);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
		        }

		    };
		    
	}
	
	private void datelistener3() {
		  dateListener3 = new DatePickerDialog.OnDateSetListener() {
		        @Override
		        public void onDateSet(DatePicker datePicker, final int year, final int mounth,
		                final int day) {
		            // Only the year is used, to match the picker whose month and day columns were
		            // hidden on open.
		            prodyearTxt.setText(""+year);
		            
		            //点击确定后将所选时间赋给calendar对象
                    calendar2.set(Calendar.YEAR, year);
		        }

		    };
		    
	}
	
	/**
	 * Searches depth-first through the dialog's view tree. It returns the first DatePicker found,
	 * or null when group is null or holds none.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every launch uses request code 1, so the helpers are told apart by resultCode. 4 is a
		// house, 1 is a ware code and 33 is a colour. Any other code, such as a cancelled lookup,
		// falls through and changes nothing.
		switch (resultCode) {
		case 4:
			WareHouse store = (WareHouse) data.getSerializableExtra("store");
			houseid = store.getHouseid();
			housename = store.getHousename();
			houseTxt.setText(housename);
			break;
		case 1:
			WareCode warecode=(WareCode) data.getSerializableExtra("warecode");
			wareno=warecode.getWareno();
			wareid=warecode.getWareId();
			warenoTxt.setText(wareno);
			// Marks the ware number as picked, so the next query sends wareid rather than the
			// typed wareno.
			flag=2;
			break;
		case 33:
			Color color=(Color) data.getSerializableExtra("color");
			colorTxt.setText(color.getColorName());
			colorId=color.getColorId();
			break;
		}

	}

	/*
	 * 注册广播
	 */
	public void registerBroadcast() {
		MReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context content, Intent intent) {
				String action = intent.getAction();
				// Brand and ware type picks arrive here as broadcasts. The ids are stored for the
				// query URL and the names are shown in the fields.
				if (action.equals("action_modibrandName")) {
					Brand brand = (Brand) intent.getSerializableExtra("brand");
					
					brandid = brand.getBrandId();
					brandname = brand.getBrandName();
					brandTxt.setText(brandname);
				}else if (action.equals("action_modiWareType")) {
					WareType waretype = (WareType) intent.getSerializableExtra("wareType");		
					String fullname=intent.getStringExtra("fullname");
					typeid = waretype.getTypeId();
					typename = waretype.getTypeName();
					// The field shows the "fullname" extra, while typename keeps the type's own
					// name. Only typeid goes into the query.
					typeTxt.setText(fullname);
				} 
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_modibrandName");
		filter.addAction("action_modiWareType");
		registerReceiver(MReceiver, filter);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in registerBroadcast.
		unregisterReceiver(MReceiver);
	}
	/*
	 * 提示框。。。。
	 */
	private void Alert(String msg) {
		// Posting through runOnUiThread lets this toast be raised from any thread.
		final String message = msg;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(KcjgfxActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/*
	 * 日期变化时标题只显示年份
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		/**
		 * A date picker dialog whose title shows only the year, such as "<year>年", whenever the
		 * picked date changes.
		 */
		public CustomerDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			// The title is set on the dialog4 field rather than on this dialog.
			dialog4.setTitle(year + "年");
		}
	}

	/*
	 * 季节请求
	 */
	class mTask extends AsyncTask<String, List<String>, ArrayList<String>> {
		
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			// A null result, from a failed request or zero total, keeps the list already held.
			if (result != null) {
				seasonList = result;
			}
			
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// The season request carries only accid and the key; epid is not sent.
			String url = Constants.HOST + "action=seasonlist&accid=" + accid + key;
			URI uri = URI.create(url);
			String result = HttpUtils.get(uri);
			JSONObject json;
			try {
				json = new JSONObject(result);
				// The reply must hold a numeric "total" and a "rows" array. Any parse or request
				// error is caught below and yields null.
				int total = Integer.parseInt(json.getString("total"));
				JSONArray array = json.getJSONArray("rows");
				if (total > 0) {
					for (int i = 0; i < array.length(); i++) {
						String seasonName = array.getJSONObject(i).getString("SEASONNAME");
						// Names are appended to the shared field list from the background thread,
						// and that same list is returned. The assignment in onPostExecute
						// therefore points at the same object.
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
