/*
 * Lists the warepeih notes the server returns for statetag 0, one page at a time, in a swipeable
 * list with a record counter and quantity and money totals. onCreateView inflates the view once
 * and calls lazyLoad, which runs initView, getInfo and setListener in that order and then starts a
 * MyTask. MyTask builds the warepeihlist URL from page, mode, findbox and the signature key, then
 * parses the rows onto a copy of list; onPostExecute removes duplicate notes and hands the result
 * to the adapter. Scrolling to the footer while idle fetches the next page, and find, delete and
 * refrashdate reset page and clear the rows. The fragment's list and the adapter share one list
 * object, and the counters listSize, total, finalSum and finalMoney are changed both by MyTask and
 * by the adapter's delete and withdraw callbacks.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WareDistributionActivity;
import com.calsatro.skydstore.activity.WareDistributionModiActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareDisSubMitFragment extends MyLazyFragment {

	private int page = 1;// 页数
	/**
	 * Set by getInfo: 0 queries today's date through time1, and 1 appends the uri string taken
	 * from the intent.
	 */
	private int mode = 0;// 单据接口更改，mode等于1再判断uri
	private String endTime;
	private TextView showRecord, totalRecord;// 显示记录,总记录
	/**
	 * Number of rows held after duplicates are dropped, while total is the record count the server
	 * reports; onLoad stops paging once the two match.
	 */
	private int listSize;// 当前页
	private int total;// 全部
	/**
	 * Placeholder only; initView overwrites it with MainActivity.accid before any request is
	 * built.
	 */
	private String accid = "1";
	private String epid;
	private String accname, epname;
	private String key;
	private Dialog dialog;
	private WareDistributionActivity wareDistributionActivity;
	private String sort = "wareno", order = "asc";// sort排序字段，order排序方式
	private WareDistributionAdapter adapter;
	/**
	 * Today's date as yyyy-MM-dd, used as both mindate and maxdate in mode 0.
	 */
	private String time1;
	private SimpleDateFormat df;
	/**
	 * After each load this is the same object the adapter holds, so removals made by the adapter
	 * also shrink it.
	 */
	private List<Wareouth> list = new ArrayList<Wareouth>();// 作为返回结果值的list
	// 单据专门定义的标志
	private String flattag;
	public SwipeListView listView;// 滑动
	private LayoutInflater inflater;
	/**
	 * Written by onScroll and read by onScrollStateChanged to tell whether the footer row has come
	 * into view.
	 */
	private int lastVisibleItem, totalItemCount;
	private View footer;
	/**
	 * Guards against starting a second page request while one is running; MyTask sets it in
	 * onPreExecute and clears it in onPostExecute.
	 */
	private boolean isLoading;
	/**
	 * Set once the view is inflated; lazyLoad returns early until it is true.
	 */
	private boolean isPrepared;
	private String findbox = "";// 查询条件
	private TextView totalSum, totalMoney;
	/**
	 * Both totals come from the server's total field and are then lowered locally when a row is
	 * deleted or withdrawn.
	 */
	private int finalSum;// 总数量
	private double finalMoney;// 总金额
	/**
	 * Only read in mode 1, where it is appended to the list URL as is and also passed to the edit
	 * screen.
	 */
	private String uri;
	private static final String TAG = "info";
	/**
	 * Cached across onCreateView calls so the layout and its list are inflated only once.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Only the first call inflates and runs lazyLoad; later calls return the cached view after
		// detaching it from its old parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_waredistribution, null);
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

	/**
	 * Must run before getInfo, because getInfo formats the date with df, which is created here.
	 */
	private void initView() {

		accid = MainActivity.accid;
		epid = MainActivity.epid;
		accname = MainActivity.accname;// 用户名
		epname = MainActivity.epname;// 公司名字
		key = SingatureUtil.getSingature(epid);
		df = new SimpleDateFormat("yyyy-MM-dd");
		// A null or empty flattag selects mode 0 in getInfo, and "bb" selects mode 1.
		flattag = getActivity().getIntent().getStringExtra("flattag");
		// The cast requires this fragment to be hosted by WareDistributionActivity; the delete
		// callback later calls refresh4 on it.
		wareDistributionActivity = (WareDistributionActivity) getActivity();
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		listView = (SwipeListView) view.findViewById(R.id.infoList);
		totalSum = (TextView) view.findViewById(R.id.tv_totalSum);// 总数量
		totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);// 总金额
		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The footer is added hidden and only shown while a page request started by scrolling is
		// running.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Resets paging without fetching; the next MyTask then starts from page 1.
	 */
	public void refrashdate() {
		page = 1;
		if (adapter != null) {
			// list and the adapter's list are the same object after a load, so both clears empty
			// one list, and adapter.clear also redraws the rows.
			list.clear();
			adapter.clear();
		}
	}

	/**
	 * A null filter becomes an empty string so that Uri.encode in the request gets a string.
	 */
	public void find(String findbox) {
		if (findbox == null) {
			findbox = "";
		}
		this.findbox = findbox;
		page = 1;// 更改查询条件page归零
		if (adapter != null) {
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();// 请求接口
	}

	// 点击删除刷新listview
	public void delete() {
		// Same reset as find, but with the filter dropped, so the refetch shows every note again.
		findbox = "";
		page = 1;// 更改查询条件page归零
		if (adapter != null) {
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();// 请求接口
	}

	public void showProgressBar() {
		// doInBackground calls this from a worker thread, so the dialog is created and shown on
		// the UI thread; onPostExecute dismisses it and clears the field.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}

	/**
	 * Called from the scroll listener once isLoading has been set; page was already raised by the
	 * last successful load, so the task asks for the next page.
	 */
	private void onLoad() {
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_LONG).show();
		} else {
			new MyTask().execute();// 请求接口
		}
	}

	@Override
	protected void lazyLoad() {
		page = 1;
		// Resetting page comes before the guard, so even a skipped call leaves the next request on
		// page 1.
		if (!isPrepared || !isVisible) {
			return;
		}
		// The order matters: initView reads the intent and creates df, getInfo uses both, and
		// setListener needs listView from initView.
		initView();
		getInfo();
		setListener();

		Log.v("lk", "到lazy这一步");
		new MyTask().execute();// 请求接口
	}

	private void setListener() {
		// 滑动到底部时加载更多
		listView.setOnScrollListener(new myScroll());
		// 侧滑列表事件
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				// Tapping the front of a row opens the edit screen for that note.
				Intent intent = new Intent(getActivity(),
						WareDistributionModiActivity.class);
				Wareouth w = (Wareouth) listView.getItemAtPosition(position);
				// getItemAtPosition returns null for the footer, which was added without data, so
				// tapping it does nothing.
				if (w == null) {
					return;
				}
				intent.putExtra("wareouth", w);// 传入单据头
				intent.putExtra("position", position); // 传入当前点击到数组位置
				intent.putExtra("accid", accid);// 传入本地清单的账号
				intent.putExtra("enterTag", 0);// 不进入查询页面
				intent.putExtra("current", 0);// 证明不是从查询页面进入修改页面
				intent.putExtra("flattag", flattag);
				// uri is only set in mode 1, so in mode 0 this extra is null.
				intent.putExtra("uri", uri);// baobiao 需要使用的参数
				intent.putExtra("epname", epname);// baobiao 需要使用的参数
				intent.putExtra("wheredistag", 0);// 默认是主页面来的
				startActivity(intent);
			}

			@Override
			public void onClickBackView(int position) {

				Log.d(TAG, "onClickBackView:" + position);
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				Log.d(TAG, "onDismiss");
			}

			@Override
			public void onListChanged() {
				Log.d(TAG, "onListChanged");
			}

			@Override
			public void onMove(int position, float x) {
				Log.d(TAG, "onMove:" + position + "," + x);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d(TAG, "onStartOpen:" + position + "," + action + ",");

			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d(TAG, "onStartClose:" + position + "," + right);
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				Log.d(TAG, "onClosed:" + position + "," + fromRight);
			}

			@Override
			public void onOpened(int position, boolean toRight) {
				Log.d(TAG, "onOpened:" + position + "," + toRight);
			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {
				Log.d(TAG, "onChoiceChanged:" + position + ", " + selected);
			}

			@Override
			public void onFirstListItem() {
				Log.d(TAG, "onFirstListItem");
			}

			@Override
			public void onLastListItem() {
				Log.d(TAG, "onLastListItem");
			}

			@Override
			public void onChoiceEnded() {
				Log.d(TAG, "onChoiceEnded");
			}

			@Override
			public void onChoiceStarted() {
				Log.d(TAG, "onChoiceStarted");
			}

		});
	}

	// 适配器事件
	public class WareDistributionAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Replaced by the constructor and by onDataChange with the fragment's list, so changes
		 * made here are seen by the fragment as well.
		 */
		private List<Wareouth> list = new ArrayList<Wareouth>();
		private int tag;
		private LayoutInflater inflater;
		private SwipeListView mSwipeListView;

		/**
		 * tag is stored but not read anywhere in the adapter.
		 */
		public WareDistributionAdapter(Context context, List<Wareouth> list,
				int tag, SwipeListView mSwipeListView) {
			super();
			this.context = context;
			this.list = list;
			this.tag = tag;
			this.mSwipeListView = mSwipeListView;
			inflater = LayoutInflater.from(context);
		}

		// 数据更改
		public int onDataChange(List<Wareouth> list) {
			// Swaps in the new list and returns the row count after the redraw.
			this.list = list;
			this.notifyDataSetChanged();
			return getCount();
		}

		public void clear() {
			list.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (list == null) {
				return 0;
			} else {
				return list.size();
			}
		}

		// 删除数据
		public int deleteItem(int position) {
			// Removes by index, so position must be in 0 to getCount()-1 or List.remove throws.
			list.remove(position);
			this.notifyDataSetChanged();
			return getCount();
		}

		// 对修改单据数量的显示修改
		public void updateNumberStatus(int position, int sum,
				String money, String custname, String operant) {
			// The changes go into the Wareouth already held in the list; money is stored through
			// setHousename, which getView shows as the amount.
			Wareouth wareouth = list.get(position);
			wareouth.setTotalcurr("" + String.valueOf(sum));
			wareouth.setHousename(money);
			wareouth.setCustname(custname);
			wareouth.setOperant(operant);
			list.set(position, wareouth);
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when rows are removed.
			return position;
		}

		class ViewHolder {

			TextView tv_noteNo;// 编号
			TextView tv_noteDate;// 日期
			TextView tv_noteSum;// 数量
			TextView tv_noteMoney;// 金额
			TextView tv_operant;
			TextView tv_cust;
			Button btn_delete1;// 删除
			Button btn_modi1;// 撤单
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder viewHolder;
			// Rows are recycled: the holder is created with a new view and reused through the
			// view's tag afterwards.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_waredis_item,
						null);
				viewHolder.tv_noteNo = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notenumber);
				viewHolder.tv_noteDate = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notedate);
				viewHolder.tv_noteSum = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notesum);
				viewHolder.tv_noteMoney = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notemoney);
				viewHolder.tv_operant = (TextView) convertView
						.findViewById(R.id.tv_wareouth_noteoperant);
				viewHolder.tv_cust = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notecustname);
				viewHolder.btn_delete1 = (Button) convertView
						.findViewById(R.id.btn_delete);
				viewHolder.btn_modi1 = (Button) convertView
						.findViewById(R.id.btn_modi);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The date shown keeps the first 10 characters of getNotedate, so that value must have
			// at least 10 characters or substring throws.
			final Wareouth wareouth = list.get(position);
			// 取日期的前10位
			String notedate = wareouth.getNotedate().substring(0, 10);
			// getCent holds the STATETAG field, set in doInBackground; 0 and 2 show the delete
			// button, 1 shows the withdraw button, and each value uses its own note number color.
			int stattag = Integer.parseInt(wareouth.getCent());
			viewHolder.tv_noteNo.setText(wareouth.getNoteno());
			// 根据单据状态设置编号颜色和按钮
			if (stattag == 0) {
				viewHolder.tv_noteNo.setTextColor(context.getResources()
						.getColor(R.color.note_color));
				viewHolder.btn_modi1.setVisibility(View.GONE);
				viewHolder.btn_delete1.setVisibility(View.VISIBLE);
			} else if (stattag == 1) {
				viewHolder.tv_noteNo.setTextColor(context.getResources()
						.getColor(R.color.font_text_color));
				viewHolder.btn_modi1.setVisibility(View.VISIBLE);
				viewHolder.btn_delete1.setVisibility(View.GONE);
			} else if (stattag == 2) {
				viewHolder.tv_noteNo.setTextColor(context.getResources()
						.getColor(R.color.text_red));
				viewHolder.btn_modi1.setVisibility(View.GONE);
				viewHolder.btn_delete1.setVisibility(View.VISIBLE);
			}
			viewHolder.tv_noteDate.setText(notedate);
			viewHolder.tv_noteSum.setText(wareouth.getTotalcurr());
			viewHolder.tv_noteMoney.setText(wareouth.getHousename());
			// The operant view shows getTotalamt and the customer view shows getStatetag, whatever
			// those getters return for the Wareouth built in doInBackground.
			viewHolder.tv_operant.setText(wareouth.getTotalamt());
			viewHolder.tv_cust.setText(wareouth.getStatetag());
			// 删除单据
			viewHolder.btn_delete1.setOnClickListener(new View.OnClickListener() {
				// 点击删除按钮，
				@Override
				public void onClick(View v) {
					// Deletion asks for confirmation first, and the dialog cannot be dismissed by
					// tapping outside it.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setCancelable(false);
					builder.setMessage("确定要删除?").setNegativeButton("取消", null);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										int which) {
									// The request runs on a new thread; each UI change it makes is
									// posted back through the Activity, so context must be an
									// Activity.
									new Thread(new Runnable() {
										@Override
										public void run() {
											String key = SingatureUtil
													.getSingature(MainActivity.epid);
											// The signature key is appended as is after lastop,
											// and only the operator name is URL-encoded.
											String url = Constants.HOST
													+ "action=delwarepeihbyid&accid="
													+ MainActivity.accid
													+ "&id="
													+ wareouth.getNoteid()
													+ "&noteno="
													+ wareouth.getNoteno()
													+ "&lastop="
													+ Uri.encode(MainActivity.accname)
													+ key;

											Log.v("lk", url);
											URI uri1 = URI.create(url);
											try {
												String json = HttpUtils
														.get(uri1);
												JSONObject jObj = new JSONObject(
														json);
												String js = jObj.toString();
												// The server reports success as result equal to 1;
												// any other value shows the server's msg text
												// instead.
												int result = Integer
														.parseInt(jObj
																.getString("result"));
												final String msg = jObj
														.getString("msg");
												if (result == 1) {
													((Activity) context).runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(
																	context,
																	"删除成功",
																	Toast.LENGTH_SHORT).show();
															// Removing the object rather than the index stays
															// correct even if the list shifted while the request
															// ran.
															list.remove(wareouth);
															notifyDataSetChanged();
															// Both counters drop by one. Since list is shared
															// with the fragment, list.size() still matches
															// listSize, and onLoad's end-of-data check stays
															// consistent.
															listSize = listSize - 1;
															total = total - 1;
															showRecord
																	.setText(""
																			+ listSize);
															totalRecord
																	.setText(""
																			+ total);
															// The row's quantity and money leave the totals, for
															// example a total quantity of 12 minus a row of 5
															// shows 7; ArithUtils.sub3 does the money
															// subtraction.
															finalSum = finalSum
																	- Integer
																			.valueOf(
																					wareouth.getTotalcurr())
																			.intValue();
															finalMoney = ArithUtils
																	.sub3(finalMoney,
																			Double.parseDouble(wareouth
																					.getHousename()));
															showNumber();
															// Only deletion refreshes the hosting activity's
															// local list; withdrawal does not call refresh4.
															wareDistributionActivity
																	.refresh4();// 刷新本地清单页面
															mSwipeListView
																	.closeOpenedItems();
														}
													});
												} else {
													((Activity) context)
															.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	Toast.makeText(
																			context,
																			msg,
																			Toast.LENGTH_SHORT)
																			.show();
																	Log.v(TAG,
																			"删除失败。。。。。");
																}
															});
												}
											} catch (Exception e) {
												// A failed request, an unparseable reply or a
												// missing result or msg field all end here with a
												// network toast, and the row is kept.
												e.printStackTrace();
												((Activity) context)
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																Toast.makeText(
																		context,
																		"您的网络不佳，请检查连接是否正常",
																		Toast.LENGTH_LONG)
																		.show();
															}
														});
												return;
											}

										}
									}).start();

								}

							});
					builder.create().show();
				}
			});
			// 已审核的单据进行撤单操作
			viewHolder.btn_modi1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setCancelable(false);
					builder.setMessage("确定要撤单?").setNegativeButton("取消", null);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										int which) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											String key = SingatureUtil
													.getSingature(MainActivity.epid);
											// Withdrawal calls removesubmit for the warepeih table
											// with the note's id and number, and sends no lastop.
											String url = Constants.HOST
													+ "action=removesubmit&tablename=warepeih&accid="
													+ MainActivity.accid
													+ "&id="
													+ wareouth.getNoteid()
													+ "&noteno="
													+ wareouth.getNoteno()
													+ key;

											Log.v("lk", url);
											URI uri1 = URI.create(url);
											try {
												String json = HttpUtils
														.get(uri1);
												JSONObject jObj = new JSONObject(
														json);
												String js = jObj.toString();
												int result = Integer
														.parseInt(jObj
																.getString("result"));
												final String msg = jObj
														.getString("msg");
												if (result == 1) {
													((Activity) context).runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(
																	context,
																	"撤单成功",
																	Toast.LENGTH_SHORT).show();
															// On success the row leaves this list and the totals
															// drop exactly as they do after a delete.
															list.remove(wareouth);
															notifyDataSetChanged();
															listSize = listSize - 1;
															total = total - 1;
															showRecord
																	.setText(""
																			+ listSize);
															totalRecord
																	.setText(""
																			+ total);
															finalSum = finalSum
																	- Integer
																			.valueOf(
																					wareouth.getTotalcurr())
																			.intValue();
															finalMoney = ArithUtils
																	.sub3(finalMoney,
																			Double.parseDouble(wareouth
																					.getHousename()));
															showNumber();
															mSwipeListView
																	.closeOpenedItems();
														}
													});
												} else {
													((Activity) context)
															.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	Toast.makeText(
																			context,
																			msg,
																			Toast.LENGTH_SHORT)
																			.show();
																	Log.v(TAG,
																			"删除失败。。。。。");
																}
															});
												}
											} catch (Exception e) {
												e.printStackTrace();
												((Activity) context)
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																Toast.makeText(
																		context,
																		"您的网络不佳，请检查连接是否正常",
																		Toast.LENGTH_LONG)
																		.show();
															}
														});
												return;
											}

										}
									}).start();

								}

							});
					builder.create().show();
				}
			});

			return convertView;
		}

	}

	/**
	 * Resets only the two record counters; the quantity and money totals stay as they are.
	 */
	public void prepareNumber() {
		listSize = 0;
		total = 0;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Shows the quantity as a plain number and pads the money to two decimals.
	 */
	public void showNumber() {
		totalSum.setText("" + finalSum);
		String data1 = ArithUtils.convert(finalMoney);
		// Counts the characters after the last dot: "12.5" gives 4-2-1 = 1, so a zero is added to
		// show "12.50", while "12.25" is shown unchanged.
		if (data1.length() - data1.lastIndexOf(".") - 1 == 1) {
			data1 = data1 + "0";
			totalMoney.setText("" + data1);
		} else {
			totalMoney.setText("" + data1);
		}

	}

	/**
	 * Each run loads one page; the rows come back as the full list so far, and null stands for no
	 * new data.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
		private List<Wareouth> listRows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copied on the UI thread before the worker starts, so the worker appends to its own
			// list and never touches the one the adapter shows.
			listRows = new ArrayList<Wareouth>(list);
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			// The progress dialog is closed even when the fragment has left its activity.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// After detaching, the views may no longer be shown, so nothing else is updated.
			if (getActivity() == null) {
				return;
			}
			// A null result covers three cases: a syserror reply, a total below 1, and any
			// exception. In each case, when no rows are held, the counters and both totals are
			// shown as zero.
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result == null) {
				// Cleared so that a later scroll to the bottom can try again.
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showNumber();
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					totalSum.setText("0");
					totalMoney.setText("0.00");
				}
			} else {
				// 去掉重复的单据
				for (int i = 0; i < result.size(); i++) {
					// Scanning from the end keeps the first copy of each noteid and removes later
					// ones without moving the indices still to be checked: ids A,B,A,C,B become
					// A,B,C,B after i=0 and A,B,C after i=1.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid()
								.equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				// doInBackground appends each page to a copy of this list and returns it, so
				// result already holds every page loaded so far. It is not just the newest page.
				list = result;
				// listSize counts rows after duplicates are dropped, so it can fall below total.
				listSize = list.size();
				// The adapter is created on the first successful load and fed new lists after
				// that.
				if (adapter == null) {
					adapter = new WareDistributionAdapter(getActivity(),
							result, 0, listView);
					listView.setAdapter(adapter);
					Log.v("lk", "到了这一步");
					showNumber();
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				} else {
					// Passing result also makes the adapter's list the same object as list.
					adapter.onDataChange(result);
					listView.requestLayout();
					listView.invalidate();
					showNumber();
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					Log.v("lk", "到了这vv步");
					isLoading = false;
				}
			}
		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {
			// The key is read again for each request, from the epid that initView set.
			key = SingatureUtil.getSingature(epid);
			String url = null;
			// The loading dialog appears for every request, including pages fetched by scrolling.
			showProgressBar();
			// Mode 0 asks for today's notes only, with time1 as both date bounds; both modes
			// filter statetag 0 and ask for the same fields.
			if (mode == 0) {
				url = Constants.HOST
						+ "action=warepeihlist&page="
						+ page
						+ "&rows="
						+ Constants.ROWS
						+ "&accid="
						+ accid
						+ "&mindate="
						+ time1
						+ "&maxdate="
						+ time1
						+ "&statetag="
						+ 0
						+ key
						+ "&findbox="
						+ Uri.encode(findbox)
						+ "&fieldlist=a.noteno,a.notedate,a.custid,b.custname,"
						+ "a.totalamt,a.remark,a.operant,a.checkman,a.id"
						+ ",a.totalcurr,a.statetag";
				Log.v("lk", url);
			} else if (mode == 1) {
				// The stat string from the intent is inserted between accid and statetag, so it
				// must carry its own parameter separators.
				url = Constants.HOST
						+ "action=warepeihlist&page="
						+ page
						+ "&rows="
						+ Constants.ROWS
						+ "&accid="
						+ accid
						+ uri
						+ "&statetag=0"
						+ key
						+ "&findbox="
						+ Uri.encode(findbox)
						+ "&fieldlist=a.noteno,a.notedate,a.custid,b.custname,"
						+ "a.totalamt,a.remark,a.operant,a.checkman,a.id"
						+ ",a.totalcurr,a.statetag";
			}
			Log.v("lk", url);
			// URI.create throws on an invalid URL, which is outside the try and so is not caught
			// there.
			URI uri = URI.create(url);
			try {
				String json = HttpUtils.get(uri);
				JSONObject jObj = new JSONObject(json);
				String js = jObj.toString();
				// The check runs on the whole serialized reply, so it matches a syserror key or
				// any value containing that word; the server's message is then shown in a prompt
				// dialog.
				if (js.contains("syserror")) {
					final String syserror = jObj.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid,
									accname, syserror);
						}
					});
					return null;
				}
				Log.v("lk", jObj.toString());
				// total 以 ^ 分隔：记录数^总数量^总金额[^期限提示]
				String totals = jObj.getString("total");
				String[] totalAll = totals.split("\\^");
				// With a reply total of "3^12^99.999", total becomes 3, finalSum 12 and finalMoney
				// 100.0, because "#.00" rounds to two decimals before parsing back.
				total = Integer.parseInt(totalAll[0]);
				// A total below 1 returns null, so the rows held already stay on screen and page
				// is not raised.
				if (total >= 1) {
					// A fourth part is optional and is shown as a date-limit toast.
					if (totalAll.length >= 4) {
						CommonUtils.toastDateLimit(getActivity(), totalAll[3]);
					}
					// Raised only after a good reply, so a failed request retries the same page.
					page++;
					finalSum = Integer.parseInt(totalAll[1]);
					// Locale.US makes the decimal separator a dot, so Double.parseDouble can read
					// the formatted value back.
					DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));// 格式化小数 ，不足的补0
					double data1 = Double.parseDouble(totalAll[2]);
					finalMoney = Double.parseDouble(df.format(data1));
					JSONArray rows = jObj.getJSONArray("rows");
					for (int j = 0; j < rows.length(); j++) {
						JSONObject data = rows.getJSONObject(j);
						String noteid = data.getString("ID");
						String noteno = data.getString("NOTENO");
						String notedate = data.getString("NOTEDATE");
						String custid = data.getString("CUSTID");
						String custname = data.getString("CUSTNAME");
						String operant = data.getString("OPERANT");
						String totalamt = data.getString("TOTALAMT");
						// Cuts everything from the last dot, so "150.00" becomes "150"; a value
						// with no dot throws, which the catch below turns into a null result.
						totalamt = totalamt.substring(0,
								totalamt.lastIndexOf("."));
						String totalcurr = data.getString("TOTALCURR");
						String stattag = data.getString("STATETAG");
						final Wareouth w = new Wareouth(noteid, noteno,
								notedate, custid, custname, operant, totalamt,
								totalcurr);
						// STATETAG is kept in the cent field, which getView reads to pick the
						// row's color and buttons.
						w.setCent(stattag);// cent==statetag
						listRows.add(w);
					}
					// listRows holds the earlier rows plus this page, which onPostExecute then
					// installs as list.
					return listRows;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The activity is checked for null because the fragment may have been detached
				// while the request ran.
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_LONG).show();
					}
				});
				return null;
			}

		}
	}

	// 滑动监听器
	private class myScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Includes the footer, so it equals totalItemCount only when the last row, the footer,
			// is in view.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			WareDisSubMitFragment.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Both conditions are needed: the footer must be visible and the scroll must have
			// stopped, for example 21 items with 14 shown from position 7.
			if ((totalItemCount == lastVisibleItem)
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// isLoading is set before onLoad, so repeated idle events do not start parallel
				// requests.
				if (!isLoading) {
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.VISIBLE);
					// onLoad shows an all-loaded toast instead of fetching once list.size() equals
					// total.
					onLoad();
				}

			}
		}

	}

	// 根据 flattag 确定查询方式
	private void getInfo() {
		// A missing or empty flattag means a plain query for today's notes.
		if (TextUtils.isEmpty(flattag)) {
			mode = 0;
			// The same date is sent as both the lower and the upper bound in mode 0.
			time1 = df.format(new Date()).toString().trim();// 默认取到当天的时间
		} else if (flattag.equals("bb")) {
			// Any other non-empty flattag leaves mode and time1 unchanged.
			mode = 1;
			uri = getActivity().getIntent().getStringExtra("stat");
		}
		Log.v("lk", "他的uri3是" + uri);
		Log.v("lk", "他的flattag3是" + flattag);
	}
}
