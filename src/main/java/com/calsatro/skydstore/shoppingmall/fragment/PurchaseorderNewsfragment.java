/*
 * Shows the goods list for purchase ordering, fetched page by page from the cityhousebuywarelist
 * action and filtered by the search text in findbox. Loading runs through MyTask: onPreExecute
 * copies the current list, doInBackground posts the page request and appends the parsed Kcjgfx
 * rows to that copy, and onPostExecute removes duplicate numbers, swaps the copy in as list and
 * pushes it to the adapter. page, total, list and isDoneLoading are shared between the task and
 * the scroll, refresh, search and delete entry points; refresh, search and delete reset page to 1
 * and clear the list before a fresh load. initView must run before any load, because it wires the
 * views and reads jxstag and cthouseid.
 */
package com.calsatro.skydstore.shoppingmall.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.fragment.MyLazyFragment;
import com.calsatro.skydstore.lib.MultiColumnListView;
import com.calsatro.skydstore.lib.internal.PLA_AbsListView;
import com.calsatro.skydstore.lib.internal.PLA_AdapterView;
import com.calsatro.skydstore.shoppingmall.activity.AddOrderActivity;
import com.calsatro.skydstore.shoppingmall.adapter.PurchasingordermallAdapter;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.PrefUtility;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 采购下单页面
 */
public class PurchaseorderNewsfragment extends MyLazyFragment implements
		PLA_AdapterView.OnItemClickListener, PLA_AbsListView.OnScrollListener {
	private SwipeRefreshLayout refreshLayout;
	private View view;
	private MultiColumnListView mListView = null;
	/**
	 * position and number hold the last values parsed from the preference in onResume.
	 */
	private String position = "0", number;
    /**
     * Next page to request. It starts at 1, and doInBackground increments it after each response
     * with a positive total.
     */
    private int page = 1;
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	private String accid = "1"; // 账套id
	private Kcjgfx jgfx; // 商品实体
	private PurchasingordermallAdapter allAdapter;
	private String findbox = "", scans = ""; // 搜索和二维码
	private ImageView topImg, showImage;
	private String output;
	private Intent intent;
	private Dialog dialog;
	private LayoutInflater inflater;
	private String stagtag, omid;
	/**
	 * total is the server's record count from the last response, and listSize is the number of
	 * rows held; both are written into showRecord and totalRecord.
	 */
	private int total, listSize;
	private TextView showRecord, totalRecord;
	private String key, jxstag, paramInfo, cthouseid;
	/**
	 * Recorded by onScroll so that onScrollStateChanged can tell when the bottom of the list has
	 * been reached.
	 */
	private int lastVisibleDoneItem;

	private int totalDoneItemCount;
	/**
	 * True while a request is running or a load-more has been triggered, so repeated scroll events
	 * cannot start extra requests.
	 */
	private boolean isDoneLoading;
	/**
	 * Set once the layout is inflated; lazyLoad does nothing until then.
	 */
	private boolean isPrepared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across calls, so only the first call inflates the layout and
		// starts loading, and the list keeps its data on later calls.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_purchasingmall_good,container, false);
			isPrepared = true;
			lazyLoad(); // 判断准备完毕在去加载数据
		}
		// A cached view may still be attached to the container from an earlier call, and Android
		// rejects adding a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@Override
	protected void lazyLoad() {
		// page is reset even when loading is skipped, so the next real load starts from the first
		// page.
		page = 1;
		// isVisible comes from the lazy-fragment base class; loading waits until the view is
		// inflated and the fragment is visible.
		if (!isPrepared || !isVisible) {
			return;
		}
		initView();
		Log.v("lk", "到lazy这一步");
		new MyTask().execute();
	}

	private void initView() {
		// These values are read before MyTask starts, because doInBackground sends jxstag and
		// cthouseid with every request.
		accid = MainActivity.accid;
		key = SingatureUtil.getSingature(MainActivity.epid);
		stagtag = getActivity().getIntent().getStringExtra("stagtag");
		showImage = (ImageView) view.findViewById(R.id.listitem_image2);
		topImg = (ImageView) view.findViewById(R.id.ib_view);
		mListView = (MultiColumnListView) view.findViewById(R.id.list);
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		jxstag = getActivity().getIntent().getStringExtra("jxstag");
		cthouseid = getActivity().getIntent().getStringExtra("cthouseid");
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		Log.v("lk", "全部"+omid);

		// 置顶
		topImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allAdapter != null) {
					// Jumps back near the top; the button is shown only once the first visible
					// item index is 5 or more.
					mListView.setSelection(1);
					allAdapter.notifyDataSetInvalidated();
				}
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh starts over from page 1 with an empty list, so the task's copy
				// carries no old rows.
				page = 1;
				if (allAdapter != null) {
					list.clear();
					allAdapter.clear();
				}
				new MyTask().execute();
				// The spinner is stopped after a fixed 3000 ms, whether or not the request has
				// finished.
				new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 3000);
			}
		});
		refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);//刷新颜色变化
		refreshLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
		refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);// 设定下拉圆圈的背景
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);// 设置圆圈的大小

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/************************** 刷新加载（适用集体更新） *********************************************/
	public void find(String find) {
		// 先清空list值再重新加载
		if (find == null || find.equals("")) {
			// A null search is treated like an empty one, so findbox is always a string when the
			// request is built.
			findbox = "";
		} else {
			findbox = find;
		}
		// Each new search restarts paging and discards the rows of the previous search before
		// loading.
		page = 1;
		if (allAdapter != null) {
			list.clear();
			allAdapter.clear();
		} // 刷新适配器里的数据
		new MyTask().execute();
	}

	// 删除刷新
	public void delete() {
		// After a delete, the search filter is dropped and the whole list is reloaded from page 1.
		findbox = "";
		page = 1;
		if (allAdapter != null) {
			list.clear();
			allAdapter.clear();
		} // 刷新适配器里的数据
		new MyTask().execute();
	}

	// 加载更多
	private void onLoad() {
		// Loading stops once the accumulated list size reaches the server total or every page
		// was received.
		if (list.size() == total || (page - 1) * Constants.ROWS >= total) {
			// Example: with total 45 and three pages received, page is 4, so the second test
			// compares 3 * Constants.ROWS with 45. The flag goes back to false, so a later scroll
			// to the bottom shows the message again.
			isDoneLoading = false;
			Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// 滑到底部且停止滚动时加载更多
		if (totalDoneItemCount == lastVisibleDoneItem
				&& scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isDoneLoading) {
				// The flag is set before onLoad so that a second idle event at the bottom cannot
				// start another request.
				isDoneLoading = true;
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalDoneItemCount) {
		// getChildAt indexes the attached child views; when firstVisibleItem is 0 this is the top
		// row, and its top offset decides whether pull-to-refresh is allowed.
		View firstView = view.getChildAt(firstVisibleItem);
		// One past the index of the last visible item. It equals totalDoneItemCount exactly when
		// the last item is on screen, e.g. first 36, 4 visible, 40 total.
		lastVisibleDoneItem = firstVisibleItem + visibleItemCount;
		this.totalDoneItemCount = totalDoneItemCount;
		if (firstVisibleItem >= 5) {
			topImg.setVisibility(View.VISIBLE);
		} else {
			topImg.setVisibility(View.GONE);
		}
		// 第一项在顶部完全可见时才允许下拉刷新
		if (firstVisibleItem == 0
				&& (firstView == null || firstView.getTop() == 0)) {
			// Refresh is enabled only at the very top, so the swipe gesture does not take over
			// normal upward scrolling of the list.
			refreshLayout.setEnabled(true);
		} else {
			refreshLayout.setEnabled(false);
		}
	}

	// 采购下单listview点击 传值
	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view,
			int position, long id) {
		jgfx = (Kcjgfx) mListView.getItemAtPosition(position);
		// The integer part of the retail value chooses the path. "12.50" gives 12, which shows a
		// prompt instead of opening an order; "0.00" gives 0, which opens AddOrderActivity.
		if (getIntMoneyNum(jgfx.getRetail()) >= 1) {
			Toast.makeText(getActivity(), "请加盟", Toast.LENGTH_SHORT).show();
		} else {
			// 传值
			Intent intent = new Intent(getActivity(), AddOrderActivity.class);
			intent.putExtra("cthouseid", cthouseid);
			intent.putExtra("pagetag", 1);
			// 在这个地方重新赋值
			intent.putExtra("henumber", ""+getIntMoneyNum(jgfx.getOrdAmount()));
			intent.putExtra("wareid", jgfx.getNumber());
			intent.putExtra("position", position);
			// Request code 0; the list position is passed along with the ware id.
			startActivityForResult(intent, 0);
		}
	}

	// 显示对话框
	public void showProgressBar() {
		// The activity is captured once because doInBackground calls this method off the UI thread
		// and the fragment may already be detached; the dialog itself is built on the UI thread.
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(activity);
				dialog.show();
			}

		});
	}

	public void prepareNumber() {
		listSize = 0;
		total = 0;
		showRecord.setText(listSize + "");
		totalRecord.setText(total + "");
	}

	// 取金额字符串的整数部分
	private int getIntMoneyNum(String moneyStr) {
		// Only the text before the first dot is kept, e.g. "12.80" becomes "12"; a string without
		// a dot is parsed whole. Integer.parseInt throws NumberFormatException on text that is not
		// an integer.
		String result = moneyStr;
		if (moneyStr.indexOf(".") > 0) {
			result = moneyStr.substring(0, moneyStr.indexOf("."));
		}

		return Integer.parseInt(result);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("lk", "这个是用来测试用的");
		// The preference holds "position|number" for this cthouseid, and "a" is the default
		// meaning nothing is stored. Example: "3|5" updates the adapter row at position 3 with
		// number "5". The update waits until data has loaded, because the adapter and list are
		// empty before the first MyTask finishes.
		String outputString = PrefUtility.get("WAREID1"+cthouseid, "a");
		 if (!outputString.equals("a") && allAdapter != null && list.size() != 0) {
		 String[] s = outputString.split("\\|");
		 Log.v("lk", "可以处理得数据");
		 position = s[0];
		 number = s[1];
		 allAdapter.updateNumberStatus(Integer.valueOf(position), number);
		 }
	}

	//// 请求网络加载数据
	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
		/**
		 * Working copy of list for this run. New rows are appended here, so the shown list is
		 * untouched until onPostExecute replaces it.
		 */
		private List<Kcjgfx> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks further load-more triggers while the request runs. onPostExecute sets it
			// back to false.
			isDoneLoading = true;
			rows = new ArrayList<Kcjgfx>(list);
		}

		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			// 隐藏对话框
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (getActivity() == null) {
				return;
			}
			if (result == null) {
				isDoneLoading = false;
				// A null result means a server error, a zero total or a failed request. The
				// no-data image is shown only when nothing was loaded before, so a failed later
				// page keeps the existing rows.
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					// 显示无数据图片
					showImage.setVisibility(View.VISIBLE);
				}
			} else {
				// Removes later rows whose getNumber equals an earlier one, keeping the first
				// occurrence: numbers A, B, A, C become A, B, C. Scanning j downward keeps the
				// indexes still to be checked valid after each removal.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNumber()
								.equals(result.get(j).getNumber())) {
							result.remove(j);
						}
					}
				}
				// result is the copy of the list that doInBackground appended to, so list holds
				// every page loaded so far, not only the latest one.
				list = result;
				listSize = list.size();
				if (listSize > 0) {
					showImage.setVisibility(View.GONE);
				}
				// 把数据更新到ListView
				if (allAdapter == null) {
					// The first successful load creates the adapter on result itself; later loads
					// pass the new list to updateData.
					allAdapter = new PurchasingordermallAdapter(getActivity(),
							result,cthouseid);
					mListView.setAdapter(allAdapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isDoneLoading = false;
				} else {
					allAdapter.updateData(result);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isDoneLoading = false;
				}
			}
		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			// Called from the background thread; showProgressBar posts the dialog to the UI thread
			// itself.
			showProgressBar();
			String url = Constants.HOST_NEW_JAVA_MALL
					+ "action=cityhousebuywarelist";
			try {
                JSONObject param = new JSONObject();
                // Fixed request fields. page and rows set the paging window, findbox carries the
                // search text, and newtag is always "1".
                param.put("flyang", "20150107");
                param.put("page", page);
                param.put("rows", Constants.ROWS);
                param.put("jxstag", jxstag);
                param.put("cthouseid", cthouseid);
                param.put("findbox", findbox);
				param.put("newtag","1");
                String result = HttpUtils.doPostBuy("cityhousebuywarelist", param, 0);
				JSONObject object = new JSONObject(result);
				// A syserror key means the server rejected the request. Its message is shown in a
				// dialog, and the method falls through to return null.
				if(object.has("syserror")) {
                    final String syserror = object.getString("syserror");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(getActivity(), "", "",
                                    syserror);
                        }
                    });
                } else {
                    // total is written here on the background thread and read later in
                    // onPostExecute and onLoad.
                    total = object.getInt("total");
                    if (total > 0) {
                        // page moves on only when the total is positive, so a response with zero
                        // total or an error leaves page unchanged for the next request.
                        page++;
                        JSONArray array = object.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            object = array.getJSONObject(i);
                            String TEL = object.getString("TEL");
                            String WAREID = object.getString("WAREID");
                            String retailsale = object.getString("RETAILSALE");
                            String opday = object.getString("OPENDAY");
                            String MOBILE = object.getString("MOBILE");
                            String wareName = object.getString("WARENAME");
                            String CITYREMARK = object.getString("CITYSALE");
                            String ID = object.getString("ID");
                            // The response keys do not match the setters: LINKMAN is stored as the
                            // locked tag, CITYSALE as the time and ID as the ware id.
                            String lockedtag = object.getString("LINKMAN");
                            String ORDAM = object.getString("ORDAMT");
                            String IMAGENAME0 = object.getString("IMAGENAME0");
                            jgfx = new Kcjgfx(TEL, WAREID, retailsale, opday, MOBILE);
                            jgfx.setSkc(wareName);
                            jgfx.setTime(CITYREMARK);
                            jgfx.setLockedTag(lockedtag);
                            jgfx.setWareid(ID);
                            jgfx.setImageurl(IMAGENAME0);
                            jgfx.setOrdAmount(ORDAM);
                            rows.add(jgfx);
                        }
                        return rows;
                    }
                }
			} catch (Exception e) {
				// Any network or parse exception shows a network warning toast on the UI thread,
				// if the fragment is still attached, and the method returns null.
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

}
