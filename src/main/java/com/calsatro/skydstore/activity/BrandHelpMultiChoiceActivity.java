/*
 * Shows a paged, searchable list of brands fetched from the "brandhelplist" service and lets the
 * user tick several of them. Each MyTask run posts the current page and optional search text,
 * appends the returned brands to list2, which the adapter displays directly, and then advances
 * page. Scrolling to the footer starts the next run until list2 holds total items. Search and
 * clear reset page and empty the shared list before refetching. When any brands are ticked, going
 * back returns their ids and names to the caller with result code 37.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandHelpMultiChoiceActivity extends BaseActivity{
	private ListView customerList;
	private TextView title;
	private EditText searchTxt;
	private ImageButton backBtn;
	private ImageButton searchBtn;
	private ImageButton clearBtn;
	private ImageButton addBtn;
	private MultiChoiceAdapter adapter;
	/**
	 * Next page to request, starting at 1; it is incremented only after a page parses, and search
	 * and clear reset it to 1.
	 */
	private int page = 1;
	/**
	 * 1 fetches the unfiltered list and 2 sends the search box text as findbox; clear refetches
	 * only when the current rows came from a search.
	 */
	private int tag = 1;
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Set in onPreExecute and cleared on every onPostExecute path, so scroll events during a fetch
	 * don't start a second one.
	 */
	private boolean isLoading;
	private LayoutInflater inFlater;
	private View footer;
	/**
	 * Row count the server reports for the current query; onLoad compares list2's size with it to
	 * decide whether more pages exist.
	 */
	private int total;
	private TextView showRecord;
	private TextView totalRecord;
	/**
	 * Accumulates every fetched page and is the same list object the adapter holds, so
	 * adapter.clear() empties it too.
	 */
	ArrayList<Brand> list2 = new ArrayList<Brand>();
	private int listSize;
	private String accid;
	private String epid;
	private Dialog dialog;

	private boolean isVisible;
	/**
	 * Brand ids preselected by the caller, split on the caret from the brandidlist extra; stays
	 * null when none were passed.
	 */
	private String[] choiceData;
	
	private String key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		new MyTask().execute();
	}
	private void initView(){
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		isVisible = getIntent().getBooleanExtra("isVisible", false);
		String brandidlist = getIntent().getStringExtra("brandidlist");
		if(!TextUtils.isEmpty(brandidlist)){
			choiceData = brandidlist.split("\\^");
		}
		title = (TextView) findViewById(R.id.tv_common_title_help);
		title.setText("选择品牌");
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		customerList = (ListView) findViewById(R.id.helpLV);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		
		inFlater = LayoutInflater.from(getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// The loading indicator stays hidden until a bottom-of-list load starts.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		customerList.addFooterView(footer);
		if(isVisible){
			addBtn.setVisibility(View.VISIBLE);
		}else{
			addBtn.setVisibility(View.GONE);
		}
		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		searchTxt.addTextChangedListener(this);
		customerList.setOnItemClickListener(this);
		customerList.setOnScrollListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == backBtn.getId()){
			onBackPressed();
		}else if(v.getId() == searchBtn.getId()){
			// Restart paging in search mode; clearing first drops the old rows so the new results
			// aren't appended after them.
			page = 1;
			tag = 2;
			if(adapter != null){
				adapter.clear();
			}
			new MyTask().execute();
		}else if(v.getId() == clearBtn.getId()){
			// Refetch the full list only if a search is active; otherwise just empty the box.
			if(tag == 2){
				page = 1;
				tag = 1;
				if(adapter != null){
					adapter.clear();
				}
				new MyTask().execute();
			}
			searchTxt.setText("");
		}
	}
	@Override
	public void onBackPressed() {
		// Collects the ticked brands: ticked ids 3 and 7 give "^3^7^", with names joined as
		// "A,B,". The result is set only when at least one brand is ticked, then the normal back
		// handling finishes the screen.
		if(adapter != null){
		List<Brand> lists = adapter.getData();
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		for(int i = 0; i < lists.size(); i++){
			Brand c = lists.get(i);
			if(c.getTag() == 1){
				sb.append("^" + c.getBrandId());
				sb2.append(c.getBrandName() + ",");
			}			
		}
		if(sb.length() != 0){
			Intent it = new Intent();
			it.putExtra("brand", sb.toString() + "^");
			it.putExtra("brand2", sb2.toString());
			this.setResult(37, it);
		}
		}
		super.onBackPressed();
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both counts include the footer row: first 10 plus visible 10 against a total of 20 means
		// the footer is on screen, so the next page loads once scrolling stops.
		if(totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE){
			if(!isLoading){
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result code 31 from a child activity is passed straight back to this activity's caller,
		// and this screen closes.
		case 31:
			this.setResult(31, data);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		if(str.length() > 0){
			clearBtn.setVisibility(View.VISIBLE);
		}else{
			clearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.colorCheck_ch_i);
		Brand brand = (Brand) customerList.getItemAtPosition(position);
		// Tapping the footer yields null because it was added without data, so the tap is ignored.
		if (brand == null) {
			return;
		}
		// The checkbox is toggled directly and its new state is stored in the brand's tag, which
		// getView reads when rows are redrawn.
		checkbox.toggle();
		if(checkbox.isChecked()){
			adapter.updateTag(position, 1);
		}else{
			adapter.updateTag(position, 0);
		}
	}
	
	private void onLoad() {
		// All rows for the current query are loaded, so hide the footer and release the loading
		// flag so later scrolls can check again.
		if(list2.size() == total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}
	}
	
	/**
	 * Displays the brand list it is given and keeps each row's checked state in the Brand's tag,
	 * with 1 for checked and 0 for unchecked.
	 */
	public class MultiChoiceAdapter extends BaseAdapter{
		private List<Brand> list;
		private LayoutInflater inflater;
		public MultiChoiceAdapter(Context context, List<Brand> list){
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		public void clear(){
			list.clear();
			notifyDataSetChanged();
		}
		/**
		 * Called with list2 after each page; it stores the reference and redraws.
		 */
		public void onDateChange(List<Brand> list2){
			this.list = list2;
			notifyDataSetChanged();
		}
		public void updateTag(int pos, int tag){
			Brand customer = (Brand) list.get(pos);
			customer.setTag(tag);
			list.set(pos, customer);
			notifyDataSetChanged();
		}
		public List<Brand> getData(){
			return list;
		}
		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are always inflated anew; recycled views are not reused
			if(viewHolder == null){
				viewHolder = new ViewHolder();
				contentView = inflater.inflate(R.layout.activity_help_multi_choice_item, null);
				viewHolder.nameView = (TextView) contentView.findViewById(R.id.colorNametv_ch_i);
				viewHolder.choiceBox = (CheckBox) contentView.findViewById(R.id.colorCheck_ch_i);
				contentView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) contentView.getTag();
			}
			Brand color = (Brand) list.get(position);
			viewHolder.nameView.setText(color.getBrandName());
			// A tag other than 0 or 1 leaves the checkbox as inflated.
			if(color.getTag() == 1){
				viewHolder.choiceBox.setChecked(true);
			}else if(color.getTag() == 0){
				viewHolder.choiceBox.setChecked(false);
			}
			return contentView;
		}
		class ViewHolder{
			TextView nameView;
			CheckBox choiceBox;
		}
	}
	
	
	/**
	 * Fetches one page on a background thread and appends it on the UI thread; returns null on a
	 * server error, a failure or an empty result.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Brand>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			}

		@Override
		protected void onPostExecute(ArrayList<Brand> list) {
			super.onPostExecute(list);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			// A null result keeps the existing rows but still refreshes the counts and hides the
			// footer.
			if(list != null){
				list2.addAll(list);
				listSize = list2.size();
				// The first successful fetch binds the adapter to list2; later fetches only notify
				// it.
				if(adapter == null){
					adapter = new MultiChoiceAdapter(BrandHelpMultiChoiceActivity.this, list2);
					customerList.setAdapter(adapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading = false;
				}else{
					adapter.onDateChange(list2);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
			      }
		    }else{
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				showRecord.setText(list2.size() + "");
				totalRecord.setText(total + "");
		    }
	    }
		@Override
		protected ArrayList<Brand> doInBackground(String... params) {
			// Posts the loading dialog to the UI thread; onPostExecute dismisses it.
			showProgressBar();
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "brandid");
				jsonObject.put("noused", "0");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "brandid,brandname");
				if(tag ==2){
					// All spaces are removed, so " ab c " is sent as "abc".
					String findbox = searchTxt.getText().toString().trim().replace(" ", "");
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("brandhelplist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A syserror field means the server refused the request; its message is shown and
				// no rows are added.
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(BrandHelpMultiChoiceActivity.this, "", "", syserror);
						}
					});
					return null;
				}
				// total arrives as a string and is parsed here; a non-numeric value ends up in the
				// catch block.
				total = Integer.parseInt(json.getString("total"));
				JSONArray array = json.getJSONArray("rows");
				// An empty result returns null, so the adapter keeps its previous contents.
				if (total < 1) {
					return null;
				}
				ArrayList<Brand> pageList = new ArrayList<Brand>();
				for(int i = 0; i < array.length(); i++){
					JSONObject obj = array.getJSONObject(i);
					String brandId = obj.getString("BRANDID");
					String brandName = obj.getString("BRANDNAME");
					Brand brand = new Brand(brandName, brandId);
					// Pre-check brands that were already chosen by the caller
					if(choiceData != null){
						for(String choiceId : choiceData){
							if(brandId.equals(choiceId)){
								brand.setTag(1);
								break;
							}
						}
					}
					// Brands of this page are returned and appended to list2 on the UI thread, so
					// the adapter always shows all pages fetched so far.
					pageList.add(brand);
				}
				// Advance only after a whole page parsed, so a failed request retries the same
				// page next time.
				page++;
				return pageList;
			}catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
		}
	}
	/**
	 * Reuses the kept dialog when there is one, otherwise creates a new one; onPostExecute nulls
	 * it after dismissing.
	 */
	public void showProgressBar(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dialog != null){
					if(!dialog.isShowing()){
						dialog.show();
					}
				}else{
					dialog = LoadingDialog.getLoadingDialog(BrandHelpMultiChoiceActivity.this);
					dialog.show();
				}
			}
		});
	}
}
