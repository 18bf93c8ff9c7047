/*
 * Looks up how much stock of one ware, colour and size each house holds, and lists the results
 * page by page. The user picks the ware, colour and size in helper screens, and onActivityResult
 * stores their ids; picking a size starts the first query. MyTask builds the request from those
 * ids and the shared page counter, parses the JSON rows into house-name and amount pairs, and
 * hands the growing list to the adapter. Scrolling to the bottom while idle fetches the next page,
 * guarded by isLoading, until the number of rows shown reaches the server's total.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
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

/**商品分布查询
 */
public class ProductDistributionActivity extends BaseActivity {

	private TextView tv_title;
	private ImageButton ibtn_back;

	private ImageButton ibtn_wareno;//货号
	private EditText et_wareno;
	private RelativeLayout rlyt_color;//选择颜色
	private TextView tv_color;
	private RelativeLayout rlyt_size;//选择尺码
	private TextView tv_size;
	private ListView lv_prodcut;
	/**
	 * Reused for every helper screen; each click replaces it with a fresh Intent.
	 */
	private Intent it;
	private ProductDistributonAdapte adapter;
	private ImageView iv_ware;

	/**
	 * Created lazily by showProgressBar and reused for later loads; onPostExecute dismisses it.
	 */
	private Dialog dialog;

	//提交的参数
	private String wareId;
	/**
	 * Filled from the helper screens' results and sent as colorid and sizeid in every request.
	 */
	private String colorId;
	private String sizeId;

	//加载数据

	private int total=0;
	/**
	 * Next page to request. It starts at 1, goes up only after a successful response with a
	 * positive total, and is reset to 1 when a new size is picked.
	 */
	private int page=1;
	/**
	 * Set before a load and cleared in onPostExecute, so a second scroll to the bottom cannot
	 * start an overlapping task.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Count of rows accumulated so far. onLoad compares it with total to decide whether any page
	 * is left.
	 */
	private int showNumber;
	/**
	 * All rows shown so far, each a two-element array of house name and amount. Each finished task
	 * replaces it with a new list.
	 */
	ArrayList<String[]> listWareoutm = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_distribution);
		initView();
		setListener();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("产品分布");
		ibtn_back = (ImageButton) findViewById(R.id.img_common_back_other);

		rlyt_color = (RelativeLayout) findViewById(R.id.rlyt_product_color);
		rlyt_size = (RelativeLayout) findViewById(R.id.rlyt_product_size);
		iv_ware = (ImageView) findViewById(R.id.iv_product_warepic);
		ibtn_wareno = (ImageButton) findViewById(R.id.img_product_huohao);
		et_wareno = (EditText) findViewById(R.id.et_product_huohao);
		tv_color = (TextView) findViewById(R.id.tv_product_color);
		tv_size = (TextView) findViewById(R.id.tv_product_size);
		lv_prodcut = (ListView) findViewById(R.id.lv_product_distribut);
	}

	/**
	 * The activity itself receives clicks and scroll events through the onClick and onScroll
	 * overrides below.
	 */
	private void setListener() {
		ibtn_back.setOnClickListener(this);
		ibtn_wareno.setOnClickListener(this);
		rlyt_color.setOnClickListener(this);
		rlyt_size.setOnClickListener(this);
		lv_prodcut.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_common_back_other:
			finish();
			break;
		case R.id.img_product_huohao://商品资料
			String wareno = et_wareno.getText().toString();
			it = new Intent(this,WarecodeHelpActivity.class);
			it.putExtra("wareno", wareno);    //在货号中输入的模糊查询
			it.putExtra("isVisible", true);
			// All three helper screens use request code 0. onActivityResult tells them apart by
			// result code instead.
			startActivityForResult(it, 0);
			break;
		case R.id.rlyt_product_color://颜色
			it = new Intent(this,ColorHelpActivity.class);
			it.putExtra("wareid", wareId);
			startActivityForResult(it, 0);
			break;
		case R.id.rlyt_product_size://尺码
			it = new Intent(this,SizeHelpActivity.class);
			it.putExtra("wareid", wareId);
			startActivityForResult(it, 0);
			break;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		// The index just past the last visible row, so it equals totalItemCount exactly when the
		// final row is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A load starts only when the final row is visible and scrolling has stopped, not on every
		// scroll event.
		if(lastVisibleItem == totalItemCount && scrollState == this.SCROLL_STATE_IDLE){
			if(isLoading == false){
				isLoading = true;
				onLoad();
			}
		}
	}

	/**
	 * 加载更多
	 */
	private void onLoad(){
		// For example, with a total of 25 and pages of 10 rows, the loads give 10, 20 and then 25
		// rows; the fourth scroll finds 25 == 25 and only shows the toast.
		if(showNumber == total){
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
			return;
		}
		new MyTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 comes back from the ware screen, 2 from the colour screen and 3 from the
		// size screen.
		switch (resultCode) {
		case 1://商品
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_wareno.setText(warecode.getWareno());
			wareId = warecode.getWareId();
			et_wareno.setText(warecode.getWareno());
			// The picture is loaded only when the ware has an image name; otherwise the current
			// image stays.
			if(!TextUtils.isEmpty(warecode.getImgName())){
				Glide.with(this).load(Constants.IMAGE_HOST+warecode.getImgName()).crossFade().into(iv_ware);
			}
			break;
		case 2://颜色
			Color color = (Color) data.getSerializableExtra("color");
			colorId = color.getColorId();
			String colorName = color.getColorName();
			tv_color.setText(colorName);
			break;
		case 3://尺码
			Size size = (Size) data.getSerializableExtra("size");
			sizeId = size.getSizeId();
			String sizeName = size.getSizeName();
			tv_size.setText(sizeName);
			// Picking a size is the trigger for a query, so all three ids must be present before
			// one is sent.
			if(TextUtils.isEmpty(wareId)){
				Toast.makeText(this, "请先选择商品资料！", Toast.LENGTH_SHORT).show();
				return;
			}else if(TextUtils.isEmpty(colorId)){
				Toast.makeText(this, "请先选择颜色资料！", Toast.LENGTH_SHORT).show();
				return;
			}else if(TextUtils.isEmpty(sizeId)){
				Toast.makeText(this, "请先选择尺码资料！", Toast.LENGTH_SHORT).show();
				return;
			}
			// A new query starts over: shown rows are dropped and paging returns to the first
			// page. Before the first load there is no adapter, so nothing needs clearing.
			if(adapter!=null){
				listWareoutm.clear();
				adapter.notifyDataSetChanged();
				page=1;
			}
			new MyTask().execute();
			break;
		}
	}

	/**
	 * 异步加载数据
	 *
	 */
	class MyTask extends AsyncTask<String,Void,ArrayList<String[]>>{

		/**
		 * The list this task appends to, taken from the shown rows so each page adds to the
		 * earlier ones.
		 */
		private ArrayList<String[]> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread before the background work starts, so the
			// adapter's own list is never changed off that thread.
			rows = new ArrayList<String[]>(listWareoutm);
		}

		@Override
		protected void onPostExecute(final ArrayList<String[]> result) {
			super.onPostExecute(result);
			// The dialog is dismissed whether or not the load succeeded.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// A null result means an error, a failed request, or a total below 1. The shown list
			// is kept, and loading is re-enabled.
			if(result == null){
				isLoading = false;
				return;
			}
			// Because the result holds every page loaded so far, its size is the running count
			// that onLoad checks against total.
			showNumber = result.size();
			listWareoutm = result;
			if(adapter==null){
				adapter = new ProductDistributonAdapte(result);
				lv_prodcut.setAdapter(adapter);
				isLoading=false;
			}else{
				adapter.onDataChange(result);
				isLoading = false;
			}

		}

		@Override
		protected ArrayList<String[]> doInBackground(String... params) {
			// The signature part is appended as the last piece of the query string.
			String key = SingatureUtil.getSingature("");

			//显示进度条
			ProductDistributionActivity.this.showProgressBar();

			// The page, rows, sort and the three selected ids all go in as query parameters. An
			// unset id is written into the string as null.
			String url = Constants.HOST+"action=listwareinwhere&page="+page
					+"&rows="+Constants.ROWS
					+"&sort=id&order=asc"+"&wareid="+wareId
					+"&colorid="+colorId+"&sizeid="+sizeId
					+key;
			try {
				URI uri = URI.create(url);
				String response = HttpUtils.get(uri);
				JSONObject json = new JSONObject(response);
				// Any response whose text contains syserror is treated as an error, and its
				// message is shown in a prompt on the UI thread.
				if(json.toString().contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ProductDistributionActivity.this, "", "", syserror);
						}
					});
					return null;
				}
				total=json.getInt("total");
				//判断total
				if(total<1){//数据加载完成
					return null;
				}
				// The page advances before the rows are parsed. If parsing then fails, the next
				// load asks for the following page.
				page++;
				JSONArray jsonArray = json.getJSONArray("rows");

				for (int i = 0; i < jsonArray.length(); i++) {
					String[] to = new String[2];
					JSONObject obj = (JSONObject) jsonArray.get(i);
					String housename = obj.getString("HOUSENAME");
					String amount = obj.getString("AMOUNT");		//库存数量
					to[0] = housename;
					to[1] = amount;
					// Rows are appended to the copy made in onPreExecute, so every page adds to what
					// is already shown.
					rows.add(to);
				}
				return rows;
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * It may be called from the background thread, so the dialog is created and shown only inside
	 * runOnUiThread.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog.getLoadingDialog(ProductDistributionActivity.this);
					dialog.show();
				}
			}
		});

	}
	/**
	 * Shows one row per house, with the house name from element 0 and the amount from element 1 of
	 * each array.
	 */
	class ProductDistributonAdapte extends BaseAdapter{

		private LayoutInflater inflater = LayoutInflater.from(ProductDistributionActivity.this);
		private List<String[]> list;

		public ProductDistributonAdapte(List<String[]> list) {
			this.list = list;
		}
		/**
		 * The list is swapped for the new one rather than merged, because every result already
		 * contains all earlier pages.
		 */
		public void onDataChange(List<String[]> list) {
			this.list = list;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// A null list counts as empty, so the list view shows no rows.
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		class ViewHolder{
			TextView tv_housename;
			TextView tv_housekc;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_product_distribution, null);
				viewHolder.tv_housename = (TextView) convertView.findViewById(R.id.tv_product_item_house);
				viewHolder.tv_housekc = (TextView) convertView.findViewById(R.id.tv_product_item_kc);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_housename.setText(list.get(position)[0]);
			viewHolder.tv_housekc.setText(list.get(position)[1]);
			return convertView;
		}
	}
}
