/*
 * Shows a paged, searchable list of order-meeting items in a multi-column list inside a lazily
 * loaded fragment, and opens a detail screen when an item is tapped or a barcode is scanned. Lists
 * are loaded by MyTask, which lazyLoad, find, delete, showRefresh and end-of-list scrolling start.
 * The task builds a URL from accid, key, page, findbox and omid, appends the parsed rows to a copy
 * of list, and hands the merged result back to the UI thread. The shared fields tie these paths
 * together: page advances after each non-empty reply, total caps further loads, and isDoneLoading
 * blocks overlapping scroll-triggered loads. Results from the detail screen come back through
 * onActivityResult, which removes items from the adapter or adds them to it.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.OrderMeetAllAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.fragment.MyLazyFragment;
import com.calsatro.skydstore.lib.MultiColumnListView;
import com.calsatro.skydstore.lib.internal.PLA_AbsListView;
import com.calsatro.skydstore.lib.internal.PLA_AdapterView;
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
 * Listens for item clicks to open the detail screen, and for scrolling to fetch the next page and
 * toggle the back-to-top button.
 */
public class OrderMeetNoWorkActivity extends MyLazyFragment implements PLA_AdapterView.OnItemClickListener,
		PLA_AbsListView.OnScrollListener {

	private MultiColumnListView mListView = null;
	/**
	 * Next page to request; reset to 1 before a fresh load and advanced in doInBackground after
	 * each reply whose total is above zero.
	 */
	private int page = 1;
	private String accid = "1";
	private Dialog dialog;
	private String key;
	/**
	 * Record count from the last server reply; onLoad stops requesting more once the list size
	 * equals it.
	 */
	private int total;
	/**
	 * Items shown so far; each task result replaces this reference rather than being appended to
	 * it in place.
	 */
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	private Kcjgfx jgfx;
	private View view;
	private int listSize;
	private OrderMeetAllAdapter noWorkAdapter;
	private LayoutInflater inflater;
	private String scans = "";
	private TextView totalRecord;
	/**
	 * True while a load is running; scroll handling checks it before starting another task.
	 */
	private boolean isDoneLoading;
	/**
	 * Set once the view has been inflated; lazyLoad needs both this and isVisible before it loads.
	 */
	private boolean isPrepared;
	/**
	 * Set in onScroll together with totalDoneItemCount; when the two are equal, the last item is
	 * on screen.
	 */
	private int lastVisibleDoneItem;
	private TextView showRecord;
	private Intent intent;
	private String omid;
	private ImageView topImg;
	/**
	 * Search text sent to the server; empty means no filter.
	 */
	private String findbox = "";
	private OrderAllMeetActivity orderAllMeetActivity;
	private int totalDoneItemCount;
	private String stagtag;
	private String accidorder;
	private String paramInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached in a field, so later calls reuse it, and this method only
		// calls lazyLoad on first inflation.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_allorder, container,
					false);
			isPrepared = true;
			lazyLoad();
		}
		// 缓存的view需要判断是否已经被加过parent如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Reads accid and the signature from MainActivity and omid, accidorder and stagtag from the
	 * host intent; this must run before any request URL is built. The host activity must be an
	 * OrderAllMeetActivity or the cast fails.
	 */
	private void initView() {
		accid = MainActivity.accid;
		this.key = SingatureUtil.getSingature(MainActivity.epid);
		topImg = (ImageView) view.findViewById(R.id.ib_view);
		orderAllMeetActivity = (OrderAllMeetActivity) getActivity();
		mListView = (MultiColumnListView) view.findViewById(R.id.list);
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view
				.findViewById(R.id.tv_common_totalRecord);
		this.omid = getActivity().getIntent().getStringExtra("guestid");
		this.accidorder = getActivity().getIntent().getStringExtra("accid");
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		stagtag = getActivity().getIntent().getStringExtra("stagtag");
		topImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (noWorkAdapter != null) {
					// The button that triggers this is only visible once the first visible index
					// reaches 5 (see onScroll).
					mListView.setSelection(1);
					noWorkAdapter.notifyDataSetInvalidated();
				}
			}
		});
		Log.v("lk", "全部" + omid);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Null and empty input both clear the filter; either way the list restarts from page 1 with
	 * its data emptied before a new task runs.
	 */
	public void find(String find) {
		if (find == null || find.equals("")) {
			findbox = "";
		} else {
			findbox = find;
		}
		page = 1;
		if (noWorkAdapter != null) {
			// Clearing list matters because onPreExecute copies it, so the next result holds only
			// the rows from the new search.
			list.clear();
			noWorkAdapter.clear();
		}
		new MyTask().execute();
	}

	public void delete() {
		findbox = "";
		page = 1;
		if (noWorkAdapter != null) {
			list.clear();
			noWorkAdapter.clear();
		}
		new MyTask().execute();
	}

	/**
	 * A null scan becomes an empty string before the barcode lookup runs.
	 */
	public void Scan(String scan) {
		if (scan == null) {
			scans = "";
		} else {
			scans = scan;
		}
		getDatabyBarcode(scans);
	}

	/**
	 * 扫码后通过条码获取商品信息并打开详情页
	 * 
	 * @param findbox 条码
	 **/
	private void getDatabyBarcode(final String findbox) {
		// Runs on a plain thread, so every UI change is posted through runOnUiThread, and each
		// branch dismisses the loading dialog.
		Thread scanThread = new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				key = SingatureUtil.getSingature(MainActivity.epid);
				String path = Constants.HOST + "action=getwarebarcodebyno1&accid=" + accidorder
						+ "&barcode=" + findbox + "&omid=" + omid
						+ "&fieldlist=A.BARCODE,A.WAREID,B.WARENO,B.WARENAME,B.UNITS,A.COLORID,C.COLORNAME,A.SIZEID,D.SIZENAME,B.ENTERSALE,B.RETAILSALE"
						+ key;
				
				Log.v("lk", path);
				try {
					URI uri = URI.create(path);
					String response = HttpUtils.get(uri);
					// The fragment may have been detached while the request was in flight; if so,
					// nothing is shown.
					if (getActivity() == null) {
						return;
					}
					JSONObject obj = new JSONObject(response);
					// Any reply whose text contains syserror is treated as an error, and its
					// message is shown in a prompt dialog.
					if (obj.toString().contains("syserror")) {
						final String info = obj.getString("syserror");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										getActivity(), accid, MainActivity.accname, info);
							}
						});
					} else {
						// A result of 1 means the barcode matched, and its WAREID opens the detail
						// screen; getString throws if WARENO is absent, which routes the flow to
						// the catch block.
						int results = Integer.parseInt(obj.getString("result"));
						if (results == 1) {
							final String wareId = obj.getString("WAREID");
							obj.getString("WARENO");
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Intent in = new Intent(getActivity(),
											OrderMeetDetailActivity.class);
									in.putExtra("wareid", wareId);
									in.putExtra("omid", omid);
									in.putExtra("value", "0");
									in.putExtra("accid", accidorder);
									in.putExtra("stagtag", stagtag);
									in.putExtra("position", 30000);
									startActivity(in);
									getActivity().overridePendingTransition(
											R.anim.push_down_in,
											R.anim.push_down_out);
								}
							});

						} else {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(), "无此条码记录",
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
					// Network, JSON and number-parsing failures all end here with a toast and the
					// dialog dismissed.
					e.printStackTrace();
					Log.v("info", ".....json解析出现问题.....");
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}

		});
		scanThread.start();
	}

	/**
	 * Fetches one page and returns the accumulated item list. Null means nothing new was added: an
	 * empty reply, a server error, a detached fragment or an exception.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {

		private ArrayList<Kcjgfx> held;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks a load as in progress so scrolling does not start an overlapping task. It is
			// cleared in onPostExecute.
			isDoneLoading = true;
			// The copy is taken on the UI thread, so the background work never reads the live
			// list.
			held = new ArrayList<Kcjgfx>(list);

		}

		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			// Clearing the reference lets the next showProgressBar create a fresh dialog.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (getActivity() == null) {
				return;
			}
			// A null result keeps the current list and only refreshes the counters and unlocks
			// loading.
			if (result == null) {
				listSize = list.size();
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
				isDoneLoading = false;
			} else {
				// Removes duplicates by getNumber, keeping the first occurrence. For A,B,A,C, with
				// i=0 the index j walks down from 3 and drops index 2, giving A,B,C. Walking j
				// downward keeps the indexes still to be checked valid after each removal.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNumber()
								.equals(result.get(j).getNumber())) {
							result.remove(j);
						}
					}
				}
				// The deduplicated list becomes the starting copy for the next task.
				list = result;
				listSize = list.size();
				// The first result creates the adapter; later results go through updateData.
				if (noWorkAdapter == null) {
					noWorkAdapter = new OrderMeetAllAdapter(getActivity(), result, omid);
					mListView.setAdapter(noWorkAdapter);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isDoneLoading = false;
				} else {
					noWorkAdapter.updateData(result);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isDoneLoading = false;
				}
			}
		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			showProgressBar();
			// findbox is URL-encoded, and key is concatenated directly after accid; the page size
			// comes from Constants.ROWS.
			String path = Constants.HOST + "action=listomdetailsum&accid="
					+ accid + key + "&page=" + page + "&findbox=" + Uri.encode(findbox)
					+ "&rows=" + Constants.ROWS + "&omid=" + omid + "&ordbj=0";
			
			Log.v("lk", path);
			URI uri = URI.create(path);
			try {
				String response = HttpUtils.get(uri);
				if (getActivity() == null) {
					return null;
				}
				JSONObject obj = new JSONObject(response);
				Log.v("info", obj.toString());
				// On a server error, this path shows a fixed prompt and falls through to return
				// null.
				if (obj.toString().contains("syserror")) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(getActivity(), accid,
									MainActivity.accname, "您的账号在另一台设备登入！");
						}
					});
				} else {
					// page only advances when total is positive, so an empty reply leaves the next
					// request on the same page.
					total = obj.getInt("total");
					if (total > 0) {
						page++;
						JSONArray rows = obj.getJSONArray("rows");
						for (int i = 0; i < rows.length(); i++) {
							obj = rows.getJSONObject(i);
							String codeName2 = obj.getString("WARENO");
							String imageurl = obj.getString("WAREID");
							String rateAMT = obj.getString("RETAILSALE");
							String curr = obj.getString("UNITS");
							String rateCUR = obj.getString("AMOUNT");
							String warename = obj.getString("WARENAME");
							String retailcurr=obj.getString("RETAILCURR");
							String url=obj.getString("IMAGENAME");
							jgfx = new Kcjgfx(codeName2, imageurl,
									rateAMT, curr, rateCUR);
							// WARENAME, RETAILCURR and IMAGENAME are set after construction;
							// onItemClick reads values back through the getters to fill the detail
							// intent.
							jgfx.setSkc(warename);
							jgfx.setTime(retailcurr);
							jgfx.setImageurl(url);
							held.add(jgfx);
						}
						// Rows are appended to the copy made in onPreExecute and the whole list is
						// returned, not only this page.
						return held;
					} else {
						return null;
					}
				}

			} catch (Exception e) {
				// Any failure shows a network toast and the task returns null.
				e.printStackTrace();
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			return null;
		}

	}

	/**
	 * Starts the next page unless the list size already equals the server total, in which case it
	 * only shows a toast.
	 */
	private void onLoad() {
		if (list.size() == total) {
			Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView listView, int scrollState) {
		// Fires only when scrolling has settled, the end is on screen and no load is running.
		// isDoneLoading is set first so repeated idle events do not queue extra tasks.
		if (totalDoneItemCount == lastVisibleDoneItem
				&& scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isDoneLoading == false) {
			isDoneLoading = true;
			onLoad();
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalDoneItemCount) {
		// For example, first 10 and visible 6 give 16; a total count of 16 means the last row is
		// showing.
		lastVisibleDoneItem = firstVisibleItem + visibleItemCount;
		this.totalDoneItemCount = totalDoneItemCount;
		if (firstVisibleItem >= 5) {
			topImg.setVisibility(View.VISIBLE);
		} else {
			topImg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		// The position also goes to the detail screen, which can send it back so onActivityResult
		// removes that item.
		jgfx = (Kcjgfx) mListView.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), OrderMeetDetailActivity.class);
		intent.putExtra("curr", jgfx.getTime());	
		intent.putExtra("wareid", jgfx.getNumber());
		intent.putExtra("omid", omid);
		intent.putExtra("wareno", jgfx.getSortName());
		intent.putExtra("warename", jgfx.getSkc());
		intent.putExtra("value", "0");
		intent.putExtra("stagtag", stagtag);
		intent.putExtra("position", position);
		intent.putExtra("jgfx", jgfx);
		// Pads the amount to two decimals: 12 becomes 12.00, 12.5 becomes 12.50, and 12.34 passes
		// unchanged. With three or more decimals, no allmoney extra is set.
		String numstring = jgfx.getNumberRatio();
		int bitPos = numstring.indexOf(".");
		if (bitPos >= 0) {
			int numOfBits = (numstring.length() - bitPos) - 1;
				if (numOfBits == 1) {
				intent.putExtra("allmoney", jgfx.getNumberRatio() + "0");
			}else if (numOfBits == 2) {
				intent.putExtra("allmoney", jgfx.getNumberRatio());
			}
		} else {
			intent.putExtra("allmoney", jgfx.getNumberRatio() + ".00");
		}
			
		Log.v("lk", "=======跳转前omid===" + omid);
		Log.v("lk", "=======跳转前wareid===" + jgfx.getNumber());
		// Request code 0; onActivityResult branches on the result code, not on this value.
		startActivityForResult(intent, 0);
		getActivity().overridePendingTransition(R.anim.push_down_in,
				R.anim.push_down_out);
	}

	/**
	 * Posts dialog creation to the UI thread so that background threads can call this. The new
	 * dialog replaces the dialog field, which each load path dismisses when done.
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

	@Override
	protected void lazyLoad() {
		// page is reset even when the fragment is not yet ready to load.
		page = 1;
		if (isPrepared && isVisible) {
			initView();
			Log.v("lk", "到lazy这一步");
			new MyTask().execute();
		}

	}

	/**
	 * Zeroes the counters and their text views without touching list or the adapter.
	 */
	public void prepareNumber() {
		listSize = 0;
		total = 0;
		showRecord.setText("" + listSize);
		totalRecord.setText("" + total);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 removes the returned position and asks the host to refresh; 1 may append a
		// returned item; 2 either removes or appends.
		switch (resultCode) {
		case 0:
			if (data == null) {
				Log.v("lk", "判断它的值为空");
				break;
			} else {
				Bundle bundle = data.getExtras();
				bundle.getInt("sum", 0);
				int position = bundle.getInt("position", 0);
				noWorkAdapter.deleItem(position);
				orderAllMeetActivity.getRefrseh1();
				break;
			}
		case 1:
			if (data == null) {
				Log.v("lk", "判断它的值weikong");
				break;
			} else {
				Bundle bundle = data.getExtras();
				// gg defaults to 1, which does nothing; 0 appends the returned item and rebuilds
				// the adapter with the returned omid.
				int gg = bundle.getInt("gg", 1);
				if (gg == 1) {
					Log.v("lk", "XX00g");
					break;
				} else if (gg == 0) {
					Kcjgfx jgfx = (Kcjgfx) bundle
							.getSerializable("jgfx");
					String omid2 = bundle.getString("omid");
					list.add(jgfx);
					noWorkAdapter = new OrderMeetAllAdapter(getActivity(), list,
							omid2);
					mListView.setAdapter(noWorkAdapter);
				}
				break;
			}
		case 2:
			if (data == null) {
				Log.v("lk", "判断它的值weikong");
				break;
			} else {
				Bundle bundle = data.getExtras();
				// gg2 defaults to 1, which removes the item at the returned position; 0 appends
				// the returned item instead.
				int gg = bundle.getInt("gg2", 1);
				if (gg == 1) {
					Log.v("lk", "XX00nowork");
					int position = bundle.getInt("position", 0);
					noWorkAdapter.deleItem(position);
					break;
				} else if (gg == 0) {
					Kcjgfx jgfx = (Kcjgfx) bundle
							.getSerializable("jgfx");
					String omid2 = bundle.getString("omid");
					list.add(jgfx);
					noWorkAdapter = new OrderMeetAllAdapter(getActivity(), list,
							omid2);
					mListView.setAdapter(noWorkAdapter);
				}
				break;
			}
		default:
			break;
		}
	}
	/**
	 * Clears the adapter but not list. The task's copy therefore starts from the items already
	 * held, and new rows are appended after them before deduplication.
	 */
	public void showRefresh(){
		page=1;
		if(noWorkAdapter!=null){
			noWorkAdapter.clear();
		}
		new MyTask().execute();
	}
}
