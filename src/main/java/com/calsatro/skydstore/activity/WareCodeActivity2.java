/*
 * Shows a paged, searchable list of ware records fetched from the server, and lets the user open,
 * add, filter, delete and attach pictures to them. MyTask sends a page request whose shape depends
 * on tag: all records, filter pairs, or quick-find text. It merges the reply onto list2 and hands
 * the whole list to WareCodeAdapter, and scrolling onto the footer asks for the next page through
 * onLoad. Other screens report back through onActivityResult result codes or an "action_addWare"
 * broadcast, and the adapter is then edited in place. After a completed load, list, list2 and the
 * adapter's list are one ArrayList, so clearing the adapter also empties the base for the next
 * page.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.ImageFactory;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareCodeActivity2 extends BaseActivity {

	private TextView title;
	private ImageButton backBtn,addBtn,filterBtn,clearBtn,findBtn;
	private EditText searchTxt;
	
	private ListView wareCodeList;
	private WareCodeAdapter adapter;
	
	/**
	 * listSize is the number of rows held and shown; total is the server's record count for the
	 * current query, so onLoad compares the two to decide whether more pages remain.
	 */
	private int listSize,total;
	private TextView showRecord,totalRecord;
	private View footer;
	/**
	 * Written by onScroll and read by onScrollStateChanged to detect that the list has been
	 * scrolled to its end.
	 */
	private int lastVisibleItem,totalItemCount;
	/**
	 * Set while a MyTask is running so that scroll events do not start a second page request.
	 */
	private boolean isLoading;
	private LayoutInflater inFlater;
	
	/**
	 * Points at the data the last load produced; onLoad compares its size against total.
	 */
	private ArrayList<WareCode> list = new ArrayList<WareCode>();
	private String param;
	private Dialog dialog;
	/**
	 * Next page number to request; MyTask increments it after each non-empty reply, and a new
	 * query resets it to 1.
	 */
	private int page = 1;
	private int tag = 1; //1-全部，2-条件过滤，3-快速查找
	/**
	 * 0-启用，1-停用
	 */
	private int stat = 0; 
	private String wareId, wareNo, wareName, units, brandName, retailSale,noused;
	private List<String[]> listFilter;
	
	private Intent intent;
	
	private PowerManager.WakeLock wakeLock = null; // 电源锁
	/**
	 * Row index shared by the picture upload and by the modify and delete results; the image click
	 * and onActivityResult both overwrite it.
	 */
	private int position;
	/**
	 * Ware id for the picture upload, set when a row's image is tapped.
	 */
	private String wareid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecode);
		
		initView();
		setListener();
		registermReceiver();
		new MyTask().execute();
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title);
		/**
		 * 接收上一页面传递的值
		 */
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("商品资料");
		}
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		wareCodeList = (ListView) findViewById(R.id.warecodeLV_wc);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		
		inFlater = LayoutInflater.from(getApplicationContext());
		// The footer's load_layout stays hidden until the user reaches the end of the list and a
		// page load starts.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		wareCodeList.addFooterView(footer);
		
		// Quick-find text is capped at 20 characters.
		searchTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		//清空SharePreferences
		getSharedPreferences("WARECODE", MODE_PRIVATE).edit().clear().commit();
	}
	
	private void setListener() {
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		
		wareCodeList.setOnItemClickListener(this);
		searchTxt.addTextChangedListener(this);
		wareCodeList.setOnScrollListener(this);
	}

	/**
	 * The receiver is unregistered in onDestroy, so the two calls stay paired over the activity's
	 * lifetime.
	 */
	private void registermReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_addWare");
		registerReceiver(mRefreshReceiver, filter); 
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Because the ListView wraps its adapter together with the footer, totalItemCount counts
		// the footer too. For example, firstVisibleItem 10 with 6 visible rows out of 16 gives 16
		// == 16, which means the end has been reached.
		if ((totalItemCount == lastVisibleItem) && scrollState ==SCROLL_STATE_IDLE) { 
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}		
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			finish();
		} else if (v.getId() == addBtn.getId()) {
			intent = new Intent();
			intent.setClass(WareCodeActivity2.this, WareCodeAddActivity.class);
			intent.putExtra("TAG", 3);
			startActivity(intent);
		} else if (v.getId() == filterBtn.getId()) {
			intent = new Intent();
			intent.setClass(WareCodeActivity2.this, WareCodeFilterActivity.class);
			startActivityForResult(intent, 3);
		} else if (v.getId() == clearBtn.getId()) {
			searchTxt.setText("");
			// Clearing the text reloads only when the current list came from a quick find; after
			// an unfiltered or filtered load, it just empties the box.
			if(tag == 3) {
				if(adapter != null) {
					adapter.clear();
				}
				page = 1;
				tag = 1;
				new MyTask().execute();
			}
		} else if (v.getId() == findBtn.getId()) {
			if(adapter != null) {
				adapter.clear();
			}
			page = 1;
			// tag 3 makes doInBackground send the search text as findbox.
			tag = 3;
			new MyTask().execute();
		}
	}

	/**
	 * 当输入框的文本变化时触发显示删除按钮
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		if (str.length()>0) {
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WareCode wareCode = (WareCode) wareCodeList.getItemAtPosition(position);
		// Tapping the footer yields no data item, so nothing is opened.
		if (wareCode == null) {
			return;
		}
		wareId = wareCode.getWareId();
		
		intent = new Intent();
		intent.setClass(WareCodeActivity2.this, WareCodeModiActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("STAT",stat);
		intent.putExtra("wareid", wareId);
		// The reply is handled by result code, not by this request code: 5 updates the row and 6
		// removes it.
		startActivityForResult(intent, 1);
	}
	
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		 
		@Override
		public void onReceive(Context context, Intent intent) {
			// A ware added on another screen arrives as a serialized WareCode and is placed at the
			// top of the list without refetching.
			if(intent.getAction().equals("action_addWare")) {
				WareCode wareCode = (WareCode)intent.getSerializableExtra("wareCode");
				// If nothing was loaded yet, the list is started with this one record and both
				// counts become 1.
				if(adapter == null) {
					list.add(wareCode);
					adapter = new WareCodeAdapter(WareCodeActivity2.this, list);
					wareCodeList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					total = 1;
					listSize = 1;
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
				} else {
					// addItem inserts at index 0 of the adapter's list, which after a load is also
					// list2, so the next page request keeps the new record.
					listSize= adapter.addItem(wareCode);
					total = total + 1;
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The switch is on resultCode, so any screen returning 5, 6, 7 or 12 takes that branch
		// whatever request code started it.
		switch (resultCode) {
		case 5:
			/**
			 * warecode的修改保存
			 */
			WareCode wareCode = (WareCode)data.getSerializableExtra("warecode");
			position = data.getIntExtra("position", -1);
			if(position != -1)
				adapter.update(position, wareCode);
			break;
		case 6:
			position = data.getIntExtra("position", -1);
			if(position != -1) {
				// The row is removed locally and the counts are decremented instead of reloading;
				// page moves back one unless it is already 1.
				listSize = adapter.deleItem(position);
				if(page == 1) {
					page = 1;
				} else {
					page--;
				}
				total--;
				showRecord.setText(listSize+"");
				totalRecord.setText(total+"");
			}
			break;
		case 7: //过滤
			// Each entry is a key and value pair that doInBackground puts straight into the
			// request JSON.
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			stat = data.getIntExtra("stat", 0);
			page = 1;
			tag = 2;
			if(adapter!=null) {
				adapter.clear();
			}
			// The adapter's list is emptied first, so the new query starts from an empty list2 and
			// does not keep the old rows.
			new MyTask().execute();
			break;
			
			/**
			 * 图片上传
			 */
		case 12:
			if (data != null) {
				// The chosen picture's Uri is taken from the "output" extra; upload then uses the
				// wareid and position stored when the row's image was tapped.
				uri2 = (Uri) data.getParcelableExtra("output");
				if (uri2 != null) {
					upload();
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	
	private Uri uri2;
	private ContentResolver resolcer;

	public static final String BRODE_PICTURE = "brode_picture";
	public static final String GET_PICTURE = "get_picture";
	public static final String FILE_PICTURE = "file_picture";
	public static final int PIC_Select_CODE_ImageFromLoacal = 3;
	public static final int PIC_Doing_CODE_ImageFromLoacal = 2;
	public static final int PIC_Done_CODE_ImageFromLoacal = 4;
	public static final int PIC_DoneFile_CODE_ImageFromLoacal = 5;
	public static final int PIC_Brode_CODE_ImageFromLoacal = 6;

	/**
	 * 
	 * 获取图片的Base64编码
	 * 
	 * @return
	 */
	public String getPicBase64String() {
		// Returns null when no picture is pending or reading it fails, and upload then skips the
		// request.
		String encodedImage = null;
		if (uri2 == null)
			return null;
	
		if (resolcer == null) {
			resolcer = this.getContentResolver();
		}
		try {
			byte[] imageBuffer = ImageFactory.getThumbnail(uri2, 750, resolcer);
			// Base64.DEFAULT wraps its output with line breaks, so spaces and newlines are
			// stripped to send the image as one unbroken string.
			encodedImage = Base64.encodeToString(imageBuffer, Base64.DEFAULT).trim()
					.replace(" ", "").replaceAll("\n", "");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return encodedImage;
	}
	
	private void upload() {
		// The encoding and the HTTP post run off the UI thread; every UI change is posted back
		// with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				String encodedImage = getPicBase64String();
				
				if (encodedImage != null) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang","20150107");
						jsonObject.put("extname", "jpg");
						jsonObject.put("wareid", wareid);
						String response = HttpUtils.doPost2("addwarecodepicture", jsonObject, 1, encodedImage, 0);
						JSONObject json = new JSONObject(response);
						final String result = json.getString("result");
						final String msg = json.getString("msg");
						// On success msg carries the stored image name, which updateSingleStatus
						// writes into the row so that its thumbnail is reloaded.
						if(result.equals("1")) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(WareCodeActivity2.this, "上传图片成功", Toast.LENGTH_SHORT).show();
									adapter.updateSingleStatus(position, msg);
								}
							});
							
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(WareCodeActivity2.this, msg,Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				// The pending Uri is cleared whether or not the upload worked, and the loading
				// dialog is dismissed after that.
				uri2 = null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.setLoadingDialogDismiss(dialog);
					}
				});
			}
		}).start();
	}
	
	class MyTask extends AsyncTask<String , List<String> , ArrayList<WareCode>> {
		private ArrayList<WareCode> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copies the rows loaded so far, so this request's result is the old rows plus the new
			// page.
			rows = new ArrayList<WareCode>(list2);
		}

		@Override
		protected void onPostExecute(ArrayList<WareCode> result) {
			dialog.dismiss();
			// A null result means an empty page, a server error or a failed request; the counts
			// are zeroed only when no rows are already shown.
			if(result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if(list.isEmpty()) {
					listSize = 0;
					total = 0;
					showNumber();
				}
			} else {
				//去除重复记录
				for(int i=0; i<result.size(); i++) {
					for(int j=result.size()-1;j>i;j--){
						if(result.get(i).getWareId().equals(result.get(j).getWareId())){
							result.remove(j);
						}
					}
				}
			
				list = result;
				list2 = result;
				listSize = list.size();
				if(adapter == null) {
					adapter = new WareCodeAdapter(WareCodeActivity2.this, result);
					wareCodeList.setAdapter(adapter);
				} else {
					// The adapter's data is replaced with the full merged list and the footer
					// spinner is hidden.
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				isLoading = false;
				showNumber();
			}
		}

		@Override
		protected ArrayList<WareCode> doInBackground(String... params) {
			// Called from the background thread; showProgressBar posts its dialog work to the UI
			// thread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "wareno");
				jsonObject.put("order", "asc");
				jsonObject.put("noused", stat);
				jsonObject.put("fieldlist", "a.wareid,a.wareno,a.warename,c.brandname,a.retailsale,a.units,a.noused,a.imagename0");
				
				if(tag == 2) {
					if(listFilter != null) {
						for(String[] s : listFilter) {
							// Each filter pair becomes a top-level field of the request, next to
							// the paging fields.
							jsonObject.put(s[0], s[1]);
						}
					}
				} else if(tag == 3) {
					String findbox = searchTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				
				String response = HttpUtils.doPost("warecodelist", jsonObject,0);
				JSONObject json = new JSONObject(response);
				// Any "syserror" text anywhere in the reply counts as a server error. This path
				// ends in a null result, which onPostExecute shows as zero records when none are
				// held.
				if(!json.toString().contains("syserror")) {
					total = json.getInt("total");
					if(total >= 1) {
						// page is advanced before the rows are built, so each WareCode records the
						// number of the next page. A reply to page 1 tags its rows with 2.
						page++;
						JSONArray array = json.getJSONArray("rows");
						for(int i=0; i<array.length();i++) {
							JSONObject obj = array.getJSONObject(i);
							wareId = obj.getString("WAREID");
							wareNo = obj.getString("WARENO");
							wareName = obj.getString("WARENAME");
							brandName = obj.getString("BRANDNAME");
							// RETAILSALE is passed through ArithUtils.format with 0 before it is
							// shown.
							retailSale = ArithUtils.format(0, obj.getString("RETAILSALE"));
							units = obj.getString("UNITS");
							noused = obj.getString("NOUSED");
							String imageName = obj.getString("IMAGENAME0");
							WareCode wareCode = new WareCode(wareId, wareNo, wareName, units, brandName, retailSale,noused,page);
							wareCode.setImgName(imageName);
							// rows starts as a copy of list2, so each returned list carries every
							// page loaded so far. That is why onPostExecute replaces the adapter's
							// data instead of appending to it.
							rows.add(wareCode);
						}
						return rows;
					} else {
						return null;
					}
					
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareCodeActivity2.this, "", "", syserror);
						}
					});
				}
				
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
	 * Accumulated rows across pages; each MyTask starts from a copy of this and then replaces it
	 * with its result.
	 */
	ArrayList<WareCode> list2 = new ArrayList<>();
	
	
	private void showNumber() {
		showRecord.setText(listSize+"");
		totalRecord.setText(total+"");
	}
	

	private void onLoad() {
		// When every record counted by the server is held, no request is made and the user is told
		// the list is complete.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
		} else{
			new MyTask().execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshReceiver);
	}
	
	class ViewHolder {
		TextView wareName;
		TextView wareNo;
		TextView units;
		TextView brandName;
		TextView retailSale;
		ImageView salarsImg;
	}
	
	public class WareCodeAdapter extends BaseAdapter {

		/**
		 * The adapter's own reference to its rows; onDateChange swaps it, while addItem, deleItem,
		 * update and clear change the list object in place.
		 */
		private List<WareCode> list;
		private Context context;
		private LayoutInflater inFlater;
		private int tag = 0;
		
		public WareCodeAdapter(Context context, List<WareCode> list) {
			this.context = context;
			this.list = list;
			inFlater = LayoutInflater.from(context);
		}
		
		public void onDateChange(List<WareCode> data) {
			this.list = data;
			notifyDataSetChanged();
		}
		
		public void update(int position, WareCode wareCode) {
			this.list.set(position, wareCode);
			notifyDataSetChanged();
		}
		
		/**
		 * Changes only the image name of the row at pos, so its thumbnail is redrawn with the new
		 * name.
		 */
		public void updateSingleStatus(int pos, String imgName) {
			WareCode cs = list.get(pos);
        	 cs.setImgName(imgName);
        	 list.set(pos, cs);
        	 notifyDataSetChanged();
		}
		
		public int addItem(WareCode wareCode) {
			list.add(0,wareCode);
			notifyDataSetChanged();
			return getCount();
		}
		
		public int deleItem(int position) {
			list.remove(position);
			notifyDataSetChanged();
			return getCount();
		}
		
		public void clear() {
			this.list.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they change when rows are added or removed.
			return position;
		}
		
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Rows are recycled through ViewHolder, so every field below is set again on each
			// call.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_warecode_item, null);
				viewHolder.wareName = (TextView) convertView.findViewById(R.id.warename_item);
				viewHolder.wareNo = (TextView) convertView.findViewById(R.id.wareno_item);
				viewHolder.units = (TextView) convertView.findViewById(R.id.measurment_item);
				viewHolder.brandName = (TextView) convertView.findViewById(R.id.brand_item);
				viewHolder.retailSale = (TextView) convertView.findViewById(R.id.sale_item);
				viewHolder.salarsImg = (ImageView) convertView.findViewById(R.id.listitem_image);
				viewHolder.wareName.setTag(pos);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final WareCode wareCode = list.get(pos);
			final String imageName = wareCode.getImgName();
	
			// Clearing the old request and resetting to the default picture stops a recycled row
			// from showing the previous ware's image.
			Glide.clear(viewHolder.salarsImg);
			viewHolder.salarsImg.setImageResource(R.drawable.default_photo);
			
			if (!TextUtils.isEmpty(imageName)) {
				// The thumbnail URL is IMAGE_HOST plus the image name plus "_80x80-m1.png"; rows
				// without a name keep the default picture.
				Glide.with(context).load(Constants.IMAGE_HOST + wareCode.getImgName() + "_80x80-m1.png").placeholder(R.drawable.default_photo).into(viewHolder.salarsImg);
			}
			viewHolder.wareName.setText(wareCode.getWarename());
			viewHolder.wareNo.setText(wareCode.getWareno());
			viewHolder.units.setText(wareCode.getUnits());
			viewHolder.brandName.setText(wareCode.getBrandName());
			viewHolder.retailSale.setText(wareCode.getRetailsale());
			
			viewHolder.salarsImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the target row in activity fields so that the later result code 12
					// knows which ware to upload for and which row to update.
					wareid = wareCode.getWareId();
					position = pos;
					// With no image yet, a plain picker opens; otherwise a picker is given the
					// ware number, name and current image name.
					if (TextUtils.isEmpty(imageName)) {
						Intent it = new Intent(WareCodeActivity2.this, SelectPicActivity.class);
						it.putExtra("isCollocation", true);
						startActivityForResult(it, 0);
					} else {
						Intent it = new Intent(WareCodeActivity2.this, SelectPicWareActivity.class);
						it.putExtra("isCollocation", true);
						it.putExtra("wareno", wareCode.getWareno());
						it.putExtra("warename", wareCode.getWarename());
						it.putExtra("imagename", imageName);
						startActivityForResult(it, 0);
					}

				}
			});
			
			return convertView;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		acquireWakeLock(WareCodeActivity2.this);
	}

	
	/**
	 * 调用PowerManager的newWakeLock得到的
	 * PowerManager.WakeLock进行设置，
	 * 它会在release()时释放
	 * 
	 * @param context
	 */
	public void acquireWakeLock(Context context) {
		// Created only when none is held, and released and cleared in onPause, so each resume gets
		// a new full wake lock that keeps the screen on while this list is visible.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "mytag");
			Log.v("lk", "nnnn");
			wakeLock.acquire();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseWakeLock();
	}
	
	/**
	 * 释放WakeLock
	 */
	public void releaseWakeLock() {
		// Checking isHeld avoids releasing a lock that is not held; setting it to null lets
		// acquireWakeLock create a new one.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	/**
	 * 开启Dialog
	 */
	private void showProgressBar(){
		runOnUiThread(new Runnable() {//用于多线程与UI线程交互，在子线程中更改UI
			@Override
			public void run() {
				// The dialog is created once and then reused; later calls only show it again if it
				// is hidden.
				if(dialog == null){
					dialog = LoadingDialog.getLoadingDialog(WareCodeActivity2.this);
					dialog.show();
				}else if(!dialog.isShowing()){
					dialog.show();
				}
			}
		});
	}
}
