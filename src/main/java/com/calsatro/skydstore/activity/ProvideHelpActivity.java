/*
 * Shows a paged list of suppliers the user can pick from, and hands the picked one back to the
 * caller. MyTask posts the current page number, and a search or show-all flag chosen by tag, to
 * "providelisthelp". It parses the returned rows into Provide objects and appends them to the
 * pages already loaded. Scrolling to the bottom fetches the next page until the list holds total
 * rows. Tapping a row returns it with result code 0x20. A broadcast receiver appends suppliers
 * saved elsewhere. The UI thread and the task share page, tag, total, isLoading and list2.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.ProvideHelpAdapter;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择供应商帮助界面
 */ 
public class ProvideHelpActivity extends BaseActivity {

	// declare fields
	private ListView lv_shopHelp;
	private TextView tv_showRecord,tv_totalRecord;
	private EditText et_search;
	private ProvideHelpAdapter adapter;
	/**
	 * Replaced by each successful task result; its size is compared with total to decide whether
	 * more pages remain.
	 */
	private ArrayList<Provide> list = new ArrayList<Provide>();

	/**
	 * Starts at 1 and is incremented only after a page parses successfully; search and clear reset
	 * it to 1.
	 */
	private int page = 1;
	private String accid, accname, epid;
	/**
	 * Query mode: 2 sends the search box text as findbox, 3 sends showall, and any other value
	 * sends neither.
	 */
	private int tag = 1;
	/**
	 * Written by onScroll and read by onScrollStateChanged to detect that the list bottom is on
	 * screen.
	 */
	private int lastVisibleItem, totalItemCount;
	/**
	 * Blocks a second fetch from starting while one is still running.
	 */
	private boolean isLoading;
	/**
	 * Set from the server's "total" on the background thread, and raised by one for each supplier
	 * received by broadcast.
	 */
	private int total;
	private Dialog dialog;
	private View footer;

	private 	TextView tv_title;
	private 	ImageButton imgBtn_back,imgBtn_clear,imgBtn_find,addBtn;
	private 	LayoutInflater inflater;
	private String key;
	private int listSize;
	private boolean isVisible;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provide_help);
		initView();
		setListener();
		RegisterBroadcast();
		// Loads the first page as soon as the screen is built.
		new MyTask().execute();
	}
	
	private void initView() {
		Intent it = getIntent();
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		// Callers may preset the query mode; without the extra it stays in plain mode 1.
		tag = it.getIntExtra("TAG", 1);
		isVisible=it.getBooleanExtra("isVisible", false);
		
		tv_title=(TextView)findViewById(R.id.tv_common_title_help);
		imgBtn_back=(ImageButton)findViewById(R.id.img_common_back_help);
		imgBtn_clear=(ImageButton)findViewById(R.id.img_common_delete);
		imgBtn_find=(ImageButton)findViewById(R.id.img_common_find);
		et_search=(EditText)findViewById(R.id.et_quick_search);
		lv_shopHelp=(ListView)findViewById(R.id.lv_provder_help);
		addBtn=(ImageButton)findViewById(R.id.img_common_add_help);
		tv_title.setText("选择供应商");
		if (isVisible) {
			addBtn.setVisibility(View.VISIBLE);
		}else {
			addBtn.setVisibility(View.GONE);
		}
		tv_showRecord=(TextView)findViewById(R.id.tv_common_showRecord);
		tv_totalRecord=(TextView)findViewById(R.id.tv_common_totalRecord);
		inflater = LayoutInflater.from(this);
		// The footer starts with its loading row hidden; it is shown only while a further page is
		// being fetched.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_shopHelp.addFooterView(footer);
	}
	
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_clear.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		lv_shopHelp.setOnItemClickListener(this);
		lv_shopHelp.setOnScrollListener(this);
		addBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_common_back_help:
			onBackPressed();
			break;
		case R.id.img_common_add_help:
			Intent intent= new Intent();
			intent.putExtra("accid", accid);
			intent.setClass(this, ProvideAddActivity.class);
			intent.putExtra("TAG", 2);
			startActivity(intent);
			break;
		// Leaving search mode reloads the plain list from page 1; the search text is emptied in
		// either mode.
		case R.id.img_common_delete:
			if (tag == 2) {
				page = 1;
				tag = 1;
				if (adapter != null) {
					adapter.clear();
				}
				new MyTask().execute();
			}
			et_search.setText("");
			break;
		case R.id.img_common_find:
				// Restarts paging in search mode, so the next request carries the current search
				// box text.
				page = 1;
				tag = 2;
				if (adapter != null) {
					adapter.clear();
				}
				new MyTask().execute();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		
		// The footer row was added without data, so tapping it yields null and is ignored here.
		Provide provide=(Provide)lv_shopHelp.getItemAtPosition(position);
		if (provide == null) {
			return;
		}
		Intent it=new Intent();
		it.putExtra("provide", provide);
		// The caller reads the chosen supplier from the "provide" extra under result code 0x20.
		setResult(0x20,it);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 0x20:
			// A result with code 0x20 is passed unchanged to this screen's own caller, which then
			// closes.
			setResult(0x20,data);
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		String str = s.toString();
		if (str.length()!=0) {
			imgBtn_clear.setVisibility(View.VISIBLE);
		} else {
			imgBtn_clear.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// This is one past the last visible index. For example, first 10 plus 6 visible gives 16,
		// which equals a totalItemCount of 16 once the last row (the footer) shows.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
			// scrolled to the bottom and idle: load the next page
			if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
				isLoading=true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	
	
	private void onLoad() {
		// Once every row the server reported is loaded, no request is sent and the user is told
		// everything is loaded.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}
	
	public void showProgressBar() {
		// Posted to the UI thread so that doInBackground can call it; onPostExecute dismisses the
		// dialog and nulls it so the next call builds a fresh one.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(ProvideHelpActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * Holds the last successful result; each task starts from a copy of it, so a new page is
	 * appended after the rows already shown.
	 */
	ArrayList<Provide> list2 = new ArrayList<Provide>();

	class MyTask extends AsyncTask<String, Void, ArrayList<Provide>> {
		private ArrayList<Provide> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading=true;
			// The copy is taken on the UI thread before doInBackground adds to it.
			rows = new ArrayList<Provide>(list2);
		}

		@Override
		protected void onPostExecute(ArrayList<com.calsatro.skydstore.domain.Provide> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result means a server error, no rows, or an exception; the shown list is kept
			// and only the loading state is cleared.
			if (result != null) {
				list = result;
				list2 = result;
				listSize = list.size();
				// The first successful load creates the adapter; later loads pass the whole
				// accumulated list to onDateChange.
				if (adapter == null) {
					adapter = new ProvideHelpAdapter(ProvideHelpActivity.this, result);
					lv_shopHelp.setAdapter(adapter);
					tv_showRecord.setText(""+listSize);
					tv_totalRecord.setText(""+total);
					isLoading=false;
				} else {
					adapter.onDateChange(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					tv_showRecord.setText(""+listSize);
					tv_totalRecord.setText(""+total);
				}
			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		}

		@Override
		protected ArrayList<com.calsatro.skydstore.domain.Provide> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "provid");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "provid,provname,pricetype,discount");
				if (tag == 2) {
					String findbox = et_search.getText().toString().trim().replace(" ", "");
					jsonObject.put("findbox", findbox);
				} else if (tag == 3) {
					jsonObject.put("showall", 1);
				}
				String response=HttpUtils.doPost("providelisthelp", jsonObject, 0);
				JSONObject json=new JSONObject(response);
				// A "syserror" reply is shown in a prompt dialog on the UI thread, and no rows are
				// returned.
				if (json.has("syserror")) {
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ProvideHelpActivity.this,accid, accname, syserror);
						}
					});
					return null;
				} else {
				total = json.getInt("total");
				JSONArray array = json.getJSONArray("rows");
				// With no matching rows the task returns null, so the current list and counters
				// stay unchanged.
				if (total < 1) {
					return null;
				} else {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String provid = obj.getString("PROVID");
						String provname = obj.getString("PROVNAME");
						String pricetype = obj.getString("PRICETYPE");
						String discount = obj.getString("DISCOUNT");
						Provide prov = new Provide();
						prov.setProvid(provid);
						prov.setProvname(provname);
						prov.setPricetype(pricetype);
						prov.setDiscount(discount);
						rows.add(prov);
					}
					// Advanced only here, so a failed request is retried with the same page
					// number.
					page++;
				return rows;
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
	
	private void RegisterBroadcast() {
		IntentFilter filter=new IntentFilter();
		// Notifications with this action deliver newly saved suppliers; the receiver is
		// unregistered in onDestroy.
		filter.addAction("action.provadd.save");
		registerReceiver(MReceiver, filter);
	}
	
	BroadcastReceiver MReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.provadd.save")) {
				Provide provid=(Provide)intent.getSerializableExtra("provide");
				// Before any page has loaded, the new supplier becomes the list's only row and
				// both counters read 1.
				if (adapter==null) {
					list.add(provid);
					adapter=new ProvideHelpAdapter(ProvideHelpActivity.this, list);
					lv_shopHelp.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					tv_showRecord.setText("1");
					tv_totalRecord.setText("1");
				}else {
					// addItem's return value is shown as the row count, and total grows by one to
					// match.
					listSize = adapter.addItem(provid);
					total+=1;
					tv_showRecord.setText(""+listSize);
					tv_totalRecord.setText(""+total);
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(MReceiver);
	}
}
