/*
 * Shows a paged list of temporary check notes for one warehouse within a start and end date, and
 * sends the ones the user ticks to the server to be merged under the note number passed in the
 * launching intent. MyTask posts "tempcheckhlist" one page at a time, appends each page to the
 * rows already held, removes repeated note ids and feeds the adapter and the totals bar. Scrolling
 * to the footer loads the next page until the shown count equals the server total. The options
 * popup selects all, clears the selection or confirms, and save() then posts "tempcheckmerge" on a
 * worker thread with the chosen mode fs. On success the activity returns result code 6 and
 * finishes.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.WarecheckMergeAdapter;
import com.calsatro.skydstore.domain.Tempcheckh;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 合并临时盘点单的类
 * */
public class WarecheckMergeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener
{

	private TextView tv_startDate, tv_endDate, tv_totalRecord,
			tv_totalSum, tv_totalMoney, tv_title, tv_showRecord;
	private ImageButton imgBtn_back, imgBtn_options;
	private ListView lv_Tempcheckh;
	private RadioGroup rdg ;
	private RadioButton rbt_append, rbt_update ;
	private DatePickerDialog mDatePickerDialog;
	private DatePickerDialog.OnDateSetListener dateListener1;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private WarecheckMergeAdapter adapter;
	// LoadingDialog对话框
	private Dialog dialog;
	// 当前登录业务员编号，名称
	private String accname, accid, epname, epid, houseid, noteno;
	/**
	 * finaltotal, finalSum and finalMoney hold the server's totals for the whole query, not just
	 * the loaded rows; fs is the merge mode sent by save(), 0 or 1.
	 */
	private int finaltotal, finalSum, fs;
	/**
	 * page is the next page to request and only advances after a response with at least one
	 * matching row; showNumber is how many distinct rows are currently held.
	 */
	private int page = 1, showNumber = 0;;
	private double finalMoney;
	private Calendar calendar;
	private PopupWindow mPopupWindow;
	private RelativeLayout re_save, re_cancel, re_checkall ;
	/**
	 * True while a page request is running, so that idle scroll events at the list end don't start
	 * a second MyTask.
	 */
	private boolean isLoading = false;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * Index just past the last visible row, compared with totalItemCount (which includes the
	 * footer) to detect that the list end is on screen.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	private String key;

	/**
	 * Rows given to the adapter; it is replaced by each page's deduplicated result and cleared
	 * when the start date changes.
	 */
	private List<Tempcheckh> list = new ArrayList<Tempcheckh>();
	/**
	 * Rows accumulated across pages; MyTask copies it before a request and appends the new page to
	 * that copy.
	 */
	List<Tempcheckh> listTempcheckh =new ArrayList<Tempcheckh>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecheck_merge);
		// initView must run before setListener because the listeners are attached to the views it
		// looks up, and before MyTask because the request reads the date fields it fills in.
		initView();
		getDatePickerlistener();
		setListener();
		new MyTask().execute();
	}

	private void initView()
	{
		// Login details come from static fields on MainActivity; accid and accname are passed to
		// the server error prompt.
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		Intent it = getIntent();
		noteno = it.getStringExtra("noteno");
		houseid = it.getStringExtra("houseid");
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		tv_title.setText("合并临时盘点单");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);

		tv_startDate = (TextView) findViewById(R.id.tv_warecheck_merge_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_warecheck_merge_endDate);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) findViewById(R.id.tv_warecheck_merge_totalSum);
		tv_totalMoney = (TextView) findViewById(R.id.tv_warecheck_merge_totalMoney);

		rdg = (RadioGroup) findViewById(R.id.rdg_warecheckmerge);
		rbt_append = (RadioButton) findViewById(R.id.rbt_warecheckmerge_update_append);
		rbt_update = (RadioButton) findViewById(R.id.rbt_warecheckmerge_only_update);
		// The default option is checked before setListener attaches the listener, so
		// onCheckedChanged does not run for it and fs keeps its initial 0, which matches this
		// option.
		rdg.check(R.id.rbt_warecheckmerge_update_append) ;

		// 设置默认日期
		calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		// 获取开始日期，一个月的时间中的毫秒值
		long last = now - 86400000L * 30;
		tv_startDate.setText("" + format.format(new Date(last)));
		calendar.setTimeInMillis(now);
		tv_endDate.setText("" + format.format(calendar.getTime()));
		lv_Tempcheckh = (ListView) findViewById(R.id.lv_warecheck_merge);
		inflater = LayoutInflater.from(this);
		// The footer holds the loading indicator; it starts hidden and is shown only while another
		// page is being fetched.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_Tempcheckh.addFooterView(footer);
	}

	private void setListener()
	{
		// Clicks from the header, date fields and popup rows all go to onClick below, and scroll
		// events go to onScroll and onScrollStateChanged.
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		lv_Tempcheckh.setOnScrollListener(this);
		rdg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v)
	{
		String msg = null ;
		switch (v.getId())
		{
			case R.id.tv_warecheck_merge_startDate:
				// The start date text has the form yyyy-MM-dd, so the three parts are year, month
				// and day; DatePickerDialog takes a zero-based month, hence month - 1.
				String[] time = tv_startDate.getText().toString().split("\\-");
				int year = Integer.parseInt(time[0]);
				int month = Integer.parseInt(time[1]);
				int day = Integer.parseInt(time[2]);
				mDatePickerDialog = new DatePickerDialog(this, dateListener1,
						year, month - 1, day);
				mDatePickerDialog.show();
				// The positive button is replaced so that confirming a start date also clears the
				// loaded rows and reloads from page 1 through MyDatePickerDialog.
				mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						"确定", new MyDatePickerDialog());
				break;
			case R.id.tv_warecheck_merge_endDate:
				// The end date picker opens at the date held in calendar, which initView set to
				// today.
				mDatePickerDialog = new DatePickerDialog(this, dateListener2,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				mDatePickerDialog.show();
				break;
			case R.id.img_common_back_option:
				finish();
				break;
			case R.id.img_common_options_option:
				// The popup is built on first use and only dismissed if it is already showing, so
				// showAsDropDown always opens it fresh below the options button.
				getPopuoWindowInstance();
				mPopupWindow.showAsDropDown(v);
				break;
			case R.id.re_merge_cancel:
				mPopupWindow.dismiss();
				// The popup rows are only reachable after the list has loaded, so adapter is
				// expected to exist in these three cases.
				adapter.cancalChecked();
				break;
			case R.id.re_merge_checkall:
				mPopupWindow.dismiss();
				adapter.allChecked();
				break;
			case R.id.re_merge_sure:
				mPopupWindow.dismiss();
				msg = "是否确认合并临时盘点单？" ;
				showDialog(msg) ;
				break;
			default:
				break;
		}
	}

	/**
	 * Asks for confirmation before merging; only the positive button calls save(), and the dialog
	 * can't be dismissed by touching outside it.
	 */
	public void showDialog(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						save() ;
					}
				});
		builder.create().show();
	}

	/**
	 * Positive button handler for the start date picker, which reloads the list for the new date
	 * range.
	 */
	class MyDatePickerDialog implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
			// Passes the picker's values through dateListener1 so the start date text is formatted
			// the same way as in the normal listener.
			dateListener1.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
			list.clear();
			listTempcheckh.clear();
			adapter.clear();
			page = 1;
			new MyTask().execute();
		}
	}

	/**
	 * Maps the selected option to the merge mode sent to the server: 0 for the append option, 1
	 * for the update-only option.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId){
			case R.id.rbt_warecheckmerge_update_append :
				fs = 0 ;
				break;
			case R.id.rbt_warecheckmerge_only_update :
				fs = 1 ;
				break;
		}
	}


	/**
	 * 上拉加载更多
	 *
	 * @param view
	 * @param firstVisableItem
	 * @param visableItemCount
	 * @param totalItemCount
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisableItem,
						 int visableItemCount, int totalItemCount)
	{
		super.onScroll(view, firstVisableItem, visableItemCount, totalItemCount);
		// For example, with rows 10 to 19 visible, first is 10 and count is 10, giving 20; if the
		// list has 20 items including the footer, the end has been reached.
		lastVisibleItem = firstVisableItem + visableItemCount;
		this.totalItemCount = totalItemCount;
	}

	/**
	 * 上拉加载更多
	 *
	 * @param view
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		super.onScrollStateChanged(view, scrollState);
		// A new page is requested only when scrolling has stopped with the last item visible and
		// no request is running.
		if (lastVisibleItem == totalItemCount
				&& scrollState == SCROLL_STATE_IDLE)
		{
			if (!isLoading)
			{
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * 上拉加载更多
	 */
	private void onLoad()
	{
		// When every row the server reported has been loaded, the footer is hidden again and no
		// request is made. isLoading stays true here, so later scrolls to the end trigger nothing
		// more.
		if (showNumber == finaltotal)
		{
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else
			new MyTask().execute();
	}

	/**
	 * Lazily creates the popup once and reuses it afterwards.
	 */
	private void getPopuoWindowInstance()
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
	 * Outside touch and focus let a tap elsewhere close the popup, and its three rows send their
	 * clicks to this activity's onClick.
	 */
	private void initPopupWindow()
	{
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window_merge, null);
		mPopupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// A background drawable is needed for outside touches to dismiss the window.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_save = (RelativeLayout) popupWindow.findViewById(R.id.re_merge_sure);
		re_cancel = (RelativeLayout) popupWindow
				.findViewById(R.id.re_merge_cancel);
		re_checkall = (RelativeLayout) popupWindow
				.findViewById(R.id.re_merge_checkall);
		re_save.setOnClickListener(this);
		re_cancel.setOnClickListener(this);
		re_checkall.setOnClickListener(this);
	}

	/**
	 * Writes the loaded count, the server's total count, total quantity and total amount to the
	 * summary bar; the amount is formatted through ArithUtils.convert.
	 */
	public void showNumber()
	{
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + finaltotal);
		tv_totalSum.setText("" + finalSum);
		String mFinalMoney = ArithUtils.convert(finalMoney);
		tv_totalMoney.setText(mFinalMoney);
	}

	/**
	 * Both listeners format the date as yyyy-MM-dd and zero-pad month and day; for example, month
	 * index 2 and day 5 become -03-05.
	 */
	private void getDatePickerlistener()
	{
		dateListener1 = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
								  int dayOfMonth)
			{
				tv_startDate.setText(year
						+ "-"
						+ ((month + 1 > 9) ? (month + 1)
						: ("0" + (month + 1))) + "-"
						+ ((dayOfMonth > 9) ? dayOfMonth : ("0" + dayOfMonth)));
			}
		};
		dateListener2 = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
								  int dayOfMonth)
			{
				tv_endDate.setText(year
						+ "-"
						+ ((month + 1 > 9) ? (month + 1)
						: ("0" + (month + 1))) + "-"
						+ ((dayOfMonth > 9) ? dayOfMonth : ("0" + dayOfMonth)));
			}
		};
	}

	/**
	 * Called from background threads, so it posts to the UI thread; it creates the loading dialog
	 * on first use and otherwise shows the existing one if it is hidden.
	 */
	private void showProgressBar()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (dialog == null)
				{
					dialog = LoadingDialog
							.getLoadingDialog(WarecheckMergeActivity.this);
					dialog.show();
				} else
				{
					if (!dialog.isShowing())
						dialog.show();
				}
			}
		});
	}


	/**
	 * Collects the ticked rows and the target note number, then posts the merge request off the UI
	 * thread.
	 */
	private void save()
	{
		List<Tempcheckh> temptemp = adapter.getChoiceTempCheckkh();
		final List<Tempcheckh> tempChecked = temptemp;
		final int checkedNumber = temptemp.size();
		// Nothing is sent when no row is ticked or the target note number from the intent is
		// empty; each case shows a toast and returns.
		if (checkedNumber == 0)
		{
			Toast.makeText(this, "请选择合并的单据！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(noteno))
		{
			Toast.makeText(this, "盘点单据好为空，请重新进去当前页面",	Toast.LENGTH_SHORT).show();
			return;
		}
		// The network call runs on a plain thread, and every change to the UI goes through
		// runOnUiThread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				showProgressBar();
				try
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("fs", fs);
					jsonObject.put("lastop", epname);
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < tempChecked.size(); i++)
					{
						// This local noteno shadows the field: the request's top-level noteno
						// above is the target note, and each array entry holds one selected note's
						// number.
						String noteno = tempChecked.get(i).getNoteno() ;
						JSONObject obj = new JSONObject();
						obj.put("noteno", noteno);
						jsonArray.put(obj);
					}
					jsonObject.put("tempchecklist", jsonArray);
					// A response with "syserror" shows the server's message and stops; otherwise
					// result 1 counts as success and any other value shows the server's msg.
					String response = HttpUtils.doPost(
							"tempcheckmerge", jsonObject,
							0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror"))
					{
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WarecheckMergeActivity.this,
										accid, accname, syserror);
							}
						});
						return;
					}
					int result = json.getInt("result");
					final String msg = json.getString("msg");

					if (result == 1 )
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (dialog != null && dialog.isShowing())
								{
									dialog.dismiss();
									dialog = null;
								}
								Toast.makeText(WarecheckMergeActivity.this, "合并成功", Toast.LENGTH_SHORT).show();
							}
						});
						// On success the caller receives result code 6 and this activity closes.
						setResult(6) ;
						finish() ;
					}else{
						runOnUiThread(new Runnable(){
							@Override
							public void run(){
								Toast.makeText(WarecheckMergeActivity.this, msg, Toast.LENGTH_SHORT).show();
								if (dialog != null && dialog.isShowing())
								{
									dialog.dismiss();
									dialog = null;
								}
							}
						});
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
							if (dialog != null && dialog.isShowing())
							{
								dialog.dismiss();
								dialog = null;
							}
						}
					});

				}
			}
		}).start();
	}

	/**
	 * Fetches one page of notes on a background thread and merges it into the rows already held.
	 */
	class MyTask extends AsyncTask<String, Void, List<Tempcheckh>>
	{
		private List<Tempcheckh> rows;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			isLoading = true;
			// The copy is made on the UI thread before the request, so each new page is appended
			// to every row loaded so far.
			rows = new ArrayList<Tempcheckh>(listTempcheckh);
		}

		@Override
		protected void onPostExecute(List<Tempcheckh> result)
		{
			super.onPostExecute(result);
			// dialog is created by showProgressBar, which doInBackground calls, so it is expected
			// to exist by now.
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
			// Null means a server error, an empty result or an exception. When no rows are held,
			// the list is then shown with the totals zeroed.
			if(result == null){
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty())
				{
					adapter = new WarecheckMergeAdapter(WarecheckMergeActivity.this,list);
					lv_Tempcheckh.setAdapter(adapter);
					showNumber = 0 ;
					finalMoney = 0.00 ;
					finalSum = 0 ;
					showNumber();
				}
			}else{
				// Keeps only the first row for each note id by scanning from the end for later
				// matches. For example, ids 5, 7, 5, 9, 7 become 5, 7, 9: with i at 0 the third
				// row is removed, and with i at 1 the last one is.
				for ( int i = 0 ; i < result.size(); i++ )
				{
					for ( int j = result.size() - 1; j > i ; j-- )
					{
						if ( result.get(i).getNoteid().equals(result.get(j).getNoteid()) )
							result.remove(j) ;
					}
				}
				// result becomes listTempcheckh, so the duplicates removed above are gone from the
				// accumulated list too.
				list = result;
				listTempcheckh = result;
				// The shown count is taken after duplicates are removed, and onLoad compares it
				// with the server total to decide whether more pages remain.
				showNumber = list.size();
				// The adapter is created on the first successful load and later given the full new
				// list through onDataChange.
				if (adapter == null)
				{
					adapter = new WarecheckMergeAdapter(WarecheckMergeActivity.this,result);
					lv_Tempcheckh.setAdapter(adapter);
				}else{
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showNumber();
				isLoading = false;
			}
		}

		@Override
		protected List<Tempcheckh> doInBackground(String... params)
		{
			// Empty date texts leave out the matching mindate or maxdate bound from the request.
			String startDate = tv_startDate.getText().toString();
			String endDate = tv_endDate.getText().toString();
			showProgressBar();
			// 需要展示到listview上的字段
			String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.houseid,b.housename,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag";
			try
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// Requests one page of Constants.ROWS notes for the warehouse with status 1,
				// sorted by note date and then id in ascending order.
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "notedate,id");
				jsonObject.put("order", "asc");
				jsonObject.put("houseid", houseid);
				jsonObject.put("statetag", 1);
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);
				if (!TextUtils.isEmpty(startDate))
				{
					jsonObject.put("mindate",startDate );

				}
				if (!TextUtils.isEmpty(endDate))
				{
					jsonObject.put("maxdate", endDate);
				}
				String response = HttpUtils.doPost("tempcheckhlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror"))
				{
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							ShowDialog.showPromptDialog(
									WarecheckMergeActivity.this,
									accid, accname, syserror);
						}
					});
					return null;
				}
				// houseid and noteno here are locals that shadow the fields, so the values used in
				// later requests are not changed by reading rows.
				String noteno, noteid, notedate,operant, statetag, handno, houseid, housename;
				String totalamt, totalcurr;
				// The totals are stored before the row check, so the summary bar receives the
				// server's figures even for an empty result.
				finaltotal = json.getInt("total");
				finalSum = json.getInt("totalamount");
				finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
				// With no matching notes, null is returned and page is not advanced; onPostExecute
				// then shows an empty list only if nothing was loaded before.
				if (finaltotal < 1){
					return null;
				}
				// Advancing here means the next request asks for the following page, and only
				// after this one returned rows.
				page++;

				JSONArray jsonArray = json.getJSONArray("rows");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject obj = jsonArray.getJSONObject(i);
					noteid = obj.getString("ID");
					accid = obj.getString("ACCID");
					noteno = obj.getString("NOTENO");
					notedate = obj.getString("NOTEDATE");
					houseid = obj.getString("HOUSEID");
					housename = obj.getString("HOUSENAME");
					operant = obj.getString("OPERANT");
					handno = obj.getString("HANDNO");
					statetag = obj.getString("STATETAG");
					totalamt = obj.getString("TOTALAMT");
					totalcurr = obj.getString("TOTALCURR");
					Tempcheckh tempcheckh = new Tempcheckh(noteid, noteno,accid, notedate, houseid, operant,
							statetag, handno, totalamt, totalcurr, housename);
					// Rows are appended to a copy of the list that persists across pages.
					rows.add(tempcheckh);
				}
				return rows;
			} catch (Exception e)
			{
				e.printStackTrace();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}


}
