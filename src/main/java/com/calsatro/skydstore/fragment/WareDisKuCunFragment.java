/*
 * Shows a paged, scrollable table of wares for a distribution document, fetched from the server,
 * with footer totals and a barcode lookup. lazyLoad calls initView and starts MyTask. Its
 * doInBackground builds a warepeimlistwp request from noteno, custid, houseid, findbox and page.
 * Its onPostExecute merges the page into list, drops repeated note ids and hands the list to
 * WareDisKuCunAdapter. Scrolling to the bottom while idle calls onLoad for the next page, while
 * the public setters called by the host reset page to 1, clear the rows and usually start a new
 * task. Each row's horizontal scroller is registered in mHScrollViews so that onScrollChanged
 * moves it with the header.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderMeetImageActivity;
import com.calsatro.skydstore.activity.WareDistributionAddActivity;
import com.calsatro.skydstore.activity.WareDistributionDetailActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.WAREDISScollView;

import java.net.URI;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The first request is made from lazyLoad, and only after onCreateView has set isPrepared and the
 * inherited isVisible flag is true.
 */
public class WareDisKuCunFragment extends MyLazyFragment {
	/**
	 * 进度条
	 */
	private Dialog dialog;
	/**
	 * listView
	 */
	public ListView listView;
	/**
	 * Root view inflated once and reused when onCreateView runs again, so the list, adapter and
	 * counters survive view recreation.
	 */
	private View view;
	/**
	 * 显示更多条记录
	 */
	private TextView showRecord;
	/**
	 * 显示共多少条记录
	 */
	private TextView totalRecord;
	/**
	 * 请求的页码
	 */
	private int page = 1;
	/**
	 * 列表总数
	 */
	private int total;
	/**
	 * 请求页面的排序方式
	 */
	private String sort = "wareno";
	private String order = "asc";
	private String epid;
	private String accid = "1";
	private String accname;
	private String epname;
	private boolean isPrepared;
	private String key;

	/**
	 * footer布局加载
	 */
	private LayoutInflater inflater;
	private View footer;

	/**
	 * Set in onPreExecute and by the scroll listener, and cleared by onPostExecute, so the scroll
	 * listener does not start a second page load while one is pending.
	 */
	private boolean isLoading;

	/**
	 * Index just past the last visible row, e.g. first 10 with 8 visible gives 18; it equals
	 * totalItemCount, which counts the footer too, when the bottom is on screen.
	 */
	private int lastVisibleItem;

	private WareDisKuCunAdapter adapter;

	/**
	 * Rows gathered across pages in server order, with repeated note ids removed in onPostExecute.
	 */
	private List<Wareouth> list = new ArrayList<Wareouth>();
	/**
	 * Title-row scroller; it is added to mHScrollViews first, so the first row inflated copies its
	 * offset.
	 */
	private WAREDISScollView headerScroll;

	/**
	 * 展示列数据
	 */
	private int listSize;

	/**
	 * Footer totals, filled by showNumber and zeroed by prepareNumber.
	 */
	private TextView totalSum, totalMoney, totalSum2, skc, totaljiner;

	/**
	 * Document number sent with each list and barcode request and passed to the detail screen; set
	 * by getnoteno or refreshDate.
	 */
	private String noteno;

	private FragmentActivity KuCunFragment;

	/**
	 * Item count from the last onScroll call, footer included.
	 */
	private int totalItemCount;
	/**
	 * Host activity cast in initView; onScroll hands it listView on each call, and the cast fails
	 * unless the host is this activity type.
	 */
	private WareDistributionAddActivity wareDistributionAddActivity;

	private String flattag;
	/**
	 * 0 builds the list URL with accid; 1 inserts the stored uri text in its place. Set by getUrl
	 * and rereshUrl, reset to 0 by the reload paths.
	 */
	private int mode = 0;
	/**
	 * Query text from getUrl or rereshUrl, joined straight after the action value with no
	 * separator added.
	 */
	private String uri;

	private String statetag;

	/**
	 * Money total from the server's total field, rounded to two decimals in doInBackground.
	 */
	private double finalMoney;

	/**
	 * Quantity total from the second field of the server's total string, shown in totalSum2.
	 */
	private int finalSum;

	/**
	 * Fourth field of the total string, shown as it is in skc.
	 */
	private String skcString;

	/**
	 * Number extra returned by the detail screen through onActivityResult and read via
	 * getyipeinumber; "0" until a result comes back.
	 */
	private String ypNumber = "0";

	/**
	 * Placeholder customer id: while it is unchanged, onPostExecute shows a "please select a
	 * customer" toast and drops the fetched page, although doInBackground has already advanced
	 * page.
	 */
	private String custid="77777";

	/**
	 * Copied from MainActivity when the fragment is created; later replaced by gethouseid,
	 * gethouseid2 or refreshDate.
	 */
	private String houseid =MainActivity.houseid;

	private String paramInfo;

	private String balcurr;

	private Wareouth wareouth;

	private String amount;

	private String codeName;

	private Wareouth wareouths;

	private String[] note;

	/**
	 * balcurr parsed and rounded to two decimals by getbalcurr; shown in totalSum and added to
	 * finalMoney for totalMoney.
	 */
	private double balcurr2;

	private String rateCUR;

	private String rateAMT;

	private String curr;

	private String endTime;

	/**
	 * Search text for the list request, URL-encoded there; find with null and delete both set it
	 * to "".
	 */
	private String findbox="";


	/**
	 * Last scanned barcode, "" when Scan receives null.
	 */
	private String scans="";





	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// view is null only on the first call, so setup and the first load happen once per
		// fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_warediskucun, null);
			isPrepared = true;
			lazyLoad();
		}
		// The cached view may still belong to the previous container; it is detached because
		// adding a view that already has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	/**
	 * 初始化表格
	 */
	private void initView() {
		// Session values are copied from MainActivity statics here; key is the signature suffix
		// appended to request URLs.
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		key = SingatureUtil.getSingature(epid);
		wareDistributionAddActivity = (WareDistributionAddActivity) getActivity();
		KuCunFragment = getActivity();
		flattag = getActivity().getIntent().getStringExtra("flattag");
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		listView = (ListView) view.findViewById(R.id.infoList);
		totalSum = (TextView) view.findViewById(R.id.tv_totalSum);
		totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
		totalSum2 = (TextView) view.findViewById(R.id.tv_totalSum2);
		skc = (TextView) view.findViewById(R.id.tv_totalSkc);
		totaljiner = (TextView) view.findViewById(R.id.tv_totaljiner);
		listView = (ListView) view.findViewById(R.id.infoList);
		inflater = LayoutInflater.from(getActivity());
		// The footer starts hidden and is added before any adapter is set, as ListView on older
		// Android releases requires; the scroll listener shows it while a page loads.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
		listView.setOnScrollListener(new myScroll());

		headerScroll = (WAREDISScollView) view
				.findViewById(R.id.item_scroll_title);
		mHScrollViews.add(headerScroll);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * 搜索框查找数据
	 * 
	 * @param findtext
	 */
	public void find(String findtext) {
		// A null search is treated as an empty one.
		if (findtext==null){
			findbox="";
		} else {
			findbox=findtext;
		}
		// Restarting at page 1 and emptying the rows makes the next result replace the table
		// instead of adding to it; before the first page arrives the adapter is null and nothing
		// is cleared.
		page=1;
		if (adapter!=null) {
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();
	}
	/**
	 * Same reset as find with empty text: drops the search filter and reloads from page 1.
	 */
	public void delete() {
		findbox="";
		page=1;
		if (adapter!=null) {
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();
	}



	/**
	 * 进度条
	 */
	public void showProgressBar() {
		// Called from doInBackground on a worker thread, so the dialog is created and shown on the
		// UI thread; onPostExecute dismisses it and clears the field.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});

	}

	private void onLoad() {
		// When as many rows are held as the server total, no request is made; e.g. total 45 with
		// 20 rows held starts another task for the next page.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_LONG).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Fetches one page. Each new page is appended to the list on the UI thread, and the whole list is
	 * then handed to the adapter.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
		private List<Wareouth> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Wareouth>();
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
			}
			// The fragment may have been detached while the request ran; returning here avoids
			// touching views with no activity.
			if (getActivity() == null) {
				return;
			}
			Log.v("lk","他的客户44id"+custid);
			Log.v("lk","他的店铺44id"+houseid);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// Null means a failed request, a syserror reply or a total of zero; the counters and
			// totals are only reset when no rows are already shown.
			if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					total = 0;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					showNumber();
				}
			} else if(custid.equals("77777")) {
				Toast.makeText(getActivity(), "请选择客户", Toast.LENGTH_SHORT). show();
				isLoading = false;
			}else{
				// result is then made the same object as list, so the removals below act on the
				// fragment's rows.
				list.addAll(result);
				result = list;
				// 去掉重复的记录
				for (int m = 0; m < result.size(); m++) {
					// Keeps the first row of each note id: for ids A,B,A,C,B, pass m=0 removes
					// index 2 giving A,B,C,B, and m=1 removes index 3 giving A,B,C. Walking k
					// downward means each removal only shifts rows already checked.
					for (int k = result.size() - 1; k > m; k--) {
						if (result.get(m).getNoteid()
								.equals(result.get(k).getNoteid())) {
							result.remove(k);
						}
					}
				}
				// result is the fragment's list with this page appended; after this assignment
				// the fragment and the adapter share one list object. Clearing either one empties
				// both.
				list = result;
				listSize = list.size();
				// The first successful page creates the adapter over the same list object; later
				// pages only notify it through onDataChange.
				if (adapter == null) {
					adapter = new WareDisKuCunAdapter(getActivity(), result);
					listView.setAdapter(adapter);
					showNumber();
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				} else {
					adapter.onDataChange(result);
					showNumber();
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				}
			}

		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {
			// The signature is recomputed for each request from the current epid.
			key = SingatureUtil.getSingature(epid);
			showProgressBar();
			String path=null;
			if (mode==0){

				// Only findbox is URL-encoded; the other values are joined as they are, and key
				// follows houseid with no separator added. Rows per page come from Constants.ROWS.
				path = Constants.HOST+"action=warepeimlistwp&"
						+"page="+page+"&rows="+Constants.ROWS+"&accid="+accid+"&noteno="+noteno
						+"&custid="+custid+"&houseid="+houseid+key+"&findbox="+Uri.encode(findbox);

			}else if	(mode==1){

				path = Constants.HOST+"action=warepeimlistwp"+uri+"&page="+page+"&rows="+Constants.ROWS
						+"&noteno="+noteno+"&custid="+custid+"&houseid="+houseid+key+"&findbox="+Uri.encode(findbox);

			}
			Log.v("lk", path);
			URI uri = URI.create(path);
			try {
				String json = HttpUtils.get(uri);
				JSONObject object = null;
				object = new JSONObject(json);
				String str = object.toString();
				// The reply's whole JSON text is searched for "syserror", and a hit shows the
				// server message in a prompt dialog and returns null.
				if (str.contains("syserror")) {
					final String syserror = object.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							ShowDialog.showPromptDialog(activity, accid,
									accname, syserror);
						}
					});
				}else{
					Log.v("lk",object.toString());
					String totals = object.getString("total");
					// 总数^数量^金额^款数
					String[] infos=totals.split("\\^");
					// With a total string such as 45^300^1234.567^12 this gives total 45, finalSum
					// 300, finalMoney 1234.57 and skcString "12". The US symbols keep the
					// formatted decimal separator a point so parseDouble can read it back on any
					// device locale.
					total =Integer.parseInt(infos[0]);
					finalSum = Integer.parseInt(infos[1]);
					DecimalFormat df2=new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
					double money=Double.parseDouble(infos[2]);
					finalMoney=Double.parseDouble(df2.format(money));
					skcString=infos[3];
					// page only advances when the server reports at least one record. A total of 0
					// returns null, and onPostExecute then resets both counters to 0 when no rows
					// are held.
					if (total >= 1) {
						page++;
						// A missing key in any row throws and lands in the catch below, so the
						// whole page is discarded.
						JSONArray jsonArray = object.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject data = jsonArray.getJSONObject(i);
							String wareid=data.getString("WAREID");
							String wareno=data.getString("WARENO");
							String warename=data.getString("WARENAME");
							String imageurl=data.getString("IMAGENAME0");
							String retailsale=data.getString("RETAILSALE");
							String kcamt=data.getString("KCAMT");
							String oramt=data.getString("ORDAMT");
							String outamt=data.getString("OUTAMT");
							String hpamt=data.getString("PHAMT");
							Wareouth wareouth = new Wareouth(wareid,wareno,warename,imageurl,retailsale,kcamt,oramt,outamt);
							// The PHAMT value travels in the custname field; the adapter shows it
							// in tv_weipeizanyong and passes it as currmoneyall.
							wareouth.setCustname(hpamt);
							rows.add(wareouth);
						}
						return rows;
					}
				}
			} catch (Exception e) {
				// Any failure, including a malformed reply, shows the network warning and returns
				// null.
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}

			return null;
		}
	}

	private class myScroll implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The host receives the list view on every scroll callback.
			wareDistributionAddActivity.setlistview(listView);
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			WareDisKuCunFragment.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A next-page load starts only when the bottom item, footer included, is visible,
			// scrolling has stopped and no load is pending.
			if (totalItemCount == lastVisibleItem
					&& scrollState == SCROLL_STATE_IDLE) {
				if (!isLoading) {
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.VISIBLE);
					onLoad();
				}
			}
		}
	}

	// 准备序列展示名称加上数量
	public void prepareNumber() {
		// Zeroes the displayed counters and totals without touching list or the adapter.
		listSize = 0;
		total = 0;
		totalSum.setText("0.00");
		totalMoney.setText("0.00");
		totalSum2.setText("0");
		skc.setText("0");
		totaljiner.setText("0.00");
		showRecord.setText("" + listSize);
		totalRecord.setText("" + total);
	}

	// 修改序列展示名称加上数量
	public void showNumber() {
		// "#0.00" keeps a leading zero and two decimals, e.g. 0.5 becomes "0.50".
		DecimalFormat df2=new DecimalFormat("#0.00");
		totalSum.setText(df2.format(balcurr2));
		totalMoney.setText(df2.format(ArithUtils.add3(balcurr2,finalMoney)));
		skc.setText(skcString);
		totalSum2.setText(""+finalSum);
		totaljiner.setText(""+finalMoney);
		String mFinalMoney=ArithUtils.convert(finalMoney);
		// weishu counts the characters after the last point of the converted total; for "12.5" it
		// is 1, so a zero is appended to show "12.50".
		int weishu=mFinalMoney.length()-mFinalMoney.lastIndexOf(".")-1;
		if (weishu==1) {
			totaljiner.setText(mFinalMoney+"0");
		} else {
			totaljiner.setText(mFinalMoney);
		}

	}

	// 自定义适配器
	public class WareDisKuCunAdapter extends BaseAdapter {
		/**
		 * Starts with the list passed in and is replaced by onDataChange; the fragment passes its
		 * own list both times, so both refer to one object.
		 */
		private LayoutInflater inflater;
		private List<Wareouth> list;
		private Context context;

		public WareDisKuCunAdapter(Context context, List<Wareouth> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Swaps in the given list and redraws, returning the new row count.
		 */
		public int onDataChange(List<Wareouth> values) {
			list = values;
			this.notifyDataSetChanged();
			return this.getCount();
		}

		/**
		 * Inserts at position 0, so the new row appears at the top.
		 */
		public int addItem(Wareouth value) {
			list.add(0, value);
			this.notifyDataSetChanged();
			return this.getCount();
		}

		/**
		 * Removes by position; onActivityResult uses the position the detail screen hands back.
		 */
		public int deleteItem(int index) {
			list.remove(index);
			this.notifyDataSetChanged();
			return this.getCount();
		}

		public int upDate(int index, Wareouth value) {
			list.set(index, value);
			this.notifyDataSetChanged();
			return this.getCount();
		}

		public void clear() {
			list.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * Sets the row's statetag to "0", which getView shows in tv_lsj.
		 */
		public void revokeNote(int postion) {
			Wareouth object = list.get(postion);
			object.setStatetag("0");
			list.set(postion, object);
			this.notifyDataSetChanged();
		}

		// 总数量
		public int getTotalAmount() {
			int sum = 0;
			for (int i = 0; i < list.size(); i++) {
				String mAmount = list.get(i).getTotalamt();
				// Decimal places are cut off before parsing, e.g. "12.8" counts as 12 and "7" as
				// 7.
				if (mAmount.contains(".")) {
					mAmount=mAmount.substring(0, mAmount.lastIndexOf("."));
				}
				sum += Integer.parseInt(mAmount);
			}
			return sum;
		}

		// 总金额
		public double getTotalMoney() {
			// Sum of all rows' totalcurr values, each parsed as a double.
			double sum = 0;

			for (int i = 0; i < list.size(); i++) {
				sum +=Double.parseDouble(list.get(i).getTotalcurr());
			}
			return sum;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as its id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Only a newly inflated row registers its scroller through addHViews; recycled rows
			// keep the one already registered.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.waredischuku_item, null);
				viewHolder.showTotalImg = (ImageView) convertView
						.findViewById(R.id.listitem_image);
				viewHolder.showImgllLayout = (LinearLayout) convertView
						.findViewById(R.id.llk);
				viewHolder.llLayout = (LinearLayout) convertView
						.findViewById(R.id.total);

				addHViews((WAREDISScollView) convertView
						.findViewById(R.id.item_scroll_title));
				viewHolder.tv_bianhao = (TextView) convertView
						.findViewById(R.id.sortNum);
				viewHolder.tv_shanpin = (TextView) convertView
						.findViewById(R.id.sortname);
				viewHolder.tv_kucun = (TextView) convertView
						.findViewById(R.id.textView1);
				viewHolder.tv_bcyn = (TextView) convertView
						.findViewById(R.id.textView2);
				viewHolder.tv_ljyn = (TextView) convertView
						.findViewById(R.id.textView3);
				viewHolder.tv_weipeizanyong= (TextView) convertView
						.findViewById(R.id.textView31);
				viewHolder.tv_lsj = (TextView) convertView
						.findViewById(R.id.textView4);
				viewHolder.RelativeLayout2 = (LinearLayout) convertView
						.findViewById(R.id.RelativeLayout2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Wareouth wareouth = list.get(position);

			// An empty image name shows the default photo; otherwise Glide loads it from
			// IMAGE_HOST.
			if (!(wareouth.getOperant()).equals("")){
				Glide.with(context)
						.load(Constants.IMAGE_HOST + wareouth.getOperant())
						.crossFade()
						.into(viewHolder.showTotalImg);
			}else {
				viewHolder.showTotalImg.setImageResource(R.drawable.default_photo);
			}
			viewHolder.tv_bianhao.setText(wareouth.getNoteno());
			viewHolder.tv_shanpin.setText(wareouth.getNotedate());
			// Amounts are shown without decimals by getIntMoney, and checkStrAndSetTxt picks the
			// text color.
			checkStrAndSetTxt(viewHolder.tv_kucun,getIntMoney( wareouth.getTotalamt()));
			checkStrAndSetTxt(viewHolder.tv_bcyn,getIntMoney( wareouth.getTotalcurr()));
			checkStrAndSetTxt(viewHolder.tv_ljyn,getIntMoney(wareouth.getHousename()));
			checkStrAndSetTxt(viewHolder.tv_lsj, wareouth.getStatetag());
			checkStrAndSetTxt(viewHolder.tv_weipeizanyong, getIntMoney(wareouth.getCustname()));
			// Listeners are set on every bind so they use this position and row rather than those
			// the recycled view showed before.
			viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only rows with an image name open the image screen; otherwise the tap does
					// nothing.
					if (!(wareouth.getOperant()).equals("")) {
						// 展示订单图片
						Intent intent = new Intent(context,OrderMeetImageActivity.class);
						intent.putExtra("id", wareouth.getNoteid());
						intent.putExtra("imagename", wareouth.getOperant());
						intent.putExtra("warename", wareouth.getNotedate());
						intent.putExtra("wareno", wareouth.getNoteno());

						context.startActivity(intent);
					}
				}
			});
			// 跳出详情页面
			viewHolder.llLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Called on the fragment, so the result comes back to this fragment's
					// onActivityResult, which acts on resultCode 50 or 51.
					Intent intent = new Intent(getActivity(),WareDistributionDetailActivity.class);
					intent.putExtra("notowareid", wareouth.getNoteid());
					intent.putExtra("noteno", noteno);
					intent.putExtra("position", position);
					intent.putExtra("houseid", houseid);
				intent.putExtra("custid", custid);
					Log.v("lk", "数据"+wareouth.getCustname());
					intent.putExtra("pageDetailtag",1);
					startActivityForResult(intent, 0);
				}
			});

			// Opens the same detail screen as the row tap, also sending the PHAMT value as
			// currmoneyall.
			viewHolder.RelativeLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),WareDistributionDetailActivity.class);
					intent.putExtra("notowareid", wareouth.getNoteid());
					intent.putExtra("noteno", noteno);
					intent.putExtra("position", position);
					intent.putExtra("houseid", houseid);
					intent.putExtra("custid", custid);
					intent.putExtra("currmoneyall", wareouth.getCustname());
					

					intent.putExtra("pageDetailtag",1);
					startActivityForResult(intent, 0);
				}

			});

			return convertView;
		}

		class ViewHolder {
			TextView tv_bianhao, tv_shanpin, tv_kucun, tv_bcyn, tv_ljyn, tv_lsj,tv_weipeizanyong;
			ImageView showTotalImg;
			LinearLayout llLayout, showImgllLayout,RelativeLayout2;
		}
	}


	/**
	 * 显示金额
	 * @param moneyStr 金额
	 * @return
	 */
	private String getIntMoney( String moneyStr) {
		// Text before the first point is kept, e.g. "12.90" gives "12"; a point at index 0, as in
		// ".5", leaves the string unchanged.
		if (moneyStr.indexOf(".")>0) {
			return moneyStr.substring(0, moneyStr.indexOf("."));
		}
		return moneyStr;
	}

	/*
	 * 控制
	 */
	protected List<WAREDISScollView> mHScrollViews = new ArrayList<WAREDISScollView>();

	/*
	 * 添加需要显示的view
	 */
	public void addHViews(final WAREDISScollView hScrollView) {
		// A new row scroller takes the offset of the last registered one, e.g. 120 px, posted to
		// run after the list lays the row out; at offset 0 nothing is posted.
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			WAREDISScollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}

	/*
	 * 同步滚动
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt,
								HorizontalScrollView mTouchView) {
		// Moves each other registered scroller to the touched one's offset; the touched view is
		// skipped as it is already there.
		for (WAREDISScollView scrollView : mHScrollViews) {
			if (mTouchView != scrollView) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

   /**
	 * 通过判断String 设置text
	 * @param tv
	 * @param str
	 */
	private void checkStrAndSetTxt(TextView tv, String str) {
		// Only the exact texts "0" and "0.00" get the underline color. Any other value, such
		// as "0.0", gets the view's original color.
		if (tv.getTag() == null) {
			// The first call stores the view's original colors in its tag so a recycled view can
			// get them back after showing a zero.
			tv.setTag(tv.getTextColors());
		}
		if (str.toString().trim().equals("0.00") || str.toString().trim().equals("0")
        ){
			tv.setTextColor(getResources().getColor(R.color.common_underline));
        	tv.setText(str);
        }else{
        	tv.setTextColor((ColorStateList) tv.getTag());
        	tv.setText(str);
        }
	}

	@Override
	protected void lazyLoad() {
		page = 1;
		// Both the prepared view and visibility are required; otherwise lazyLoad only resets page.
		if (!isPrepared || !isVisible) {
			return;

		} else {
			initView();
			Log.v("lk", "到lazy这一步");
			new MyTask().execute();
		}
	}
//客户id
public void getcustid(String custmid) {
	// Switching customer reloads from page 1 with empty rows.
	page = 1;
	custid=custmid;
	if (adapter!=null) {
		list.clear();
		adapter.clear();
		
	}
	new MyTask().execute();
}
	//客户id
	public void getcustid2(String custmid) {
		// Only records the customer; nothing is reloaded.
		custid=custmid;
		
		Log.v("lk", "他的客户id"+custid);
	}
	//店铺id
	public void gethouseid(String housemid) {
		page = 1;
		houseid =housemid;
		if (adapter!=null) {
			list.clear();
			adapter.clear();
			
		}
		new MyTask().execute();
	}
	//日期
	public void getdate() {
		page = 1;
		if (adapter!=null) {
			list.clear();
			adapter.clear();
			// mode is reset only when an adapter exists, so before the first page it keeps
			// whatever getUrl set.
			mode = 0;
		}
	
		new MyTask().execute();
	}
	//日期
	public void getdate2() {
		// Same reset as getdate, but no request is started.
		page = 1;
		if (adapter!=null) {
			list.clear();
			adapter.clear();
			mode = 0;
		}
	}
	//店铺id
	public void gethouseid2(String housemid) {
		houseid =housemid;
	}
	//货单id
	public void getnoteno(String notemno) {
		noteno=notemno;
	}
	public String getyipeinumber() {
		return ypNumber;
	}


	// 刷新
	public void refreshDate(String notemno, String custmid, String housemid
			) {
		// Stores the new ids and restarts at page 1 without starting a request; the caller has to
		// trigger the next load.
		if (adapter != null) {
			page = 1;
			list.clear();
			adapter.clear();
			mode = 0;
			houseid = housemid;
			noteno = notemno;
			custid = custmid;


		} else {
			page = 1;
			mode = 0;
			houseid = housemid;
			noteno = notemno;
			custid = custmid;
		}
	}
	/**
	 * The text has to parse as a number, or parseDouble throws; "100.456" becomes 100.46 for
	 * showNumber.
	 */
	public void getbalcurr(String balcurrm) {
		balcurr=balcurrm;
		Log.v("lk2",balcurr);
		DecimalFormat df2=new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		double money=Double.parseDouble(balcurr);
		balcurr2=Double.parseDouble(df2.format(money));
		Log.v("lk","欠款余额"+balcurr);
	}
	/**
	 * A null scan is looked up as "".
	 */
	public void Scan(String scan) {
		if (scan==null) {
			scans="";
		} else {
			scans=scan;
		}

		Log.v("lk","可以确定的到来这一步");

		getDatabyBarcode(scans);

	}


	/**
	 * A null url leaves uri, mode and page unchanged; otherwise they are stored without clearing
	 * rows or fetching.
	 */
	public void getUrl(String url, int mode2) {
		if (url!=null) {
			uri = url;
			mode=mode2;
			page=1;
		}

	}
	/**
	 * A reload in mode 1 happens only once the adapter exists; before that only uri is stored.
	 */
	public void rereshUrl(String url ) {
		if (url==null) {return;}
			uri = url;
			if (adapter!=null) {
				page=1;
				adapter.clear();
				list.clear();
				mode=1;
				new MyTask().execute();
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode from the detail screen, not on requestCode.
		switch (resultCode) {
		// With data, removes the row at the returned position and shows counters one lower; there
		// is no break, so control then runs case 51's code, which reloads page 1 when data is
		// present.
		case 50:
			// 删除货号瓶到道返回值
			if (data==null){
				Log.v("lk","判断它的值为空");
			} else {
				Bundle bundle = data.getExtras();
				int position = bundle.getInt("position", 0);
				ypNumber = String.valueOf(bundle.getInt("number", 0));
				// listSize and total themselves are not changed here, only the text shown.
				showRecord.setText("" + (listSize - 1));
				totalRecord.setText("" + (total - 1));
				adapter.deleteItem(position);
			}
			// 删除后继续刷新列表
		case 51:
			// 返回有值
			if (data==null) {
				Log.v("lk","判断它的值为空");
				return;
			}
			// Stores the returned number and reloads the list from page 1.
			ypNumber = String.valueOf(data.getExtras().getInt("number", 0));
			page = 1;
			if (adapter != null) {
				list.clear();
				adapter.clear();
				mode = 0;
			}
			new MyTask().execute();
			break;
		}
	}

	/**
	 * 通过条形码找到相应数据位置
	 * @param barcode
	 */
	private void getDatabyBarcode(final String barcode) {
		// The lookup runs on a plain thread; its UI changes are posted with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				key = SingatureUtil.getSingature(MainActivity.epid);
				// fieldlist names the columns requested; only WAREID and WARENO are read from the
				// reply.
				String path = Constants.HOST +
						"action=getwarebarcodebyno2&"
						+ "accid=" + accid
						+ "&barcode="+barcode
						+ "&noteno="+noteno
						+ "&fieldlist=A.BARCODE,A.WAREID,B.WARENO,B.WARENAME,B.UNITS,A.COLORID," +
						"C.COLORNAME,A.SIZEID,D.SIZENAME,B.ENTERSALE,B.RETAILSALE"
						+ key;
				Log.v("lk", path);
				URI uri;
				JSONObject json;
				try {
					uri = URI.create(path);
					String jsons = HttpUtils.get(uri);
					json = new JSONObject(jsons);
					String ss = json.toString();
					if (ss.contains("syserror")) {
						final String syserror = json.getString("syserror");
						final Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(activity, accid, MainActivity.accname, syserror);
							}
						});
					} else {
						int result = Integer.parseInt(json.getString("result"));
						// result 1 means a match: the detail screen opens for that ware with
						// pageDetailtag 11 and the push_down animations; any other value shows a
						// "no such barcode record" toast.
						if (result == 1) {
							final String wareId = json.getString("WAREID");
							json.getString("WARENO");
							final Activity activity = getActivity();
							if (activity != null) activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Intent intent = new Intent(activity, WareDistributionDetailActivity.class);
									intent.putExtra("notowareid", wareId);
									intent.putExtra("noteno", noteno);
									intent.putExtra("houseid", houseid);
									intent.putExtra("custid", custid);
									intent.putExtra("pageDetailtag",11);
									startActivityForResult(intent, 0);
									activity.overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);

								}
							});
						} else {
							final Activity activity = getActivity();
							if (activity != null) activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, "无此条码记录", Toast.LENGTH_SHORT).show();
									dialog.cancel();
								}
							});
						}
					}
				} catch (Exception e) {
					// Parse and network failures both show the network warning and cancel the
					// dialog.
					e.printStackTrace();
					Log.v("info", ".....json解析出现问题.....");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
							dialog.cancel();
						}
					});

				}
			}
		}).start();

	}
}
