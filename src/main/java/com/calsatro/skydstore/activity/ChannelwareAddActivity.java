/*
 * Lets the user pick a ware through a code lookup screen, load that ware's colours, sizes and
 * pictures from the server, and save a display record for the chosen colours and sizes under the
 * group id passed in the intent. The lookup button starts WarecodeHelpActivity, and its result
 * (result code 1) stores wareId, clears the lists and runs GetWareSizeInfo and GetWareImages. The
 * picture grid's last cell opens picture selection; a returned picture Uri is posted by
 * UploadTask, which then reloads the pictures. Save copies the adapters' selected colours and
 * sizes and hands them to upload(), which posts on a plain thread. wareId, uri2 and the single
 * loading dialog are shared by all of these tasks, and isChanged decides what the back action
 * reports to the caller.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.MyGridView2Adapter;
import com.calsatro.skydstore.adapter.MyGridViewAdapter;
import com.calsatro.skydstore.adapter.MyImageGridViewAdapter;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.ImageItem;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.ImageFactory;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.OtherGridView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 渠道商品添加
 */
public class ChannelwareAddActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Result code, not request code, that onActivityResult treats as a chosen picture whose Uri is
	 * in the MediaStore.EXTRA_OUTPUT extra.
	 */
	private static final int CROP_FROM_CAMERA = 2;
	/**
	 * Result code from the large-picture screen that makes onActivityResult clear and reload the
	 * picture list.
	 */
	private static final int PIC_FROM_BIG_SHOW = 4;
	//渠道商品变化
	private static final int CHANNEL_WARE_CHANGED = 2;
	
	private Button btn_save;
	private TextView tv_title,tv_price;
	private TextView tv_wareName,tv_wareUnit;
	private TextView tv_color,tv_size;
	private EditText et_wareNo;
	private EditText et_remark;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_wareNo;
	private OtherGridView gg_color,gg_size;
	private OtherGridView gg_image;
	
	/**
	 * Every colour and size the server returned for the current ware; the colour and size grid
	 * adapters are built on these lists.
	 */
	private List<Color> listColor;
	private List<Size> listSize;
	/**
	 * Snapshot of the adapters' selected items, taken when save is pressed; upload reads them by
	 * index up to colorCount and sizeCount.
	 */
	private List<Color> selectColor;
	private List<Size> selectSize;
	/**
	 * Pictures of the current ware shown by adapter3; the grid's last position is handled as the
	 * add-picture cell by the click listener.
	 */
	private List<ImageItem> listImages;
	private MyGridViewAdapter adapter;
	private MyGridView2Adapter adapter2;
	private MyImageGridViewAdapter adapter3;
	/**
	 * Set in onClick on save and read by the upload thread as loop bounds and as form fields.
	 */
	private int colorCount;
	private int sizeCount;
	/**
	 * Group id from the intent; 0 when the extra is missing, and 0 blocks saving.
	 */
	private int dspid;
	/**
	 * Set after a successful save or picture upload, so back returns CHANNEL_WARE_CHANGED to the
	 * caller.
	 */
	private boolean isChanged;
	
	/**
	 * Picture chosen for upload; UploadTask always sends it, and upload() attaches it only when it
	 * is set.
	 */
	private Uri uri2;
	/**
	 * One loading dialog shared by showProgressBar and every background task; tasks that cancel it
	 * also null it so the next showProgressBar builds a new one.
	 */
	private Dialog dialog;
	
	/**
	 * Signature suffix recomputed from epid before each request and appended to the request URL.
	 */
	private String key;
	private String houseid;//仓库ID
	private String accid;//账号id
	private String wareId;//商品ID
	private String epid;//业务员编号
	private String epname;//业务员名称
	private String accname;
	
	private CheckBox cb_editor;
	
	/**
	 * The lists are built once and kept as the same instances; the adapters hold them, so later
	 * code clears and refills them instead of replacing them.
	 */
	public ChannelwareAddActivity() {
		listColor  = new ArrayList<Color>();
		listSize = new ArrayList<Size>();
		selectColor = new ArrayList<Color>();
		selectSize = new ArrayList<Size>();
		listImages = new ArrayList<ImageItem>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channelware_add);
	
		initView();
		setListener();
	}

	private void initView() {
		// Session values are read from MainActivity's static fields, which must already be set
		// when this screen opens.
		accid = MainActivity.accid;
		houseid = MainActivity.houseid;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		accname = MainActivity.accname;
		// Defaults to 0 when the caller passed no group id.
		dspid = getIntent().getIntExtra("dspid", 0);
		
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		tv_price = (TextView) findViewById(R.id.tv_channelware_add_price);
		btn_save = (Button) findViewById(R.id.btn_channelware_add_save);
		gg_image  = (OtherGridView)findViewById(R.id.gg_channel_image);
		gg_color = (OtherGridView) findViewById(R.id.gg_channel_color);
		gg_size = (OtherGridView) findViewById(R.id.gg_channel_size);
		imgBtn_wareNo = (ImageButton) findViewById(R.id.img_channelware_add_wareno);
		et_wareNo = (EditText) findViewById(R.id.et_channelware_add_wareno);
		tv_wareName = (TextView) findViewById(R.id.tv_channelware_add_warename);
		tv_wareUnit = (TextView) findViewById(R.id.tv_channelware_add_wareunit);
		tv_color = (TextView) findViewById(R.id.tv_channelware_add_color);
		tv_size = (TextView) findViewById(R.id.tv_channelware_add_size);
		et_remark = (EditText) findViewById(R.id.et_channelware_add_remark);
		cb_editor = (CheckBox) findViewById(R.id.cb_channelware_add_delete);
		tv_title.setText("添加商品");
		
		// Only the picture adapter exists from the start; the colour and size adapters are created
		// when their data arrive.
		adapter3 = new MyImageGridViewAdapter(this, listImages);
		gg_image.setAdapter(adapter3);
	}

	/**
	 * With no change the default back handling finishes the screen and the caller gets
	 * RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		if(isChanged){
			setResult(CHANNEL_WARE_CHANGED);
			this.finish();
		}else{
			super.onBackPressed();
		}
	}
	
	private void setListener() {
		btn_save.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		imgBtn_wareNo.setOnClickListener(this);
		// Switches adapter3 in and out of editing mode and swaps the checkbox label between done
		// and edit.
		cb_editor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					adapter3.showEditor(true);
					cb_editor.setText("完成");
				}else{
					adapter3.showEditor(false);
					cb_editor.setText("编辑");
				}
			}
		});
		gg_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last cell adds a picture; it needs a ware first because the upload URL
				// carries wareId.
				if(position == adapter3.getCount()-1){
					if(TextUtils.isEmpty(wareId)){
						Toast.makeText(getApplicationContext(), "请先选择展示商品！", Toast.LENGTH_SHORT).show();
					}else{
						Intent selectIntent = new Intent(ChannelwareAddActivity.this,SelectPic2Activity.class);
						startActivityForResult(selectIntent, 0);
					}
				}else{
					ImageItem item = (ImageItem) adapter3.getItem(position);
					String imageid = item.getId();
					Intent detailIntent = new Intent(ChannelwareAddActivity.this,WareBigImageActivity.class);
					// The thumbnail is taken from the view's drawing cache and passed as a Bitmap
					// extra with the picture and ware ids; the cache is turned off again once the
					// screen is started.
					ImageView iv = (ImageView) view.findViewById(R.id.iv_channeladd_item);
					iv.setDrawingCacheEnabled(true);
					Bitmap bitmap = iv.getDrawingCache();
					detailIntent.putExtra("bitmap", bitmap);
					detailIntent.putExtra("imageid", imageid);
					detailIntent.putExtra("wareid", wareId);
					startActivityForResult(detailIntent, 0);
					iv.setDrawingCacheEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_channelware_add_save:
			// Save does nothing until both colour and size adapters exist, which happens only
			// after GetWareSizeInfo loaded non-empty colour and size lists.
			if(adapter!=null && adapter2!=null){
				selectColor.clear();
				selectSize.clear();
				selectColor.addAll(adapter.getData());
				selectSize.addAll(adapter2.getData());
				colorCount = selectColor.size();
				sizeCount = selectSize.size();
				// Checks run in order: group id, then ware, then at least one colour and one size;
				// for example 2 colours and 0 sizes shows the colour-and-size prompt.
				if(dspid == 0){
					Toast.makeText(this, "分组获取失败,请重新进入！", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(wareId)) {
					Toast.makeText(this, "请选择商品！", Toast.LENGTH_SHORT).show();
				}else if(!(colorCount == 0) && !(sizeCount == 0))	{
					upload();
				}else {
					Toast.makeText(this, "请选择颜色和尺码！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.img_channelware_add_wareno:
			// The typed code is passed to the lookup screen, whose choice comes back in
			// onActivityResult with result code 1.
			String wareno = et_wareNo.getText().toString();
			Intent warecodeIntent = new Intent(this,WarecodeHelpActivity.class);
			warecodeIntent.putExtra("wareno", wareno);
			warecodeIntent.putExtra("isVisible", true);
			startActivityForResult(warecodeIntent, 0);
			break;
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		}
	}
	/**
	 * 返回结果处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, because every child screen is started with request code 0.
		switch (resultCode) {
		case 1:
			// Result code 1 carries the chosen WareCode in the "warecode" extra.
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_wareNo.setText(warecode.getWareno());
			wareId = warecode.getWareId();
			String wareName,retailsale,entersale;
			wareName = warecode.getWarename();
			retailsale = warecode.getRetailsale();
			entersale = warecode.getEnterSale();
			// An empty retail price is shown as a "0" hint.
			if(TextUtils.isEmpty(retailsale)){
				retailsale = "0";
			}
			if(TextUtils.isEmpty(entersale)){
			}
			tv_wareName.setText(wareName);
			tv_wareUnit.setText(warecode.getUnits());
			tv_price.setHint(retailsale);
			// For a valid ware id, colours, sizes and pictures are cleared in both adapters and
			// backing lists, then both loads start and each shows the shared dialog.
			if(wareId!=null && !wareId.equals("")){
				if(adapter!=null){
					adapter.clear();
					listColor.clear();
				}
				if(adapter2!=null){
					adapter2.clear();
					listSize.clear();
				}
				if(adapter3!=null){
					adapter3.clear();
					listImages.clear();
				}
				new GetWareSizeInfo().execute();
				new GetWareImages().execute();
			}else{
				Toast.makeText(this, "商品信息获取失败，请重新选择", Toast.LENGTH_SHORT).show();
				et_wareNo.setText("");
			}
			break;
		case CROP_FROM_CAMERA:
			// Upload starts only when the result holds a picture Uri.
			if(data!=null){
				Uri uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				uri2 = uri;
				if (uri2 != null) {
					new UploadTask().execute();
				}
			}
			break;
		// Back from the large-picture screen, the picture list is rebuilt from the server.
		case PIC_FROM_BIG_SHOW:
			if(adapter3!=null){
				adapter3.clear();
				listImages.clear();
			}
			new GetWareImages().execute();
			break;
		}
	}

	/**
	 * 本地上传服务器处理程序
	 */
	private void upload() {
		// The remark is read on the UI thread before the worker starts, trimmed and with every
		// space removed.
		String remark = et_remark.getText().toString().trim().replace(" ", "");
		// A plain thread, so every UI change below is posted with runOnUiThread.
		new Thread(new Runnable() {
			
			private Bitmap bitmap;
			private byte[] input;
			private String key;
			private ByteArrayOutputStream os;

			@Override
			public void run() {
				showProgressBar();
				
				// This key is the runnable's own field and hides the activity's key.
				key = SingatureUtil.getSingature(epid);
				// The URL carries house, ware and group ids and the URL-encoded operator name,
				// then the signature.
				String url = Constants.HOST + "action=addwaredisplay&houseid="
						+ houseid + "&wareid=" + wareId
						+ "&dspid="+dspid+"&lastop=" + Uri.encode(epname) + key;
				URI uri = URI.create(url);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();  
				// A failed decode or compression leaves input null, and the picture field is then
				// left out.
				if (uri2 != null) {
					ContentResolver resolcer = getContentResolver();
					try {
						bitmap = MediaStore.Images.Media.getBitmap(resolcer,
								uri2);
						input = ImageFactory.compressBmpToFile(bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (input != null) {
					// DEFAULT flags wrap the output in lines; newlines and spaces are stripped so
					// the field is one line.
					String base64String = Base64.encodeToString(input, Base64.DEFAULT);
					base64String = base64String.trim().replace(" ", "")
							.replaceAll("\n", "");
					formparams.add(new BasicNameValuePair("TXT_base64string", base64String));
					}
				}
				if(!TextUtils.isEmpty(remark)){
					formparams.add(new BasicNameValuePair("TXT_remark", remark));
				}
				// Ids are numbered from 1: with 2 colours the form holds TXT_colorcount=2,
				// TXT_colorid1 and TXT_colorid2.
				formparams.add(new BasicNameValuePair("TXT_colorcount", colorCount+""));
				formparams.add(new BasicNameValuePair("TXT_sizecount", sizeCount+""));
				for(int j = 0;j<colorCount;j++){
					String colorid = selectColor.get(j).getColorId();
					formparams.add(new BasicNameValuePair("TXT_colorid"+(j+1), colorid));
				}
				for(int i = 0;i<sizeCount;i++){
					String sizeid = selectSize.get(i).getSizeId();
					formparams.add(new BasicNameValuePair("TXT_sizeid"+(i+1), sizeid));
				}
				try {
					String responseText = HttpUtils.post(uri, formparams);
					JSONObject json = new JSONObject(responseText);
					String mString = json.toString();
					// Any response whose text contains "syserror" anywhere is taken as a server
					// error and shown in a prompt with the account details.
					if(mString.contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(ChannelwareAddActivity.this, accid, accname, syserror);
							}
						});
						
					}else{
						// Only result "1" counts as saved; otherwise the server's msg is shown,
						// and a non-JSON reply or missing key lands in the catch and shows the
						// network message.
						int i = Integer.parseInt(json.getString("result"));
						final String msg = json.getString("msg");
						if(i==1){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
								
									LoadingDialog.setLoadingDialogDismiss(dialog);
									//保存成功后清空已选颜色、尺码
									selectColor.clear();
									// The chosen ware and the colour and size grids stay loaded,
									// so another save for the same ware can follow.
									selectSize.clear();
									//备注文字刷新
									et_remark.setText("");
									isChanged = true;
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(ChannelwareAddActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				} finally{
					// The stream is closed only if it was created.
					if(os!=null){
						try {
							os.flush();
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 获取商品颜色尺码列表
	 */
	class GetWareSizeInfo extends AsyncTask<String, Void, String>{

		/**
		 * Results are gathered on the worker thread and moved into listColor and listSize only in
		 * onPostExecute, on the UI thread.
		 */
		private List<Color> colors = new ArrayList<Color>();
		private List<Size> sizes = new ArrayList<Size>();

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cancelling and nulling the shared dialog makes the next showProgressBar create a
			// fresh one.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if(result!=null){
				listColor.addAll(colors);
				listSize.addAll(sizes);
				// If either list is empty, no adapters are made, the labels stay as they were and
				// save stays inactive.
				if(listColor.size()==0 || listSize.size()==0){
					
				}else{
					tv_color.setVisibility(View.VISIBLE);
					tv_size.setVisibility(View.VISIBLE);
					// New adapters are made on every load; the old ones were cleared in
					// onActivityResult.
					adapter = new MyGridViewAdapter(ChannelwareAddActivity.this, listColor);
					adapter2 = new MyGridView2Adapter(ChannelwareAddActivity.this, listSize);
					gg_color.setAdapter(adapter);
					gg_size.setAdapter(adapter2);
				}
			}
		}
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			
			key = SingatureUtil.getSingature(epid);
			// Colours and sizes are fetched by GET for the account and ware.
			String url = Constants.HOST + "action=waresizeandcolor&accid="+accid + "&wareid="+wareId +key;
			try {
				URI uri = URI.create(url);
				String post = HttpUtils.get(uri);
				JSONObject json = new JSONObject(post);
				String mString = json.toString();
				if(mString.contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), syserror, Toast.LENGTH_SHORT).show();
						}
					});
					
				}else{
					int result = Integer.parseInt(json.getString("result"));
					if(result==1){
						JSONArray colorarray = json.getJSONArray("colorlist");
						JSONArray sizearray = json.getJSONArray("sizelist");
						// Each entry needs COLORID and COLORNAME; a missing key throws, and the
						// whole load is reported as a network failure.
						for(int i = 0;i<colorarray.length();i++){
							JSONObject colorJson = colorarray.getJSONObject(i);
							String colorid = colorJson.getString("COLORID");
							String colorname = colorJson.getString("COLORNAME");
							Color color = new Color(colorid,colorname);
							colors.add(color);
						}
						// Each size entry needs SIZEID and SIZENAME.
						for(int i = 0;i<sizearray.length();i++){
							JSONObject sizeJson = sizearray.getJSONObject(i);
							String sizeid = sizeJson.getString("SIZEID");
							String sizname = sizeJson.getString("SIZENAME");
							Size size = new Size(sizeid,sizname);
							sizes.add(size);
						}
						LoadingDialog.setLoadingDialogDismiss(dialog);
						// A non-null return only marks success for onPostExecute, which fills the
						// lists on the UI thread.
						return "sss";
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "获取商品尺码,颜色失败！", Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						LoadingDialog.setLoadingDialogDismiss(dialog);
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
		
	}
	
	/**
	 * 显示进度条页面
	 */
	public void showProgressBar(){
		// Posted to the UI thread so background tasks can call it; reuses the existing dialog or
		// creates one.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dialog!=null){
					dialog.show();
				}else{
					dialog = LoadingDialog.getLoadingDialog(ChannelwareAddActivity.this);
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * 根据商品id获取商品图片列表
	 */
	class GetWareImages extends AsyncTask<String, Void, List<ImageItem>>{
		@Override
		protected void onPostExecute(List<ImageItem> result) {
			super.onPostExecute(result);
			//刷新图片列表
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// A null result, from an error or a ware with no pictures, leaves the list as the
			// caller cleared it; otherwise the adapter gets the rows and wareId and is set on the
			// grid again.
			if(result!=null){
				listImages.addAll(result);
				adapter3.onDataChange(listImages, wareId);
				gg_image.setAdapter(adapter3);
			}
		}
		@Override
		protected List<ImageItem> doInBackground(String... params) {
			showProgressBar();
			
			key = SingatureUtil.getSingature(epid);
			String url = Constants.HOST + "action=listwarepicture&accid="+accid + "&wareid="+wareId +key;
			try {
				URI uri = URI.create(url);
				String post = HttpUtils.get(uri);
				JSONObject json = new JSONObject(post);
				String mString = json.toString();
				// The dialog is not dismissed here; onPostExecute dismisses it for every outcome.
				if(mString.contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), syserror, Toast.LENGTH_SHORT).show();
						}
					});
					
				}else{
					// With total 0 the task only logs and returns null, so the grid stays empty.
					int total = Integer.parseInt(json.getString("total"));
					if(total>0){
						LoadingDialog.setLoadingDialogDismiss(dialog);
						JSONArray imageArray = json.getJSONArray("rows");
						List<ImageItem> rows = new ArrayList<ImageItem>();
						for(int i = 0;i<imageArray.length();i++){
							JSONObject obj = imageArray.getJSONObject(i);
							// Each row needs ID and IMAGENAME.
							String id = obj.getString("ID");
							String imageName = obj.getString("IMAGENAME");
							ImageItem mImageItem = new ImageItem(id,imageName);
							rows.add(mImageItem);
						}
						return rows;
					}else{
						Log.v("info","无数据");
					}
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
			return null;
		}
	}
	
	/**
	 * 上传本地图片
	 */
	class UploadTask extends AsyncTask<String, Void, String>{

		private Bitmap bitmap;
		private byte[] input;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The shared dialog is cancelled and dropped whatever the upload result was.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// Only a successful upload returns non-null; the pictures are then cleared and
			// reloaded so the new one shows.
			if(result!=null){
				if(adapter3!=null){
					adapter3.clear();
					listImages.clear();
				}
				new GetWareImages().execute();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			
			key = SingatureUtil.getSingature(epid);
			// The upload URL sends the extension as jpeg together with the account, ware and
			// operator name.
			String url = Constants.HOST + "action=addwarepicture&accid="
					+ accid + "&wareid=" + wareId + "&extname=jpeg&lastop="+Uri.encode(epname) + key;
			URI uri = URI.create(url);
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();  
			ContentResolver resolcer = getContentResolver();
			
			try {
				bitmap = MediaStore.Images.Media.getBitmap(resolcer,
						uri2);
				input = ImageFactory.compressBmpToFile(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the picture cannot be read or compressed, the task ends with null and sends no
			// request.
			if (input == null) {
				return null;
			}
			String base64String = Base64.encodeToString(input, Base64.DEFAULT);
			base64String = base64String.trim().replace(" ", "")
					.replaceAll("\n", "");
			formparams.add(new BasicNameValuePair("TXT_base64string",
					base64String));
			try {
				String responseText = HttpUtils.post(uri, formparams);
				JSONObject json = new JSONObject(responseText);
				String mString = json.toString();
				// A "syserror" anywhere in the reply shows a prompt dialog; the task then returns
				// null and no reload happens.
				if(mString.contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ChannelwareAddActivity.this, accid, accname, syserror);
						}
					});
				}else{
					int i = Integer.parseInt(json.getString("result"));
					final String msg = json.getString("msg");
					if(i==1){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
								//上传成功后清空已选颜色、尺码
								selectColor.clear();
								selectSize.clear();
								//备注文字刷新
								et_remark.setText("");
								isChanged = true;
							}
						});
						// Only whether this value is non-null matters to onPostExecute.
						return "上传成功了！！！";
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(ChannelwareAddActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
}
