/*
 * Shows the expense charges booked against one document (noteno). The user can add a charge,
 * picked from a server list, with an amount, and can delete charges while the document is still
 * editable. A progid of 1102 switches every request to the purchase-side actions, and any other
 * value uses the sales-side ones. onCreate starts GetDefaultCharges, which fills listCharges for
 * the picker, and MyTask, which loads pages of ROWS rows into list and the adapter and refreshes
 * the total amount. Saves and deletes run on plain threads and post their UI updates back with
 * runOnUiThread, sharing one loading dialog that showProgressBar opens and each completion
 * dismisses; leaving the screen hands the displayed total back to the caller.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 采购费用,销售费用  新增界面
 */
public class NoteChargeActivity extends BaseActivity {
	private ImageButton ibtn_add, ibtn_filter, ibtn_back, ibtn_chargeOption; 						// 新增,查询,返回
	private EditText	et_chargeMoney;	// 费用金额
	private ListView	lv_charge;																	// 单据费用列表
	private Button		btn_save;																	// 保存
	private TextView	tv_showRecord, tv_totalRecord, tv_totalMoney;								// 显示总记录数
	private TextView	tv_chargeName;																// 费用名称
	private LinearLayout llyt_charge;																// 费用选择布局
	
	private String		accid		= MainActivity.accid;
	private String		noteno;
	/**
	 * Selects purchase (1102) or sales actions and the title; a missing extra gives 0, which means
	 * sales.
	 */
	private int			progid;
	/**
	 * statetag gates editing: only "0" shows delete buttons, "1" or "3" hide the add button, and a
	 * missing value becomes "0". cgid is the charge type confirmed in the picker and sent by save.
	 */
	private String 		statetag, cgid, epname;
	/**
	 * Charge types offered by the picker; GetDefaultCharges appends to it on a worker thread and
	 * showDialogs reads it by position.
	 */
	private List<Charges> listCharges = new ArrayList<Charges>();
	
	private NoteChargeAdapter	adapter;
	/**
	 * Rows currently shown; after each MyTask completes it is the same list object the adapter
	 * holds.
	 */
	private List<Charges>	list 	= new ArrayList<Charges>();
	private final static int	ROWS	= 20;
	/**
	 * Next page to request; MyTask advances it after each response reporting rows, and a
	 * successful save resets it to 1.
	 */
	private int					page	= 1;
	private int					total; 															// 总记录数
	/**
	 * Row count after duplicates are removed, compared with total in onLoad to decide whether more
	 * pages exist.
	 */
	private int 				showNumber; 													// 显示的总记录数
	private String 				totalMoney = "0.00"; 											// 显示的总金额
	/**
	 * Set by the scroll handler and MyTask.onPreExecute, cleared in MyTask.onPostExecute.
	 */
	private boolean				isLoading;
	private Dialog dialog;
	/**
	 * Result code passed to setResult whenever the screen returns its total.
	 */
	private final static int	NOTECHARGE_RESULT_OK = 14;
	/**
	 * 滚动时变量
	 */
	private int					lastVisibleItem;
	/**
	 * lastVisibleItem is one past the last visible row and totalItemCount is the list's row count,
	 * both refreshed by onScroll; they are equal when the final row is on screen.
	 */
	private int					totalItemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_charge);
		
		initView();
		setListener();

		// Each task calls showProgressBar on start and dismisses the shared dialog in its
		// onPostExecute.
		new GetDefaultCharges().execute();
		new MyTask().execute();		

	}
	
	private void initView() {
		Intent it = getIntent();
		noteno = it.getStringExtra("noteno");
		statetag = it.getStringExtra("statetag");
		progid = it.getIntExtra("progid", 0);
		// A missing statetag is treated as "0", the editable state that shows delete buttons in
		// getView.
		if(TextUtils.isEmpty(statetag))
			statetag = "0";

		epname = MainActivity.epname;
		
		TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
		if (progid == 1102)
			tv_title.setText("采购费用");
		else
			tv_title.setText("销售费用");

		ibtn_back 			= (ImageButton) findViewById(R.id.img_common_back);
		ibtn_add 			= (ImageButton) findViewById(R.id.img_common_add);
		ibtn_filter 		= (ImageButton) findViewById(R.id.img_common_filter);
		ibtn_chargeOption 	= (ImageButton) findViewById(R.id.ibtn_charge_option);
		lv_charge			= (ListView) findViewById(R.id.lv_note_charge);
		tv_showRecord 		= (TextView) findViewById(R.id.tv_showRecord);
		tv_totalRecord 		= (TextView) findViewById(R.id.tv_totalRecord);
		tv_totalMoney 		= (TextView) findViewById(R.id.tv_totalMoney);
		tv_chargeName 		= (TextView) findViewById(R.id.tv_note_charge);
		et_chargeMoney 		= (EditText) findViewById(R.id.et_note_charge_money);
		btn_save 			= (Button) findViewById(R.id.btn_charge_save);
		llyt_charge 		= (LinearLayout) findViewById(R.id.llyt2);
		
		// The add-charge row stays hidden until the add button is pressed.
		llyt_charge.setVisibility(View.GONE);
		ibtn_filter.setVisibility(View.GONE);
		
		// States "1" and "3" make the screen read-only for adding by hiding the add button.
		if(statetag.equals("1") || statetag.equals("3"))
			ibtn_add.setVisibility(View.GONE);
		
	}

	private void setListener() {
		// The activity itself receives these clicks and scroll events; onClick dispatches on the
		// view id.
		ibtn_add.setOnClickListener(this);
		ibtn_back.setOnClickListener(this);
		ibtn_chargeOption.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		lv_charge.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back: // 返回键
			this.onBackPressed();
			break;
		case R.id.img_common_add: // 新增
			llyt_charge.setVisibility(View.VISIBLE);
			break;
		case R.id.ibtn_charge_option: // 选择费用
			showDialogs();
			break;
		case R.id.btn_charge_save: // 保存
			save();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Whether leaving by the back key or the title back button, the caller gets the displayed
		// total text under chargeMoney with result code 14.
		Intent intent = new Intent();
		intent.putExtra("chargeMoney", tv_totalMoney.getText().toString());
		setResult(NOTECHARGE_RESULT_OK, intent);
		super.onBackPressed();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returns the same total as the back path and closes the screen.
		Intent intent = new Intent();
		intent.putExtra("chargeMoney", tv_totalMoney.getText().toString());
		setResult(NOTECHARGE_RESULT_OK, intent);
		this.finish();
	}

	/**
	 * 滚动监听事件
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// One past the last visible position; e.g. first 10 with 8 visible gives 18, matching
		// totalItemCount 18 once the end is reached.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A fetch is considered only once scrolling has stopped with the last row on screen.
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// isLoading blocks a second fetch while one is running. MyTask clears it when it
			// finishes.
			if (isLoading == false) {
				isLoading = true;
				onLoad();
			}
		}
	}

	private void onLoad() {
		// showNumber counts rows after duplicates are removed; with total 45 and ROWS 20, loads
		// give 20, 40, then 45, after which the toast is shown instead of a request.
		if (showNumber == total) {
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute(); // 此处为异步任务，获取下一页数据
		}
	}

	private void showDialogs() {
		/* 添加要显示的List */
		List<String> helpList = new ArrayList<String>();
		for (int i = 0; i < listCharges.size(); i++) {
			String str = listCharges.get(i).getChargesName();
			helpList.add(str);
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice, helpList);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// surePosition pre-checks the last confirmed entry; its initial -1 checks nothing.
		builder.setSingleChoiceItems(arrayAdapter, surePosition,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						// Only remembers the tap; nothing is applied until the positive button is
						// pressed.
						tempPosition = position;
					}
				});
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// tempPosition starts at 0, so confirming without a tap picks the first entry, or
				// the one last tapped; the guard keeps an empty listCharges from being indexed.
				if (tempPosition >= listCharges.size())
					return;
				tv_chargeName.setText(listCharges.get(tempPosition)
						.getChargesName());
				cgid = listCharges.get(tempPosition)
						.getChargesId();
				/* 保存点中的position */
				surePosition = tempPosition;
				/* 让EditText获取焦点 */
				et_chargeMoney.setFocusable(true);
				et_chargeMoney.requestFocus();
				et_chargeMoney.setFocusableInTouchMode(true);
				/* 打开键盘 */
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputMgr.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 保存按钮
	 */
	private void save() {
		// All spaces are stripped so a name made only of blanks counts as empty.
		String chargeName = tv_chargeName.getText().toString().trim().replace(" ", "");
		// cgid is set only by confirming the picker, so a charge must have been chosen.
		if (TextUtils.isEmpty(chargeName) || TextUtils.isEmpty(cgid)) {
			Toast.makeText(this, "请先选择费用！", Toast.LENGTH_SHORT).show();
		} else {
			final String money = et_chargeMoney.getText().toString();
			if (TextUtils.isEmpty(money)) {
				Toast.makeText(this, "请输入费用金额！", Toast.LENGTH_SHORT).show();
			} else {
				// Network work runs off the UI thread; every outcome dismisses the shared dialog
				// back on the UI thread.
				new Thread(new Runnable() {
					public void run() {
						showProgressBar();

						try {
							String action;
							// 1102 books a purchase-side cost, anything else a sales-side one.
							if(progid == 1102)
								action = "addwareincost";
							else
								action = "addwareoutcost";
							
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("noteno", noteno);
							jsonObject.put("cgid", cgid);
							// The amount is sent as typed, without parsing.
							jsonObject.put("curr", money);
							String httpStr = HttpUtils.doPost(action, jsonObject, 0);
							JSONObject ret = new JSONObject(httpStr);
							// A syserror key takes precedence over result: its text is shown in a
							// prompt dialog and nothing else changes.
							if(ret.has("syserror")) {
								final String syserror = ret.getString("syserror");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(NoteChargeActivity.this, "", "", syserror);
									}
								});
								return;
							}else{
								// A result of 1 means stored: the amount field is cleared and the
								// list reloads from page 1, so the new row and the server's total
								// appear.
								if(ret.getInt("result") == 1 ){
									runOnUiThread(new Runnable() {
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(NoteChargeActivity.this,
													"增加成功", Toast.LENGTH_SHORT).show();
											et_chargeMoney.setText("");
											page = 1;
											new MyTask().execute();
										}
									});
								}else{
									// Any other result shows the server's msg text.
									final String msg = ret.getString("msg");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(NoteChargeActivity.this, 
													msg, Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						} catch (Exception e) {
							// Any exception, from the request or from JSON parsing, is reported as
							// a network problem.
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(getApplicationContext(),
											"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * 显示进度条
	 */
	private void showProgressBar(){
		runOnUiThread(new Runnable() {
			public void run() {
				// An existing hidden dialog is reused; otherwise a new one from LoadingDialog
				// replaces the reference and is shown. Posting this way lets worker threads call
				// it.
				if (dialog != null && !dialog.isShowing())
					dialog.show();
				else{
					dialog = LoadingDialog.getLoadingDialog(NoteChargeActivity.this);
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * 显示数量
	 */
	public void showNumber() {
		// Writes the latest totalMoney into its view; called after each page load.
		tv_totalMoney.setText(totalMoney);
	}
	
	/**
	 * 单据费用适配器
	 */
	public class NoteChargeAdapter extends BaseAdapter{
		private Context context; // 上下文
		private List<Charges> list; // 数据源
		private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布
		
		class ViewHolder {
			TextView tv_chargeName, tv_chargeMoney;
			ImageButton ibtn_del;
		}
		
		public NoteChargeAdapter(Context context, 
				List<Charges> list) {
			this.context = context;
			// The list is kept by reference, so the adapter and its caller share the same rows.
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * 更改了数据,重置适配器数据
		 */
		public int onDataChange(List<Charges> list) {
			// Swaps in a new list; MyTask passes its result here, and that list also becomes the
			// activity's list.
			this.list = list;
			this.notifyDataSetChanged();
			return getCount();
		}
		
		/**
		 *  Adapter 添加一条
		 */
		public int addItem(Charges charges) {
			// New items go to the top; returns the new count.
			list.add(0, charges);
			this.notifyDataSetChanged();
			return getCount();
		}
		
		/**
		 *  Adapter 删除一条
		 */
		public int deleteItem(int position) {
			list.remove(position);
			this.notifyDataSetChanged();
			return getCount();
		}
		
		/**
		 * 清空 Adapter
		 */
		public void clear() {
			list.clear();
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// A null list is shown as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids shift when rows are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;	
			// Recycled rows reuse their ViewHolder from the tag instead of looking up views again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_note_charge_item, null);
				viewHolder.tv_chargeName = (TextView) convertView
						.findViewById(R.id.tv_item_chargeName);
				viewHolder.tv_chargeMoney = (TextView) convertView
						.findViewById(R.id.tv_item_chargeMoney);
				viewHolder.ibtn_del = (ImageButton) convertView
						.findViewById(R.id.ibtn_item_chargeDel);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final Charges c = list.get(position);
            final String chargeid = c.getChargesId();
            
			viewHolder.tv_chargeName.setText(c.getChargesName());
			viewHolder.tv_chargeMoney.setText(c.getCurr());

			// Delete is offered only for a real id (non-empty, not "0") and only while statetag is
			// "0".
			if (!TextUtils.isEmpty(chargeid) && !chargeid.equals("0") && statetag.equals("0")) {
				viewHolder.ibtn_del.setVisibility(View.VISIBLE);
				viewHolder.ibtn_del.setOnClickListener(new MyListener(chargeid, position));
			} else {
				// The listener is cleared as well as hidden so a recycled row cannot delete the
				// charge it showed before.
				viewHolder.ibtn_del.setOnClickListener(null);
				viewHolder.ibtn_del.setVisibility(View.GONE);
			}

			return convertView;
		}
		/**
		 * 添加删除按钮监听
		 */
		class MyListener implements View.OnClickListener {
			private Charges charges;
			private String chargeid;

			public MyListener(String chargeid, int position) {
				// The Charges object is captured now, so a later delete removes and subtracts
				// exactly this row.
				this.charges = list.get(position);
				this.chargeid = chargeid;
			}

			@Override
			public void onClick(View v) {
				deleteDialog();  // 删除弹出框
			}
			/**
			 * 删除费用的弹出框
			 */
			public void deleteDialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("确定删除？").setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Runs only after the user confirms.
								delete();
							}
						});
				builder.setNegativeButton("取消", null);
				AlertDialog alert = builder.create();
				alert.show();
			}

			/**
			 * 根据chargeid 删除费用
			 */
			protected void delete() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						showProgressBar();
						String key = SingatureUtil.getSingature("");
						String url = Constants.HOST
								+ "action=delwareoutcostbyid&id=" + chargeid
								+ "&noteno=" + noteno + "&lastop=" + epname
								+ key;
						
						try {
							String action;
							// The action picks purchase or sales costs by progid, as in save; the
							// row is identified by its id and noteno.
							if(progid == 1102)
								action = "delwareincostbyid";
							else
								action = "delwareoutcostbyid";
							
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("id", chargeid);
							jsonObject.put("noteno", noteno);
							String httpStr = HttpUtils.doPost(action, jsonObject, 0);
							JSONObject ret = new JSONObject(httpStr);
							if(ret.has("syserror")) {
								final String syserror = ret.getString("syserror");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(NoteChargeActivity.this, "", "", syserror);
									}
								});
								return;
							}else{
								// On success the total is adjusted locally instead of being
								// reloaded.
								if(ret.getInt("result") == 1 ){
									runOnUiThread(new Runnable() {
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(context,
													"删除成功！", Toast.LENGTH_SHORT)
													.show();
											// An empty amount or total is passed as "0";
											// totalMoney and curr go to ArithUtils.sub, and its
											// result is stored as text.
											String curr = charges.getCurr();
											if(TextUtils.isEmpty(curr))
												curr = "0";
											if(TextUtils.isEmpty(totalMoney))
												totalMoney = "0";
											totalMoney = String.valueOf(ArithUtils.sub(totalMoney, curr));
											tv_totalMoney.setText(totalMoney);

											// The row is removed only after its amount has been
											// read; it is the item bound to the row, wherever it
											// now is in the list.
											list.remove(charges);
											notifyDataSetChanged();
										}
									});
								}else{
									// A result other than 1 shows msg and leaves the row in place.
									final String msg = ret.getString("msg");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(context, 
													msg, Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(context, "您的网络不佳，请检查连接是否正常",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		}

	}

	/**
	 * 单据费用异步任务,进行分页
	 */
	private class MyTask extends AsyncTask<String, Void, List<Charges>> {

		/**
		 * Starts as a copy of the current list, so each fetched page is appended after the rows
		 * already shown.
		 */
		private List<Charges> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Also set here so scroll events cannot start a second load while a save-triggered
			// reload is running.
			isLoading = true;
			rows = new ArrayList<Charges>(list);
		}

		@Override
		protected void onPostExecute(List<Charges> result) {
			super.onPostExecute(result);

			// Closes the loading dialog and drops the reference so the next showProgressBar
			// creates a fresh one.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}

			isLoading = false;
			// A null result (error, syserror or total below 1) leaves the list and counts
			// untouched.
			if (result != null) {
				/* 删除List中相同的元素 */
		        for (int i = 0; i < result.size(); i++) {  
					for (int j = result.size() - 1; j > i; j--) {  
					    if (result.get(i).getChargesId().equals(
							result.get(j).getChargesId())) {
					    	result.remove(j);  
					    }  
					}
		        }
				// From here on the activity and the adapter share one list object.
				list = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new NoteChargeAdapter(NoteChargeActivity.this, result);
					lv_charge.setAdapter(adapter);
				} else {
					adapter.onDataChange(result);
				}
				isLoading = false;
				showNumber();
			}

		}

		@Override
		protected List<Charges> doInBackground(String... params) {
			// Runs on the worker thread; showProgressBar posts to the UI thread itself.
			showProgressBar();

			try {
				
				String action;
				if(progid == 1102)
					action = "wareincostlist";
				else
					action = "wareoutcostlist";
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				// page is read here and advanced below only when the server reports rows.
				jsonObject.put("page", page);
				jsonObject.put("rows", ROWS);
				// Only ID, CGNAME and CURR are read back from these columns.
				jsonObject.put("fieldlist", "A.ID,A.NOTENO,A.ACCID,A.CGID,A.CURR,B.CGNAME");
				String httpStr = HttpUtils.doPost(action, jsonObject, 0);
				JSONObject ret = new JSONObject(httpStr);
				if(ret.has("syserror")) {
					final String syserror = ret.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(NoteChargeActivity.this, "", "", syserror);
						}
					});
					return null;
				}else{
					// total and totalMoney are assigned on the worker thread before onPostExecute
					// reads them.
					total = ret.getInt("total");
					totalMoney = ret.getString("totalcurr");
					if (total >= 1) {
						// Advance so the next load asks for the following page.
						page++;
						JSONArray array = ret.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// Rows are keyed by the cost row ID, not the charge type, and delete
							// sends this ID back.
							String cgId = obj.getString("ID");
							String cgName = obj.getString("CGNAME");
							String cgCurr = obj.getString("CURR");
							Charges charges = new Charges(cgId, cgName, 0);
							charges.setCurr(cgCurr);
							// Rows are added to a copy of the activity's list, so each page
							// extends the rows already shown without touching the list the
							// adapter holds.
							rows.add(charges);
						}
						return rows;
					}else{
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			return null;
		}
	}

	/**
	 * 获取默认费用名称列表
	 */
	private class GetDefaultCharges extends AsyncTask<String, Void, List<Charges>> {

		@Override
		protected void onPostExecute(List<Charges> result) {
			super.onPostExecute(result);

			// Only dismisses the shared dialog; the result is not needed, since the entries
			// already sit in listCharges.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			
		}

		@Override
		protected List<Charges> doInBackground(String... params) {
			showProgressBar();
			
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// Asks for one page of ROWS charge types sorted by cgid ascending, reading the
				// shared page field.
				jsonObject.put("page", page);
				jsonObject.put("rows", ROWS);
				jsonObject.put("sort", "cgid");
				jsonObject.put("order", "asc");
				jsonObject.put("noused", 0);
				jsonObject.put("fieldlist", "cgid,cgname");
				String httpStr = HttpUtils.doPost("chargeslist", jsonObject, 0);
				JSONObject ret = new JSONObject(httpStr);
				if(ret.has("syserror")) {
					final String syserror = ret.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(NoteChargeActivity.this, "", "", syserror);
						}
					});
					return null;
				}else{
					// A local total, separate from the field used for paging the note's costs.
					int total = ret.getInt("total");
					if (total >= 1) {
						JSONArray array = ret.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String cgName = obj.getString("CGNAME");
							// Picker entries hold CGID, the value save later sends as cgid.
							String cgId = obj.getString("CGID");

							Charges charges = new Charges(cgId, cgName, 0);
							listCharges.add(charges);
						}

						return listCharges;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			return null;
		}
	}
//***********************选择费用**********************************	
	private int tempPosition;
	/**
	 * tempPosition holds the tapped picker row until it is confirmed; surePosition holds the last
	 * confirmed one, starting at -1 for none.
	 */
	private int surePosition = -1;	

}
