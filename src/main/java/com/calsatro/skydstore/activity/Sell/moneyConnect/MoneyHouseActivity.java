/*
 * Shows one cash shift and closes it. onCreate needs the extra classid; load() then posts
 * gethouseworkbyid on a worker thread and hands the first returned row to show(), which fills the
 * figures and shows the close button and keeps the remark editable only while ENDDATE is empty.
 * close() posts houseworkclose with the remark, a device timestamp and the current operator, and
 * on success calls load() again so the screen turns read-only. Both requests share the dialog
 * field and switch back to the UI thread before touching views.
 */
package com.calsatro.skydstore.activity.Sell.moneyConnect;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 现金交班: one shift of the shop's cash (extra "classid", from MoneyCashShiftActivity after
 * opening it or from a row of MoneyHouseListActivity). It shows the shift's figures
 * (gethouseworkbyid) and, while the shift has no end date, closes it (houseworkclose) with the
 * handover remark. Opened from the menu without a shift, it sends the user to 开班 first.
 */
public class MoneyHouseActivity extends BaseActivity {

	/**
	 * Shift id from the intent; both requests send it, so it must be set before load() or close()
	 * run.
	 */
	private String classid;
	private TextView houseTxt, beginTxt, endTxt, lastopTxt, qcTxt, xsTxt, xjTxt, fyTxt, jcTxt, yeTxt;
	private EditText remarkTxt;
	private Button closeBtn;
	/**
	 * Loading dialog of the request in flight; load() and close() each overwrite it with a new one
	 * and dismiss it in their UI callback.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		classid = getIntent().getStringExtra("classid");
		// Without a shift there is nothing to show, so the user is sent to open one; the return
		// skips setContentView and every findViewById below.
		if (TextUtils.isEmpty(classid)) {
			startActivity(new Intent(this, MoneyCashShiftActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_money_house_shift);
		houseTxt = (TextView) findViewById(R.id.tv_money_house_housename);
		beginTxt = (TextView) findViewById(R.id.tv_money_house_begindate);
		endTxt = (TextView) findViewById(R.id.tv_money_house_enddate);
		lastopTxt = (TextView) findViewById(R.id.tv_money_house_lastop);
		qcTxt = (TextView) findViewById(R.id.tv_money_house_currqc);
		xsTxt = (TextView) findViewById(R.id.tv_money_house_currxs);
		xjTxt = (TextView) findViewById(R.id.tv_money_house_currxj);
		fyTxt = (TextView) findViewById(R.id.tv_money_house_currfy);
		jcTxt = (TextView) findViewById(R.id.tv_money_house_currjc);
		yeTxt = (TextView) findViewById(R.id.tv_money_house_currye);
		remarkTxt = (EditText) findViewById(R.id.et_money_house_remark);
		closeBtn = (Button) findViewById(R.id.btn_money_house_close);
		// Extras shown at once, before the server answers; show() later overwrites both with the
		// row's values.
		lastopTxt.setText(getIntent().getStringExtra("lastop"));
		remarkTxt.setText(getIntent().getStringExtra("remark"));
		closeBtn.setOnClickListener(this);
		findViewById(R.id.img_money_house_back).setOnClickListener(this);
		load();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_money_house_back) {
			finish();
		} else if (v.getId() == R.id.btn_money_house_close) {
			close();
		}
	}

	/** 读取班次 */
	private void load() {
		dialog = LoadingDialog.getLoadingDialog(this);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject row = null;
				// Default message: it stays when doPost or the JSON parsing throws, and row then
				// stays null.
				String error = "您的网络不佳，请检查连接是否正常";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("classid", classid);
					JSONObject json = new JSONObject(HttpUtils.doPost("gethouseworkbyid", jsonObject, 0));
					if (json.has("syserror")) {
						error = json.getString("syserror");
					} else if (json.getInt("total") > 0) {
						row = json.getJSONArray("rows").getJSONObject(0);
					} else {
						error = "没有找到该班次";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into finals so the UI runnable can read them.
				final JSONObject shift = row;
				final String message = error;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.setLoadingDialogDismiss(dialog);
						// No row means failure of any kind, so the prompt shows the syserror, the
						// not-found text or the network message.
						if (shift == null) {
							ShowDialog.showPromptDialog(MoneyHouseActivity.this, MainActivity.accid, MainActivity.accname, message);
						} else {
							show(shift);
						}
					}
				});
			}
		}).start();
	}

	private void show(JSONObject shift) {
		houseTxt.setText(shift.optString("HOUSENAME"));
		beginTxt.setText(shift.optString("BEGINDATE"));
		endTxt.setText(shift.optString("ENDDATE"));
		lastopTxt.setText(shift.optString("LASTOP"));
		qcTxt.setText(shift.optString("CURRQC"));
		xsTxt.setText(shift.optString("CURRXS"));
		xjTxt.setText(shift.optString("CURRXJ"));
		fyTxt.setText(shift.optString("CURRFY"));
		jcTxt.setText(shift.optString("CURRJC"));
		yeTxt.setText(shift.optString("CURRYE"));
		remarkTxt.setText(shift.optString("REMARK"));
		// A shift with an end date is closed already and is only shown.
		boolean open = TextUtils.isEmpty(shift.optString("ENDDATE"));
		closeBtn.setVisibility(open ? View.VISIBLE : View.GONE);
		remarkTxt.setEnabled(open);
	}

	/** 交班 */
	private void close() {
		final String remark = remarkTxt.getText().toString().trim();
		// The end date is the device clock at tap time, as 14 digits from year to second.
		final String enddate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		dialog = LoadingDialog.getLoadingDialog(this);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = "您的网络不佳，请检查连接是否正常";
				boolean done = false;
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("classid", classid);
					jsonObject.put("enddate", enddate);
					jsonObject.put("remark", remark);
					// lastop records MainActivity.epname as the closing operator.
					jsonObject.put("lastop", MainActivity.epname);
					JSONObject json = new JSONObject(HttpUtils.doPost("houseworkclose", jsonObject, 0));
					if (json.has("syserror")) {
						error = json.getString("syserror");
					} else if (json.getInt("result") == 1) {
						done = true;
					} else {
						error = json.getString("msg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean closed = done;
				final String message = error;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.setLoadingDialogDismiss(dialog);
						if (closed) {
							Toast.makeText(MoneyHouseActivity.this, "交班成功", Toast.LENGTH_SHORT).show();
							// Reloading fetches the new ENDDATE, which makes show() hide the close
							// button and lock the remark.
							load();
						} else {
							Toast.makeText(MoneyHouseActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
