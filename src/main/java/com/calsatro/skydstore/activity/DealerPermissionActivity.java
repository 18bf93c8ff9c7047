/*
 * Shows the dealers of one business point, passed in by intent, as a paged list where each row's
 * checkbox grants or removes that dealer's ordering permission on the server. MyTask fetches one
 * page per run on a background thread, adds it to the rows already loaded and hands the whole list
 * to DearPermissionAdapter. Reaching the bottom of the list while it is idle starts the next page,
 * until the loaded count equals the server's total. The search button restarts paging from page 1
 * with a search term, and the clear button returns to unfiltered browsing. Tapping a row toggles
 * its checkbox at once and posts that single change, while two buttons in the bar built by
 * PoppyViewHelper mark every row and send one request for the whole business point. Network work
 * runs off the UI thread and reports back through runOnUiThread or onPostExecute.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.PoppyViewHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DealerPermissionActivity extends FragmentActivity{
	private ListView warecodeList;
	private TextView showRecord;
	private TextView totalRecord;
	private EditText searchTxt;
	private ImageButton backBtn, addBtn, searchBtn, clearBtn;
	private DearPermissionAdapter adapter;
	/**
	 * Rows currently shown; after each successful load it is set to the same ArrayList object as
	 * list2 and the adapter's list, so clearing one of them clears all three.
	 */
	private ArrayList<WareCode> list = new ArrayList<WareCode>();
	/**
	 * page is the next page to request and rises by one after each page that has rows; tag is 1
	 * for unfiltered browsing and 2 for search, which adds the findbox parameter; total is the row
	 * count the server last reported.
	 */
	private int  page = 1, tag = 1, total;
	/**
	 * wareid, warename, wareno and brandname are scratch values filled per JSON row in
	 * doInBackground; message holds the phone number picked by the last call-button tap and is
	 * read again when the dialog's confirm button dials.
	 */
	private String accid, accname, epid, epname, wareid, warename, wareno, brandname, message = null, key;
	private TextView title;
	/**
	 * chosetag picks the value Save sends: 1 grants all and 0 removes all, while the starting 11
	 * matches neither, so Save would add no value parameter; listSize is the loaded row count
	 * shown in showRecord.
	 */
	private int  chosetag = 11, listSize;
	private String cthouseid, cthousename;
	private PoppyViewHelper mPoppyViewHelper;
	private Button rgGroupone, allCheck, cancelallCheck;
	private Effectstype effect;
	// 分页累积的数据
	ArrayList<WareCode> list2 = new ArrayList<WareCode>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dealer_permission);
		
		MyApplication.listActivity.add(this);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView must run before setListener and before the title is set, because both use
		// objects it creates or looks up.
		initView();
		//获取当前accid,accname,epid,epname
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		epname = MainActivity.epname;

		// 获取签名
		key = SingatureUtil.getSingature(epid);
		// 获取业务点的ID和名字
		cthouseid = getIntent().getStringExtra("cthouseid");
		cthousename = getIntent().getStringExtra("cthousename");
		title.setText(cthousename + "-经销商");
		
		//设置滚动加载等监听
		setListener();
		// Loads page 1 in unfiltered mode; the first successful result creates the adapter.
		new MyTask().execute();//启动异步任务
		
	}
	/**
	 * @detail:设置所有的监听事件
	 */
	private void setListener() {
		// The poppy view is attached to the list and receives its scroll events; the listener
		// keeps the activity's lastVisibleItem and totalItemCount fields current to detect that
		// the last row is on screen.
		View poppyView = mPoppyViewHelper.createPoppyViewOnListView(R.id.wareLV_wh,
				R.layout.poppyview2,new AbsListView.OnScrollListener(){
						//状态监听开始
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							Log.v("lk", "到货后计划");
							// The bottom is reached when the index just past the last visible row
							// equals the row count, e.g. first visible 10 plus 10 visible equals
							// 20 rows; loading waits for the scroll to settle, and isLoading
							// blocks a second request while one is running.
							if(totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
						        if(!isLoading) {
									isLoading = true;
									Log.v("lk", "到货后计划2");
									onLoad();
								}
						   }
						}
						//状态监听结束
						
						
						//滚动监听开始
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							lastVisibleItem = firstVisibleItem + visibleItemCount;
							 // The parameter of the same name shadows the field, so the field is
							 // set through the outer instance.
							 DealerPermissionActivity.this.totalItemCount = totalItemCount;
						}
						
						//滚动监听结束
						
						});
		// PoppyView的相关设置        
		rgGroupone = (Button) poppyView.findViewById(R.id.cb_emp_modi_isLogin);
		allCheck = (Button) poppyView.findViewById(R.id.cb_emp_modi_isLogin2);
		cancelallCheck = (Button) poppyView.findViewById(R.id.cb_emp_modi_isLogin3);
		// Only the grant-all and remove-all buttons are used; the third one is hidden.
		cancelallCheck.setVisibility(View.GONE);
		// 创建两个单选按钮集合点击事件、
		rgGroupone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rows are marked locally before the request is sent; Save's outcome only
				// produces a toast and does not change them back.
				if(adapter != null) {
					adapter.setAllChecked();
				}
				chosetag = 1;
				Save();
			}
		});
						
		allCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter != null) {
					adapter.setCancalChecked();
				}
				chosetag = 0;
				Save();
			}
		});
		// 列表点击事件
		warecodeList.setOnItemClickListener(new MyItemClick());
	}
	/**
	 * @detail:初始化一些东西
	 */
	private void initView() {
		// Starts with a chosetag value that neither bulk button uses, so it holds a meaning only
		// after one of them is pressed.
		chosetag = 11;
		effect = Effectstype.Sidefill; 
		mPoppyViewHelper = new PoppyViewHelper(this);
		// 控件绑定
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		title = (TextView) findViewById(R.id.tv_common_title);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		searchTxt.addTextChangedListener(new MyWatcher());
		warecodeList = (ListView) findViewById(R.id.wareLV_wh);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		
		// 添加监听
		backBtn.setOnClickListener(new MyClick());
		searchBtn.setOnClickListener(new MyClick());
		clearBtn.setOnClickListener(new MyClick());
		addBtn.setOnClickListener(new MyClick());
	
	}
		
	/**
	 * @detail:一键设置或取消该业务点全部经销商的权限
	 */
	private void Save() {
		// The request runs on a new thread because Android forbids network calls on the UI thread;
		// every toast is posted back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				key = SingatureUtil.getSingature(MainActivity.epid);
				String path2 = Constants.HOST + "action=writeallcityhousebuyer" +
						"&accid="+ accid  + key +
						"&cthouseid=" + cthouseid;
				if(chosetag == 1) {
					path2 = path2 + "&value=1";
				}else if(chosetag == 0){
					path2 = path2 + "&value=0";
				}
				Log.v("lk", "值" + chosetag);
				Log.v("lk", path2);
				URI uri = URI.create(path2);
				try {
					String res = HttpUtils.get(uri);
					JSONObject json = new JSONObject(res);
					String msg2 = json.toString();
					Log.v("lk", msg2);
					// Any failure here, whether a network error, an unparsable body, a missing
					// result or msg, or a non-numeric result, lands in the catch and shows the
					// network warning.
					int result_value = Integer.parseInt(json.getString("result"));
					final String msg = json.getString("msg");
					// A result of 1 means success; any other number shows the server's msg text.
					if(result_value == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(DealerPermissionActivity.this, "操作成功",
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				
			}
		}).start();
	}
	
	private boolean isLoading;//是否正在加载
	private int lastVisibleItem, totalItemCount;
	private void onLoad() {
		// Stops once the loaded count reaches the server's total; if ROWS were 20 and total 45,
		// pages 1 to 3 give 20, 40 and 45 rows, and the next bottom scroll only shows the toast.
		if(list.size() == total) {
			//已加载完全部数据
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else {
			new MyTask().execute();
		}
		
		
	}
	/**
	 * The most recent loading dialog; each showProgressBar call replaces it, and the request that
	 * ends dismisses whichever dialog the field holds at that moment.
	 */
	private Dialog dialog;
	private void showProgressBar() {
		 // Called from background threads, so the dialog is built on the UI thread, and the field
		 // is assigned only once the posted runnable has run.
		 runOnUiThread(new Runnable() {
		 				
		 	 @Override
		 	public void run() {
		 		
		 	 dialog = LoadingDialog.getLoadingDialog (DealerPermissionActivity.this);
			 dialog.show();
		 		
		 	}
		 });
	}
	/***
	 * @detail:单个经销商是否有订货权限
	 */
	private void onSingleChecked(final int value, final int position, final CheckBox cb,
			final String sellaccid) {
		// value is 1 to grant and 0 to remove; cb was already toggled by the caller, so each
		// failure path toggles it back to match the stored state.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				key = SingatureUtil.getSingature(epid);
				// The dealer id and new value go in the form body, while the business point and
				// signature go in the URL.
				String path3 = Constants.HOST + "action=writecityhousebuyer" +
						"&accid="+ accid  + "&cthouseid="
						+ cthouseid + key;
				URI uri = URI.create(path3);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				formparams.add(new BasicNameValuePair("TXT_buyaccid", sellaccid));
				formparams.add(new BasicNameValuePair("TXT_value", value + ""));
				Log.v("lk", path3);
				try {
					String res = HttpUtils.post(uri, formparams);
					JSONObject json = new JSONObject(res);
					// Any occurrence of the text syserror in the response, as key or value, takes
					// this branch; getString then needs the syserror key itself, or else the catch
					// runs.
					if (json.toString().contains("syserror")) {
						final String syserror2 = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										DealerPermissionActivity.this, accid, accname,
										syserror2);
								LoadingDialog.setLoadingDialogDismiss(dialog);
								cb.toggle();
							}
						});
					} else {
					int result_value = Integer.parseInt(json.getString("result"));
					if(result_value == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The row is set to the same strings getView compares with, so a
								// redrawn or recycled row keeps the new state.
								if(value == 1) {
									adapter.updateSingleStatus(position, "1.00");
								}else {
									adapter.updateSingleStatus(position, "0.00");
								}
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
								cb.toggle();
							}
						});
						
						Log.v("info", "操作失败");
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
							cb.toggle();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
				
				
			}
		}).start();
	}
	
	
	class MyItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.v("lk", "到了这一bb步");
			// getWareId holds the BUYACCID value set by MyTask; the checkbox is toggled before the
			// request, so its new state chooses the value to send.
			WareCode warecode = (WareCode)warecodeList.getItemAtPosition(position);
			String sellaccid = warecode.getWareId();
			CheckBox cb = (CheckBox)view.findViewById(R.id.headcheck);
			cb.toggle();
			if(cb.isChecked()) {
				onSingleChecked(1, position, cb, sellaccid);
			}else {
				onSingleChecked(0, position, cb, sellaccid);
			}
		}
		
	}
	
	
	
	public class DearPermissionAdapter extends BaseAdapter {
		private Context context; // 运行上下文
		private List<WareCode> list; // 经销商信息集合
		private LayoutInflater inFlater; // 视图容器

		public DearPermissionAdapter(Context context, List<WareCode> list) {
			this.context = context;
			// The list is kept by reference, not copied; MyTask passes list2, so the adapter and
			// the activity share one list.
			this.list = list;
			this.inFlater = LayoutInflater.from(context);
		}
		
		// 获取数量
		public int getCount() {
			return list == null ? 0 : list.size();
		};
		public int addItem(WareCode ware) {
			// Inserts at the top and returns the new row count.
			list.add(0, ware);
			notifyDataSetChanged();
			return getCount();
		}
		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}
		/**
		 * @detail:一键全选是否有订货权限
		 */
		public void setAllChecked() {
			// Marks every loaded row as permitted; rows not yet paged in are not touched here.
			for (int i = 0; i < list.size(); i++) {
				WareCode warecode = list.get(i);
				warecode.setRetailsale("1.00");
				list.set(i, warecode);
			}
			notifyDataSetChanged();
		}
		/**
		 * @detail:一键取消是否有订货权限
		 */
		public void setCancalChecked() {
			for (int i = 0; i < list.size(); i++) {
				WareCode warecode = list.get(i);
				// Only rows stored as exactly 1.00 are changed; other values are left as they are.
				if(warecode.getRetailsale().equals("1.00")) {
					warecode.setRetailsale("0.00");
					list.set(i, warecode);
				}
			}
			notifyDataSetChanged();
		}
		/**
		 * position must be a valid index in the current list.
		 */
		public void updateSingleStatus(int position,String value) {
				WareCode wareCode = list.get(position);
				wareCode.setRetailsale(value);
				list.set(position, wareCode);
				notifyDataSetChanged();
		}
		
		public WareCode getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View contentView, ViewGroup group) {
			ViewHolder viewHolder;
			//当contentView==null时候，创建视图。目的是提供运行效率
			if (contentView == null) {
				viewHolder = new ViewHolder();
				//加载视图到contentView
				contentView = inFlater.inflate(R.layout.activity_dealerpermission_item, null);
				viewHolder.wareName = (TextView) contentView.findViewById(R.id.name_item);
				viewHolder.headcheck = (CheckBox) contentView.findViewById(R.id.headcheck);
				viewHolder.brandName = (TextView) contentView.findViewById(R.id.vtname_item);
				viewHolder.typeName = (TextView) contentView.findViewById(R.id.phone_item);
				viewHolder.unit = (TextView) contentView.findViewById(R.id.vtno_item);
				viewHolder.callBtn = (ImageButton) contentView.findViewById(R.id.balenceBtn_item);
				viewHolder.wareName.setTag(position);
				//把Holder塞进Tag中
				contentView.setTag(viewHolder);
			} else {
				//从contentView中获取之前塞进去的Holder
				viewHolder = (ViewHolder) contentView.getTag();
			}
			final WareCode wareCode = list.get(position);
			
			viewHolder.wareName.setText(wareCode.getWarename());
			viewHolder.brandName.setText(wareCode.getBrandName());
			viewHolder.typeName.setText(wareCode.getSale1());
			// The phone column prefers the mobile number (units, from MOBILE), falls back to the
			// landline (noused, from TEL), and shows 无 when both are empty.
			if(TextUtils.isEmpty(wareCode.getUnits())) {
				if(!TextUtils.isEmpty(wareCode.getNoused())) {
					viewHolder.unit.setText(wareCode.getNoused());
				} else {
					viewHolder.unit.setText("无");
				}
				
			} else {
				if(!TextUtils.isEmpty(wareCode.getUnits())) {
					viewHolder.unit.setText(wareCode.getUnits());
				} else {
					viewHolder.unit.setText("无");
				}
				
			}
			
			//设置RetailSale的值
			if(wareCode.getRetailsale().equals("1.00")) {
				viewHolder.headcheck.setChecked(true);
			}else {
				viewHolder.headcheck.setChecked(false);
			}
			
			//注册点击事件
			viewHolder.callBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picks the number in the same order as the phone column, mobile first and
					// landline second.
					if(TextUtils.isEmpty(wareCode.getUnits())) {
						message = wareCode.getNoused();
					} else {
						message = wareCode.getUnits();
					}
					if(TextUtils.isEmpty(message)) {
						Toast.makeText(DealerPermissionActivity.this, "无手机号请添加", Toast.LENGTH_SHORT).show();
					} else {
						final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(DealerPermissionActivity.this);
						
						dialogBuilder
						.withTitle("提示")
						.withTitleColor("#FFFFFFFF")
						.withMessage("确定要拨打" + message + "？")
						.withMessageColor("#FFFFFFFF")
						.withDialogColor("#23b9cb")
						.isCancelableOnTouchOutside(true)
						.withDuration(900)
						.withEffect(effect)
						.withButton1Text("确定")
						.withButton2Text("取消")
						.setButton1Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
								// ACTION_CALL places the call without the dialer's own
								// confirmation, so this dialog is the only confirmation step;
								// Android requires the CALL_PHONE permission for it.
								Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+message));
								context.startActivity(intent);
							}
						})
						.setButton2Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						})
						.show();
					}
				}
			});
			return contentView;
		}
		class ViewHolder {
			TextView wareName, brandName, unit, typeName;
			CheckBox headcheck;
			ImageButton callBtn;
		}
		
		public void onDateChange(List<WareCode> list) {
			// Swaps in the new list by reference and redraws.
			this.list = list;
			notifyDataSetChanged();
		}
	}
	
	class MyTask extends AsyncTask<String, List<String>, ArrayList<WareCode>> {
		/**
		 * Set only when an exception occurs, which picks the network message over the no-data
		 * message.
		 */
		private boolean failed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;

		}

		@Override
		protected void onPostExecute(ArrayList<WareCode> result) {
			super.onPostExecute(result);

			/**
			 * 处理结果
			 */
			if (result == null) {
				Toast.makeText(DealerPermissionActivity.this, failed ? "您的网络不佳，请检查连接是否正常" : "无数据", Toast.LENGTH_LONG).show();
				isLoading = false;
				dialog.dismiss();
			} else {
				// list becomes the same object as list2, which the adapter also holds.
				list = result;
				listSize = list.size();
				// The first result creates and attaches the adapter; later results only swap its
				// list, and both paths update the two counters the same way.
				if (adapter == null) {
					System.out.println("进入适配器");
					adapter = new DearPermissionAdapter(DealerPermissionActivity.this, result);
					warecodeList.setAdapter(adapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading = false;
					dialog.dismiss();
				} else {
					adapter.onDateChange(result);
					isLoading = false;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					dialog.dismiss();
				}
				
			}

		}

		@Override
		protected ArrayList<WareCode> doInBackground(String... params) {

			// The loading dialog is requested from this background thread and appears once the UI
			// thread runs the posted work.
			showProgressBar();
			String path = null;
			// 预设下载地址

			path = Constants.HOST + "action=cityhousebuyerlist&page="
						+ page + "&rows=" + Constants.ROWS + "&accid=" + accid
						+ key + "&cthouseid=" + cthouseid;
			// Search mode URL-encodes the trimmed search text so spaces and non-ASCII characters
			// survive in the query.
			if (tag == 2) {// 搜索模式带上搜索内容
				path += "&findbox=" + Uri.encode(searchTxt.getText().toString().trim());
			}
			
			URI uri = URI.create(path);
			
			Log.v("lk", path);
			Log.v("llk", path);
			
			// 开始下载数据
			String result = HttpUtils.get(uri);
			
			
			try {
				JSONObject json = new JSONObject(result);
				Log.v("lk", json.toString());
				// A syserror reply shows the server's prompt and then falls through to return
				// null.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									DealerPermissionActivity.this, accid, accname,
									syserror);
						}
					});
				} else {
					// A missing or non-numeric total throws, which sets failed and gives the
					// network message.
					total = Integer.parseInt(json.getString("total"));
					JSONArray array = json.getJSONArray("rows");
					if (total >= 1) {
						page++;
						// Starts from a copy of list2, so an exception while parsing leaves list2
						// unchanged.
						ArrayList<WareCode> rows = new ArrayList<WareCode>(list2);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// BUYACCID becomes the id sent when a row is toggled, SELBJ the
							// permission flag compared with 1.00, ACCNAME the text in typeName;
							// warename and wareno both take CUSTNAME.
							wareid = obj.getString("BUYACCID");
							warename = obj.getString("CUSTNAME");
							wareno = obj.getString("CUSTNAME");
							brandname = obj.getString("LINKMAN");
							String retailsale = obj.getString("SELBJ");
							String sale1 = obj.getString("ACCNAME");
							String sale3 = obj.getString("ROWNUMBER");
							String noused = obj.getString("TEL");//座机
							String units = obj.getString("MOBILE");//手机
							WareCode wareCode = new WareCode(wareid, warename, wareno, brandname, retailsale, noused, units);
							wareCode.setSale1(sale1);
							wareCode.setSale3(sale3);
							// rows collects every page fetched so far and is returned whole, so
							// after the second page the adapter holds rows 1 to 2×ROWS, not just
							// the new page.
							rows.add(wareCode);
						}
						list2 = rows;
						return list2;
					} else if (total == 0) {
						return null;
					} else {
						// A negative total shows this toast and dismisses the dialog, then returns
						// null, so onPostExecute also shows the no-data toast.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(DealerPermissionActivity.this, "订货会商家请求出错",
										Toast.LENGTH_LONG).show();
								dialog.dismiss();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			return null;
		}
	}

	class MyWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			// The clear button is visible only while the search box has text.
			if (str.length() > 0) {
				clearBtn.setVisibility(View.VISIBLE);
			} else {
				clearBtn.setVisibility(View.GONE);
			}
		}
		
		
	}
	
	class MyClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.img_common_back:
				finish();
				break;

			case R.id.img_common_find:
				// A search restarts from page 1 in search mode.
				page = 1;
				tag = 2;
				// Empties list2, which is the adapter's list too, so the list shows empty until
				// the new page 1 arrives.
				list2.removeAll(list2);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
				break;

			case R.id.img_common_delete:
				// Emptying the text also hides the clear button through MyWatcher.
				searchTxt.setText("");
				// Only search mode needs a reload; in browse mode clearing the text is enough.
				if (tag == 2) {
					tag = 1;
					page = 1;
					if (adapter != null) {
						// Clears the shared rows so the reloaded page 1 does not follow the old
						// search results.
						list2.clear();
						list.clear();
						adapter.clear();
					}
					new MyTask().execute();
				}
				break;

			default:
				break;
			}
		}

	}

	
	@Override
	protected void onDestroy() {
		// Only the superclass teardown runs; no task or thread started here is cancelled.
		super.onDestroy();
	}
	
	
}
