/*
 * Lists extended registered accounts in a ListView, fetched page by page from the accregextendlist
 * service, and filters the loaded rows by account name as the user types. Each MyTask copies
 * listExtended, posts the current page, appends the parsed rows and stores the result in list
 * before refreshing or rebinding the adapter. afterTextChanged builds a new adapter over the rows
 * of list that match the search text, and a later page goes through the same filter whenever text
 * is present. Scrolling to the end while idle requests further pages until list holds total rows.
 */
package com.calsatro.skydstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.ExtendedAdapter;
import com.calsatro.skydstore.domain.Extended;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentExtended extends Fragment implements View.OnClickListener,
		TextWatcher, AbsListView.OnScrollListener {
	// 声明控件
	private ListView lv_extended;
	// 声明图片按钮
	private ImageButton imgBtn_clear;
	// 显示数字
	private TextView tv_showRecord, tv_totalRecord;
	// 视图
	private View view, footer;
	/**
	 * Every row loaded so far; the name filter reads from it, and a null task result rebinds it.
	 */
	private List<Extended> list = new ArrayList<Extended>();
	private ExtendedAdapter adapter;
	// 最后可见的item
	private int lastVisibleItem;
	// 是否在加载
	private boolean isLoading;
	/**
	 * Next page to request; it advances in doInBackground only when the response reports records.
	 */
	private int page = 1;
	// 总条数
	private int total;
	private EditText et_search;
	// 显示的条数
	private int showNumber;
	private String accname;
	private String accid;
	private String epid;
	/**
	 * Holds every page fetched and is never cleared here. Each task copies it before adding a page.
	 */
	List<Extended> listExtended = new ArrayList<Extended>();
	/**
	 * Created on first use in showProgressBar and reused afterwards.
	 */
	private Dialog dialog;
	private String key;
	private int totalItemCount;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_extended, null);
		initView();
		setListener();
		new MyTask().execute();
		return view;
	}

	private void initView() {
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		lv_extended = (ListView) view.findViewById(R.id.lv_extended);
		imgBtn_clear = (ImageButton) view
				.findViewById(R.id.img_extended_common_delete);
		tv_showRecord = (TextView) view
				.findViewById(R.id.tv_extended_common_showRecord);
		tv_totalRecord = (TextView) view
				.findViewById(R.id.tv_extended_common_totalRecord);
		et_search = (EditText) view.findViewById(R.id.et_extended_quick_search);
		footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_extended.addFooterView(footer);
	}

	private void setListener() {
		imgBtn_clear.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		lv_extended.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the clear button is registered here. Emptying the text runs afterTextChanged, whose
		// empty pattern matches every name, so all loaded rows are shown again.
		et_search.setText("");
	}

	// 显示数字
	public void showNumber() {
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + total);

	}

	// 实现TextWatcher接口
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// The shown count drops to zero on each edit; afterTextChanged then sets it from the filter
		// result.
		showNumber = 0;
		showNumber();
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
		// 按名称过滤已加载的数据，忽略大小写
		Pattern p = Pattern.compile(Pattern.quote(str), Pattern.CASE_INSENSITIVE);
		List<Extended> listSearch = new ArrayList<Extended>();
		for (int i = 0; i < list.size(); i++) {
			Extended e = list.get(i);
			// find matches anywhere in the name and ignores case, so "bo" matches "Robert".
			Matcher matcher = p.matcher(e.getAccname());
			if (matcher.find()) {
				listSearch.add(e);
			}
		}
		// A new adapter on the filtered rows replaces the old one, and later pages are filtered
		// the same way before they are shown.
		adapter = new ExtendedAdapter(getActivity(), listSearch);
		showNumber = listSearch.size();
		lv_extended.setAdapter(adapter);
		showNumber();

	}

	// 实现OnScrollListener接口

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index one past the last visible row, compared with totalItemCount, which includes the
		// footer.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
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
		// Compares the rows held with the total from the last response, for example 40 of 40;
		// isLoading is cleared so a later scroll checks again.
		if (list.size() == total) {
			isLoading = false;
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
		final Activity activity = getActivity();
		if (activity != null) activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showProgressBar() {
		// Needs an attached fragment, because getActivity is called here without the null check
		// that showToast makes.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(getActivity());
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	class MyTask extends AsyncTask<String, Void, List<Extended>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The field is replaced by a new copy, so appends made by this task do not change the
			// list that an earlier result handed to the adapter.
			listExtended = new ArrayList<Extended>(listExtended);
		}

		@Override
		protected void onPostExecute(List<Extended> result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			if (result == null) {
				// With no rows, an error or an exception, the rows already held in list are
				// rebound; the counters reset to zero only when no rows are held.
				adapter = new ExtendedAdapter(getActivity(), list);
				lv_extended.setAdapter(adapter);
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					showNumber = 0;
					total = 0;
					showNumber();
				}
			} else {
				Log.v("result", result.toString());
				list = result;
				// Counts all accumulated rows; when the filter runs below, it overwrites this with
				// the match count.
				showNumber = result.size();
				if (adapter == null) {
					adapter = new ExtendedAdapter(getActivity(), result);
					lv_extended.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					// With empty text the existing adapter is refreshed with every row; with text,
					// the filter runs again and replaces the adapter.
					if (et_search.getText().length() == 0) {
						adapter.onDateChange(result);
					} else {
						afterTextChanged(et_search.getText());
					}
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
				}
			}
		}

		@Override
		protected List<Extended> doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				// Rows are sorted by accid ascending, and the request asks for the fields listed
				// below.
				jsonObject.put("sort", "accid");
				jsonObject.put("order", "asc");
				jsonObject.put("accid", accid);
				jsonObject.put("fieldlist",
						"a.accid,a.accname,a.linkman,a.regdate,a.company");
				String response = HttpUtils.doPost("accregextendlist",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String jsonText = json.toString();
				// A syserror response is shown in a prompt dialog on the UI thread and ends in
				// null.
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
					// Every successful response overwrites total, and onLoad's end check relies on
					// it.
					total = json.getInt("total");
					if (total >= 1) {
						page = page + 1;
						// showToast posts to the UI thread, so a success toast appears for every
						// page fetched.
						showToast("获取成功");
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							// These locals shadow the accid and accname fields only inside the
							// loop; the request above has already used the fields.
							String accid = obj.getString("ACCID");
							String accname = obj.getString("ACCNAME");
							String linkman = obj.getString("LINKMAN");
							String company = obj.getString("COMPANY");
							String regdateText = obj.getString("REGDATE");
							// Keeps the first 11 characters of REGDATE; a shorter value throws,
							// and the catch below turns that into the network toast and a null
							// result.
							String regdate = regdateText.substring(0, 11);
							Extended e = new Extended(accid, accname, linkman,
									company, regdate);
							listExtended.add(e);
						}
						return listExtended;
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Parsing errors and missing fields also reach this catch, not only failed
				// requests.
				showToast("您的网络不佳，请检查连接是否正常");
				return null;
			}
			return null;
		}
	}
}
