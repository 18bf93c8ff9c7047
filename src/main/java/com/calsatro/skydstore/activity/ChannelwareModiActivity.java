/*
 * Edits one ware entry that is already on display: it loads the entry's details, its colour and
 * size choices and its pictures, then lets the user pick another ware, add or open pictures, save
 * the new colour, size and remark choices, or delete the entry. Every server call builds a URL
 * from Constants.HOST, an action name, ids copied from MainActivity, and the SingatureUtil suffix.
 * Each response is JSON that is checked for "syserror" first and then for "result" equal to 1. The
 * calls run on plain threads or AsyncTasks and share one loading dialog, which showProgressBar
 * shows and each call dismisses when it ends. After a successful save or delete the screen sets a
 * result code and finishes, and isChanged makes a back press report CHANNEL_WARE_CHANGED.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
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

public class ChannelwareModiActivity extends Activity implements
		View.OnClickListener {
	private TextView tv_title;
	private ImageButton imgBtn_back;
	/**
	 * The colour grid is driven by adapter, the size grid by adapter2 and the picture grid by
	 * adapter3.
	 */
	private OtherGridView  gg_size, gg_color, gg_image;;
	private TextView tv_price, tv_wareUnit, tv_wareName, tv_color, tv_size;;
	private ImageButton imgBtn_wareNo;
	private Button btn_save, btn_modi, btn_delete;
	private EditText et_wareNo, et_remark;;
	/**
	 * adapter and adapter2 stay null until GetChannelWareInfo or GetWareSizeInfo succeeds, and the
	 * modify button does nothing while either one is null.
	 */
	private MyGridViewAdapter adapter;
	private MyGridView2Adapter adapter2;
	private MyImageGridViewAdapter adapter3;
	/**
	 * listColor and listSize are the lists handed to the adapters. The fetch tasks append to them,
	 * so callers clear them before a reload.
	 */
	private List<Color> listColor = new ArrayList<Color>();
	private List<Size> listSize = new ArrayList<Size>();
	/**
	 * These are filled from the adapters' getData() when the modify button is clicked, and the
	 * upload thread reads them by index.
	 */
	private List<Color> selectColor = new ArrayList<Color>();
	private List<Size> selectSize = new ArrayList<Size>();
	private List<ImageItem> listImages=new ArrayList<ImageItem>();
	/**
	 * Both counts are taken when the modify button is clicked. upload() sends them as
	 * TXT_colorcount and TXT_sizecount and loops up to them.
	 */
	private int colorCount, sizeCount;
	/**
	 * The session values are copied from MainActivity statics in initView. wareId comes from the
	 * intent and is replaced when another ware is picked.
	 */
	private String wareId, accid, accname, houseid, epid, epname;
	/**
	 * Every request overwrites this before it builds its URL.
	 */
	private String key;
	/**
	 * This is the single loading dialog shared by all background work. showProgressBar creates it
	 * when it is null, and some tasks set it back to null after they dismiss it.
	 */
	private Dialog dialog;
	/**
	 * This comes from the intent with a default of 0, and a value of 0 blocks the modify action.
	 */
	private int dspid;
	private LinearLayout linear_modi;
	/**
	 * onActivityResult compares these constants with the result code, not the request code,
	 * because every child screen is started with request code 0.
	 */
	private static final int CROP_FROM_CAMERA = 2;
	private static final int CHANNEL_WARE_CHANGED = 2;
	private static final int CHANNEL_WARE_CHANGED_DELETE = 3;
	private static final int PIC_FROM_BIG_SHOW=4;
	private CheckBox cb_editor;
	/**
	 * This is set true after a successful save, delete or picture upload. Only the picture upload
	 * leaves the screen open, so that is the case in which onBackPressed reports the change.
	 */
	private boolean isChanged;
	/**
	 * This holds the "output" extra of a CROP_FROM_CAMERA result. UploadTask uploads it, and
	 * upload() also sends it as base64 when it is non-null.
	 */
	private Uri uri2;

	/**
	 * initView must run before setListener because the listeners are attached to the views it
	 * finds. GetChannelWareInfo then relies on the wareId and houseid that initView sets.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channelware_add);
		initView();
		setListener();
		new GetChannelWareInfo().execute();
	}

	/**
	 * Reads the session and intent values, binds the views and switches the shared layout into
	 * modify mode by showing linear_modi and hiding the save button.
	 */
	private void initView() {
		 accid = MainActivity.accid;
		 houseid = MainActivity.houseid;
		 epid = MainActivity.epid;
		 epname = MainActivity.epname;
		 accname=MainActivity.accname;
		Intent intent = this.getIntent();
		 dspid = intent.getIntExtra("dspid", 0);
		 wareId = intent.getStringExtra("wareid");
		tv_title = (TextView) this.findViewById(R.id.tv_common_title_other);
		imgBtn_back = (ImageButton) this
				.findViewById(R.id.img_common_back_other);
		tv_price = (TextView) this.findViewById(R.id.tv_channelware_add_price);//单价
		btn_save = (Button) this.findViewById(R.id.btn_channelware_add_save);
		btn_modi = (Button) this.findViewById(R.id.btn_channelware_add_modi);
		btn_delete = (Button) this
				.findViewById(R.id.btn_channelware_add_delete);
		gg_image = (OtherGridView ) this.findViewById(R.id.gg_channel_image);
		gg_color = (OtherGridView ) this.findViewById(R.id.gg_channel_color);
		gg_size =  (OtherGridView ) this.findViewById(R.id.gg_channel_size);
		imgBtn_wareNo = (ImageButton) this
				.findViewById(R.id.img_channelware_add_wareno);
		et_wareNo = (EditText) this.findViewById(R.id.et_channelware_add_wareno);
		tv_wareName = (TextView) this
				.findViewById(R.id.tv_channelware_add_warename);
		tv_wareUnit = (TextView) this.findViewById(R.id.tv_channelware_add_wareunit);
		tv_color = (TextView) this.findViewById(R.id.tv_channelware_add_color);
		tv_size = (TextView) this.findViewById(R.id.tv_channelware_add_size);
		et_remark = (EditText) this.findViewById(R.id.et_channelware_add_remark);
		linear_modi = (LinearLayout) this.findViewById(R.id.linear_channelware_modi);
		cb_editor = (CheckBox) this.findViewById(R.id.cb_channelware_add_delete);
		tv_title.setText("修改商品");
		linear_modi.setVisibility(View.VISIBLE);
		btn_save.setVisibility(View.GONE);
		// The picture adapter is created here, before any fetch, so the image grid always has an
		// adapter, while the colour and size adapters wait for server data.
		adapter3 = new MyImageGridViewAdapter(this, listImages);
		gg_image.setAdapter(adapter3);
		// When no ware id was passed there is nothing to list, and the picture grid stays empty.
		if (!TextUtils.isEmpty(wareId))
			new GetWareImages().execute();
	}
/**
 * When a change happened, the caller gets CHANNEL_WARE_CHANGED so that it can refresh; otherwise
 * the default back behaviour runs.
 */
@Override
public void onBackPressed() {
	if(isChanged){
		this.setResult(CHANNEL_WARE_CHANGED);
		this.finish();
	}else{
		super.onBackPressed();
	}
}
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_wareNo.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_modi.setOnClickListener(this);
		cb_editor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// Toggles the picture adapter's editor mode and switches the checkbox label between
			// its two texts.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					adapter3.showEditor(true);
					cb_editor.setText("完成");
				} else {
					adapter3.showEditor(false);
					cb_editor.setText("编辑");
				}
			}
		});
		gg_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last grid position is treated as the add-picture tile. For example, with
				// getCount() equal to 4, positions 0 to 2 open the big-image screen and position 3
				// opens the picker.
				if (position == adapter3.getCount()-1) {
					if(TextUtils.isEmpty(wareId)){
						Toast.makeText(getApplicationContext(), "请先选择展示商品！", Toast.LENGTH_SHORT).show();
					}else{
					//跳转到选取图片界面
					Intent picIntent = new Intent(ChannelwareModiActivity.this,
							SelectPic2Activity.class);
					// The picker's result is matched in onActivityResult by result code only.
					startActivityForResult(picIntent, 0);}
				} else {
					ImageItem item = (ImageItem) adapter3.getItem(position);
					String imageid = item.getId();
					Intent bigImageIntent = new Intent(ChannelwareModiActivity.this,
							WareBigImageActivity.class);
					// The drawing cache is switched on just long enough to take the thumbnail
					// bitmap for the big-image screen, which also gets the image id and the ware
					// id.
					ImageView iv = (ImageView) view.findViewById(R.id.iv_channeladd_item);
					iv.setDrawingCacheEnabled(true);
					Bitmap bitmap = iv.getDrawingCache();
					bigImageIntent.putExtra("bitmap", bitmap);
					bigImageIntent.putExtra("imageid", imageid);
					bigImageIntent.putExtra("wareid", wareId);
					startActivityForResult(bigImageIntent, 0);
					iv.setDrawingCacheEnabled(false);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			this.onBackPressed();
			break;
		case R.id.img_channelware_add_wareno:
			// The ware number typed so far is passed to the lookup screen with the "isVisible"
			// flag.
			String wareno = et_wareNo.getText().toString();
			Intent helpIntent = new Intent(ChannelwareModiActivity.this,
					WarecodeHelpActivity.class);
			helpIntent.putExtra("wareno", wareno);
			helpIntent.putExtra("isVisible", true);
			startActivityForResult(helpIntent, 0);

			break;
		case R.id.btn_channelware_add_modi:
			// If ware info has not loaded, both adapters are null and the click is silently
			// ignored.
			if (adapter != null && adapter2 != null) {
				selectColor.clear();
				selectSize.clear();
				// The adapters' current data is snapshotted into the selection lists, and the
				// counts are taken from that snapshot.
				selectColor.addAll(adapter.getData());
				selectSize.addAll(adapter2.getData());
				colorCount = selectColor.size();
				sizeCount = selectSize.size();
				// The checks run in a fixed order: dspid, then wareId, then the counts. For
				// example, a ware with 3 colours and 0 sizes gets the colour-and-size toast and
				// nothing is sent.
				if (dspid == 0) {
					Toast.makeText(this, "分组获取失败,请重新进入！", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(wareId)) {
					Toast.makeText(this, "请选择商品！", Toast.LENGTH_SHORT).show();
				} else if (colorCount == 0 || sizeCount == 0) {
					Toast.makeText(this, "请选择颜色和尺码！", Toast.LENGTH_SHORT).show();
				} else {
					upload();
				}
			}
			break;
		case R.id.btn_channelware_add_delete:
			showDialogs();
			break;
		}
	}

	/**
	 * Dispatches on resultCode, since every child screen is started with request code 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		// Result 1 carries the picked ware. The code reads data without a null check.
		case 1: // 选择的商品code，跳转到此处
			// 获取传递过来的wareCode
			WareCode warecode = (WareCode) data
					.getSerializableExtra("warecode");
			et_wareNo.setText(warecode.getWareno());
			wareId = warecode.getWareId();
			String wareName = warecode.getWarename();
			String retailsale = warecode.getRetailsale();
			String entersale = warecode.getEnterSale();
			// An empty retail price is shown as the hint "0". A hint only appears while tv_price
			// has no text, so a price set earlier by GetChannelWareInfo still shows.
			if (TextUtils.isEmpty(retailsale)) {
				retailsale = "0";
			}
			if (TextUtils.isEmpty(entersale)) {
			}
			tv_wareName.setText(wareName);
			tv_wareUnit.setText(warecode.getUnits());
			tv_price.setHint(retailsale);
			// Without a ware id, only the ware number field is cleared, and the old colours, sizes
			// and pictures remain.
			if (TextUtils.isEmpty(wareId)) {
				Toast.makeText(ChannelwareModiActivity.this, "商品信息获取失败，请重新选择",
						Toast.LENGTH_SHORT).show();
				et_wareNo.setText("");
			} else {
				// The adapters and their lists are cleared because the reload tasks append.
				// Without this, the new ware's colours, sizes and pictures would be added after
				// the old ones.
				if(adapter != null){
					adapter.clear();
					listColor.clear();
				}
				if(adapter2 != null){
					adapter2.clear();
					listSize.clear();
				}
				if(adapter3 != null){
					adapter3.clear();
					listImages.clear();
				}
				new GetWareSizeInfo().execute();
				new GetWareImages().execute();
			}
			break;
		// A crop result with an "output" Uri starts an immediate picture upload.
		case CROP_FROM_CAMERA:
			if (data != null) {
				uri2 = data.getParcelableExtra("output");
				if (uri2 != null) {
					new UploadTask().execute();
				}
			}
			break;
		// Returning from the big-image screen with this code clears the pictures and reloads them
		// from the server.
		case PIC_FROM_BIG_SHOW:
			if(adapter3 != null){
				adapter3.clear();
				listImages.clear();
			}
			new GetWareImages().execute();
			break;
		}

	}

	/**
	 * The dialog cannot be dismissed by tapping outside it or pressing back, and only the positive
	 * button calls delete().
	 */
	private void showDialogs() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("确定删除？").setCancelable(false)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 删除
						delete();
					}
				});
		alert.create().show();
	}

	/**
	 * Runs the delete request on a plain thread and posts every UI change back with runOnUiThread.
	 * A syserror opens ShowDialog's prompt, result 1 closes the screen, any other result shows the
	 * server's msg, and any exception shows the network toast.
	 */
	protected void delete() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				key = SingatureUtil.getSingature(epid);
				String str = Constants.HOST + "action=delwaredisplay" + "&houseid="
						+ houseid + "&wareid=" + wareId + "&lastop="
						+ Uri.encode(epname) + key;
				// Only epname is encoded. If houseid or wareId contains a character that is
				// illegal in a URI, URI.create throws, and the catch block shows the network
				// toast.
				URI uri = URI.create(str);
				final String string;
				try {
					string = HttpUtils.get(uri);
					JSONObject json = new JSONObject(string);
					final String syserror;
					// This is a substring test on the whole JSON text, so "syserror" appearing
					// anywhere in the response, even inside a message, takes this branch.
					if (json.toString().contains("syserror")) {
						syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog
										.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										ChannelwareModiActivity.this,accid,accname,
										syserror);
							}
						});
					} else {
						// A "result" value that is not numeric throws NumberFormatException, which
						// lands in the catch below.
						final int i = Integer
								.parseInt(json.getString("result"));
						final String msg=json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
									LoadingDialog
									.setLoadingDialogDismiss(dialog);
									isChanged=true;
									// setResult must come before finish so that the caller
									// receives the delete code; finish() does not go through
									// onBackPressed.
									ChannelwareModiActivity.this.setResult(CHANNEL_WARE_CHANGED_DELETE);
									ChannelwareModiActivity.this.finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
									LoadingDialog
									.setLoadingDialogDismiss(dialog);
									Log.v("info","删除失败！！！");
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(ChannelwareModiActivity.this,
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
							LoadingDialog
									.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}

	private void upload() {

		// The remark is read on the UI thread before the worker starts. It is trimmed and stripped
		// of every space, so "a b" is sent as "ab".
		final String remark = et_remark.getText().toString().trim().replace(" ", "");
		new Thread(new Runnable() {
			// These are per-run fields of this Runnable, and this key shadows the activity's key
			// field.
			private byte[] input;
			private String key;
			private ByteArrayOutputStream os;
			private Bitmap bitmap;

			@Override
			public void run() {
				showProgressBar();
				key = SingatureUtil.getSingature(epid);
				String str = Constants.HOST + "action=updatewaredisplay" + "&houseid="
						+ houseid + "&wareid=" + wareId + "&dspid="
						+ dspid + "&lastop=" + Uri.encode(epname) + key;
				URI uri = URI.create(str);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				// If a cropped picture is pending, it is decoded, compressed and attached as
				// base64. If decoding fails, input stays null and only the picture field is left
				// out of the form.
				if(uri2!=null){
				ContentResolver resolcer = getContentResolver();
				try {
					bitmap = MediaStore.Images.Media
							.getBitmap(resolcer, uri2);
					input = ImageFactory.compressBmpToFile(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (input != null) {
				// Base64.DEFAULT wraps its output with line breaks, so the newlines are removed to
				// send the value as one line.
				String base64String=Base64.encodeToString(input, Base64.DEFAULT).trim().replace(" ", "")
						.replaceAll("\n", "");
				formparams.add(new BasicNameValuePair("TXT_base64string",base64String));}}
				// A remark that is empty after stripping is not sent at all.
				if(!TextUtils.isEmpty(remark))
				formparams.add(new BasicNameValuePair("TXT_remark",remark));
				// The form carries the counts and then 1-based numbered ids. For example,
				// colorCount 2 produces TXT_colorid1 and TXT_colorid2.
				formparams.add(new BasicNameValuePair("TXT_colorcount",colorCount + ""));
				formparams.add(new BasicNameValuePair("TXT_sizecount",sizeCount + ""));
				for (int j = 0; j < colorCount; j++) {
					String colorid = selectColor.get(j).getColorId();
					formparams.add(new BasicNameValuePair("TXT_colorid"+ (j + 1), colorid));
				}
				for (int i = 0; i < sizeCount; i++) {
					String sizeid = selectSize.get(i).getSizeId();
					formparams.add(new BasicNameValuePair("TXT_sizeid"  + (i + 1), sizeid));
				}
				String string;
				try {
					Log.v("info_modi", formparams.toString());
					string = HttpUtils.post(uri, formparams);

					JSONObject json = new JSONObject(string);
					final String syserror;
					String mString = json.toString();
					if (mString.contains("syserror")) {
						syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog
										.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										ChannelwareModiActivity.this,accid,accname,
										syserror);
							}
						});
					} else {
						final int i = Integer
								.parseInt(json.getString("result"));
						String msg=json.getString("msg");
						// On success the remark is cleared, the change is recorded and the screen
						// finishes with CHANNEL_WARE_CHANGED.
						if (i == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"修改成功！", Toast.LENGTH_SHORT)
											.show();
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									 et_remark.setText("");
									 isChanged=true;
									 ChannelwareModiActivity.this.setResult(CHANNEL_WARE_CHANGED);
									 finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											msg, Toast.LENGTH_SHORT)
											.show();
									LoadingDialog
											.setLoadingDialogDismiss(dialog);

								}
							});
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(ChannelwareModiActivity.this,
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
							LoadingDialog
									.setLoadingDialogDismiss(dialog);
						}
					});
				}

			}
		}).start();
	}

	/**
	 * Safe to call from a worker thread because the dialog work is posted to the UI thread. The
	 * dialog is created only when the field is null, which is the case after a task has cleared
	 * it.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(dialog!=null){
					dialog.show();
				}else{
				dialog = LoadingDialog.getLoadingDialog(ChannelwareModiActivity.this);
				dialog.show();}
			}
		});

	}

	/**
	 * On result 1, returns seven strings in the order id, name, number, units, retail price, image
	 * name and remark, and fills listColor and listSize directly with their SELBJ flags. Returns
	 * null on a syserror, on any other result or on any exception.
	 */
	class GetChannelWareInfo extends
			AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar();
			key = SingatureUtil.getSingature(epid);
			String url = Constants.HOST
					+ "action=getwaredisplay" + "&houseid=" + houseid
					+ "&wareid=" + wareId + "&lastop=" + Uri.encode(epname) + key;
			String[] ss = null;
			URI uri;
			try {
				uri = URI.create(url);
				String string = HttpUtils.get(uri);
				JSONObject json = new JSONObject(string);
				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), syserror,
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					 int result = Integer
							.parseInt(json.getString("result"));
					if (result == 1) {
						 // This local shadows the field, so the activity's wareId is not updated
						 // from the response.
						 String wareId = json.getString("WAREID");
						 String warenName = json.getString("WARENAME");
						 String wareNo = json.getString("WARENO");
						 String units = json.getString("UNITS");
						 String retailsale = json.getString("RETAILSALE");
						 String iamgeName0 = json.getString("IMAGENAME0");
						 String remark = json.getString("REMARK");
						 ss = new String[] { wareId, warenName, wareNo,
								units, retailsale, iamgeName0,remark };

						 JSONArray colorarray = json
								.getJSONArray("colorlist");
						 JSONArray sizearray = json.getJSONArray("sizelist");
						for (int i = 0; i < colorarray.length(); i++) {
							JSONObject obj1 = colorarray.getJSONObject(i);
							 String colorid = obj1.getString("COLORID");
							 String colorname = obj1
									.getString("COLORNAME");
							 // A SELBJ value that is not numeric throws into the catch and the
							 // task returns null. Entries added before that point stay in the
							 // lists.
							 int selbj=Integer.parseInt(obj1.getString("SELBJ"));
							Color color = new Color(colorid, colorname);
							color.setSelbj(selbj);
							listColor.add(color);
						}
						for (int i = 0; i < sizearray.length(); i++) {
							JSONObject obj2 = sizearray.getJSONObject(i);
							 String sizeid = obj2.getString("SIZEID");
							 String sizname = obj2.getString("SIZENAME");
							 int selbj=Integer.parseInt(obj2.getString("SELBJ"));
							Size size = new Size(sizeid, sizname);
							size.setSelbj(selbj);
							listSize.add(size);
						}
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ChannelwareModiActivity.this,
										"获取商品信息失败！",
										Toast.LENGTH_SHORT).show();
							}
						});
						Log.v("info", "无记录。。。。。。");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
				ss = null;
			}
			return ss;
		}

		@Override
		protected void onPostExecute(final String[] result) {
			super.onPostExecute(result);
			// Setting the dialog to null makes the next task create a fresh one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// Only a successful load fills the fields and creates the colour and size adapters. On
			// null they stay null, and the modify button is then ignored.
			if (result != null) {
				tv_color.setVisibility(View.VISIBLE);
				tv_size.setVisibility(View.VISIBLE);
				et_wareNo.setText(result[2]);
				tv_wareName.setText(result[1]);
				tv_price.setText(result[4]);
				tv_wareUnit.setText(result[3]);
				et_remark.setText(result[6]);
				String imageName = result[5];
				String s = Constants.IMAGE_HOST + imageName;
				adapter = new MyGridViewAdapter(ChannelwareModiActivity.this,
						listColor);
				gg_color.setAdapter(adapter);
				adapter2 = new MyGridView2Adapter(
						ChannelwareModiActivity.this, listSize);
				gg_size.setAdapter(adapter2);
			}
		}

	}

	/**
	 * Loads all colours and sizes of a newly picked ware. onPostExecute appends them to listColor
	 * and listSize, which the caller clears first.
	 */
	class GetWareSizeInfo extends AsyncTask<String, Void, String> {

		/**
		 * The task collects into its own lists and merges them into the shared lists in
		 * onPostExecute, so the adapters' lists are changed only on the UI thread.
		 */
		private List<Color> colors = new ArrayList<Color>();
		private List<Size> sizes = new ArrayList<Size>();

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			key = SingatureUtil.getSingature(epid);
			// Unlike the other actions, this one sends accid rather than houseid and has no
			// lastop.
			String str = Constants.HOST + "action=waresizeandcolor"
					+ "&accid=" + accid + "&wareid=" + wareId + key;
			URI uri;
			try {
				uri = URI.create(str);
				String post = com.calsatro.skydstore.utils.HttpUtils.get(uri);
				JSONObject json = new JSONObject(post);
				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), syserror,
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					int result = Integer.parseInt(json.getString("result"));
					if (result == 1) {
						 JSONArray colorarray = json
								.getJSONArray("colorlist");
						 JSONArray sizearray = json.getJSONArray("sizelist");
						for (int i = 0; i < colorarray.length(); i++) {
							JSONObject obj1 = colorarray.getJSONObject(i);
							String colorid = obj1.getString("COLORID");
							String colorname = obj1.getString("COLORNAME");
							// No SELBJ flag is read here, unlike in GetChannelWareInfo.
							Color color = new Color(colorid, colorname);
							colors.add(color);
						}
						for (int i = 0; i < sizearray.length(); i++) {
							JSONObject obj2 = sizearray.getJSONObject(i);
							String sizeid = obj2.getString("SIZEID");
							String sizname = obj2.getString("SIZENAME");
							Size size = new Size(sizeid, sizname);
							sizes.add(size);
						}

						LoadingDialog.setLoadingDialogDismiss(dialog);
						// Only whether the result is null matters to onPostExecute; the text
						// itself is never read.
						return "sss";
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"获取商品尺码,颜色失败！", Toast.LENGTH_SHORT).show();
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
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				listColor.addAll(colors);
				listSize.addAll(sizes);
				// The grids are updated only when both lists are non-empty. If either is empty,
				// the data is still appended but the grids stay as they were.
				if (listColor.size() != 0 && listSize.size() != 0) {
					tv_color.setVisibility(View.VISIBLE);
					tv_size.setVisibility(View.VISIBLE);
					// An existing adapter is refreshed with onDataChange, and a new one is created
					// only when the first load left it null.
					if (adapter == null)
						adapter = new MyGridViewAdapter(
								ChannelwareModiActivity.this, listColor);
					else
						adapter.onDataChange(listColor);
					if(adapter2 == null)
					adapter2 = new MyGridView2Adapter(
							ChannelwareModiActivity.this, listSize);
					else
						adapter2.onDataChange(listSize);
					gg_color.setAdapter(adapter);
					gg_size.setAdapter(adapter2);
				}
			}

		}

	}

	/**
	 * Returns the ware's pictures, which onPostExecute appends to listImages. It returns null when
	 * there are none or on error, and the grid is then not refreshed.
	 */
	class GetWareImages extends AsyncTask<String, Void, List<ImageItem>> {

		/**
		 * The branch depends on "total". With total 0, nothing is parsed and the dialog is left to
		 * onPostExecute.
		 */
		@Override
		protected List<ImageItem> doInBackground(String... params) {
			showProgressBar();
			key = SingatureUtil.getSingature(epid);
			String str = Constants.HOST + "action=listwarepicture" + "&accid="
					+ accid + "&wareid=" + wareId + key;
			URI uri;
			try {
				uri = URI.create(str);
				String post = com.calsatro.skydstore.utils.HttpUtils.get(uri);
				JSONObject json = new JSONObject(post);
				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), syserror,
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					int total = Integer.parseInt(json.getString("total"));
					if (total > 0) {
						LoadingDialog.setLoadingDialogDismiss(dialog);
						JSONArray jsonArray = json.getJSONArray("rows");
						List<ImageItem> rows = new ArrayList<ImageItem>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String id = obj.getString("ID");
							String imageName = obj.getString("IMAGENAME");
							ImageItem mImageItem = new ImageItem(id, imageName);
							rows.add(mImageItem);
						}
						return rows;
					} else {
						Log.v("info", "无数据");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();

					}
				});
			}
			return null;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<ImageItem> result) {
			super.onPostExecute(result);
			// The dialog is dismissed whether or not any pictures came back.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
					listImages.addAll(result);
					// The ware id is passed along with the list, and the adapter is set again to
					// redraw the grid.
					adapter3.onDataChange(listImages, wareId);
				
				gg_image.setAdapter(adapter3);
			}
		}

	}
	/**
	 * Uploads the picture at uri2 as base64 to addwarepicture. On success it returns a non-null
	 * value so that onPostExecute reloads the picture grid.
	 */
	class UploadTask extends AsyncTask<String, Void, String>{
		private byte[] input;
		private Bitmap bitmap;

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			key = SingatureUtil.getSingature(epid);
			String str = Constants.HOST + "action=addwarepicture" + "&accid="
					+ accid + "&wareid=" + wareId +"&extname=jpeg"+ "&lastop=" + Uri.encode(epname) + key;
			URI uri =URI.create(str);
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			ContentResolver resolcer = getContentResolver();
			try {
				bitmap = MediaStore.Images.Media
						.getBitmap(resolcer, uri2);
				input = ImageFactory.compressBmpToFile(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the picture could not be read or compressed, no request is made, and
			// onPostExecute only closes the dialog.
			if (input == null)
				return null;
			String base64String=Base64.encodeToString(input, Base64.DEFAULT).trim().replace(" ", "")
					.replaceAll("\n", "");
			formparams.add(new BasicNameValuePair("TXT_base64string",base64String));
			try {
				String string = HttpUtils
						.post(uri, formparams);

				JSONObject json = new JSONObject(string);
				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									ChannelwareModiActivity.this,accid,accname,
									syserror);
						}
					});
				} else {
					int i = Integer.parseInt(json.getString("result"));
					final String msg=json.getString("msg");
					if (i == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"上传成功！", Toast.LENGTH_SHORT)
										.show();
								// Clearing the selections is harmless because the next modify
								// click refills them from the adapters. isChanged lets the back
								// press report the new picture.
								selectColor.clear();
								selectSize.clear();
								 et_remark.setText("");
								 isChanged=true;
							}
						});
						return "上传成功了！！！";
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										msg, Toast.LENGTH_SHORT)
										.show();

							}
						});
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ChannelwareModiActivity.this,
								"您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is cancelled and set to null so that the next showProgressBar builds a
			// fresh one.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// The picture list is cleared before the reload because GetWareImages appends to it.
			if (result != null) {
				if (adapter3 != null){
					adapter3.clear();
					listImages.clear();
				}
				new GetWareImages().execute();
			}
		}
		
	}
}
