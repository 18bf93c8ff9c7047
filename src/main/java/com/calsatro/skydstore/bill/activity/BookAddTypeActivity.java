/*
 * Lets the user create a custom bookkeeping category by typing a name of at most five characters
 * and picking one of thirty icons from a grid, then posts it to the server. initView wires up the
 * views. Tapping an icon makes it the only selected model, stores its grid position in oldposition
 * and may prefill the name. The confirm button checks the input and calls save. save shows a
 * loading dialog, sends the name, lx and icon position as a signed request on a background thread,
 * and posts each outcome back through runOnUiThread, where the shared dialog field is dismissed.
 * On success the activity finishes and, when RxBus has observers, an OptionsEvent is sent.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.bookadapter.NewRecordGridViewAdapter;
import com.calsatro.skydstore.bill.model.NewRecordGridViewModel;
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

public class BookAddTypeActivity extends Activity {

	/**
	 * Icon models in grid order. A model's index in this list is the imgindex sent to the server,
	 * so the order in addData fixes which icon each position means.
	 */
	private List<NewRecordGridViewModel> list;
	private NewRecordGridViewAdapter adapter;
	private CanAddInListViewGridView viewgroupAddType;
	private ImageView ic_back;
	private TextView showTv;
	private EditText showet;
	/**
	 * model is only a scratch variable reused by addData. currSelectedModel is the tapped item; it
	 * stays null until the first tap, and while it is null saving is refused.
	 */
	private NewRecordGridViewModel model, currSelectedModel;
	/**
	 * Position of the last tapped grid item, read by the background thread in save as imgindex. It
	 * is 0 until a tap, but confirm will not save without a selection.
	 */
	private int oldposition = 0;
	private RelativeLayout llom;
	private String colorTag;
	// 用户输入的类别名称
	private String edString;
	/**
	 * Loading dialog created by showProgressBar. The confirm handler also reads it to ignore taps
	 * while a save is running.
	 */
	private Dialog dialog;

	/**
	 * Read from the launching Intent's "lx" extra in initView, with 1 as the default, and sent
	 * unchanged in the request.
	 */
	private int lx = 1;// 数据类别

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features that are
		// requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_add_type);

		// The translucent status flag exists from API 19, which matches the @TargetApi on
		// setTranslucentStatus.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		// Set before initView runs, so the empty check there is false and this value becomes the
		// header background.
		colorTag = "#3c444e";

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);

		jugeTint(tintManager);

		initView();

	}

	public void initView() {

		lx = getIntent().getIntExtra("lx", 1);

		llom = (RelativeLayout) findViewById(R.id.llom);
		if (TextUtils.isEmpty(colorTag)) {
			colorTag = "#3c444e";
			llom.setBackgroundColor(Color.parseColor(colorTag));
		} else {// 设置背景色

			llom.setBackgroundColor(Color.parseColor(colorTag));
		}

		ic_back = (ImageView) findViewById(R.id.iv_add_type_back);
		showTv = (TextView) findViewById(R.id.tv_add_type_ok);
		showet = (EditText) findViewById(R.id.ed_add_type);
		// 限制最多输入五个字符，多余的丢弃
		showet.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String editable = s.toString();

				// Replacing the text fires this listener again, but the new length is 5, so the
				// branch does not repeat. Example: pasting seven characters keeps the first five
				// and puts the cursor after them.
				if (editable.length() > 5) {
					AppUtility.showToastMsg(BookAddTypeActivity.this, "最多输入5个字符");
					editable = editable.substring(0, 5);
					showet.setText(editable);
					showet.setSelection(editable.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		viewgroupAddType = (CanAddInListViewGridView) findViewById(R.id.viewgroup_add_type);
		// 准备数据
		list = new ArrayList<NewRecordGridViewModel>();
		addData();
		adapter = new NewRecordGridViewAdapter(BookAddTypeActivity.this, list,
				R.layout.bookitem_new_record_gridview);
		viewgroupAddType.setAdapter(adapter);

		viewgroupAddType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Clearing every flag before setting one keeps only a single icon highlighted.
				for (NewRecordGridViewModel model : list) {
					model.setSelected(false);
				}
				oldposition = position;
				list.get(position).setSelected(true);
				adapter.notifyDataSetChanged();

				currSelectedModel = list.get(position);

				// An empty name is filled with the icon's description, and the method returns
				// early.
				if (BookAddTypeActivity.this.showet.getText().toString().trim()
						.equals("")) {
					BookAddTypeActivity.this.showet.setText(currSelectedModel
							.getDes());
					return;
				}

				// A trimmed name of one or two characters is also replaced, while longer text is
				// kept. Typing "ab" and then tapping 餐饮 gives 餐饮; typing "abcd" keeps "abcd".
				if (BookAddTypeActivity.this.showet.getText().toString().trim()
						.length() <= 2) {
					BookAddTypeActivity.this.showet.setText(currSelectedModel
							.getDes());
				}

			}
		});

		// 点击返回
		ic_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookAddTypeActivity.this.finish();
			}
		});
		// 点击确认
		showTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ignores taps while the loading dialog from an earlier save is still showing, so
				// one confirm cannot start a second request.
				if (dialog != null && dialog.isShowing()) {
					return;
				}

				String type = showet.getText().toString().trim();

				// The check is on the trimmed text, the same value save() sends.
				if (TextUtils.isEmpty(type)) {
					BookUtility.showVipInfoToast("请输入类别名称");
					return;
				}

				if (currSelectedModel == null) {
					BookUtility.showVipInfoToast("请选择图标");
					return;
				}

				// Only the model's flag changes here. oldposition still holds the position that
				// save sends.
				currSelectedModel.setSelected(false);

                // 保存
                save();
			}
		});
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// 设置图标数据
	private void addData() {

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

	// 进行数据保存的实现
	private void save() {	

		// Captured on the UI thread before the worker starts, so the thread reads a fixed string
		// instead of touching the EditText.
		edString = showet.getText().toString().trim();
		showProgressBar();

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The dialog was shown on the UI thread before this thread started, and the
				// dismiss calls below are posted through runOnUiThread, so dialog is assigned
				// before any dismiss runs.
				Log.v("lk", "取的图片位置" + oldposition);
				String url = Constants.HOST_NEW_JAVA_MALL + "action=addsubitem";

				try {
					JSONObject object = new JSONObject();
					object.put("flyang", "20150107");
					object.put("subname", edString);
					object.put("lx", lx);
					object.put("imgindex", oldposition);

					// 数据，签名
					String[] datas = BookSingatureUtil.getData(object
							.toString());

					if (null == datas) {
						throw new NullPointerException("The data is empty!!");
					}

					URI uri = URI.create(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					// 添加数据，签名
					params.add(new BasicNameValuePair("data", datas[0]));
					params.add(new BasicNameValuePair("sign", datas[1]));

					// A blocking network call, which is why save does this work on its own thread.
					String result = HttpUtils.post(uri, params);
					JSONObject json = new JSONObject(result);
					Log.v("lk", json.toString() + "解析的数据");
					// The check searches the whole serialized response, so the word appearing
					// anywhere, as a key or a value, leads here. getString then needs an actual
					// syserror key, or it throws into the catch.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(BookAddTypeActivity.this, MainActivity.accid,
										MainActivity.accname,syserror);
							}
						});
						return;
					}

					// If the result or msg key is missing, a JSONException is thrown and the catch
					// reports it with the network error toast.
					final int i = json.getInt("result");
					final String msg = json.getString("msg");
					if (i == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								BookUtility.showVipDoneToast("操作成功");
								LoadingDialog
										.setLoadingDialogDismiss(dialog);
								// The event below is sent after finish has been requested, while
								// this activity is already closing.
								BookAddTypeActivity.this.finish();

								// 通过RxBus通知添加类别成功
								if (RxBus.newInstance().hasObservable()) {
									RxBus.newInstance()
											.send(new OptionsEvent(1, "aa"));
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								BookUtility.showVipInfoToast(msg);
								LoadingDialog
										.setLoadingDialogDismiss(dialog);
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							BookUtility.showVipErrorToast("您的网络不佳，请检查连接是否正常");
							LoadingDialog
									.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}

	// 显示进度条
	public void showProgressBar() {
		// When called on the UI thread, as from the confirm handler, runOnUiThread runs this at
		// once instead of queuing it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = LoadingDialog
						.getLoadingDialog(BookAddTypeActivity.this);
				dialog.show();
			}
		});
	}

	/**
	 * Sets the status bar tint to base_circlecolor1. onCreate calls this after tinting has been
	 * enabled.
	 */
	public void jugeTint(SystemBarTintManager tintManager) {
		tintManager.setStatusBarTintResource(R.color.base_circlecolor1);
	}

}
