/*
 * Shows a paged list of note entries (date, note number, remark, three amounts) fetched over HTTP,
 * with three summed amounts above it. onCreate builds the views, getInfo shows the sums either
 * from SharedPreferences or through totalTask, and myTask loads the first page. Later pages load
 * when the list is scrolled to its end and left idle, through myScroll and onLoad. Each myTask run
 * copies the current list, appends one page and hands the whole list back to the adapter. Both
 * tasks share the dialog, message and page fields, and mHScrollViews keeps the header, footer and
 * row scroll views at one horizontal offset.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.IncomeCheckAdapter;
import com.calsatro.skydstore.domain.IncomeCheck;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.MyScrollView6;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeChecklActivity extends BaseActivity {
	private ImageButton backBtn;
	private TextView titleTxt, shouldIncomeTxt;
	private TextView incomedTxt, totalCurrTxt;
	private TextView totalRecord, showRecord;
	private Intent intent;
	/**
	 * myScroll writes lastVisibleItem and totalItemCount; total is the row count from the latest
	 * page response, and listSize is the count shown on screen.
	 */
	private int lastVisibleItem, totalItemCount, total, listSize;
	private String accid, accname, epid, stat;
	private Dialog dialog;
	/**
	 * Next page to request; it starts at 1 and grows only after a response whose total is above 0.
	 */
	private int page = 1;
	/**
	 * Each successful myTask replaces this whole list, so its indexes match the adapter rows that
	 * item clicks report.
	 */
	private List<IncomeCheck> list = new ArrayList<IncomeCheck>();
	private IncomeCheck income;
	private String date, remark, balance, incomed, shouldincome;
	private String key;
	private ListView infoList;
	private boolean isLoading;
	private View footer;
	private String message;
	private SharedPreferences sp;
	private Editor et;
	private IncomeCheckAdapter adapter;
	private LayoutInflater inFlater;
	/**
	 * totalTask fills these in the background and its onPostExecute reads them; they stay 0 until
	 * a response has result 1.
	 */
	private double shouldincomeCurr, incomedCurr, balanceCurr;
	public HorizontalScrollView mTouchView;
	protected List<MyScrollView6> mHScrollViews = new ArrayList<MyScrollView6>();
	private MyScrollView6 headerScroll, footScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_incomecheckl);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// These static fields of MainActivity must already be set, since every request is built
		// from them.
		epid = MainActivity.epid;
		accid = MainActivity.accid;
		accname = MainActivity.accname;

		// The key is appended unchanged to the end of every page URL.
		key = SingatureUtil.getSingature(epid);
		initView();
		getInfo();
		// getInfo may already have started totalTask, so two tasks can run at once, and each calls
		// showProgressBar.
		new myTask().execute();
	}

	private void initView() {
		titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
		titleTxt.setText("应收款对账表");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		infoList = (ListView) findViewById(R.id.infoList);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		shouldIncomeTxt = (TextView) findViewById(R.id.tv_shouldincome);
		incomedTxt = (TextView) findViewById(R.id.tv_incomed);
		totalCurrTxt = (TextView) findViewById(R.id.tv_balancecurr);
		// 初始化listview滚动部分
		headerScroll = (MyScrollView6) findViewById(R.id.scroll_title);
		footScroll = (MyScrollView6) findViewById(R.id.scroll_foot);
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);

		inFlater = LayoutInflater.from(getApplicationContext());
		// The footer is added before any adapter is set, with its loading area hidden until a
		// scroll triggers a load; it also counts in the totalItemCount that myScroll receives.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		infoList.setOnScrollListener(new myScroll());

		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == backBtn.getId()) {
					onBackPressed();
				}
			}
		});
	}

	private void showProgressBar() {
		// Called from doInBackground, so the dialog must be built on the UI thread. The field
		// holds only the most recently created dialog, and that is the one any later dismiss
		// closes.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = LoadingDialog
						.getLoadingDialog(IncomeChecklActivity.this);
				dialog.show();
			}
		});
	}

	private void onLoad() {
		// With a total of 45 and pages of 20, the list grows 20, 40, 45; at 45 it equals total,
		// and loading stops with a toast.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();

		} else {
			new myTask().execute();
		}

	}

	private void getInfo() {
		intent = getIntent();
		stat = intent.getStringExtra("stat");
		// The stat extra is the URL of the totals request. Cached amounts are reused only when it
		// matches the last URL fetched, and the empty default forces a fetch on first use.
		sp = getSharedPreferences("INCOMECHECK", MODE_PRIVATE);
		String oldstat = sp.getString("URI", "");
		if (oldstat.equals(stat)) {
			shouldIncomeTxt.setText(sp.getString("SHOULDINCOME", "0.00"));
			incomedTxt.setText(sp.getString("INCOMED", "0.00"));
			totalCurrTxt.setText(sp.getString("BALANCE", "0.00"));
		} else {
			new totalTask().execute(stat);
		}

	}

	public class totalTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The pattern gives two decimals, e.g. 1234.5 becomes "1234.50".
			DecimalFormat df = new DecimalFormat("0.00");
			String sic, ic, bc;
			sic = df.format(shouldincomeCurr);
			ic = df.format(incomedCurr);
			bc = df.format(balanceCurr);
			shouldIncomeTxt.setText(sic);
			incomedTxt.setText(ic);
			totalCurrTxt.setText(bc);
			// These texts are cached under the URI saved in doInBackground, so getInfo can show
			// them next time without a request.
			sp = getSharedPreferences("INCOMECHECK", MODE_PRIVATE);
			et = sp.edit();
			et.putString("SHOULDINCOME", sic);
			et.putString("INCOMED", ic);
			et.putString("BALANCE", bc);
			et.commit();
			dialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			URI uri = URI.create(params[0]);
			sp = getSharedPreferences("INCOMECHECK", MODE_PRIVATE);
			et = sp.edit();
			// The URI is saved before the request runs, so it is cached whatever the outcome,
			// together with whatever the amount fields hold afterward.
			et.putString("URI", params[0]);
			et.commit();
			String result = HttpUtils.get(uri);
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				// Any "syserror" anywhere in the response text shows the prompt and leaves the
				// amounts unchanged.
				if (json.toString().contains("syserror")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(IncomeChecklActivity.this,
									accid, accname,"您的账号在另一台设备登入！");
						}
					});
				} else if (json.getInt("result") == 1) {
					shouldincomeCurr = json.getDouble("TOTALCURR0");
					incomedCurr = json.getDouble("TOTALCURR1");
					balanceCurr = json.getDouble("BALCURR");
					// myTask's onPostExecute shows this text as a toast.
					message = json.getString("MESS");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	private class myTask extends AsyncTask<String, List<String>, List<IncomeCheck>> {
		private List<IncomeCheck> rows;

		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is made on the UI thread before the background step. Rows are appended to
			// the copy, not to the list the adapter is showing.
			rows = new ArrayList<IncomeCheck>(list);
		}

		@Override
		protected void onPostExecute(List<IncomeCheck> result) {
			super.onPostExecute(result);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (message != null && !"".equals(message)) {
				Toast.makeText(IncomeChecklActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
			// null comes back when total is 0, on the session prompt, or when parsing throws; the
			// shown count is then 0 if no rows are listed.
			if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}

				dialog.dismiss();
			} else {
				// The combined list becomes the current one, so the next run copies it and appends
				// after it.
				list = result;
				listSize = list.size();
				// The adapter is built once, on the first result; later pages only pass it the new
				// combined list.
				if (adapter == null) {
					adapter = new IncomeCheckAdapter(IncomeChecklActivity.this,
							result, myItemListener);
					infoList.setAdapter(adapter);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
					dialog.dismiss();
				} else {
					adapter.updateData(result);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
					dialog.dismiss();
				}
			}
		}

		@Override
		protected List<IncomeCheck> doInBackground(String... params) {
			showProgressBar();
			String url = Constants.HOST + "action=listincomecheck&page="
					+ page + "&rows=" + Constants.ROWS + "&epid=" + epid + key;
			URI uri = URI.create(url);
			String result = HttpUtils.get(uri);
			JSONObject json;
			try {
				json = new JSONObject(result);
				if (json.toString().contains("syserror")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(IncomeChecklActivity.this,
									accid, accname,"您的账号在另一台设备登入！");
						}
					});
				} else {
					total = json.getInt("total");
					// With a total of 0, null is returned and page stays unchanged.
					if (total > 0) {
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							date = json.getString("NOTEDATE");
							// A single space or a one-character value is left as is; longer dates
							// are split after the tenth character onto two lines.
							if (!date.equals(" ") && date.length() != 1) {
								String s1 = date.substring(0, 10);
								String s2 = date.substring(10, date.length());
								date = s1 + "\n" + s2;
							}
							remark = json.getString("REMARK");
							shouldincome = json.getString("CURR0");
							incomed = json.getString("CURR1");
							balance = json.getString("CURR2");
							String noteno = json.getString("NOTENO");
							// Note numbers are split after the eighth character, e.g.
							// "ABCDEFGH1234" becomes "ABCDEFGH\n1234".
							if (!noteno.equals(" ") && noteno.length() != 1) {
								String n1 = noteno.substring(0, 8);
								String n2 = noteno.substring(8, noteno.length());
								noteno = n1 + "\n" + n2;
							}
							String noteType = json.getString("NOTETYPE");

							// The constructor takes balance third and noteno fourth, ahead of the
							// two other amounts.
							income = new IncomeCheck(date, remark, balance, noteno, shouldincome, incomed, noteType);
							rows.add(income);
						}
						return rows;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	private class myScroll implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// This is one past the last visible position; it equals totalItemCount only when the
			// last item, the footer, is on screen.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			IncomeChecklActivity.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (totalItemCount == lastVisibleItem
					&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLoading) {
					// Set before onLoad so that further idle events cannot start a second load.
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.VISIBLE);
					onLoad();

				}
			}
		}
	}

	private IncomeCheckAdapter.MyItemClickListener myItemListener = new IncomeCheckAdapter.MyItemClickListener() {
		@Override
		public void MyClick(View view, int index) {
			String noteType = list.get(index).getNoteType();
			// Only note types "CG" and "CT" open a detail screen; other rows ignore the click.
			if ("CG".equals(noteType) || "CT".equals(noteType)) {
				Intent intent = new Intent(IncomeChecklActivity.this, NoteDetailsActivity.class);
				String no = list.get(index).getNoteno();
				// Removes the line break added while parsing, giving back the note number as the
				// server sent it.
				no = no.replace("\n", ""); 
				intent.putExtra("noteno", no);
				intent.putExtra("noteType", noteType);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Each registered view except the one being touched follows the reported offset.
		for (MyScrollView6 scrollView : mHScrollViews) {
			// 防止重复滑动
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}

	/**
	 * 添加滑动的HorizontalScrollView
	 * 
	 * @param hScrollView
	 */
	public void addHViews(final MyScrollView6 hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			// The newest registered view gives the current offset, since all views are kept in
			// step.
			MyScrollView6 scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			// 新加入的视图滚动到与已有视图相同的横向位置
			if (scrollX != 0) {
				// The scroll is posted so it runs after the new view has been laid out.
				infoList.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		// Added after reading the offset, so the new view is never its own reference.
		mHScrollViews.add(hScrollView);
	}

}
