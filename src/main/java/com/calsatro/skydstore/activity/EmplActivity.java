/*
 * Shows a paged, searchable list of employee records fetched from the "employelist" service, and
 * keeps that list in step with the add, edit and delete screens. onCreate builds the views, wires
 * the listeners and starts a MyTask for page 1. Scrolling to the footer, a result from the filter
 * screen, the find button and the clear button each start another MyTask. The task posts a JSON
 * request built from page and mode, appends the parsed rows to a copy of listEmpl, and
 * onPostExecute removes duplicate ids before handing the merged list to the adapter. The fields
 * page, mode, showNumber, total and isLoading are shared by these paths and by the broadcast
 * receiver, which patches the adapter in place and adjusts the counters.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.EmployeAdapter;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 员工档案界面
 */
public class EmplActivity extends BaseActivity
{
	private TextView tv_title;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_add;
	private ImageButton imgBtn_delete;
	private ImageButton imgBtn_filter;
	private ImageButton imgBtn_find;
	private EditText et_quick_search;
	private ListView lv_employe;
	private EmployeAdapter adapter;
	private View footer;
	private LayoutInflater inflater;// 布局生成器
	private List<Employe> list = new ArrayList<Employe>();
	/**
	 * Count of rows loaded into the list; onLoad compares it with total to decide whether another
	 * page remains.
	 */
	private int showNumber;
	/**
	 * Server count from the last successful page, moved up or down by one when a local add or
	 * delete arrives.
	 */
	private int total;
	/**
	 * Next page to request; MyTask increments it after a page with a total of at least 1, and
	 * every reset path sets it back to 1.
	 */
	private int page = 1; // 表明当前页
	private Dialog dialog;
	/**
	 * Chooses which optional fields MyTask adds to the request: none in mode 1, the filter fields
	 * in mode 2, findbox in mode 3.
	 */
	private int mode = 1; // 默认为1，表示刚进来是模式1;1:全部，2：条件过滤，3：快速搜索
	private String emplname; // 过滤时：用户名
	private String emplno; // 过滤时：用户号
	private String mobile; // 过滤时：手机号
	private String levelid; // 过滤时：等级id
	private String houseid; // 过滤时：仓库id
	/**
	 * Sent as noused in mode 2 and passed to the edit screen, so its save broadcast can report
	 * which status filter was active.
	 */
	private String nousedfilter = "0"; // 过滤时：状态
	private String loginid;
	private String accid; // 公司id
	private String accname; // 公司名称
	private String login_epid;// 登陆的员工id
	private MyBroadcaseReceiver receiver;
	private String key;
	/**
	 * Written by onScroll and read by onScrollStateChanged to detect that the end of the list is
	 * visible.
	 */
	private int lastVisibleItem;
	private int totalItemCount; // 表明ListView中item的总数
	/**
	 * Set when a scroll load starts and cleared in every branch of onPostExecute, so only one
	 * scroll load runs at a time.
	 */
	private boolean isLoading; // 表明正在加载,当正在加载的时候不进行第二次加载

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empl);
		initView(); // 初始化view
		setListener(); // 设置监听器
		// First load runs with mode 1 and page 1, so no filter fields are sent.
		new MyTask().execute();
		registerBroadcase();
	}

	/**
	 * 注册广播，增加或删除或修改其中之一成功后均广播至列表页面
	 */
	private void registerBroadcase()
	{
		receiver = new MyBroadcaseReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.empladd.save");
		filter.addAction("action.emplmodi.save");
		filter.addAction("action.emplmodi.delete");
		// The receiver is registered here and unregistered in onDestroy, so it is active for the
		// whole life of the activity.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 初始化view
	 */
	private void initView()
	{
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		login_epid = MainActivity.epid;
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname))
		{
			tv_title.setText(progname);
		}
		else
			tv_title.setText("职员档案");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		lv_employe = (ListView) findViewById(R.id.lv_employe);
		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added once and stays in the list; only its load_layout is shown or hidden
		// to signal scroll loading.
		lv_employe.addFooterView(footer);
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });

		// The adapter starts over the empty field list, so later paths normally find adapter
		// non-null.
		adapter = new EmployeAdapter(this, list, onLVItemClickListener);
		lv_employe.setAdapter(adapter);
	}

	/**
	 * 设置监听器
	 */
	private void setListener()
	{
		imgBtn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		et_quick_search.addTextChangedListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_employe.setOnScrollListener(this);
	}

	@Override
	public void onBackPressed()
	{
		// 在退出时将模糊查询的临时数据清零
		SharedPreferences sp = getSharedPreferences("emplfilter", MODE_PRIVATE);
		// clear() then commit() writes the emptied "emplfilter" preferences synchronously before
		// the activity is left.
		sp.edit().clear().commit();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.img_common_filter:
			Intent filterIntent = new Intent(this, EmplFilterActivity.class);
			filterIntent.putExtra("accid", accid);
			// Request code 0; onActivityResult switches only on the result code, so this code is
			// never checked.
			startActivityForResult(filterIntent, 0);
			break;
		case R.id.img_common_back:
			onBackPressed();
			break;
		case R.id.img_common_add:
			Intent addIntent = new Intent(this, EmplAddActivity.class);
			addIntent.putExtra("accid", accid);
			startActivity(addIntent);
			break;
		case R.id.img_common_delete:
			// setText("") fires beforeTextChanged, which zeroes the counters, and
			// afterTextChanged, which hides this button again.
			et_quick_search.setText("");
			mode = 1;
			page = 1;
			if (adapter != null)
			{
				// listEmpl must be emptied before the new task, because onPreExecute seeds each
				// load from a copy of it; otherwise old rows would stay ahead of page 1.
				listEmpl.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find:
			page = 1;
			// Mode 3 sends the current text of the search box as findbox.
			mode = 3;
			if (adapter != null)
			{
				listEmpl.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		}
	}

	EmployeAdapter.OnLVItemClickListener onLVItemClickListener = new EmployeAdapter.OnLVItemClickListener()
	{

		@Override
		public void onLVItemClick(int position)
		{
			// The position indexes the ListView rows, and it is sent to the edit screen so that
			// its broadcasts can address the same row again.
			Employe emp = (Employe) lv_employe.getItemAtPosition(position);
			Intent it = new Intent(EmplActivity.this, EmplModiActivity.class);
			it.putExtra("employe", emp);
			it.putExtra("position", position);
			it.putExtra("accid", accid);
			it.putExtra("nousedfilter", nousedfilter);
			startActivity(it);
		}
	};
	/**
	 * Holds every row loaded so far; onPostExecute replaces it with the merged, deduplicated
	 * result.
	 */
	ArrayList<Employe> listEmpl = new ArrayList<Employe>();

	class MyTask extends AsyncTask<String, Void, ArrayList<Employe>>
	{
		private ArrayList<Employe> rows;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The copy is taken on the UI thread, so the background thread appends to its own list
			// and never touches listEmpl.
			rows = new ArrayList<Employe>(listEmpl);
		}

		@Override
		protected ArrayList<Employe> doInBackground(String... params)
		{
			// showProgressBar only posts to the UI thread, so the dialog can appear after the
			// request has already started.
			showProgressBar();
			// This local list stays null unless a page with total of at least 1 was parsed; a null
			// result makes onPostExecute zero both counters when no rows are held.
			ArrayList<Employe> list = null;
			JSONObject json;
			try
			{
				// 封装要发送的json数据
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);// 当前页
				jsonObject.put("rows", Constants.ROWS);// 每页最多条数
				jsonObject.put("sort", "epid");
				jsonObject.put("order", "asc");
				// Default status sent in every mode; mode 2 overwrites it with nousedfilter.
				jsonObject.put("noused", 0);
				jsonObject.put(
						"fieldlist",
						"a.epid,a.epno,a.epname,a.imagename,a.accid,b.housename,a.mobile,a.levelid,a.noused,c.levelname");
				if (mode == 2)
				{// 过滤
					jsonObject.put("noused", nousedfilter);
					if (!TextUtils.isEmpty(emplname))
						jsonObject.put("epname", emplname);
					if (!TextUtils.isEmpty(emplno))
					{
						jsonObject.put("epno", emplno);
					}
					if (!TextUtils.isEmpty(mobile))
						jsonObject.put("mobile", mobile);
					if (!TextUtils.isEmpty(houseid))
						jsonObject.put("houseid", houseid);
					// A levelid of "0" is treated like an empty level and left out of the request.
					if (!TextUtils.isEmpty(levelid) && !"0".equals(levelid))
						jsonObject.put("levelid", levelid);
					jsonObject.put("loginid", loginid);
				}
				else if (mode == 3)
				{// 快速搜索
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);

				}

				// 发送请求
				String response = HttpUtils.doPost("employelist", jsonObject, 0);
				json = new JSONObject(response);
				String mString = json.toString();
				// A response containing syserror shows a prompt dialog and leaves the result null,
				// so onPostExecute only resets the loading state.
				if (mString.contains("syserror"))
				{
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							ShowDialog.showPromptDialog(EmplActivity.this, accid, accname, syserror);
						}
					});
				}
				else
				{
					// 解析返回数据
					total = Integer.parseInt(json.getString("total"));
					// A total of 0 leaves page unchanged and the result null.
					if (total >= 1)
					{
						// page moves forward as soon as total is at least 1, before the rows are
						// parsed.
						page++;
						JSONArray jsonArray = json.getJSONArray("rows");
						Log.v("info", jsonArray.toString());
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject obj = jsonArray.getJSONObject(i);
							// getString throws when a key is absent, which falls into the catch
							// below and shows the network toast; rows already added are dropped
							// with rows.
							String epid = obj.getString("EPID");
							String accid = obj.getString("ACCID");
							String epno = obj.getString("EPNO");
							String epname = obj.getString("EPNAME");
							String epmobile = obj.getString("MOBILE");
							String eplevelid = obj.getString("LEVELID");
							String epnoused = obj.getString("NOUSED");
							String levelname = obj.getString("LEVELNAME");
							String housename = obj.getString("HOUSENAME");
							String imagename = obj.getString("IMAGENAME");
							Employe emp = new Employe(epid, epno, accid, epname, epmobile, eplevelid, epnoused);
							emp.setLevelname(levelname);
							emp.setHousename(housename);
							emp.setImageName(imagename);
							rows.add(emp);
						}
						// The result is a copy of listEmpl with this page added, so onPostExecute
						// hands the adapter every row loaded so far; the reset paths clear listEmpl
						// before requesting page 1 again.
						list = rows;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Employe> result)
		{
			super.onPostExecute(result);
			// Dismissing and nulling the dialog makes showProgressBar create a fresh one on the
			// next load.
			if (dialog.isShowing())
			{
				dialog.dismiss();
				dialog = null;
			}
			if (result == null)
			{
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				// The counters are reset only when nothing is loaded; a null result on a later
				// page keeps the current counts.
				if (listEmpl.isEmpty())
				{
					showNumber = 0;
					total = 0;
					showNumber();
				}
			}
			else
			{
				//去除集合中重复的对象
				for (int i = 0; i < result.size(); i++)
				{
					// The inner loop walks down from the end, so removing index j does not shift
					// entries still to be compared; for ids [A,B,A] with i=0, j=2 matches and is
					// removed, giving [A,B], and the first occurrence is kept.
					for (int j = result.size() - 1; j > i; j--)
					{
						if (result.get(i).getEp_Id().equals(result.get(j).getEp_Id()))
						{
							result.remove(j);
						}
					}
				}
				// 更新窗口
				list = result;
				listEmpl = result;
				//更新显示的数据条数：只显示目前已加载进列表中的数据条数，不显示total的count值
				showNumber = result.size();

				if (adapter == null)
				{
					isLoading = false;
					adapter = new EmployeAdapter(EmplActivity.this, result, onLVItemClickListener);
					lv_employe.setAdapter(adapter);
					showNumber();
				}
				else
				{
					isLoading = false;
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showNumber();
				}
			}
		}
	}

	/**
	 * 滚动状态改变时
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// With 20 rows plus the footer, totalItemCount is 21, and first item 14 with 7 visible
		// also gives 21, so an idle scroll there starts a load.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE)
		{
			if (!isLoading)
			{
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * 滚动时执行
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// One past the index of the last visible item, so it equals totalItemCount only when the
		// footer is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	/**
	 * 文本改变之前执行，检查条数是否要清零
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// Any edit of the search box sets both counters to 0; until a new load succeeds, onLoad
		// sees them as equal and only shows the "all loaded" toast.
		showNumber = 0;
		total = 0;
		showNumber();
	}

	/**
	 * 文本改变之后改变“X”按钮的隐显
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		super.afterTextChanged(s);
		String str = s.toString();
		if (str.length() == 0)
		{
			imgBtn_delete.setVisibility(View.GONE);
		}
		else
		{
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载项目
	 */
	protected void onLoad()
	{
		// Once the loaded count reaches the server total, further scroll loads only hide the
		// footer and show a toast.
		if (showNumber == total)
		{
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}
		else
		{
			new MyTask().execute();
		}
	}

	/**
	 * 回调赋值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
		case RESULT_OK:
			mode = 2;
			page = 1;
			// Extras the filter screen did not set come back null and are then skipped by the
			// isEmpty checks in MyTask.
			emplname = data.getStringExtra("emplname");
			emplno = data.getStringExtra("emplno");
			mobile = data.getStringExtra("mobile");
			levelid = data.getStringExtra("levelid");
			nousedfilter = data.getStringExtra("nousedfilter");
			houseid = data.getStringExtra("houseid");
			loginid = data.getStringExtra("loginid");
			// The employee number is upper-cased before it is sent.
			if (!TextUtils.isEmpty(emplno))
				emplno = emplno.toUpperCase();
			if (TextUtils.isEmpty(nousedfilter))
				nousedfilter = "0";
			if (TextUtils.isEmpty(loginid))
				loginid = "2";

			//清空已加载的数据
			listEmpl.clear();
			adapter.clear();

			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示数据条数
	 */
	public void showNumber()
	{
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(total + "");
	}

	/*
	 * 显示进度条
	 */
	private void showProgressBar()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The dialog is created lazily and reused while the field is not null.
				if (dialog == null)
				{
					dialog = LoadingDialog.getLoadingDialog(EmplActivity.this);
					dialog.show();
				}
				else
				{
					if (!dialog.isShowing())
						dialog.show();
				}
			}
		});
	}

	class MyBroadcaseReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			//添加完成后更新列表
			if (action.equals("action.empladd.save"))
			{
				Employe employe = (Employe) intent.getSerializableExtra("employe");
				if (adapter == null)
				{
					// With no adapter, the new employee becomes the only row and both counters are
					// set to 1.
					list.add(employe);
					adapter = new EmployeAdapter(EmplActivity.this, list, onLVItemClickListener);
					lv_employe.setAdapter(adapter);
					total = 1;
					showNumber = 1;
					showNumber();
				}
				else
				{
					// The value returned by addItem becomes the shown count, and total grows by
					// one.
					showNumber = adapter.addItem(employe);
					total = total + 1;
					showNumber();
				}
			}
			//删除完成后也需广播至列表页面进行操作
			else if (action.equals("action.emplmodi.delete"))
			{
				// page steps back by one but never below 1.
				if (page - 1 == 0)
					page = 1;
				else
					page = page - 1;
				// -1 means no position was sent; in that case only page changes.
				int position = intent.getIntExtra("position", -1);
				if (position != -1)
				{
					showNumber = adapter.delete(position);
					total = total - 1;
					showNumber();
				}
			}
			//员工信息保存成功后
			else if (action.equals("action.emplmodi.save"))
			{
				int position = intent.getIntExtra("position", -1);
				if (position != -1)
				{
					Employe employe = (Employe) intent.getSerializableExtra("employe");
					String newnoused = employe.getEp_noused();
					String oldnoused = intent.getStringExtra("oldnoused");
					// This local variable hides the field and is taken from the intent; a status
					// change that moves a row out of the active filter removes the row and lowers
					// total, an unchanged status updates the row in place, and filter "2" always
					// updates in place.
					String nousedfilter = intent.getStringExtra("nousedfilter");
					if (nousedfilter.equals("0"))
					{
						//当筛选条件是“0”时
						if (oldnoused.equals("0") && newnoused.equals("1"))
						{
							showNumber = adapter.delete(position);
							total = total - 1;
							showNumber();
						}
						if (oldnoused.equals("0") && newnoused.equals("0"))
						{
							showNumber = adapter.upDate(position, employe);
						}
					}
					else if (nousedfilter.equals("1"))
					{
						//当筛选条件是“1”时
						if (oldnoused.equals("1") && newnoused.equals("0"))
						{
							showNumber = adapter.delete(position);
							total = total - 1;
							showNumber();
						}
						if (oldnoused.equals("1") && newnoused.equals("1"))
						{
							showNumber = adapter.upDate(position, employe);
							showNumber();
						}
					}
					else if (nousedfilter.equals("2"))
					{
						//当筛选条件是“2”时
						showNumber = adapter.upDate(position, employe);
						showNumber();
					}

				}
			}
		}
	}
}
