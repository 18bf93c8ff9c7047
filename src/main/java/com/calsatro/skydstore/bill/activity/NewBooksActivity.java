/*
 * One screen both creates and edits an account book, chosen by whether the launching intent
 * carries bookid. initView reads the intent, wires the colour radio group to the title bar and, in
 * edit mode, locks the balance field. getBook then loads the book's name, balance and state on a
 * worker thread. The save button checks the name and amount on the UI thread, then save sends
 * addaccbook or updateaccbook through post. post signs the payload and turns a server syserror
 * into a prompt and a null reply. On success the result goes out on RxBus as NewBookEvent or
 * ModiBookEvent and the screen closes.
 */
package com.calsatro.skydstore.bill.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.rxbus.ModiBookEvent;
import com.calsatro.skydstore.bill.rxbus.NewBookEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.SystemBarTintManager;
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
 * 新建账本；带 bookid 打开时为修改该账本（名称、颜色、开启/关闭），余额只在新建时填写。
 * 成功后经 RxBus 送出 NewBookEvent 或 ModiBookEvent 给账本列表
 */
public class NewBooksActivity extends Activity {

	private ImageView backImg;
	private TextView titleTv, saveTv;
	private EditText bookNameTxt, moneyTxt;
	private RadioGroup rg_color, rg_state;
	private RadioButton rb_open;
	private RelativeLayout llom;
	private Dialog dialog;
	/**
	 * Written by the save click handler on the UI thread, then read by the worker thread that save
	 * starts.
	 */
	private String bookid, colorTag, bookname, money, rgTag;
	/**
	 * The book's row in the calling list, taken from the intent and 0 by default; it is returned
	 * unchanged in ModiBookEvent.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, which is the next call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_books);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.base_circlecolor1);
		initView();
		// 修改时先取回账本原来的名称、余额和状态
		if (bookid != null) {
			// bookid is set inside initView, so this check must come after it.
			getBook();
		}
	}

	private void initView() {
		bookid = getIntent().getStringExtra("bookid");
		position = getIntent().getIntExtra("position", 0);
		colorTag = getIntent().getStringExtra("colorTag");
		if (TextUtils.isEmpty(colorTag)) {
			// Used when the intent gives no colour, both for the title bar and to pick the
			// matching colour button.
			colorTag = "#3c444e";
		}
		backImg = (ImageView) findViewById(R.id.iv_newbooks_back);
		titleTv = (TextView) findViewById(R.id.tv_newbooks_title);
		saveTv = (TextView) findViewById(R.id.tv_newbooks_save);
		bookNameTxt = (EditText) findViewById(R.id.et_newbooks_name);
		moneyTxt = (EditText) findViewById(R.id.et_newbooks_money);
		rg_color = (RadioGroup) findViewById(R.id.rg_newbooks_color);
		rg_state = (RadioGroup) findViewById(R.id.rg_newbooks_state);
		rb_open = (RadioButton) findViewById(R.id.rb_newbooks_open);
		llom = (RelativeLayout) findViewById(R.id.rl_newbooks_title);
		// colorTag must be a colour string that Color.parseColor accepts, such as #3c444e;
		// otherwise this call throws.
		llom.setBackgroundColor(Color.parseColor(colorTag));
		if (bookid == null) {
			titleTv.setText("新建账本");
		} else {
			titleTv.setText("修改账本");
			// The balance can only be typed when creating; save sends balcurr only for a new book.
			moneyTxt.setEnabled(false);
		}
		// 颜色按钮的 tag 即颜色值，选中原来的颜色
		for (int i = 0; i < rg_color.getChildCount(); i++) {
			View v = rg_color.getChildAt(i);
			// Matches tags ignoring case. If no tag matches, no button is checked, but colorTag
			// keeps the value from the intent.
			if (colorTag.equalsIgnoreCase((String) v.getTag())) {
				rg_color.check(v.getId());
			}
		}
		rg_color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's tag becomes the colour that is saved and recolours the
				// title bar at once.
				colorTag = (String) group.findViewById(checkedId).getTag();
				llom.setBackgroundColor(Color.parseColor(colorTag));
			}
		});
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookname = bookNameTxt.getText().toString().trim();
				money = moneyTxt.getText().toString().trim();
				// A checked open button saves statetag "1", anything else "0".
				rgTag = rb_open.isChecked() ? "1" : "0";
				if (TextUtils.isEmpty(bookname)) {
					BookUtility.showVipInfoToast("请输入账本名称");
					return;
				}
				if (TextUtils.isEmpty(money)) {
					// An empty amount is saved as 0; in edit mode the field normally holds the
					// balance loaded by getBook.
					money = "0";
				}
				try {
					// Input that cannot be parsed as a number, such as "abc", is caught below and
					// stops the save with a toast.
					money = BookUtility.getformatNumber(money);
				} catch (NumberFormatException e) {
					BookUtility.showVipInfoToast("请输入正确的金额");
					return;
				}
				save();
			}
		});
	}

	/**
	 * 取回要修改的账本
	 */
	private void getBook() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("bookid", bookid);
					final JSONObject json = post("getaccbookbyid", jsonObject);
					// If post returned null after a syserror, this call throws and the catch below
					// handles it. A total below 1 leaves the form as it was opened.
					if (json.getInt("total") >= 1) {
						final JSONObject obj = json.getJSONArray("rows").getJSONObject(0);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									bookNameTxt.setText(obj.getString("BOOKNAME"));
									moneyTxt.setText(BookUtility.getformatNumber(obj.getString("BALCURR")));
									// Only "0" switches to closed; any other value leaves the
									// state group as the layout set it.
									if ("0".equals(obj.getString("STATETAG"))) {
										rg_state.check(R.id.rb_newbooks_close);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 新增（addaccbook）或修改（updateaccbook）账本
	 */
	private void save() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only posts the dialog's creation to the UI thread; the request starts without
				// waiting for it.
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("bookname", bookname);
					jsonObject.put("bookcolor", colorTag);
					jsonObject.put("statetag", rgTag);
					JSONObject json;
					if (bookid == null) {
						jsonObject.put("balcurr", money);
						json = post("addaccbook", jsonObject);
					} else {
						jsonObject.put("bookid", bookid);
						json = post("updateaccbook", jsonObject);
					}
					// Null means post has already shown the syserror prompt and dismissed the
					// loading dialog.
					if (json == null) {
						return;
					}
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							if (result == 1) {
								BookUtility.showVipDoneToast("操作成功");
								// 新增时 msg 为新账本的id
								if (bookid == null) {
									// For a new book, msg carries the id the server assigned,
									// which becomes the event's book id.
									RxBus.newInstance().send(new NewBookEvent(0, msg, colorTag, money, bookname, rgTag));
								} else {
									// Sends the list position back with the edited values so the
									// caller can update that row; money is the formatted text of
									// the locked balance field.
									RxBus.newInstance().send(new ModiBookEvent(position, bookid, colorTag, money, bookname, rgTag));
								}
								finish();
							} else {
								BookUtility.showVipInfoToast(msg);
							}
						}
					});
				} catch (Exception e) {
					// Network, signing and JSON failures all end here with the same network toast
					// after the loading dialog is dismissed.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							BookUtility.showVipErrorToast("您的网络不佳，请检查连接是否正常");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 签名后发出请求；服务器报 syserror 时弹出提示并返回 null
	 */
	private JSONObject post(String action, JSONObject jsonObject) throws Exception {
		// signs[0] is sent as the data field and signs[1] as the sign field; a null result is
		// thrown to the caller's catch.
		String[] signs = BookSingatureUtil.getData(jsonObject.toString());
		if (signs == null) {
			throw new NullPointerException("The data is empty!!");
		}
		URI uri = URI.create(Constants.HOST_NEW_JAVA_MALL + "action=" + action);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("data", signs[0]));
		formparams.add(new BasicNameValuePair("sign", signs[1]));
		JSONObject json = new JSONObject(HttpUtils.post(uri, formparams));
		Log.v("lk", json.toString() + "解析的数据");
		// Matches the word anywhere in the reply text before reading the syserror key.
		if (json.toString().contains("syserror")) {
			final String syserror = json.getString("syserror");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LoadingDialog.setLoadingDialogDismiss(dialog);
					ShowDialog.showPromptDialog(NewBooksActivity.this, MainActivity.accid, MainActivity.accname, syserror);
				}
			});
			return null;
		}
		return json;
	}

	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(NewBooksActivity.this);
				dialog.show();
			}
		});
	}

	/**
	 * API level 19 is KitKat, the first version with translucent status bars.
	 */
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
}
