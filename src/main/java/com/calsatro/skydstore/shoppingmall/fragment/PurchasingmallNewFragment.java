/*
 * Shows a paged, multi-column list of wares for one cthouseid, fetched by the inner AsyncTask from
 * a JSON endpoint and merged into one growing list. The first fetch is deferred until the view is
 * inflated and the fragment is visible. Pull-to-refresh, the public search and reload methods, and
 * scrolling to the end all share the page counter: they either reset it to 1 and clear the data,
 * or advance it and run a new task. Each task copies the current list, appends one page, drops
 * rows whose retail value repeats, and hands the merged list to the adapter. Other public methods
 * toggle the adapter's checks or clear the list on the server from a background thread.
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
import com.calsatro.skydstore.shoppingmall.activity.PurchasingcartMallActivity;
import com.calsatro.skydstore.shoppingmall.activity.PurchasingcartMallDetailActivity;
import com.calsatro.skydstore.shoppingmall.adapter.PurchasingmallAdapter;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a PurchasingcartMallActivity, because initView casts getActivity() to
 * it and onPostExecute calls its methods.
 */
public class PurchasingmallNewFragment extends MyLazyFragment implements
		PLA_AdapterView.OnItemClickListener, PLA_AbsListView.OnScrollListener {
	private MultiColumnListView mListView = null;
	private PurchasingmallAdapter allAdapter;
	/**
	 * lastVisibleDoneItem and totalDoneItemCount are captured in onScroll so that
	 * onScrollStateChanged can tell when the last row is on screen; listSize mirrors list.size()
	 * after each load.
	 */
	private int listSize, lastVisibleDoneItem, totalDoneItemCount;
	/**
	 * This is the 1-based page sent to the server. Every fresh load resets it to 1, and
	 * doInBackground increments it only when the server reports a positive total.
	 */
	private int page = 1;
	/**
	 * This is the server's count of all matching rows. onLoad compares it with list.size() to
	 * decide whether another page exists.
	 */
	private int total;
	private SwipeRefreshLayout refreshLayout;
	private String key, cthouseid;
	private Kcjgfx jgfx;
	private PurchasingcartMallActivity purchasingcartmallActivity;
	private ImageView showImage, topImg;
	private TextView showRecord, totalRecord;
	/**
	 * This is set once the view is inflated, and lazyLoad does nothing until then.
	 */
	private boolean isPrepared;
	/**
	 * This holds the rows of every page loaded so far. Each task's result replaces it wholesale,
	 * and fresh loads clear it first.
	 */
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	private View view;
	private Dialog dialog;
	private String accid = "1";
	/**
	 * This is the search text sent as the findbox field; an empty string means no filter.
	 */
	private String findbox = "";
	private String paramInfo;
	private String stagtag;
	private Intent intent;
	private LayoutInflater inflater;
	/**
	 * 是否正在加载
	 */
	private boolean isDoneLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Only the first call inflates the view and triggers lazyLoad. Later calls reuse the
		// cached view, so setup and the first fetch are not repeated.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_purchasingmall_good,
					container, false);
			isPrepared = true;
			lazyLoad();

		}
		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@Override
	protected void lazyLoad() {
		// The page is reset before the guard, so the next load starts from page 1 even when this
		// call returns early.
		page = 1;
		if (!isPrepared || !isVisible)
			return;
		// initView runs on every lazyLoad that passes the guard, so listeners are registered again
		// each time.
		initView();
		Log.v("lk", "到lazy这一步");
		new MyTask().execute();
	}

	/**
	 * 初始化
	 * 
	 */
	private void initView() {
		accid = MainActivity.accid;
		showImage = (ImageView) view.findViewById(R.id.listitem_image2);
		// The signature is recomputed from MainActivity.epid here and again before each clear
		// request.
		key = SingatureUtil.getSingature(MainActivity.epid);
		topImg = (ImageView) view.findViewById(R.id.ib_view);
		// Both extras come from the host activity's intent. cthouseid is sent with every list
		// request and passed to the adapter and the detail screen.
		stagtag = getActivity().getIntent().getStringExtra("stagtag");
		purchasingcartmallActivity = (PurchasingcartMallActivity) getActivity();
		mListView = (MultiColumnListView) view.findViewById(R.id.list);
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		cthouseid = getActivity().getIntent().getStringExtra("cthouseid");
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		topImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This jumps the list to position 1 and invalidates the adapter. It does nothing
				// until the first page has created the adapter.
				if (allAdapter != null) {
					mListView.setSelection(1);
					allAdapter.notifyDataSetInvalidated();
				}
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh resets paging and empties both the fragment's list and the
				// adapter before fetching page 1 again.
				page = 1;
				if (allAdapter != null) {
					list.clear();
					allAdapter.clear();
				}
				new MyTask().execute();
				// The spinner is hidden after a fixed 3000 ms, whether or not the task has
				// finished.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						refreshLayout.setRefreshing(false);

					}
				}, 3000);

			}
		});
		refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
		refreshLayout.setDistanceToTriggerSync(300);
		refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
	

	}

	/**
	 * 搜索
	 * 
	 * @param str
	 */
	public void find(String str) {
		// A null and an empty search string both clear the filter.
		if (str == null || str.equals("")) {
			findbox = "";
		} else {
			findbox = str;
		}
		// find, delete and update share the same reset: page 1, clear the list and adapter, then
		// refetch. delete and update also drop any filter.
		page = 1;
		if (allAdapter != null) {
			list.clear();
			allAdapter.clear();
		}
		new MyTask().execute();
	}

	/**
	 * 删除
	 * 
	 */
	public void delete() {
		findbox = "";
		page = 1;
		if (allAdapter != null) {
			list.clear();
			allAdapter.clear();
		}
		new MyTask().execute();
	}

	/**
	 * 刷新
	 * 
	 */
	public void update() {
		findbox = "";
		page = 1;
		if (allAdapter != null) {
			list.clear();
			allAdapter.clear();
		}
		new MyTask().execute();
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// 滚动停止在列表末尾时加载下一页
		if (totalDoneItemCount == lastVisibleDoneItem
				&& scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Example: firstVisibleItem 16 plus 4 visible gives 20, which equals a total of 20, so
			// onLoad runs. The flag blocks a second request while one is still in flight.
			if (!isDoneLoading) {
				isDoneLoading = true;
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalDoneItemCount) {
		// firstView only matters when firstVisibleItem is 0, because the condition below
		// short-circuits otherwise.
		View firstView = view.getChildAt(firstVisibleItem);
		lastVisibleDoneItem = firstVisibleItem + visibleItemCount;
		this.totalDoneItemCount = totalDoneItemCount;

		// The back-to-top image shows once the first visible item is at index 5 or later.
		if (firstVisibleItem >= 5) {
			topImg.setVisibility(View.VISIBLE);
		} else {
			topImg.setVisibility(View.GONE);
		}
		// Pull-to-refresh is enabled only when the list sits at its very top, so a downward swipe
		// in mid-list scrolls instead of refreshing.
		if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0))
			refreshLayout.setEnabled(true);
		else
			refreshLayout.setEnabled(false);

	}

	/**
	 * 设置houseid并清除清单
	 * 
	 * @param houseid
	 */
	public void deleteAll(String houseid) {
		// The new houseid is stored before clearing, so later list requests use it as well.
		cthouseid = houseid;
		Log.v("lk", "他的houseid" + cthouseid);
		deleteAllway();

	}

	/**
	 * 取消
	 */
	public void cancelAll() {
		// Both cancelAll and deleteOne only show a toast when no page has built the adapter yet.
		if (allAdapter == null) {
			Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT).show();
		} else {
			allAdapter.setCancalChecked();
			Log.v("lk", "他的houseid" + cthouseid);
		}
	}

	/**
	 * 全选
	 */
	public void deleteOne() {
		if (allAdapter == null) {
			Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT).show();
		} else {
			allAdapter.setAllChecked();

		}

	}

	/**
	 * 清除清单
	 */
	public void deleteAllway() {
		// The clear request runs off the UI thread. The loading dialog is created on the UI
		// thread, and every outcome posts a dismiss back to it.
		new Thread(new Runnable() {

			@Override
			public void run() {

				showProgressBar();
				key = SingatureUtil.getSingature(MainActivity.epid);
				// The GET path combines Constants.HOST, the current cthouseid and the freshly
				// computed signature.
				final String path = Constants.HOST + "action=clearcityhouseware&cthouseid=" + cthouseid
						+ "&newtag=1" + key;
				Log.v("lk", path);
				URI uri = URI.create(path);
				try {
					String json = HttpUtils.get(uri);
					JSONObject jo = new JSONObject(json);
					String s = jo.toString();
					// The result arrives as a string, and 1 means success. A non-numeric value
					// makes parseInt throw, which lands in the catch and shows the network toast.
					int result = Integer.parseInt(jo.getString("result"));
					final String msg = jo.getString("msg");
					if (result == 1) {

						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT)
										.show();
								// On success the local list and adapter are emptied to match the
								// cleared server list.
								if (allAdapter != null) {
									list.clear();
									allAdapter.clear();
								}
							}
						});

					} else {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getActivity(), msg,
										Toast.LENGTH_SHORT).show();
								Log.v("info", "删除失败。。。。。");
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					// The activity is captured once and checked, so the toast is skipped if the
					// fragment has already been detached.
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();

						}
					});
				}
			}
		}).start();

	}

	private void onLoad() {
		// When every row the server counted is loaded, this only clears the loading flag and shows
		// a toast; otherwise it fetches the next page.
		if (list.size() == total) {
			isDoneLoading = false;
			Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view,
			int position, long id) {
		// OPENDAY was stored through setWareid in doInBackground, so getWareid() is sent as
		// "openday" and getNumber() as "wareid". Results come back by result code in
		// onActivityResult.
		jgfx = (Kcjgfx) mListView.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(),
				PurchasingcartMallDetailActivity.class);
		intent.putExtra("jgfx", jgfx);
		intent.putExtra("cthouseid", cthouseid);
		intent.putExtra("wareid", jgfx.getNumber());
		intent.putExtra("position", position);
		intent.putExtra("openday", jgfx.getWareid());
		startActivityForResult(intent, 0);

	}

	/**
	 * An AsyncTask instance can execute only once, which is why every load creates a new MyTask.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {

		private List<Kcjgfx> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isDoneLoading = true;
			// rows starts as a copy of the current list, so the new page is appended in the
			// background without touching the list the adapter shows.
			rows = new ArrayList<Kcjgfx>(list);
		}

		@Override
		protected void onPostExecute(List<Kcjgfx> results) {
			super.onPostExecute(results);
			// This dismisses and forgets the dialog opened by showProgressBar.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// If the fragment is detached, the results are dropped.
			if (getActivity() == null) {
				return;
			}
			// A null result comes from a failure, a syserror reply or a zero total. The
			// empty-state image and zero counts appear only if nothing had been loaded before.
			if (results == null) {
				isDoneLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					purchasingcartmallActivity.getOnVisible();
					showImage.setVisibility(View.VISIBLE);
				}
				return;
			}
			// 去掉零售价重复的商品
			for (int j = 0; j < results.size(); j++) {
				// The inner loop walks from the end, so a removal never shifts an index still to
				// be checked. Example: retail values 10, 20, 10, 30, 20 become 10, 20, 30.
				for (int x = results.size() - 1; x > j; x--) {
					if (results.get(j).getRetail().equals(results.get(x).getRetail())
							) {
						results.remove(x);
					}
				}
			}
			// doInBackground appends each page to a copy of this list and returns it, so results
			// holds every page loaded so far, and listSize counts all of them, not just the last
			// page.
			list = results;
			listSize = list.size();
			if (listSize > 0) {
				showImage.setVisibility(View.GONE);
			}
			// The first successful load creates and attaches the adapter; later loads pass the
			// whole merged list to updateData.
			if (allAdapter == null) {
				allAdapter = new PurchasingmallAdapter(getActivity(), results,
						cthouseid);
				mListView.setAdapter(allAdapter);
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
				isDoneLoading = false;
				// The remark is chosen from the first row's lockedTag. Rows built in
				// doInBackground carry "0", which selects "aa".
				String lockedTag = results.get(0).getLockedTag();
				purchasingcartmallActivity.getVisible(1);
				if (lockedTag.trim().equals("1")) {
					purchasingcartmallActivity.getremark("取消");
				} else if (lockedTag.trim().equals("0")) {
					purchasingcartmallActivity.getremark("aa");
				}

			} else {
				allAdapter.updateData(results);
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
				isDoneLoading = false;
				String lockedTag = results.get(0).getLockedTag();
				purchasingcartmallActivity.getVisible(1);
				if (lockedTag.trim().equals("1")) {
					purchasingcartmallActivity.getremark("取消");
				} else if (lockedTag.trim().equals("0")) {
					purchasingcartmallActivity.getremark("aa");
				}

			}

		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			// The dialog is posted to the UI thread from this background thread, and onPostExecute
			// dismisses it.
			showProgressBar();
			String path = Constants.HOST_NEW_JAVA_MALL + "action=cityhousewarelist";
			try {
				JSONObject object2 = new JSONObject();
				object2.put("flyang", "20150107");
				// page and Constants.ROWS control paging, while cthouseid and findbox select and
				// filter the rows.
				object2.put("page", page);
				object2.put("rows", Constants.ROWS);
				object2.put("cthouseid", cthouseid);
				object2.put("findbox", findbox);
				object2.put("newtag", "1");
				String result2 = HttpUtils.doPostBuy("cityhousewarelist",
						object2, 0);
				JSONObject jsonObject = new JSONObject(result2);
				// A syserror reply shows a prompt and falls through to return null.
				if (jsonObject.has("syserror")) {
					final String result = jsonObject.getString("syserror");
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(getActivity(), "",
									"", result);
						}
					});

				} else {
					total = jsonObject.getInt("total");
					// The page advances as soon as a positive total arrives, so the next task asks
					// for the following page. A zero total returns null, which triggers the empty
					// state.
					if (total > 0) {
						page++;
					} else {
						return null;
					}

					JSONArray array = jsonObject.getJSONArray("rows");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject2 = array.getJSONObject(i);
						// Every field is read with getString, so a missing key throws a
						// JSONException and the whole page is dropped through the catch.
						String warecode = jsonObject2.getString("WARENO");
						String wareid = jsonObject2.getString("WAREID");
						String rateAMT = jsonObject2.getString("RETAILSALE");
						String rateBUY = jsonObject2.getString("ID");
						String rateCUR = jsonObject2.getString("HAVEAMT");
						String warename = jsonObject2.getString("WARENAME0");
						String time = jsonObject2.getString("CITYSALE");
						String openday = jsonObject2.getString("OPENDAY");
						String img = jsonObject2.getString("IMAGENAME0");

						jgfx = new Kcjgfx(warecode, wareid, rateAMT,
								rateBUY, rateCUR);
						jgfx.setSkc(warename);
						jgfx.setTime(time);
						jgfx.setImageurl(img);
						jgfx.setLockedTag("0");
						// OPENDAY overwrites the wareid set by the constructor, which is what
						// onItemClick relies on.
						jgfx.setWareid(openday);
						rows.add(jgfx);

					}
					// The returned list holds all earlier rows plus this page.
					return rows;

				}

			} catch (Exception e) {
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}
	}

	/**
	 * Each call posts the creation of a new loading dialog and replaces the dialog field. It is
	 * used by both background paths.
	 */
	public void showProgressBar() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});

	}

	/**
	 * reset list size and total to zero
	 */
	public void prepareNumber() {
		// Only the counters and their labels are reset; the list and adapter keep their rows.
		listSize = 0;
		total = 0;
		showRecord.setText("" + listSize);
		totalRecord.setText("" + total);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch uses resultCode, not requestCode. Code 60 updates one row's prices, image and
		// days, and code 63 removes a row.
		switch (resultCode) {
		case 60:
			if (data == null) {

				Log.v("lk", "判断它的值weikong");

			} else {
				Bundle extras = data.getExtras();
				String retailsale = extras.getString("retailsale");
				String citysale = extras.getString("citysale");
				// A missing position defaults to 0, which targets the first row.
				int position = extras.getInt("position", 0);
				String imageurl = extras.getString("imageurl");
				String days = extras.getString("days");
				allAdapter.updateNumberStatus2(position, retailsale, citysale,
						imageurl, days);

			}

			break;
		case 63:
			if (data == null) {

				Log.v("lk", "判断它的值weikong");

			} else {
				Bundle extras = data.getExtras();
				int position = extras.getInt("position", 0);
				allAdapter.deleItem(position);

			}

			break;
		}
	}
}
