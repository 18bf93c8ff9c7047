/*
 * Runs an employee attendance screen: it loads the store's three shift times, then pages through
 * today's attendance rows filtered by shift, by on-duty or off-duty, and by optional search text.
 * Network calls run on plain threads or an AsyncTask; each opens a loading dialog through
 * showProgressBar and closes it from the UI thread. Tapping an unpunched row of the logged-in
 * employee sends a package-local broadcast, and its receiver stores that row in fields and starts
 * the camera and then the crop step. onActivityResult compresses and Base64-encodes the photo, and
 * updatePic posts it and marks the row as punched in place. The remark page returns result code 1,
 * and its values are written back into the same row.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll and click listener, so onClick routes every registered view by its id in
 * one switch.
 */
public class CheckonWorkActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {
	private String TAG = CheckonWorkActivity.class.getSimpleName();

	private AQuery viewQuery;

	/**
	 * Shown with accid in the prompt dialog when the shift request returns a syserror.
	 */
	private String accname;
	/** 拍照图片保存的目录 */
	private File file;

	/* 服务器处理后返回的result码 */
	private String code;
	/* 服务器返回的msg */
	private String guestid2;
	/* 上下班时间 */
	private String ontime0 = "00:00", offtime0 = "00:00";
	/* 上下班时间 */
	private String ontime1 = "00:00", offtime1 = "00:00";
	/**
	 * Labels inside the three shift rows, filled from the shift times each time the rows are
	 * opened in onClick.
	 */
	private TextView centpop1, centpop2, centpop3;

	/* 上下班时间 */
	private String ontime2 = "00:00", offtime2 = "00:00";
	/* 日期 */
	private String classday1;

	/**
	 * Logged-in employee id, set to "" when empty. Each row's sort2 is compared with it so a user
	 * can only photograph their own rows.
	 */
	private String epid;
	private String epname;
	
	/**
	 * Role code, set to "" when empty so the equals checks in the remark button never run on null;
	 * only 0, 2, 4 and 5 may open the remark page.
	 */
	private String levelid;
	/* 签名 */
	private String key;
	private SharedPreferences sp;

	/** 输入查询条件 */
	private String param;
	/* 用户id */
	private String accid = "1";
	/* 初始页面编号 */
	private int page = 1;

	/*拍照员工的epid */
	private String sort;
	/*班次id*/
	private int classday=9;
	/*上下班id*/
	private int sortid=9;
	/*上下班类型*/
	private String sortType;
	/* 记录是否已切换过上下班，之后切换时会清空adapter */
	private int summarywayNumber = 0;
	/*判断是否已有店铺信息*/
	private int houseNum=0;

	/* 1: 普通查询, 3: 搜索 */
	private int date = 1;

	/**
	 * Rows bound to the adapter. After the first non-empty page it refers to listMybuy, so both
	 * names point at one ArrayList, and adapter.clear() empties both.
	 */
	private ArrayList<Jxchz> list = new ArrayList<Jxchz>();
	/**每页加载数据的条数*/
	private int pagesize=Constants.ROWS;
	
	/**
	 * Index of the row being photographed. The broadcast receiver sets it, and updatePic uses it
	 * to mark that row once the upload succeeds.
	 */
	private int showPosition;
	// 显示当前记录数
	private TextView tv_showRecord;
	// 显示总的记录
	private TextView tv_totalRecord;
	/**
	 * Count of rows loaded so far. onLoad compares it with total to decide whether another page
	 * exists.
	 */
	private int showNumber;

	// 日期
	private TextView yearTxt;
	private TextView wayTxt;
	
	/**
	 * Tens and ones characters of the day of month, only filled for days 10 and above.
	 */
	private String mdayleft,mdayright;

	private LayoutInflater inflater;
	/**
	 * List footer added once in setupView; its load_layout is visible only while a next page is
	 * being fetched.
	 */
	private View footer;

	private ListView lv_mybuy;

	/**
	 * Null until the first MyTask finishes; later queries either reuse it through onDataChange or
	 * empty its shared list with clear().
	 */
	private CheckonWorkAdapter adapter;
	private ImageButton findBtn, clearBtn,classBtn;
	private EditText searchTxt;
	private RadioButton desRbt_zb, aseRbt_zb;
	private RadioGroup rb_work;
	/**
	 * Shift choices for morning, middle and evening; they stay hidden until the shift toggle opens
	 * them and hide again once one is picked.
	 */
	private RelativeLayout morningShiftRow, middleShiftRow, eveningShiftRow;
	private LinearLayout shiftToggleLayout;


	/**
	 * Shows the name of the chosen shift; it is a separate view from the search box searchTxt.
	 */
	private TextView searthTxt;
	/**
	 * Two image slots that draw the day of month as tens and ones digit pictures.
	 */
	private ImageView dayTensImage, dayOnesImage;

	/**
	 * Calendar for the date header. setupView switches it to GMT+8 before reading the year, month,
	 * day and weekday.
	 */
	private Calendar calendar = Calendar.getInstance();
	private String mYear;
	private String mMonth;
	private String mDay;
	private String mWay;

	/**
	 * onScroll updates these; when lastVisibleItem equals totalItemCount, the last item, which is
	 * the footer, is on screen.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Total row count reported by the server in the latest page response.
	 */
	private int total;
	/**
	 * Guards against starting a second page load while one is running; reset in onLoad and
	 * onPostExecute.
	 */
	private boolean isLoading;
	/**
	 * Accumulates every page returned by MyTask; each new page is appended to it, not swapped in.
	 */
	ArrayList<Jxchz> listMybuy = new ArrayList<Jxchz>();

	/**
	 * Latest loading dialog. Every showProgressBar call replaces it, and MyTask sets it to null
	 * after dismissing it.
	 */
	private Dialog dialog;
	private Context mContext;
	/**
	 * File URI of the photo. The camera writes to it and the crop step overwrites the same file.
	 */
	private Uri uri;
	/**
	 * Photo file under the FY/Camera folder, named by getPhotoFileName; the crop result is decoded
	 * from this path.
	 */
	private File mCurrentPhotoFile;
	/* 本页面发出的拍照广播标识 */
	private final String pictureRequestToken = UUID.randomUUID().toString();

	/**
	 * Setup order matters: setupView finds the views and reads the login fields that the
	 * listeners, the receiver and Checkwork all rely on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_checkon_work);
		mContext = this;

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		viewQuery = new AQuery(CheckonWorkActivity.this);

		setupView();
		// The receiver must be registered before any row can send the get_picture broadcast;
		// onDestroy unregisters it.
		registerBroastcastReceiver();
		initListener();
		Checkwork();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(mBroadcastReceiver);
	}

	/********************************* 获取班次时间 ********************** */
	private void Checkwork() {
		// Fetches the three shift start and end times on a worker thread; UI work goes back
		// through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// showProgressBar posts the dialog creation to the UI thread first, so the dismiss
				// runnables posted after it find dialog already set.
				showProgressBar();
				// key is appended directly after accid with no separator added here; epid is ""
				// when the login had none.
				String url = Constants.HOST + "action=checkwork&" + "accid="
						+ accid +key+"&epid="+epid;

				URI uri = URI.create(url);
				try {
					String result = HttpUtils.get(uri);
					JSONObject json = new JSONObject(result);
					// Checks the whole JSON text, so "syserror" anywhere routes here; getString
					// then throws if it is not a top-level key, and the catch only closes the
					// dialog.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								ShowDialog.showPromptDialog(CheckonWorkActivity.this, accid, accname, syserror);
							}
						});

					} else {
						code = json.getString("result");

						// Only result "1" replaces the "00:00" defaults; onClick reads these six
						// values to build and show the shift rows.
						if (code.equals("1")) {
							ontime0 = json.getString("ONTIME0");
							offtime0 = json.getString("OFFTIME0");
							ontime1 = json.getString("ONTIME1");
							offtime1 = json.getString("OFFTIME1");
							ontime2 = json.getString("ONTIME2");
							offtime2 = json.getString("OFFTIME2");

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(CheckonWorkActivity.this, "没有店铺,请添加", Toast.LENGTH_LONG).show();
									// Marks that the store has no shop data, so the shift toggle
									// in onClick only repeats this toast.
									houseNum = 1;
									dialog.dismiss();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse or network failure keeps the "00:00" defaults, which onClick
					// treats as having no shifts.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}

			}
		}).start();
	}

	private void initListener() {
		lv_mybuy.setOnItemClickListener(this);
		lv_mybuy.setOnScrollListener(this);
		classBtn.setOnClickListener(this);
		shiftToggleLayout.setOnClickListener(this);
		morningShiftRow.setOnClickListener(this);
		middleShiftRow.setOnClickListener(this);
		eveningShiftRow.setOnClickListener(this);

		clearBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);

		// 实现搜索栏内容改变对应effect改变
		searchTxt.addTextChangedListener(new MyWatcher());
		// Choosing on-duty or off-duty sets sortType and sortid (0 on, 1 off), then reloads if a
		// shift has already been picked.
		rb_work.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rdb_man_gv_a) {
					sortType = "on";
					sortid=0;
					param = searchTxt.getText().toString();
					
					// An empty search box gives the plain list mode 1; any text gives the search
					// mode 3 that MyTask sends as findbox.
					if(param.equals("")){
						date=1;
					}else{
						date=3;//搜索
					}
					// classday stays 9 until a shift row is tapped, so no query runs before a
					// shift exists.
					if (classday == 0 || classday == 1
							|| classday == 2) {

						// The first query only records that one has run. Later ones clear the
						// adapter, whose list is listMybuy, so the next page is not appended to
						// the old rows.
						if (summarywayNumber == 0) {
							summarywayNumber = 1;
						} else {
							if (summarywayNumber == 1) {
								adapter.clear();
							}
						}
						// Restart at page 1 because MyTask increments page after each successful
						// fetch.
						page=1;
						new MyTask().execute();
					}
				} else if (checkedId == R.id.rdb_woman_gv_a) {
					sortType = "off";
					sortid=1;
					param = searchTxt.getText().toString();
					if(param.equals("")){
						date=1;
					}else{
						date=3;//搜索
					}
					if (classday == 0 || classday == 1
							|| classday == 2) {
						if (summarywayNumber == 0) {
							summarywayNumber = 1;
						} else {
							if (summarywayNumber == 1) {
								adapter.clear();
							}
						}
						page = 1;
						new MyTask().execute();
					}
				}
			}
		});

		// Back icon closes the screen with a slide-out animation.
		viewQuery.id(R.id.img_common_back_option).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				});
	}

	private void setupView() {
		//获取用户信息，返回标题栏标题
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		levelid = MainActivity.levelid;
		//字符串不能为null，要转化为空
		if(TextUtils.isEmpty(levelid)){
			levelid = "";
		}
		if(TextUtils.isEmpty(epid)){
			epid = "";
		}
		
		// Signature is built from the already-normalized epid and appended to shift and search
		// URLs.
		key = SingatureUtil.getSingature(epid);

		viewQuery.id(R.id.tv_common_title_option).text("员工考勤");
		// 隐藏选项图标
		viewQuery.id(R.id.img_common_options_option).visibility(8);

		// Today's date as yyyy-MM-dd in the device's default time zone; it is sent as the classday
		// parameter and used in photo file names.
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		classday1 = String.valueOf(df2.format(new Date()));

		dayTensImage = (ImageView) findViewById(R.id.edt_name_gv_a);
		dayOnesImage = (ImageView) findViewById(R.id.edt_name_gv_b);
		yearTxt = (TextView) findViewById(R.id.edt_name_gv_b3);
		wayTxt = (TextView) findViewById(R.id.edt_name_gv_b2);

		searthTxt = (TextView) findViewById(R.id.et_quick_search1);
		
		classBtn = (ImageButton) findViewById(R.id.img_common_delete1);

		desRbt_zb = (RadioButton) findViewById(R.id.rdb_man_gv_a);
		aseRbt_zb = (RadioButton) findViewById(R.id.rdb_woman_gv_a);

		rb_work = (RadioGroup) findViewById(R.id.rgb_sex);
		morningShiftRow = (RelativeLayout) findViewById(R.id.re_shopsalepay_jiezhang);
		middleShiftRow = (RelativeLayout) findViewById(R.id.re_shopsalepay_jiezhang1);
		eveningShiftRow = (RelativeLayout) findViewById(R.id.re_shopsalepay_jiezhang2);
		shiftToggleLayout = (LinearLayout) findViewById(R.id.llout);

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		
		lv_mybuy = (ListView) findViewById(R.id.lv_guestvip);
		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);

		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);

		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		centpop1 = (TextView) findViewById(R.id.centpopup1);
		centpop2 = (TextView) findViewById(R.id.centpopup11);
		centpop3 = (TextView) findViewById(R.id.centpopup12);
		// The header fields below are read in GMT+8.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

		mYear = String.valueOf(calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, hence the +1.
		mMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		mDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; Sunday maps to "天", so the header
		// reads "星期天".
		if ("1".equals(mWay)) {
			mWay = "天";
		} else if ("2".equals(mWay)) {
			mWay = "一";
		} else if ("3".equals(mWay)) {
			mWay = "二";
		} else if ("4".equals(mWay)) {
			mWay = "三";
		} else if ("5".equals(mWay)) {
			mWay = "四";
		} else if ("6".equals(mWay)) {
			mWay = "五";
		} else if ("7".equals(mWay)) {
			mWay = "六";
		}

		yearTxt.setText(mYear + "年" + mMonth + "月");
		wayTxt.setText("星期" + mWay);
		//根据几号显示十位和个位的数字图片
		if (Integer.valueOf(mDay)>=10) {
			mdayleft = (String) mDay.subSequence(0, 1);
			mdayright = (String) mDay.subSequence(1, 2);
			int Left=Integer.valueOf(mdayleft);
			int Right=Integer.valueOf(mdayright);
			if(Left==1){
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinone));
			}else if(Left==2){
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqintwo));
			}else if(Left==3){
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinthree));
			}else if(Left==4){
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinfour));
			}else if(Left==5){
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinfive));
			}else if(Left==6){
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinsix));
			}else if(Left==7){
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinseven));
			}else if(Left==8){
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqineight));
			}else if(Left==9){
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinnine));
			}
			if (Right == 1) {
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinone));
			} else if (Right == 2) {
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqintwo));
			} else if (Right == 3) {
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinthree));
			} else if (Right == 4) {
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinfour));
			} else if (Right == 5) {
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinfive));
			} else if (Right == 6) {
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinsix));
			} else if (Right == 7) {
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinseven));
			} else if (Right == 8) {
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqineight));
			} else if (Right == 9) {
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinnine));
			}else if (Right == 0) {
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinten));
			}
		} else if (Integer.valueOf(mDay) < 10) {
			// Days 1 to 9 fill the tens slot with icon_kaoqinten, the same image used for a 0
			// digit; day 7 shows icon_kaoqinten then icon_kaoqinseven.
			int dayp = Integer.valueOf(mDay);
			if (dayp == 1) {
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinten));
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinone));
			} else if (dayp == 2) {
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinten));
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqintwo));
			} else if (dayp == 3) {
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinten));
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinthree));
			} else if (dayp == 4) {
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinten));
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinfour));
			} else if (dayp == 5) {
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinten));
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinfive));
			} else if (dayp == 6) {
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinten));
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinsix));
			} else if (dayp == 7) {
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinten));
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinseven));
			} else if (dayp == 8) {
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinten));
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqineight));
			} else if (dayp == 9) {
				dayTensImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinten));
				dayOnesImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_kaoqinnine));
			}
		}
		// The footer is added once here, before any adapter is set; its loading part starts
		// hidden.
		lv_mybuy.addFooterView(footer);
	}
	
	/**
	 * 获取照片名称 kq_员工_日期_班次_上下班.JPEG
	 * 
	 * @return the photo file name
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		// Builds the name from fields the broadcast receiver just set: sort "7", classday 1 and
		// sortType "off" give kq_7_<classday1>_1_off.JPEG.
		return "kq_" + sort + "_" + classday1 + "_" + String.valueOf(classday)
				+ "_" + sortType + ".JPEG";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	class MyWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Refreshes the shown and total counters before each change to the search text.
			tv_showRecord.setText("" + showNumber);
			tv_totalRecord.setText("" + total);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String of = s.toString();
			// The clear button is visible only while the search box holds text; clearing it
			// through setText("") hides the button again.
			if (of.length() > 0) {
				clearBtn.setVisibility(View.VISIBLE);
			} else {
				clearBtn.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new page loads only when scrolling stops with the footer in view and no load is
		// running.
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalCount) {
		// Example: first item 10 with 6 visible in 16 total gives 16, which equals totalItemCount,
		// so the bottom has been reached.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		totalItemCount = totalCount;
	}

	private void onLoad() {
		// When every reported row is loaded, the footer is hidden and the flag reset here;
		// otherwise MyTask fetches the current page and resets the flag itself.
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	public void showNumber() {
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + total);
	}

	/**
	 * Binds attendance rows. It holds the activity's list by reference, so its clear() and update
	 * methods change the same ArrayList the activity pages into.
	 */
	public class CheckonWorkAdapter extends BaseAdapter {
		private Context context;
		private List<Jxchz> list;
		private LayoutInflater inflater;

		public CheckonWorkAdapter(Context context, List<Jxchz> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Swaps in a new list reference and redraws; returns the new row count.
		 */
		public int onDataChange(List<Jxchz> list) {
			this.list = list;
			notifyDataSetChanged();
			return getCount();
		}

		/**
		 * Inserts at the head, shifting every later position by one.
		 */
		public int addItem(Jxchz e) {
			list.add(0, e);
			notifyDataSetChanged();
			return getCount();
		}

		public int deleteItem(int position) {
			list.remove(position);
			notifyDataSetChanged();
			return getCount();
		}

		public int upData(int position, Jxchz e) {
			list.set(position, e);
			notifyDataSetChanged();
			return getCount();
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		/**
		 * Marks the off-duty tag (caigou) and stores the new photo id in sort5 with ".00"
		 * appended, so cid "37" becomes "37.00".
		 */
		public void updateSingleStatus(int position, String receive, String cid) {
			Jxchz mybuy = list.get(position);
			mybuy.setCaigou("" + receive);
			mybuy.setSort5((cid) + ".00");
			list.set(position, mybuy);
			notifyDataSetChanged();
		}

		/**
		 * Same as updateSingleStatus, but marks the on-duty tag (qichu); updatePic calls it when
		 * sortid is 0.
		 */
		public void updateSingleStatusOnWork(int position, String receive,
				String cid) {
			Jxchz mybuy = list.get(position);
			mybuy.setQichu("" + receive);
			mybuy.setSort5((cid) + ".00");
			list.set(position, mybuy);
			notifyDataSetChanged();
		}

		/**
		 * Writes the remark into sort3, the on-duty remark field, along with checkid and days;
		 * onActivityResult calls it when workid is 0.
		 */
		public void updateSingleStatus2(int position, String receive,
				String checkid, String days) {
			Jxchz mybuy = list.get(position);
			mybuy.setSort3("" + receive);
			mybuy.setQimo("" + checkid);
			mybuy.setLingshou("" + days);
			list.set(position, mybuy);
			notifyDataSetChanged();
		}

		/**
		 * Writes the remark into sort4, the off-duty remark field, with the same checkid and days
		 * fields.
		 */
		public void updateSingleStatusOnWork2(int position, String receive,
				String checkid, String days) {
			Jxchz mybuy = list.get(position);
			mybuy.setSort4("" + receive);
			mybuy.setQimo("" + checkid);
			mybuy.setLingshou("" + days);
			list.set(position, mybuy);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty so the ListView can bind before data arrives.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the row view's holder when it is recycled, inflating and tagging a new one
			// only for a fresh view.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_checkonwork_item,null);

				viewHolder.tv_accname = (TextView) convertView.findViewById(R.id.textView5);
				viewHolder.tv_notice = (TextView) convertView.findViewById(R.id.noticecontent);
				viewHolder.imageBtn = (ImageButton) convertView.findViewById(R.id.ImgBtn_guesttype_gv_avip);
				viewHolder.helpBtn = (ImageButton) convertView.findViewById(R.id.ImgBtn_guesttype_gv_aavip);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Jxchz mybuy = list.get(position);
			// sortid is read at bind time, so switching on-duty and off-duty changes which remark
			// column (sort3 or sort4) every row shows.
			if (sortid == 0) {
				if (mybuy.getSort3().equals("")) {
					viewHolder.tv_accname.setText(mybuy.getSort1());
					viewHolder.tv_notice.setVisibility(View.GONE);
				} else {
					viewHolder.tv_notice.setVisibility(View.VISIBLE);
					viewHolder.tv_accname.setText(mybuy.getSort1());
					viewHolder.tv_notice.setText(mybuy
							.getSort3());
				}
			} else if (sortid == 1) {
				if (mybuy.getSort4().equals("")) {
					viewHolder.tv_accname.setText(mybuy.getSort1());
					viewHolder.tv_notice.setVisibility(View.GONE);
				} else {
					viewHolder.tv_notice.setVisibility(View.VISIBLE);
					viewHolder.tv_accname.setText(mybuy.getSort1());
					viewHolder.tv_notice
							.setText(mybuy.getSort4());
				}
			}

			// The punched icon shows when the tag for the current mode is "1": qichu for on-duty,
			// caigou for off-duty.
			if ((sortid == 0 && mybuy.getQichu().equals("1"))
					|| (sortid == 1 && mybuy
							.getCaigou().equals("1"))) {
				viewHolder.imageBtn
						.setImageDrawable(context.getResources().getDrawable(
								R.drawable.icon_yidaka));
			} else {
				viewHolder.imageBtn
						.setImageDrawable(context.getResources().getDrawable(
								R.drawable.icon_weidaka));
			}

			// The remark icon reflects whether the current mode's remark is non-empty; with none,
			// the notice text is also hidden.
			if ((sortid == 0 && !mybuy
					.getSort3().equals(""))
					|| (sortid == 1 && !mybuy
							.getSort4().equals(""))) {
				viewHolder.helpBtn
						.setImageDrawable(context.getResources().getDrawable(
								R.drawable.icon_yibeizhu));
			} else {
				viewHolder.helpBtn
						.setImageDrawable(context.getResources().getDrawable(
								R.drawable.icon_weibeizhu));
				viewHolder.tv_notice.setVisibility(View.GONE);
			}

			// Listeners are set again on every bind because recycled views must capture this row's
			// position and item.
			viewHolder.helpBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only role codes 0, 2, 4 and 5 may edit remarks; others get a toast.
					if(levelid.equals("0") || levelid.equals("2") 
							|| levelid.equals("4") 
							|| levelid.equals("5")){
						Intent intent = new Intent();
						intent.setClass(CheckonWorkActivity.this,
								CheckonWorkManageHelpActivity.class);

						intent.putExtra("position", position);// 记录位置

						intent.putExtra("epid", mybuy.getSort2());

						intent.putExtra("classday", classday1);
						
						intent.putExtra("qimo", mybuy.getQimo());

						intent.putExtra("days", mybuy.getLingshou());
						if (sortid == 0) {
							intent.putExtra("remark", mybuy.getSort3());
						} else if (sortid == 1) {
							intent.putExtra("remark", mybuy.getSort4());
						}

						intent.putExtra("classid", classday);
						intent.putExtra("workid", sortid);

						// Request code 1; the remark page replies with result code 1, which
						// onActivityResult handles apart from the camera and crop codes.
						startActivityForResult(intent, 1);
					}else{
						Toast.makeText(getApplicationContext(), "只有店长,经理,老板,系统管理员角色才能使用此功能！", Toast.LENGTH_LONG).show();
					}
				}

			});

			viewHolder.imageBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A punched row opens the photo viewer with its id and both check times
					// instead of taking a new photo.
					if ((sortid == 0 && mybuy
							.getQichu().equals("1"))
							|| (sortid == 1 && mybuy.getCaigou()
									.equals("1"))) {// 点击查看图片
						Intent intent = new Intent(context,
								ChenckImageActivity.class);

						intent.putExtra("id", mybuy.getSort5());
						intent.putExtra("checktime0", mybuy.getRetail());
						intent.putExtra("checktime1", mybuy.getDiaoru());
						intent.putExtra("sortid", sortid);
						intent.putExtra("up", mybuy.getQichu());
						intent.putExtra("down", mybuy.getCaigou());
						context.startActivity(intent);

						overridePendingTransition(R.anim.push_down_in,
								R.anim.push_down_out);
					} else {// 点击拍照

						// Only the logged-in employee's own row may be photographed.
						if (!epid.equals(mybuy.getSort2())) {
							Toast.makeText(getApplicationContext(),
									"只允许修改当前登录用户数据！", Toast.LENGTH_SHORT)
									.show();
						} else{
							// The camera is not started here; the broadcast carries the row's
							// employee, shift, mode and position to the receiver, which stores
							// them in fields before launching it.
							Intent intent3 = new Intent("get_picture");

							intent3.putExtra("sort2", mybuy.getSort2());
							
							intent3.putExtra("classid", classday);
							intent3.putExtra("sortid", sortid);
							intent3.putExtra("position", position);
							// The per-instance token lets the receiver ignore get_picture
							// broadcasts sent by other screens or other instances.
							intent3.putExtra("requestToken", pictureRequestToken);
							// Restricting the package keeps the broadcast inside this app.
							intent3.setPackage(context.getPackageName());

							context.sendBroadcast(intent3);
						}
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_accname, tv_notice;
			ImageButton imageBtn, helpBtn;
		}

	}

	/** 拍照、裁剪或备注页面返回、判断结果码 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is -1, so the remark page's result code 1 never enters the camera and crop
		// branch.
		super.onActivityResult(requestCode, resultCode, data);

		Bitmap bitmap;

		// The camera (request 2) and crop (request 3) steps return RESULT_OK. Result code 1 comes
		// from the remark page.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera has written to uri; the crop step is started on the same file.
			case 2:
				startPhotoZoom(uri);

				break;

			case 3:
				try {
					BitmapFactory.Options options=new BitmapFactory.Options();
					// inSampleSize 2 halves each dimension when decoding, so an 800x600 crop
					// decodes to 400x300.
					options.inSampleSize=2;
					bitmap = BitmapFactory.decodeFile(mCurrentPhotoFile.getAbsolutePath(),options);
					// Lowers JPEG quality until the encoded size is at most 100 KB, then decodes
					// the result back into a Bitmap.
					bitmap = compressImage(bitmap, 100); // 压缩100K
					if (bitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The reduced bitmap is encoded again at quality 100 to produce the bytes
						// that are uploaded.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						baos.flush();
						baos.close();
						
						// Base64.DEFAULT wraps lines, so the line breaks and spaces are stripped
						// to send the text as one unbroken value.
						picString = (Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)).trim();
						picString=picString.replace(" ", "");
						picString= picString.replaceAll("\n", "");

						updatePic();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		} else if (resultCode == 1) {
			/*********************************
			 * 处理备注页面返回的数据
			 *********************************/
			
			// 这里得到的data是Intent
			if (data == null) { // 未修改
				Log.v("lk", "无数据");
			} else {
				
				Bundle b = data.getExtras();

				int position = b.getInt("position", 0);

				// sortid is overwritten from the returned workid, which also changes which remark
				// column every row shows on the next redraw.
				sortid = b.getInt("workid", 0);// 上班或下班
				String remark = b.getString("remark");
				String dayString = b.getString("dayString");
				int ids=b.getInt("checkid", 0);
				
				String id=String.valueOf(ids);
				// workid 0 writes the on-duty remark (sort3), workid 1 the off-duty remark
				// (sort4); checkid arrives as an int and is stored as text.
				if (sortid == 0) {
					adapter.updateSingleStatus2(position, remark, id,dayString);
				} else if (sortid == 1) {
					adapter.updateSingleStatusOnWork2(position, remark, id,dayString);
				}
				
				adapter.notifyDataSetChanged();// 刷新

				Log.v("lk", "===========positon" + showPosition+ids);
			}
		}

	}

	/*
	 * 裁剪图片并保存到uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Crops to a 4:3 ratio at 800x600 and returns under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 600);
		// The output goes back to the same uri, so mCurrentPhotoFile holds the cropped image when
		// case 3 decodes it.
		intent.putExtra("output", uri);
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, 3);
	}

	/*
	 * 工具方法，把bitmap压缩到不大于i KB
	 */

	private Bitmap compressImage(Bitmap image, int i) {
		// Encodes once at quality 100 to measure the size before lowering the quality.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		/** 质量压缩方法，保持像素的前提下改变图片的位深，减少图片的大小 */
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		Log.v("lk", "实际尺寸" + String.valueOf(baos.toByteArray().length / 1024));

		// Sizes are whole KB by integer division, so anything under 101 KB (103,424 bytes) passes.
		// The first pass repeats quality 100, then 95, 90 and so on: a 250 KB image re-encodes at
		// 100 and then 95 until it fits.
		while (baos.toByteArray().length / 1024 > i) { // 循环判断压缩后图片是否大于i KB,大于继续压缩

			baos.reset();// 重置baos即清空baos
			/**
			 * 第一个参数 ：图片格式 第二个参数： 图片质量，100为最高，0为最差 第三个参数：保存压缩后的数据的流
			 */
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 5;// 每次都减少5
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// Decoding the compressed bytes returns a bitmap with the same pixel size but JPEG detail
		// lost.
		return BitmapFactory.decodeStream(isBm, null, null);

	}

	/********************************************************** 注册一个广播 ********************************************************************************/
	/**
	 * 广播接收者
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Drops any get_picture broadcast that did not come from this instance's rows.
			if (!pictureRequestToken.equals(intent.getStringExtra("requestToken"))) {
				return;
			}
			String action = intent.getAction();
			// These fields must be stored before the camera starts, because getPhotoFileName and
			// updatePic read them after the camera and crop results return.
			sort = intent.getStringExtra("sort2");
			classday = intent.getIntExtra("classid", 0);// 班次
			sortid = intent.getIntExtra("sortid", 0);// 上班/下班
			showPosition= intent.getIntExtra("position", 0);
			
			Log.v("lk", "--------sort:" + sort);
			Log.v("lk", "--------classday:" + classday);
			Log.v("lk", "--------sortid:" + sortid);

			if (action.equals("get_picture")) {// 拍照上传图片
				
				// 拍照
				file = new File(Environment.getExternalStorageDirectory()
						+ "/FY/Camera");
				// mkdirs creates FY/Camera and any missing parents; when the folder exists it
				// simply returns false.
				file.mkdirs();// 创建文件夹
				mCurrentPhotoFile = new File(file, getPhotoFileName());// 给新照的照片文件命名
				// 通过MediaStore.EXTRA_OUTPUT传入Uri，指定照片的存储路径
				uri = Uri
						.fromFile(mCurrentPhotoFile);
				
				Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent2.putExtra("orientation", 0);
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Request code 2 leads to the crop step in onActivityResult.
				startActivityForResult(intent2, 2);
				
			} 
		}
	};
	// 注册广播接收者
	private void registerBroastcastReceiver() {
		// Listens only for the get_picture action sent by the adapter's photo button.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("get_picture");

		registerReceiver(mBroadcastReceiver, mFilter);
	}

	/**************************************************************** 上传图片 **********************************************/

	/*
	 * 拍照保存，更新list的data
	 * 
	 */
	private String picString;

	/**
	 * Uploads the Base64 photo in picString for the employee, shift and mode the receiver stored.
	 * It marks the row in place rather than reloading the list.
	 */
	private void updatePic() {

		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		// Recomputes today's date and resets the paging state; the list itself is not refetched
		// here.
		classday1 = String.valueOf(df2.format(new Date()));
		Log.v("lk", "最开始的page" + page);
		date = 1;
		page=1;

		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				// epid here is sort, the photographed employee, while the signature uses
				// MainActivity.epid; the operator name is URL-encoded.
				String url = Constants.HOST + "action=addcheckwork" + "&accid=" + MainActivity.accid
								+ SingatureUtil.getSingature(MainActivity.epid)
								+ "&epid=" + sort + "&classday=" + classday1 +"&lastop="+ Uri.encode(MainActivity.epname)+ "&extname=JPEG"+ "&classid=" + classday + "&workid=" + sortid;

				Log.v("lk", url);
				Log.v("lk", "============结合>" + String.valueOf(classday) + String.valueOf(sortid));
				URI uri = URI.create(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// The photo travels in the POST body as TXT_base64string, not in the URL.
				params.add(new BasicNameValuePair("TXT_base64string", picString));
				String result = HttpUtils.post(uri, params);
				try {
					JSONObject json = new JSONObject(result);
					code = json.getString("result");
					// msg carries the new photo id on success and the error text otherwise; both
					// branches below show or store it.
					guestid2 = json.getString("msg");

					Log.v("lk", "==============>id" + guestid2);
					Log.v("lk", "=========>结果" + result.toString());

					if (code.equals("1")) {
						
						// Restores the list mode to match the search box so later paging keeps
						// using the same mode.
						param = searchTxt.getText().toString();
						if(param.equals("")){
							date=1;
						}else{
							date=3;//搜索
						}
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CheckonWorkActivity.this, "考勤成功", Toast.LENGTH_SHORT).show();
								dialog.dismiss();

								// 修改listAdapter
								if (sortid == 0) {
									// On-duty (sortid 0) sets qichu and off-duty sets caigou, the
									// same tags getView checks for the punched icon. msg becomes
									// sort5, the id the photo viewer receives.
									adapter.updateSingleStatusOnWork(showPosition, String.valueOf(1), guestid2);
								} else if (sortid == 1) {
									adapter.updateSingleStatus(showPosition, String.valueOf(1), guestid2);
								}

								adapter.notifyDataSetChanged();// 刷新

								Log.v("lk", "===========positon" + showPosition);
							}
						});

					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On a non-"1" result the server's msg is shown as the error.
								Toast.makeText(CheckonWorkActivity.this, guestid2, Toast.LENGTH_LONG).show();
								dialog.dismiss();
							}
						});
					}

				} catch (Exception e) {
					// Parse failures, including a null response, fall here and report a network
					// problem.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CheckonWorkActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// The shift toggle and its icon share one handler; shift rows, clear and search follow.
		switch (v.getId()) {
		case R.id.llout:
		case R.id.img_common_delete1:
			// With a shop and all rows hidden, this opens the rows that have real times; while any
			// row is open, it closes them all.
			if (houseNum == 0 && morningShiftRow.getVisibility() == View.GONE 
					&& middleShiftRow.getVisibility() == View.GONE 
					&& eveningShiftRow.getVisibility() == View.GONE) {
				// A row is shown unless both its times are "00:00"; ontime0 "08:00" and offtime0
				// "12:00" give the label "早班 08:00-12:00".
				if (!(ontime0.equals("00:00") && offtime0.equals("00:00")) 
						|| (ontime0.equals("null") && offtime0.equals("null"))) {
					centpop1.setText("早班 " + ontime0 + "-" + offtime0);

					morningShiftRow.setVisibility(View.VISIBLE);
				}

				if (!(ontime1.equals("00:00") && offtime1.equals("00:00")) 
						|| (ontime1.equals("null") && offtime1.equals("null"))) {
					centpop2.setText("中班 " + ontime1 + "-" + offtime1);
					middleShiftRow.setVisibility(View.VISIBLE);
				}

				if (!(ontime2.equals("00:00") && offtime2.equals("00:00")) 
						|| (ontime2.equals("null") && offtime2.equals("null"))) {
					centpop3.setText("晚班 " + ontime2 + "-" + offtime2);
					eveningShiftRow.setVisibility(View.VISIBLE);
				}
				// Before Checkwork succeeds all six values are still "00:00", so this toast
				// reports that no shifts exist.
				if ((ontime0.equals("null") && offtime0.equals("null") 
						&& ontime1.equals("null") && offtime1.equals("null") 
						&& ontime2.equals("null") && offtime2.equals("null"))
						|| (ontime0.equals("00:00") && offtime0.equals("00:00")
								&& ontime1.equals("00:00") && offtime1.equals("00:00")
								&&ontime2.equals("00:00") && offtime2.equals("00:00"))) {
					Toast.makeText(getApplicationContext(), "目前没有班次", Toast.LENGTH_SHORT).show();
				}
				
			} else if ((morningShiftRow.getVisibility() == View.VISIBLE 
					|| middleShiftRow.getVisibility() == View.VISIBLE 
					|| eveningShiftRow.getVisibility() == View.VISIBLE) && houseNum == 0) {
				// A second tap while rows are open closes them all.
				morningShiftRow.setVisibility(View.GONE);
				middleShiftRow.setVisibility(View.GONE);
				eveningShiftRow.setVisibility(View.GONE);
			} else if(houseNum == 1){
				Toast.makeText(getApplicationContext(), "没有店铺,请添加", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.re_shopsalepay_jiezhang://早班 
			// Picking a shift sets classday 0, 1 or 2, then queries only if on-duty or off-duty is
			// already chosen.
			searthTxt.setText("早班");
			param = searchTxt.getText().toString();
			if(param.equals("")){
				date=1;
			}else{
				date=3;//搜索
			}
			
			// A shift choice queries only if on-duty or off-duty is already checked. Once a query
			// has run, the rows loaded so far are emptied and paging restarts first.
			classday = 0;
			if (summarywayNumber == 1) {
				adapter.clear();
			}
			page = 1;
			if (aseRbt_zb.isChecked()) {
				sortType = "off";
				sortid = 1;
				summarywayNumber = 1;
				new MyTask().execute();
			} else if(desRbt_zb.isChecked()){
				sortType = "on";
				sortid = 0;
				summarywayNumber = 1;
				new MyTask().execute();
			}else if(aseRbt_zb.isChecked() || desRbt_zb.isChecked()){
				
			}

			// The shift menu closes whichever branch ran.
			morningShiftRow.setVisibility(View.GONE);
			middleShiftRow.setVisibility(View.GONE);
			eveningShiftRow.setVisibility(View.GONE);
			break;

		case R.id.re_shopsalepay_jiezhang1://中班
			// Middle shift follows the same steps with classday 1; evening below uses classday 2.
			morningShiftRow.setVisibility(View.GONE);
			middleShiftRow.setVisibility(View.GONE);
			eveningShiftRow.setVisibility(View.GONE);
			searthTxt.setText("中班");
			classday = 1;
			param = searchTxt.getText().toString();
			if(param.equals("")){
				date=1;
			}else{
				date=3;//搜索
			}
			if (summarywayNumber == 1) {
				adapter.clear();
			}
			page = 1;
			if (aseRbt_zb.isChecked()) {
				sortType = "off";
				sortid = 1;
				summarywayNumber = 1;
				new MyTask().execute();
			} else if(desRbt_zb.isChecked()){
				sortType = "on";
				sortid = 0;
				summarywayNumber = 1;
				new MyTask().execute();
			}else if(aseRbt_zb.isChecked() || desRbt_zb.isChecked()){
				
			}
				

			break;

		case R.id.re_shopsalepay_jiezhang2://晚班
			morningShiftRow.setVisibility(View.GONE);
			middleShiftRow.setVisibility(View.GONE);
			eveningShiftRow.setVisibility(View.GONE);
			searthTxt.setText("晚班");
			
			param = searchTxt.getText().toString();
			if(param.equals("")){
				date=1;
			}else{
				date=3;//搜索
			}
			classday = 2;
			if (summarywayNumber == 1) {
				adapter.clear();
			}
			page = 1;
			if (aseRbt_zb.isChecked()) {
				sortType = "off";
				sortid = 1;
				summarywayNumber = 1;
				new MyTask().execute();
			} else if(desRbt_zb.isChecked()){
				sortType = "on";
				sortid = 0;
				summarywayNumber = 1;
				new MyTask().execute();
			}else if(aseRbt_zb.isChecked() || desRbt_zb.isChecked()){
				
			
			}
			
			
			break;

		case R.id.img_common_delete://清空
			// Clearing the search box reloads the full list in mode 1, but only when both a shift
			// and a mode are chosen; otherwise it asks the user to choose both.
			searchTxt.setText("");
			if ((classday == 0 || classday == 1 || classday == 2) 
					&& (sortid == 0 || sortid== 1)) {
				adapter.clear();
				page = 1;
				date=1;
				new MyTask().execute();
			} else if (classday == 9 || sortid == 9) {

				Toast.makeText(getApplicationContext(), "请选择完整", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.img_common_find://查询

			Log.v("lk", "===========>" + classday);
			// Search restarts at page 1 in mode 3, with the same requirement that both shift and
			// mode are chosen.
			if ((classday == 0 || classday == 1 || classday == 2) 
					&& (sortid == 0 || sortid== 1)) {
				adapter.clear();
				page = 1;
				date=3;//搜索
				new MyTask().execute();
			} else if (classday == 9 || sortid == 9) {

				Toast.makeText(getApplicationContext(), "请选择完整", Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

	/********************************************************** 异步加载 ********************************************************************************/
	/**
	 * 内部类，异步加载考勤列表
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Jxchz>> {

		/**
		 * Runs on the UI thread after doInBackground. The dialog shown by doInBackground was
		 * queued there first, so it exists by now and is dismissed and cleared.
		 */
		@Override
		protected void onPostExecute(ArrayList<Jxchz> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// No rows (total below 1) or unreadable JSON: the shown count keeps the rows already
			// loaded, and total shows 0 only when no rows are held.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				adapter = new CheckonWorkAdapter(CheckonWorkActivity.this, list);
				lv_mybuy.setAdapter(adapter);
				showNumber = list.size();
				if (list.isEmpty()) {
					total = 0;
				}

				showNumber();// 显示当前数据

			} else {
				// Appends the page to the accumulated rows and points list at that same
				// accumulator; showNumber becomes the running total loaded.
				listMybuy.addAll(result);
				result = listMybuy;
				list = result;
				showNumber = result.size();

				// The first successful page creates and binds the adapter; later pages only
				// refresh it and hide the footer's loading view.
				if (adapter == null) {
					isLoading = false;// 改变正在加载
					adapter = new CheckonWorkAdapter(CheckonWorkActivity.this, list);

					lv_mybuy.setAdapter(adapter);
					showNumber();// 显示当前数据
				} else {
					isLoading = false;// 改变正在加载
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showNumber();// 显示当前数据
				}
			}
		}

		/**
		 * Builds the list URL from the current page, mode and shift, then parses one page of rows
		 * or returns null.
		 */
		@Override
		protected ArrayList<Jxchz> doInBackground(String... params) {
			showProgressBar();
			String url = null;
			// Mode 1 reads the login values straight from MainActivity, while mode 3 adds the
			// encoded search text and uses this activity's accid, key and epid.
			if (date == 1) {
				url = Constants.HOST + "action=checkworklist" + "&page=" + page
						+ "&rows=" + pagesize + "&accid=" + MainActivity.accid + SingatureUtil.getSingature(MainActivity.epid) + "&epid=" + MainActivity.epid 
						+ "&classday=" + classday1+ "&classid=" + classday
						+ "&fieldlist=*";

			} else if (date == 3) {
				
				param = searchTxt.getText().toString();
				url = Constants.HOST + "action=checkworklist" + "&page=" + page
						+ "&rows=" + pagesize + "&findbox=" + Uri.encode(param) +"&accid=" + accid
						+ key + "&epid=" + epid+ "&classid=" + classday+ "&classday=" + classday1
						+"&fieldlist=*";
			}
			URI uri = URI.create(url);
			try {
				String s = HttpUtils.get(uri);
				JSONObject json = new JSONObject(s);
				// total is updated even when no rows come back, so onLoad and the counters see the
				// new figure.
				total = Integer.parseInt(json.getString("total"));
				if (total >= 1) {
					// page advances only after a page with rows, so the next call fetches the
					// following page.
					page++;
					// 显示数据
					JSONArray jsonArray = json.getJSONArray("rows");
					ArrayList<Jxchz> rows = new ArrayList<Jxchz>();
					Log.v("info", jsonArray.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String sort2 = obj.getString("EPID");// 员工id
						String sort1 = obj.getString("EPNAME");// 名称
						String sort3 = obj.getString("REMARK0");// 上班备注
						String sort4 = obj.getString("REMARK1");// 下班备注
						String sort5 = obj.getString("ID");
						String retail = obj.getString("CHECKTIME0"); // 上班
						String qichu = obj.getString("UPTAG0");
						String caigou = obj.getString("UPTAG1");
						String diaoru = obj.getString("CHECKTIME1");//下班
						String checkid = obj.getString("CHECKID");
						String day = obj.getString("DAYS");
						// Server columns map onto Jxchz as stored: EPNAME to sort1, EPID to sort2,
						// REMARK0 and REMARK1 to sort3 and sort4, ID to sort5, CHECKTIME0 and
						// CHECKTIME1 to retail and diaoru, UPTAG0 and UPTAG1 to qichu and caigou,
						// CHECKID to qimo, DAYS to lingshou.
						Jxchz mybuy = new Jxchz();
						mybuy.setSort1(sort1);
						mybuy.setSort2(sort2);
						mybuy.setSort3(sort3);
						mybuy.setSort4(sort4);
						mybuy.setSort5(sort5);
						mybuy.setRetail(retail);
						mybuy.setQichu(qichu);
						mybuy.setCaigou(caigou);
						mybuy.setDiaoru(diaoru);
						mybuy.setQimo(checkid);
						mybuy.setLingshou(day);
						rows.add(mybuy);
					}
					return rows;
				} else
					return null;
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(CheckonWorkActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				// Any missing field or network failure returns null, which onPostExecute treats
				// like an empty page.
				return null;
			}
		}
	}
	
	/**
	 * Safe to call from worker threads because it posts to the UI thread; each call builds a new
	 * dialog and overwrites the dialog field.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(CheckonWorkActivity.this);
				dialog.show();
			}
		});

	}
}
