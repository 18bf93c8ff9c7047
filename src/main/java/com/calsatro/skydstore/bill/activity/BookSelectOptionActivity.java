/*
 * A popup-style activity that offers three actions on one book record, passed in through the
 * intent as "bookid" and a serialized Jxchz "image". Tapping the backdrop, or any touch the
 * activity itself receives, closes it. One button sends a signed delete request on a worker
 * thread. Two others forward the same extras to NewRecordActivity or NewAddBookActivity. The
 * delete flow shows a loading dialog via showProgressBar, posts JSON signed by BookSingatureUtil
 * as "data" and "sign" form fields, and reports the outcome with toasts on the UI thread,
 * dismissing the shared dialog field in every branch.
 */
package com.calsatro.skydstore.bill.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.domain.Jxchz;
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

public class BookSelectOptionActivity extends Activity implements View.OnClickListener {
	/**
	 * Loading dialog. It is assigned on the UI thread by showProgressBar and read by delTo's UI
	 * callbacks to dismiss it.
	 */
	private Dialog dialog;
	private Button takePhotoBtn, pickPhotoBtn, cancelBtn,modiBtn;
	private LinearLayout dialogLayout;
	/**
	 * Passed unchanged into the delete request and into both follow-up activities.
	 */
	private String bookid;//账本的id
	/**
	 * The record being acted on. Its getSort1() value is sent as "id" in the delete request.
	 */
	private Jxchz image;
	private String id;//本条记录的id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_book_select_option);
		bookid = getIntent().getStringExtra("bookid");
		// If this extra is absent, image is null, and delTo's call to image.getSort1() throws
		// inside its try, ending in the network-warning toast.
		image= (Jxchz) getIntent().getSerializableExtra("image");//获取子项
		initView();
	}



	private void initView() {
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
		dialogLayout.setOnClickListener(this);
		takePhotoBtn = (Button) findViewById(R.id.btn_take_photo);
		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn = (Button) findViewById(R.id.btn_pick_photo);
		pickPhotoBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		modiBtn = (Button) findViewById(R.id.btn_modi_photo);
		modiBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.dialog_layout:
				finish();
				break;
			case R.id.btn_take_photo:
				// Deletes at once. The activity stays open until the server reports success.
				delTo();
				break;
			case R.id.btn_pick_photo:
				// finish() only schedules this activity to close, so the startActivity call after
				// it still runs.
				finish();
				Intent intent = new Intent();
				intent.setClass(this, NewRecordActivity.class);
				intent.putExtra("bookid",bookid);
				intent.putExtra("image", image);
				startActivity(intent);
				break;
			case R.id.btn_modi_photo:
				finish();
				intent = new Intent();
				intent.setClass(this, NewAddBookActivity.class);
				intent.putExtra("bookid",bookid);
				intent.putExtra("image", image);
				// This extra and the target class are the only differences from the btn_pick_photo
				// branch.
				intent.putExtra("pagetag","bb");
				startActivity(intent);
				break;
			default:
				finish();
				break;
		}
	}

	/**
	 * Confirmation dialog: the sure button runs delTo and then dismisses; cancel only dismisses.
	 * Its local dialog is separate from the loading-dialog field.
	 */
	private void showHintDialog() {
		final Dialog dialog = new Dialog(BookSelectOptionActivity.this, R.style.dialog_normal);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.book_dialog_warning6);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.CustomDialog);
		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_go_setting);
		Button surebtn= (Button) dialog.findViewById(R.id.btn_go_quit);
		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		surebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delTo();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not consumed by a child view closes the popup.
		finish();
		return super.onTouchEvent(event);
	}
	/**
	 * 向服务器传数据进行删除
	 */
	public void delTo() {
		// Network I/O runs off the main thread because Android rejects it there. Every UI change
		// below goes through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				String url = Constants.HOST_NEW_JAVA_MALL + "action=delbookdetail";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("bookid",bookid);
					jsonObject.put("id", image.getSort1());
					// Index 0 is sent as "data" and index 1 as "sign". A null result is turned
					// into an exception so the catch block reports it.
					String[] sign = BookSingatureUtil.getData(jsonObject.toString());
					if (sign == null) {
						throw new NullPointerException("The data is empty!!");
					}
					URI uri = URI.create(url);
					List<NameValuePair> formparams = new ArrayList<NameValuePair>();
					formparams.add(new BasicNameValuePair("data", sign[0]));
					formparams.add(new BasicNameValuePair("sign", sign[1]));
					String info = HttpUtils.post(uri, formparams);
					JSONObject result = new JSONObject(info);
					Log.v("lk",result.toString());
					// Matches the text anywhere in the serialized response, not only as a key.
					if( result.toString().contains("syserror")){
						final String msg=result.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(BookSelectOptionActivity.this, MainActivity.accid, MainActivity.accname,
										msg);
							}
						});
					}else {
						// "result" is read as a string and then parsed. For example,
						// {"result":"1","msg":"..."} takes the success branch, while a non-numeric
						// value throws and is caught below.
						Integer res = Integer.parseInt(result.getString("result"));
						final String msg = result.getString("msg");
						if (res == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									BookUtility.showVipDoneToast("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u7f34\u7678\u62f7");
									// Only success closes the popup; a failure leaves it open with
									// the server's msg shown.
									BookSelectOptionActivity.this.finish();
								}
							});
						} else {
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
	 * Creating and showing the dialog must happen on the UI thread, because delTo calls this from
	 * its worker thread.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(BookSelectOptionActivity.this);
				dialog.show();
			}
		});
	}
}
