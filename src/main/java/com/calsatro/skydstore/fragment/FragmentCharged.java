/*
 * Lists account money records in a ListView, fetched page by page from the accmoneylist service. A
 * find button switches to a search query and a clear button returns to the plain listing. Each
 * request is one MyTask: onPreExecute copies the accumulated listAccmoney, doInBackground posts
 * the current page and mode and appends the parsed rows, and onPostExecute makes that grown copy
 * the new listAccmoney and gives it to the adapter. Scrolling to the end while idle asks onLoad
 * for the next page, with isLoading preventing overlapping requests.
 */
package com.calsatro.skydstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.ChargedAdapter;
import com.calsatro.skydstore.domain.Accmoney;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCharged extends Fragment implements View.OnClickListener,
		TextWatcher, AbsListView.OnScrollListener {
	// 声明控件
	private ListView lv_charged;
	// 声明图片按钮
	private ImageButton imgBtn_clear, imgBtn_find;
	// 显示数字
	private TextView tv_showRecord, tv_totalRecord, tv_totalMoney;
	// 视图
	private View view, footer;
	/**
	 * Mirrors the last successful task result; both buttons clear it together with listAccmoney
	 * before a new query.
	 */
	private List<Accmoney> list = new ArrayList<Accmoney>();
	private ChargedAdapter adapter;
	// 最后可见的item
	private int lastVisibleItem;
	// 是否在加载
	private boolean isLoading;
	/**
	 * Next page to request. It starts at 1, both buttons reset it to 1, and doInBackground
	 * advances it only when the response reports at least one record.
	 */
	private int page = 1;
	// 总条数
	private int total;
	private EditText et_search;
	// 显示的条数
	private int showNumber;
	// 模式 1：刷新 2：搜索
	private int mode = 1;
	/**
	 * Sum from the server's totalcurr field; only mode 1 updates it, so a search keeps the figure
	 * from the last plain listing.
	 */
	private long totalMoney;
	private String accname;
	private String accid;
	private String epid;
	/**
	 * Rows accumulated across pages. A successful task replaces it with its grown copy, so after
	 * page 2 it holds pages 1 and 2 together.
	 */
	List<Accmoney> listAccmoney = new ArrayList<Accmoney>();
	private ProgressBar pb;
	private String key;
	private int totalItemCount;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, the case the InflateParams suppression covers.
		view = inflater.inflate(R.layout.fragment_charged, null);
		initView();
		setListener();
		// The spinner shows before the first request, and onPostExecute hides it on every result
		// while the fragment is attached.
		pb.setVisibility(View.VISIBLE);
		new MyTask().execute();
		return view;
	}

	private void initView() {
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		lv_charged = (ListView) view.findViewById(R.id.lv_charged);
		imgBtn_clear = (ImageButton) view
				.findViewById(R.id.img_charged_common_delete);
		imgBtn_find = (ImageButton) view
				.findViewById(R.id.img_charged_common_find);
		tv_showRecord = (TextView) view
				.findViewById(R.id.tv_charged_common_showRecord);
		tv_totalRecord = (TextView) view
				.findViewById(R.id.tv_charged_common_totalRecord);
		tv_totalMoney = (TextView) view
				.findViewById(R.id.tv_charged_showTotalMoney);
		et_search = (EditText) view.findViewById(R.id.et_charged_quick_search);
		pb = (ProgressBar)view.findViewById(R.id.progressBar);
		footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_footer_item, null);
		// The loading row starts hidden and is shown only while a further page is requested.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_charged.addFooterView(footer);

	}

	private void setListener() {
		imgBtn_clear.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		lv_charged.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_charged_common_delete:
			// Setting empty text also runs afterTextChanged, which hides this button.
			et_search.setText("");
			mode = 1;
			page = 1;
			if (adapter != null) {
				adapter.clear();
				listAccmoney.clear();
				list.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_charged_common_find:
			// Search mode sends the text of et_search as findbox instead of fs, and its results
			// leave the counters unchanged.
			mode = 2;
			page = 1;
			if (adapter != null) {
				adapter.clear();
				listAccmoney.clear();
				list.clear();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	// 显示数字
	public void showNumber() {
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + total);
		tv_totalMoney.setText("" + totalMoney);
	}

	public String getBalcurr() {
		// Both branches give the decimal text of totalMoney; zero gives "0".
		if (totalMoney == 0) {
			return "0";
		} else {
			return "" + totalMoney;
		}
	}

	// 实现TextWatcher接口
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		if (str.length() == 0) {
			imgBtn_clear.setVisibility(View.GONE);
		} else {
			imgBtn_clear.setVisibility(View.VISIBLE);
		}
	}

	// 实现OnScrollListener接口
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index one past the last visible row: first 10 with 8 visible gives 18, which equals
		// totalItemCount, footer included, once the end is reached.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More rows load only when the end of the list is visible and scrolling has stopped.
		if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	// 加载更多
	private void onLoad() {
		// showNumber counts the rows held and total is the server count from the last plain
		// listing; 40 of 40 means nothing is left.
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();

		}
	}

	/**
	 * 子线程不能更新UI,让主线程来更新
	 */
	public void showToast(final String msg) {
		// Once the fragment is detached, getActivity is null and the message is dropped.
		final Activity activity = getActivity();
		if (activity != null) activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	class MyTask extends AsyncTask<String, Void, List<Accmoney>> {
		private List<Accmoney> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copy taken on the UI thread, so the background thread appends to its own list and
			// not to listAccmoney itself.
			rows = new ArrayList<Accmoney>(listAccmoney);
		}

		@Override
		protected void onPostExecute(final List<Accmoney> result) {
			super.onPostExecute(result);
			// A detached fragment has no activity, so the result is dropped without touching any
			// view.
			if (getActivity() == null) {
				return;
			}
			pb.setVisibility(View.GONE);
			// Null stands for an error response, zero records or an exception; the rows already
			// shown stay as they are.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				return;
			} else {
				list = result;
				listAccmoney = result;
				// Counts every row accumulated so far, not just this page.
				showNumber = result.size();
				if (adapter == null) {
					adapter = new ChargedAdapter(getActivity(), result);
					lv_charged.setAdapter(adapter);
					isLoading = false;
				} else {
					adapter.onDateChange(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				if (mode == 1) {
					showNumber();
				}
			}

		}

		@Override
		protected List<Accmoney> doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "id");
				jsonObject.put("order", "asc");
				jsonObject.put("accid", accid);
				jsonObject.put("fieldlist", "a.id,a.notedate,a.curr,a.remark");
				// Mode 1 sends fs set to 2 and mode 2 sends findbox; both use the same page
				// counter.
				if (mode == 1) {
					jsonObject.put("fs", 2);
				} else if (mode == 2) {
					String findbox = et_search.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("accmoneylist",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String jsonText = json.toString();
				// A response whose text contains syserror is shown in a prompt dialog on the UI
				// thread, and the method then falls through to return null.
				if (jsonText.contains("syserror")) {
					final String syserror = json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid,
									accname, syserror);
						}
					});
				} else {
					int totals = json.getInt("total");
					long totalMoneys = json.getLong("totalcurr");
					// Only the plain listing updates total and totalMoney, which onLoad and
					// showNumber read.
					if (mode == 1) {
						total = totals;
						totalMoney = totalMoneys;
					}
					// With a total of zero the page number stays unchanged and null is returned.
					if (totals >= 1) {
						page = page + 1;
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String id = obj.getString("ID");
							String notedate = obj.getString("NOTEDATE");
							String curr = obj.getString("CURR");
							String remark = obj.getString("REMARK");
							Accmoney accmoney = new Accmoney(id, notedate,
									curr, remark);
							rows.add(accmoney);
						}
						return rows;

					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// JSON errors and missing fields also land here, not only failed requests, and all
				// of them show the same toast.
				showToast("您的网络不佳，请检查连接是否正常");
				return null;
			}
			return null;
		}
	}
}
