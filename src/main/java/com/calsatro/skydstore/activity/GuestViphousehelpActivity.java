/*
 * Shows a paged list of VIP members fetched from the server, lets the user tick several of them,
 * and returns the ticked rows' vtid values and names to the calling activity. Each MyTask run
 * builds a guestviplist request for the current page and mode (tag 1 lists all, tag 2 filters by
 * the search text). It appends the parsed rows to list2, which the adapter shares by reference,
 * and updates the shown and total counters. Scrolling to the bottom and stopping loads the next
 * page through onLoad. The find and clear buttons reset page and list2 before fetching again, and
 * the scan-bar button gathers the ticks and finishes.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.GuestvipHelp;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuestViphousehelpActivity extends BaseActivity {
	private AQuery aQuery;
	private ImageButton imgBtn_back, imgBtn_clear, imgBtn_find;
	private EditText et_search;
	private LayoutInflater inflater;
	private View footer;
	private String accid, epid;
	private String key;
	/**
	 * Filled by the scan-bar button with the vtid of each ticked row, in list order, parallel to
	 * listname.
	 */
	private ArrayList<String> listvalue = new ArrayList<String>();
	private ArrayList<String> listname = new ArrayList<String>();
	private String number;
	private String vipname;
	private ListView lv_guestvip;
	/**
	 * Row count reported by the server in the latest response; it is written on the background
	 * thread in doInBackground.
	 */
	private int total;
	/**
	 * Next page to request; it starts at 1 and goes up after each response whose total is at least
	 * 1.
	 */
	private int page = 1;
	/**
	 * Number of rows currently held in list2; onLoad compares it with total to decide whether
	 * another page exists.
	 */
	private int showNumber;
	/**
	 * Backing rows for the list; the adapter keeps this same list object, so clearing or appending
	 * here changes what it shows.
	 */
	ArrayList<GuestvipHelp> list2 = new ArrayList<GuestvipHelp>();
	private TextView tv_showRecord, tv_title, tv_totalRecord;
	/**
	 * Index just past the last visible item; it is compared with totalItemCount, which counts the
	 * footer too.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Set while a fetch is pending, so scrolling does not start a second one.
	 */
	private boolean isLoading;
	/**
	 * 1 lists all members and 2 lists search results for vipname; the clear button behaves
	 * differently in each mode.
	 */
	private int tag = 1;// 默认是1
	private GuestvipHelpHouseAdapter adapter;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guest_viphousehelp);
		initView();
		setListener();
		// Loads the first page in mode 1 right away.
		new MyTask().execute();
	}

	public void initView() {
		accid = getIntent().getStringExtra("accid");
		epid = MainActivity.epid;
		// Signature value appended to every request URL after cvip=1.
		key = SingatureUtil.getSingature(epid);
		tv_title = (TextView) findViewById(R.id.tv_common_title_help);
		tv_title.setText("会员帮助");
		aQuery = new AQuery(this);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_help);
		imgBtn_clear = (ImageButton) findViewById(R.id.img_common_delete);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		et_search = (EditText) findViewById(R.id.et_quick_search);
		lv_guestvip = (ListView) findViewById(R.id.lv_guestvip_help);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The footer spinner stays hidden until a next-page load starts.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_guestvip.addFooterView(footer);
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_clear.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_guestvip.setOnScrollListener(this);
		lv_guestvip.setOnItemClickListener(this);
		et_search.addTextChangedListener(this);
		// 获取选中的名字数字
		aQuery.id(R.id.img_quickadd_scanbar).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// j starts at 1, so j - 1 is the count of ticked rows; e.g. three ticked rows
				// leave j at 4 and put "3" in the number extra.
				int j = 1;
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					GuestvipHelp vip = adapter.getItem(i);
					// The discount field carries the tick state: onItemClick writes "1111" for a
					// ticked row and "0" otherwise.
					if (vip.getDiscount().equals("1111")) {
						listvalue.add(vip.getVtid());
						listname.add(vip.getGuestname());
						j++;
					}
				}
				if (j - 1 <= 0) {
					Toast.makeText(GuestViphousehelpActivity.this, "请选择会员",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent();
					it.putStringArrayListExtra("listvalue", listvalue);
					it.putStringArrayListExtra("listname", listname);
					Log.v("lk", "帮助里1" + listvalue.toString());
					Log.v("lk", "帮助里2" + listname.toString());
					it.putExtra("number", j - 1 + "");
					// Result code 2 hands the two parallel lists and the count back to the caller.
					setResult(2, it);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		});
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		String str = s.toString();
		if (str.length() != 0) {
			imgBtn_clear.setVisibility(View.VISIBLE);
		} else {
			imgBtn_clear.setVisibility(View.GONE);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// E.g. 20 rows plus the footer give totalItemCount 21, which this value reaches when the
		// first visible item is 12 and 9 items are shown.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Triggers only when scrolling stops with the last item, the footer, in view.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GuestvipHelp itemAtPosition = (GuestvipHelp) lv_guestvip
				.getItemAtPosition(position);
		// The footer is added without a data object, so tapping it yields null here and is
		// ignored.
		if (itemAtPosition == null) {
			return;
		}
		// position is used directly as the adapter index because no header is added; the state is
		// stored on the row so that redrawn views keep the tick.
		CheckBox cb = (CheckBox) view.findViewById(R.id.headcheck);
		cb.toggle();
		if (cb.isChecked()) {
			adapter.updateItem(position, "1111");
		} else {
			adapter.updateItem(position, "0");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_help:
			onBackPressed();
			break;
		case R.id.img_common_delete:
			// In mode 1 only the text is cleared; in mode 2 the search is dropped and the full
			// list reloads from page 1.
			if (tag == 1) {
				et_search.setText("");
			} else if (tag == 2) {
				page = 1;
				tag = 1;
				// list2 is the adapter's own list, so clearing it empties the view once
				// notifyDataSetChanged runs.
				list2.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
			break;
		case R.id.img_common_find:
			// The search text is captured here, and doInBackground URL-encodes it into the findbox
			// parameter.
			vipname = et_search.getText().toString();
			page = 1;
			tag = 2;
			list2.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}

	}

	/**
	 * 判断是否加载完全部数据
	 */
	private void onLoad() {
		// E.g. with total 45 and pages of 20 rows, loads bring showNumber to 20, 40, then 45,
		// after which this branch stops further requests.
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();

		}
	}

	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(total + "");
	}

	public void showProgressBar() {
		// Called from doInBackground, so the dialog is created and shown on the UI thread;
		// onPostExecute dismisses it and clears the field.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog
							.getLoadingDialog(GuestViphousehelpActivity.this);
					dialog.show();
				}

			}
		});
	}

	/**
	 * Adapter over the activity's list2 that draws each member's name, mobile, vtname and vipno,
	 * with a checkbox set from the stored tick value.
	 */
	public class GuestvipHelpHouseAdapter extends BaseAdapter {
		private List<GuestvipHelp> list;
		private LayoutInflater inflater;
		private Context context;

		public GuestvipHelpHouseAdapter(Context context,
				List<GuestvipHelp> list2) {
			this.list = list2;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Swaps in the given list and redraws.
		 */
		public void onDataChanged(List<GuestvipHelp> list2) {
			list = list2;
			notifyDataSetChanged();
		}

		/**
		 * Inserts the row at the top and returns the new row count.
		 */
		public int addItem(GuestvipHelp entity) {
			list.add(0, entity);
			notifyDataSetChanged();
			return getCount();
		}

		/**
		 * Writes the tick value into the row's discount field and redraws, so the checkbox matches
		 * it.
		 */
		public void updateItem(int i, String str) {
			GuestvipHelp entity = list.get(i);
			entity.setDiscount(str);
			list.set(i, entity);
			notifyDataSetChanged();
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		public int getCount() {
			return list.size();
		}

		public GuestvipHelp getItem(int position) {
			return (GuestvipHelp) list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// a new row view is inflated on every call
			if (true) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_guest_viptopicitem, null);
				viewHolder.name = ((TextView) convertView
						.findViewById(R.id.name_item));
				viewHolder.phone = ((TextView) convertView
						.findViewById(R.id.phone_item));
				viewHolder.vtname = ((TextView) convertView
						.findViewById(R.id.vtname_item));
				viewHolder.vipno = ((TextView) convertView
						.findViewById(R.id.vtno_item));
				viewHolder.headcheck = ((CheckBox) convertView
						.findViewById(R.id.headcheck));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = ((ViewHolder) convertView.getTag());
			}
			GuestvipHelp entity = (GuestvipHelp) list.get(position);
			viewHolder.name.setText(entity.getGuestname());
			viewHolder.phone.setText(entity.getMobile());
			viewHolder.vtname.setText(entity.getVtname());
			viewHolder.vipno.setText(entity.getVipno());
			// Any value other than "1111", including a discount value from the server, shows as
			// unchecked.
			if (entity.getDiscount().equals("1111")) {
				viewHolder.headcheck.setChecked(true);
			} else {
				viewHolder.headcheck.setChecked(false);
			}
			return convertView;
		}

		class ViewHolder {
			TextView phone;
			TextView name;
			TextView vtname;
			TextView vipno;
			CheckBox headcheck;
		}
	}

	/**
	 * Each run fetches the page in "page" for the current mode and returns its rows;
	 * onPostExecute appends them to list2.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<GuestvipHelp>> {

		protected void onPreExecute() {
			super.onPreExecute();
			// Marks loading before the background work starts, so onScrollStateChanged will not
			// queue another fetch.
			isLoading = true;

		}

		protected void onPostExecute(ArrayList<GuestvipHelp> result) {
			super.onPostExecute(result);
			// The progress dialog is closed for both null and non-null results.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result leaves the rows already in the adapter in place and shows their
			// count.
			if (result == null) {
				isLoading = false;
				showNumber = list2.size();
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				showNumber();
			} else {
				list2.addAll(result);
				showNumber = list2.size();
				// The first successful page creates the adapter on list2 and attaches it; later
				// pages only notify it.
				if (adapter == null) {
					adapter = new GuestvipHelpHouseAdapter(
							GuestViphousehelpActivity.this, list2);
					lv_guestvip.setAdapter(adapter);
					showNumber();
					isLoading = false;

				} else {
					// result holds only the new page, so this rebinds list2 with it appended
					// and refreshes the rows.
					adapter.onDataChanged(list2);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
					showNumber();

				}

			}

		}

		@Override
		protected ArrayList<GuestvipHelp> doInBackground(String... params) {
			// Posts the dialog to the UI thread, since this method runs in the background.
			showProgressBar();
			String url = null;
			// Both URLs ask for the page-th block of Constants.ROWS rows sorted by guestid
			// ascending; they differ only in the findbox filter.
			if (tag == 1) {// 默认
				url = Constants.HOST
						+ "action=guestviplist&page="
						+ page
						+ "&rows="
						+ Constants.ROWS
						+ "&sort=guestid&order=asc&accid="
						+ accid
						+ "&cvip=1"
						+ key
						+ "&fieldlist=a.guestid,a.vipno,a.vipid,a.guestname,a.vtid,a.mobile,b.vtname,b.discount,a.balcent,a.balcurr,c.housename";

			} else if (tag == 2) {
				url = Constants.HOST
						+ "action=guestviplist&page="
						+ page
						+ "&rows="
						+ Constants.ROWS
						+ "&sort=guestid&order=asc&accid="
						+ accid
						+ "&cvip=1"
						+ key
						+ "&findbox="
						+ Uri.encode(vipname)
						+ "&fieldlist=a.guestid,a.vipno,a.vipid,a.guestname,a.vtid,a.mobile,b.vtname,b.discount,a.balcent,a.balcurr,c.housename";

			}
			Log.v("lk", url);
			ArrayList<GuestvipHelp> rows = new ArrayList<GuestvipHelp>();
			try {
				URI uri = URI.create(url);
				String json = HttpUtils.get(uri);
				JSONObject obj = new JSONObject(json);
				// total is read later by onLoad and showNumber on the UI thread.
				total = Integer.parseInt(obj.getString("total"));
				JSONArray array = obj.getJSONArray("rows");
				// page advances only when the server reports rows, so an empty result asks for the
				// same page next time.
				if (total >= 1) {
					page++;
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj1 = array.getJSONObject(i);
						// A missing field throws JSONException, which lands in the catch below and
						// discards the whole page.
						String guestid = obj1.getString("GUESTID");
						String guestname = obj1.getString("GUESTNAME");
						String vipno = obj1.getString("VIPNO");
						String balcent = obj1.getString("BALCENT");
						String balcurr = obj1.getString("BALCURR");
						String vpid = obj1.getString("VIPID");
						String vtname = obj1.getString("VTNAME");
						String discount = obj1.getString("DISCOUNT");
						String mobile = obj1.getString("MOBILE");
						GuestvipHelp guestvip = new GuestvipHelp(guestid,
								guestname, vipno, vpid, vtname, balcent,
								balcurr, discount, "");
						guestvip.setMobile(mobile);
						rows.add(guestvip);
					}
				} else {
					// A total below 1 returns null, which onPostExecute treats as no new rows.
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The Toast has to be shown on the UI thread, so it is posted from here.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(GuestViphousehelpActivity.this,
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
				return null;
			}
			return rows;

		}

	}
}
