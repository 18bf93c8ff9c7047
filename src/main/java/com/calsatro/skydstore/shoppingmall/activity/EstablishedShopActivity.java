/*
 * A single screen that creates a new store record or edits an existing one: a name, address, phone
 * and remark, plus a grid of chosen wares shown as images. The intent's enterTag picks the mode.
 * With 1 the fields are filled from a Guestvip extra and MyTask loads the store's wares; with 0 a
 * blank form is shown. Tapping the grid's last cell opens a ware picker whose result appends to
 * listImages, the list the grid adapter is built on. Save checks the image count and the name,
 * then onSave or onUpdate posts JSON on a worker thread and returns to StoreManagementActivity
 * when the result is "1".
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.domain.ImageItem;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.shoppingmall.adapter.EstShopImageAdapter;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.EstDragGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 建立营销商城
 */
public class EstablishedShopActivity extends Activity{
	/**
	 * Compared against the resultCode, not the requestCode, in onActivityResult; a return with
	 * this code makes the grid reload from the picture list.
	 */
	private static final int PIC_FROM_BIG_SHOW = 4;
	private static final int CHANNEL_WARE_CHANGED = 2;
	private static final int CROP_FROM_CAMERA = 2;
	private ImageButton backBtn;
	private Button saveBtn;
	private Button cancleBtn;
	private Intent intent;
	private EditText restoreMark;
	private TextView tojxsSet;
	private EstDragGridView gg_image;
	private CheckBox cb_editor;
	private EstShopImageAdapter adapter3;
	private Guestvip guestvip;
	private int position;
	private String getguestid;
	private String guestname;
	private String guestplace;
	private int enterTag;
	private String remarkTo;
	private EditText guestnameTxt;
	private EditText guestplaceTxt;
	private String remark;
	private Dialog dialog;
	private String phone;
	private EditText restorePhone;
	
	private String code;
	private String startTime;
	/**
	 * Rebuilt from scratch before every save or update, so wares from an earlier failed attempt
	 * are never sent twice.
	 */
	private JSONArray orderlist = new JSONArray();
	private String epid;
	private String epname;
	private String id;
	private String accid, accname;
	private String selid;
	private String omname;
	private String address;
	private String endTime;
	private Context mContext;
	/**
	 * Overwritten in initView by the intent extra, so the "0" default is replaced by that extra's
	 * value, or null when the extra is absent; it is only sent by onUpdate.
	 */
	private String cthouseid = "0";
	/**
	 * Shared with every EstShopImageAdapter created here; the ware results append to it and a new
	 * adapter is then set over it.
	 */
	private List<ImageItem> listImages = new ArrayList<ImageItem>();
	private String key;
	private TextView tv_tonghua;
	private int enterTag2 = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_established_shop);
		MyApplication.listActivity.add(this);
		
		/** 透明状态栏 */
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.common_title);
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mContext = this;
		// Session values are copied from MainActivity's static fields, so they must be set before
		// this screen opens.
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		key = SingatureUtil.getSingature(epid);
		initView();
		setListener();
		// initView must run first, since it reads enterTag and, in edit mode, getguestid from the
		// intent.
		if (enterTag == 1) {
			new MyTask().execute(getguestid);
			tv_tonghua.setText("修改采购商城");
		}else {
			tv_tonghua.setText("建立采购商城");
		}
	}
	private void setListener() {
		backBtn.setOnClickListener(new MyClick());
		saveBtn.setOnClickListener(new MyClick());
		cancleBtn.setOnClickListener(new MyClick());
		tojxsSet.setOnClickListener(new MyClick());
		// 图片点击监听：最后一项为添加图片，其余项查看大图
		gg_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter reports one more cell than there are wares; the last one acts as the
				// add button, which is why the request loops stop at getCount() - 1.
				if (position == adapter3.getCount() - 1) {
					if (TextUtils.isEmpty(restoreMark.getText()
							.toString().trim())) {
						Toast.makeText(getApplicationContext(),
								"请先填写店铺名称！", Toast.LENGTH_SHORT).show();
						return;
					} else if (10 < adapter3.getCount()) {
						Toast.makeText(getApplicationContext(),
								"选择图片不能多于10张", Toast.LENGTH_SHORT).show();
						return;
					} else {
						intent = new Intent();
						intent.setClass(
								EstablishedShopActivity.this,
								HouseSelectWarecodeHelpActivity.class);
						startActivityForResult(intent, 1);
					}
				}else {
					// While the adapter is in edit state, tapping a ware only leaves edit mode
					// instead of opening it.
					boolean editState = adapter3.getEditState();
					if (editState) {
						adapter3.cancelEdit();
					} else {
						ImageItem item = (ImageItem)adapter3.getItem(position);
						String wareid = item.getId();
						Intent it = new Intent(EstablishedShopActivity.this,EstshopbigImageActivity.class);
						it.putExtra("imageurl", item.getImageName());
						it.putExtra("imageid", wareid);
						it.putExtra("warename", item.getWarename());
						it.putExtra("wareno", item.getWareno());
						Log.v("lk","他的账号"+ item.getWarename()+"   "+item.getWareno());
						// The big-image screen is started with request code 0, but what happens on
						// return depends only on the resultCode it sends back.
						startActivityForResult(it,0);
					}
				}
				
			}
		});
		
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.btn_back_gv_m);
		saveBtn = (Button) findViewById(R.id.btn_save_gv_m);
		// A missing extra yields 7, which is neither create (0) nor edit (1), so Save then sends
		// no request.
		enterTag = getIntent().getIntExtra("enterTag", 7);
		cthouseid = getIntent().getStringExtra("cthouseid");
		
		guestnameTxt = (EditText) findViewById(R.id.edt_name_store);
		restoreMark = (EditText) findViewById(R.id.edt_name_gv_m);
		restorePhone = (EditText) findViewById(R.id.edt_name_phone);
		guestplaceTxt = (EditText) findViewById(R.id.edt_name_gv_aa);
		tv_tonghua = (TextView) findViewById(R.id.tv_tonghua1);
		cancleBtn = (Button) findViewById(R.id.btn_go_setting);
		
		// In edit mode the Guestvip getters fill differently named fields: getRemark goes to the
		// store field, getPhonenumber to the address field, getType to the phone field and getName
		// to the shop name field.
		if (enterTag == 1) {
			position = getIntent().getIntExtra("position", 0);
			guestvip = (Guestvip) getIntent().getSerializableExtra("vip");
			getguestid = guestvip.getId();
			guestname = guestvip.getRemark();
			guestplace = guestvip.getPhonenumber();
			phone = guestvip.getType();
			remark = guestvip.getName();
			guestnameTxt.setText(guestname);
			guestplaceTxt.setText(guestplace);
			restorePhone.setText(phone);
			restoreMark.setText(remark);
			
		}
		tojxsSet = (TextView) findViewById(R.id.tv_channelware_add_price);
		cb_editor = (CheckBox) findViewById(R.id.cb_channelware_add_delete);
		gg_image = (EstDragGridView) findViewById(R.id.gg_channel_image);
		adapter3 = new EstShopImageAdapter(this, listImages);
		gg_image.setAdapter(adapter3);
		
	} 
	
	/**
	 * One listener is shared by all four buttons; it tests each id in turn without else, and only
	 * one can match a given view.
	 */
	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Back and cancel both close the screen with the same slide-out animation.
			if (v.getId() == backBtn.getId()|| v.getId() == cancleBtn.getId()) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			// Opens the dealer permission screen and closes this one, so unsaved input is lost.
			if (v.getId() == tojxsSet.getId()) {
				intent = new Intent();
				intent.setClass(EstablishedShopActivity.this, DealerPermissionActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}			
			// 保存
			if (v.getId() == saveBtn.getId()) {
				guestname = guestnameTxt.getText().toString();
				guestplace = guestplaceTxt.getText().toString();
				phone = restorePhone.getText().toString().trim();
				remark = restoreMark.getText().toString().trim();
				// Counts include the add cell: 2 or 3 (one or two wares) are rejected, while 1 (no
				// wares) passes this check.
				if (2 <= adapter3.getCount()&& adapter3.getCount() <4) {
					Toast.makeText(getApplicationContext(),
							"选择图片不能低于3张", Toast.LENGTH_SHORT).show();
					return;
				} else {
					Log.v("lk",""+adapter3.getCount()+"数量");
					// A count of 12, which is 11 wares plus the add cell, is the first value
					// rejected here.
					if (11 < adapter3.getCount()) {
						Toast.makeText(getApplicationContext(),
								"选择图片不能多于10张", Toast.LENGTH_SHORT).show();
						return;
					}else if (TextUtils.isEmpty(remark)) {
						Toast.makeText(getApplicationContext(),
								"店铺名称不能为空", Toast.LENGTH_SHORT).show();
						return;
					}else if (enterTag == 0) {
						onSave();
					} else if (enterTag == 1){
						onUpdate();
					}
				}
			}
		}

	}
	/**
	 * Runs the network call off the UI thread; every UI change, such as dismissing the dialog or
	 * showing a toast, is posted back with runOnUiThread.
	 */
	public void onUpdate() {
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					EstablishedShopActivity.this.orderlist = new JSONArray();
					// Each ware becomes an object with wareid and rowid; wares fetched by MyTask
					// carry the server ROWID, and those added in edit mode carry "0".
					for (int i = 0; i < adapter3.getCount() - 1; i++) {
						ImageItem image = (ImageItem) adapter3.getItem(i);
						JSONObject orderlist = new JSONObject();// 此为orderlist数组里面的内容
						// 如果最后一个是系统定的默认图片就不用循环进去，也就是说少循环一次。
						orderlist.put("wareid", image.getId());
						orderlist.put("rowid", image.getRowId());
						EstablishedShopActivity.this.orderlist.put(orderlist);
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					// The store id comes from the intent extra, not from the Guestvip id that
					// MyTask used for loading.
					jsonObject.put("cthouseid", cthouseid);
					jsonObject.put("lastop", MainActivity.accname);
					jsonObject.put("cthousename", remark);
					jsonObject.put("address", guestplace);
					jsonObject.put("tel", phone);
					jsonObject.put("remark", guestname);
					jsonObject.put("warereclist", EstablishedShopActivity.this.orderlist);
					// A response with a syserror key is shown in a prompt dialog; otherwise result
					// "1" means success, and any other result shows the server's msg.
					String response = HttpUtils.doPostBuy("updatecityhousebyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						EstablishedShopActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(EstablishedShopActivity.this, "","", syserror);
							}
						});
					} else {
						code = json.getString("result");
						final String msg = json.getString("msg");
						if (code.equals("1")) {
							EstablishedShopActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss();
									Toast.makeText(EstablishedShopActivity.this, "修改成功",Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(EstablishedShopActivity.this,StoreManagementActivity.class);
									startActivity(intent);
									finish();
								}
							});
						} else {
							EstablishedShopActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(EstablishedShopActivity.this, msg,Toast.LENGTH_LONG).show();
									dialog.dismiss();
								}
							});
						}
					}
				} catch (Exception e) {
					// Network failures and unparsable JSON, such as a missing result or msg key,
					// all end here with the same network toast.
					e.printStackTrace();
					EstablishedShopActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Same flow as onUpdate, except it posts to addcityhouse, sends no cthouseid or lastop, and
	 * each ware entry holds only wareid.
	 */
	public void onSave() {
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					EstablishedShopActivity.this.orderlist = new JSONArray();
					for (int i = 0; i < adapter3.getCount() - 1; i++) {
						ImageItem image = (ImageItem) adapter3.getItem(i);
						JSONObject orderlist = new JSONObject();// 此为orderlist数组里面的内容
						// 如果最后一个是系统定的默认图片就不用循环进去，也就是说少循环一次。
						orderlist.put("wareid", image.getId());
						EstablishedShopActivity.this.orderlist.put(orderlist);
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("cthousename", remark);
					jsonObject.put("address", guestplace);
					jsonObject.put("tel", phone);
					jsonObject.put("remark", guestname);
					jsonObject.put("warereclist", EstablishedShopActivity.this.orderlist);
					String response = HttpUtils.doPostBuy("addcityhouse", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						EstablishedShopActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(EstablishedShopActivity.this, "","", syserror);
							}
						});
					} else {
						code = json.getString("result");
						final String msg = json.getString("msg");
						if (code.equals("1")) {
							EstablishedShopActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(EstablishedShopActivity.this, "保存成功",Toast.LENGTH_SHORT).show();
									dialog.dismiss();
									Intent intent = new Intent(EstablishedShopActivity.this,StoreManagementActivity.class);
									startActivity(intent);
									finish();
								}
							});
						} else {
							EstablishedShopActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(EstablishedShopActivity.this, msg,Toast.LENGTH_LONG).show();
									dialog.dismiss();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					EstablishedShopActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 comes from the ware picker and carries a WareCode in the "warecode" extra.
		switch (resultCode) {
		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			// A pick with an empty ware id is ignored and the grid stays unchanged.
			if (!TextUtils.isEmpty(warecode.getWareId())) {
				Log.v("lk","到了这回调步");
				String wareid = warecode.getWareId();
				Log.v("lk","他的wareid"+ wareid);
				String imageUrl = warecode.getImgName();
				String warename = warecode.getWarename();
				String wareno = warecode.getWareno();
				ImageItem mImageItem = new ImageItem(wareid,imageUrl);
				mImageItem.setWareno(wareno);
				mImageItem.setWarename(warename);
				mImageItem.setTag("0");
				// Gives wares added during an edit the rowid "0", so that onUpdate can send a
				// rowid for every entry.
				if (enterTag == 1)
					mImageItem.setRowId("0");
				listImages.add(mImageItem);
				// A new adapter is built over the same list so the grid redraws with the appended
				// ware.
				adapter3 = new EstShopImageAdapter(EstablishedShopActivity.this, listImages);
				gg_image.setAdapter(adapter3);
			}
			break;
		// Empties both the adapter and listImages before the reload, so the fetched pictures
		// replace the old grid instead of being added to it.
		case PIC_FROM_BIG_SHOW:
			if (adapter3 != null) {
				adapter3.clear();
				listImages.clear();
			}
			new GetWareImages().execute();
			break;
		default:
			break;
		}
	}
	/**
	 * Loads an existing store's wares in edit mode; params[0] is the Guestvip id. A null result
	 * leaves the grid empty.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<ImageItem>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(List<ImageItem> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
				listImages.addAll(result);
				adapter3 = new EstShopImageAdapter(EstablishedShopActivity.this, listImages);
				Log.v("lk", "到了这4步");
				gg_image.setAdapter(adapter3);
			}
		}
		@Override
		protected List<ImageItem> doInBackground(String... params) {
			// Called from the worker thread; showProgressBar posts the dialog creation to the UI
			// thread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("cthouseid", params[0]);
				jsonObject.put("fieldlist", "cthouseid,cthousename,address,remark,tel,statetag,opentag");
				String response = HttpUtils.doPostBuy("getcityhousebyid",jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					EstablishedShopActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(EstablishedShopActivity.this, "","", syserror);
						}
					});
				} else {
					String code = json.getString("result");
					// Read before result is checked; if warelist is absent, getJSONArray throws
					// and the catch turns this into a null result.
					JSONArray array = json.getJSONArray("warelist");
					if (code.equals("1")) {
						List<ImageItem> rows = new ArrayList<ImageItem>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj =   array.getJSONObject(i);
							String rowid =   obj.getString("ROWID");
							String wareid =   obj.getString("WAREID");
							String imagename0 =   obj.getString("IMAGENAME0");
							String warename =   obj.getString("WARENAME0");
							String wareno =  obj.getString("WARENO");
							ImageItem mImageItem = new ImageItem(wareid,imagename0);
							mImageItem.setWareno(wareno);
							mImageItem.setWarename(warename);
							mImageItem.setRowId(rowid);
							mImageItem.setTag("0");
							// onPostExecute appends the items to listImages, the list shared with
							// the adapter, and then sets a fresh adapter over it.
							rows.add(mImageItem);
						}
						return rows;
					} else {
						EstablishedShopActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(EstablishedShopActivity.this, "查询失败请检查网络连接", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	/**
	 * Fetches the whole picture list from listwarepicture and appends it to listImages, then sets
	 * adapter3 on the grid again.
	 */
	class GetWareImages extends AsyncTask<String, Void, List<ImageItem>> {
		
		@Override
		protected void onPostExecute(List<ImageItem> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
				listImages.addAll(result);
				gg_image.setAdapter(adapter3);
			}
		}
		@Override
		protected List<ImageItem> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				String response = HttpUtils.doPostBuy("listwarepicture", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (!json.has("syserror")) {
					String str = json.getString("total");
					int total = Integer.parseInt(str);
					// A total of 0 returns null, so onPostExecute adds nothing and the grid stays
					// empty after the clear.
					if (total > 0) {
						LoadingDialog.setLoadingDialogDismiss(dialog);
						JSONArray jsonArray = json.getJSONArray("rows");
						List<ImageItem> rows = new ArrayList<ImageItem>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String id = obj.getString("ID");
							String imageName = obj.getString("IMAGENAME");
							ImageItem mImageItem = new ImageItem(id,imageName);
							rows.add(mImageItem);
						}
						return rows;
					}
				} else {
					final String syserror = json.getString("syserror");
					EstablishedShopActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), syserror, Toast.LENGTH_SHORT).show();
							
						}
					});
				}
			}catch (Exception e) {
				e.printStackTrace();
				EstablishedShopActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	/**
	 * Safe to call from worker threads because the dialog is created on the UI thread; it replaces
	 * the shared dialog field that the result callbacks later dismiss.
	 */
	public void showProgressBar() {
		EstablishedShopActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(EstablishedShopActivity.this);
				dialog.show();
			}
		});
	}
	//透明状态栏
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent-status bit and leaves the other window flags
		// unchanged.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
