/*
 * Edits one existing subcategory: the name and icon index come in through the launching Intent and
 * pre-fill a name field capped at 5 characters and a 30-icon grid with that icon selected.
 * Confirming posts the new name and icon to the updatesubitem action, and the delete link, after a
 * confirm dialog, posts to delsubitem. Both requests build a JSON payload, sign it with
 * BookSingatureUtil and post it on a new background thread. UI work goes back through
 * runOnUiThread, and the shared dialog field holds the loading dialog that each outcome dismisses.
 * On success the activity finishes and, if RxBus has observers, sends a ModiTypeEvent or an
 * OptionsEvent.
 */
package com.calsatro.skydstore.bill.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.bookadapter.NewRecordGridViewAdapter;
import com.calsatro.skydstore.bill.model.NewRecordGridViewModel;
import com.calsatro.skydstore.bill.rxbus.ModiTypeEvent;
import com.calsatro.skydstore.bill.rxbus.OptionsEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.bill.view.CanAddInListViewGridView;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * 类说明: 修改类别界面
 * 
 */
public class BookModiTypeActivity extends Activity{

	private ImageView ic_back;
	private TextView showTv;
	private TextView delTv;
	private EditText showet;
	private CanAddInListViewGridView viewgroupAddType;// 自定义的 GridView

	private List<NewRecordGridViewModel> list;// 适配器中需要的数据

	private NewRecordGridViewAdapter adapter;// 适配器

	private NewRecordGridViewModel model = null;

	private NewRecordGridViewModel currSelectedModel;

	/**
	 * Grid index sent as imgindex by save(); it starts at the incoming index and is replaced by
	 * each tap.
	 */
	private int oldposition;

	private int lx;

	private String subid;

	private String edString;

	private Dialog dialog;
	
	private RelativeLayout llom;

	private String colorTag;

	private String subname;
	
	private String imgindex;
	
	/**
	 * Incoming icon index parsed from the string extra; clamped below to 0 before it is used to
	 * pick the preselected grid cell.
	 */
	private int newimgindex;

	/**
	 * 当前选中的图标位置
	 */
	private int imgposition;

	private int pageCat;

	/**
	 * The caller's "position" extra, returned unchanged in the ModiTypeEvent.
	 */
	private int lastmodiposition;
	
	private LinearLayout kkllom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before setContentView, because Android rejects
        // window features requested after content is set.
        super.onCreate(savedInstanceState);
		//设置显示布局
		setContentView(R.layout.activity_book_modi_type);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		// colorTag is set here before initView, so initView's empty-colour branch is not reached
		// from onCreate.
		colorTag="#3c444e";
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		jugeTint(tintManager);
		initView();
		setListenner();
	}

	public void initView() {
		// Each of lx, pageCat and position falls back to 0 when the extra is absent; subid and
		// subname are passed on as given.
		lx = getIntent().getIntExtra("lx", 0);
		pageCat = getIntent().getIntExtra("pageCat", 0);
		lastmodiposition = getIntent().getIntExtra("position", 0);
		subid = getIntent().getStringExtra("subid");//子类别id
		subname = getIntent().getStringExtra("subname");//子类别名称
		imgindex = getIntent().getStringExtra("imgindex");//子类别图标位置
		// Integer.valueOf throws NumberFormatException on a non-numeric string, and the parsed
		// value indexes the icon list below.
		newimgindex = Integer.valueOf(imgindex);
		// Both copies are taken before the clamp at the next check, so until the user taps an icon
		// they keep the raw parsed value, e.g. -3, while the grid shows index 0 selected.
		oldposition = newimgindex;
		imgposition = newimgindex;
		llom=(RelativeLayout) findViewById(R.id.llom);
		kkllom=(LinearLayout) findViewById(R.id.kkllom);
		if (TextUtils.isEmpty(colorTag)) {
			colorTag="#3c444e";
			llom.setBackgroundColor(Color.parseColor(colorTag));
			kkllom.setBackgroundColor(Color.parseColor(colorTag));
		} else {
			llom.setBackgroundColor(Color.parseColor(colorTag));
			kkllom.setBackgroundColor(Color.parseColor(colorTag));
		}
		
		ic_back = (ImageView) findViewById(R.id.iv_add_type_back);
		showTv = (TextView) findViewById(R.id.tv_add_type_ok);
		delTv = (TextView) findViewById(R.id.housenotice);
		showet = (EditText) findViewById(R.id.ed_add_type);
		showet.setText(subname);
		showet.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String contentstr = s.toString();
				// 限制最多只能输入5个字
				if (contentstr.length() > 5) {
					AppUtility.showToastMsg(BookModiTypeActivity.this, "最多输入5个字符");
					contentstr = contentstr.substring(0, 5);
					showet.setText(contentstr);
					showet.setSelection(contentstr.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		viewgroupAddType = (CanAddInListViewGridView) findViewById(R.id.viewgroup_add_type);
		list = new ArrayList<NewRecordGridViewModel>();
		addData();
		// A value of 0 stays 0 and any negative value becomes 0; values of 30 or more are not
		// clamped, and get() then throws IndexOutOfBoundsException.
		if (newimgindex<1) {
			newimgindex=0;
		}
		// Marks the preselected icon before the adapter is built, so the first render already
		// shows it.
		list.get(newimgindex).setSelected(true);
		adapter = new NewRecordGridViewAdapter(this, list, R.layout.bookitem_new_record_gridview);
		viewgroupAddType.setAdapter(adapter);
		viewgroupAddType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing every flag before setting the tapped one keeps exactly one icon
				// selected.
				for (NewRecordGridViewModel model : list) {
					model.setSelected(false);
				}
				oldposition = position;
				imgposition=position;
				list.get(position).setSelected(true);
				adapter.notifyDataSetChanged();
				currSelectedModel = list.get(position);
				// The icon's description fills the name field only when the field is blank, so a
				// typed name is never replaced by a tap.
				if (showet.getText().toString().trim().equals("")) {
					showet.setText(currSelectedModel.getDes());
				}
			}

		});

		ic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		showTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String type = showet.getText().toString().trim();
				// Only a non-blank trimmed name reaches save(); a blank one just shows a toast.
				if (TextUtils.isEmpty(type)) {
					BookUtility.showVipInfoToast("请输入修改的类别名称");
				}else {
					save();
				}
			}

		});

	}
	//添加点击事件
	public void setListenner() {
		delTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showHintDialog();
			}
		});
	}
	//编辑页面删除弹框
		private void showHintDialog() {
			// Local dialog is separate from the loading-dialog field; it is dismissed right after
			// delTo() starts, while the request keeps running on its own thread.
			final Dialog dialog = new Dialog(this, R.style.dialog_normal);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.book_dialog_warning6);
			dialog.getWindow().setWindowAnimations(R.style.CustomDialog);
			Button cancelbtn=(Button) dialog.findViewById(R.id.btn_go_setting);
			Button surebtn=(Button) dialog.findViewById(R.id.btn_go_quit);
			cancelbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			surebtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// delTo() returns at once after starting its thread, so this dismiss does not
					// wait for the server.
					delTo();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Setting the bit with OR and clearing it with AND-NOT leaves all other window flags
		// unchanged; nothing applies until setAttributes runs.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 初始化类别图标数据
	 */
	private void addData() {
		 // Insertion order is the icon index: the saved imgindex and the incoming extra both point
		 // into this list, so reordering or removing entries changes which icon a stored index
		 // shows. The model field is reused as a scratch variable for each entry.
		 model = new NewRecordGridViewModel(R.drawable.icon_addtype1, "一般");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype2, "收入");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype3, "支出");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype4, "银行卡");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype5, "财务");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype6, "酒店");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype7, "交通");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype8, "餐饮");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype9, "固定资产");
		list.add(model);
		
		model = new NewRecordGridViewModel(R.drawable.icon_addtype10, "罚款");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype11, "工资");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype12, "货品");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype13, "运输");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype14, "营销");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype15, "会务");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype16, "招待");
		list.add(model);
		
		model = new NewRecordGridViewModel(R.drawable.icon_addtype17, "房租");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype18, "水电");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype19, "设备");
		list.add(model);
		
		model = new NewRecordGridViewModel(R.drawable.icon_addtype20, "网络");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype21, "通讯");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype22, "团建");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype23, "办公");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype24, "亏损");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype25, "注册");
		list.add(model);
		model = new NewRecordGridViewModel(R.drawable.icon_addtype26, "保险");
		list.add(model);
		
		model = new NewRecordGridViewModel(R.drawable.icon_addtype27, "快递");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype28, "捐赠");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype29, "日用");
		list.add(model);

		model = new NewRecordGridViewModel(R.drawable.icon_addtype30, "家居");
		list.add(model);

	}
   
	/**
	 * 保存
	 */
	private void save() {// 保存记录
		// Read on the UI thread before the worker starts; the success event later reuses this
		// trimmed value.
		edString = showet.getText().toString().trim();
		final String url = Constants.HOST_NEW_JAVA_MALL + "action=updatesubitem";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// showProgressBar only posts the dialog creation to the UI thread, so the request
				// below starts without waiting for the dialog to appear.
				showProgressBar();
				JSONObject jsonObject = null;// 参数
				try {
					jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("subname", edString);
					jsonObject.put("subid", subid);
					jsonObject.put("lx", lx);
					// The icon is sent as the grid position taken from oldposition, not from the
					// incoming string.
					jsonObject.put("imgindex", oldposition);
					// A null result from the signer is turned into an exception so it takes the
					// same catch path as a network failure.
					String data[] = BookSingatureUtil.getData(jsonObject.toString());
					if (data == null) {
						throw new NullPointerException("The data is empty!!");
					}
					URI uri = URI.create(url);
					// 添加参数
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("data", data[0]));
					nameValuePairs.add(new BasicNameValuePair("sign", data[1]));
					// Any exception from here on, including an unparsable body or a missing result
					// or msg key, ends in the catch block's network toast.
					String execute = HttpUtils.post(uri, nameValuePairs);
					JSONObject json = new JSONObject(execute);
					Log.v("lk", json.toString() + "解析的数据" + url);
					// The check is a substring test on the whole serialized response, so the
					// syserror branch is taken whenever that text appears anywhere in it, not only
					// as a top-level key.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(BookModiTypeActivity.this, MainActivity.accid,
										MainActivity.accname, syserror);
							}
						});
					} else {
						final int result = json.getInt("result");
						final String msg = json.getString("msg");
						// Only result 1 counts as success; any other value shows the server's msg
						// and keeps the screen open for another try.
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									BookUtility.showVipDoneToast("操作成功");
									LoadingDialog.setLoadingDialogDismiss(dialog);
									// finish() only schedules the close, so the event below is
									// still sent from this runnable.
									finish();
									if (RxBus.newInstance().hasObservable()) {
										// The event carries the new name, the selected grid
										// position and the two pass-through extras from the
										// Intent.
										RxBus.newInstance().send(new ModiTypeEvent(1, edString,imgposition,pageCat,lastmodiposition));
									}
								}
							});

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									BookUtility.showVipInfoToast(msg);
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
							BookUtility.showVipErrorToast("您的网络不佳，请检查连接是否正常");
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();

	}

	/**
	 * 展示弹出框
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new loading dialog is created for each request and stored in the shared field
				// that the result callbacks dismiss.
				dialog = LoadingDialog.getLoadingDialog(BookModiTypeActivity.this);
				dialog.show();
			}
		});
	}
	//删除
		public void delTo() {
			final String url = Constants.HOST_NEW_JAVA_MALL+"action=delsubitem";
			new Thread(new Runnable() {
				@Override
				public void run() {
				    showProgressBar();
					JSONObject jsonObject=null;
					try {
						jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						// The delete payload carries only the subcategory id and lx; no name or
						// icon is sent.
						jsonObject.put("subid", subid);
						jsonObject.put("lx", lx);
						String data[] = BookSingatureUtil.getData(jsonObject.toString());
						if (data == null) {
							throw new NullPointerException("The data is empty!!");
						}
						URI uri = URI.create(url);
						// 添加参数
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("data", data[0]));
						nameValuePairs.add(new BasicNameValuePair("sign", data[1]));
						String execute = HttpUtils.post(uri, nameValuePairs);
						JSONObject json = new JSONObject(execute);
						Log.v("lk", json.toString());
						if (json.toString().contains("syserror")) {
							final String syserror=json.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(BookModiTypeActivity.this, MainActivity.accid, MainActivity.accname, syserror);
								}
							});
						}else {
							// Result is read as a string and parsed, so a non-numeric value throws
							// NumberFormatException and ends in the catch block's toast.
							final Integer i = Integer.parseInt(json.getString("result"));
							final String msg = json.getString("msg");
							// The Integer is unboxed for the comparison, so a parsed value of 1
							// counts as success.
							if (i == 1) {			
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										BookUtility.showVipDoneToast("操作成功");
										finish();
										if (RxBus.newInstance().hasObservable()) {
											// Success sends an OptionsEvent rather than the
											// ModiTypeEvent that a save sends, so observers can
											// tell a delete from an edit.
											RxBus.newInstance().send(new OptionsEvent(1, "aa"));
										}
									}
								});
							}else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										BookUtility.showVipInfoToast(msg);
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
								BookUtility.showVipWarmingToast("您的网络不佳，请检查连接是否正常");
							}
						});
					}
				}
			}).start();
		}


	/**
	 * 设置颜色
	 * 
	 * @param tintManager
	 */
	public void jugeTint(SystemBarTintManager tintManager) {
		// Colours the status-bar tint set up in onCreate; with the translucent flag set on API 19
		// and above, it shows behind the status bar.
		tintManager.setStatusBarTintResource(R.color.base_circlecolor1);
	}
}
