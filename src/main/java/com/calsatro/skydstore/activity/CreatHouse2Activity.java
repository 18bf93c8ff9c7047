/*
 * Creates the store's warehouse records for the account carried in the intent bundle, then hands
 * the user over to the login screen. Pressing next checks that at least one of the name fields is
 * filled. It then calls save(), which shows a loading dialog and posts the non-empty names from a
 * background thread. A result of 1 opens a credential dialog showing the uppercased account name,
 * ADMIN and the password. Its button starts LoginActivity, writes the account and login values to
 * shared preferences, and finishes every activity listed in MyApplication.listActivity.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实现创建店铺页面  作用创建第二个档案 
 *
 */
public class CreatHouse2Activity extends BaseActivity
{
	private ImageButton imgBtn_back;
	private TextView tv_title;
	private Intent it;
	private Bundle bundle;
	private String accid;
	private Button btn_next;
	private Button btn_add;
	private RelativeLayout re_5;
	/**
	 * Loading dialog, created lazily by showProgressBar and reused on later saves; every outcome
	 * of save dismisses it through LoadingDialog. The local dialogs in showWarning and
	 * creatShowWarning share this name but leave the field untouched.
	 */
	private Dialog dialog;
	/**
	 * Holds the five name fields in layout order; the empty check and the request body both
	 * iterate it, so this order becomes the order of housereclist.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();
	private boolean isEmpty = true;

	private EditText et_house1, et_house2, et_house3, et_house4, et_house5;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_house2);
		initView();
		setListener();

	}
/**
 * 初始化布局元素
 */
	private void initView()
	{
		it = getIntent();
		// The bundle is expected to carry accid, accname and pwd; accname and pwd are read only
		// later, by creatShowWarning.
		bundle = it.getBundleExtra("bundle");
		accid = bundle.getString("accid");
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		tv_title.setText("创建店铺档案");
		btn_next = (Button) findViewById(R.id.btn_creat2_next);
		btn_add = (Button) findViewById(R.id.btn_creat2_addmore);
		et_house1 = (EditText) findViewById(R.id.et_creat2_house1);
		et_house2 = (EditText) findViewById(R.id.et_creat2_house2);
		et_house3 = (EditText) findViewById(R.id.et_creat2_house3);
		et_house4 = (EditText) findViewById(R.id.et_creat2_house4);
		et_house5 = (EditText) findViewById(R.id.et_creat2_house5);
		re_5 = (RelativeLayout) findViewById(R.id.re5);

		listEt.add(et_house1);
		listEt.add(et_house2);
		listEt.add(et_house3);
		listEt.add(et_house4);
		listEt.add(et_house5);

	}
/**
 * 添加监听器
 */
	private void setListener()
	{
		imgBtn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_add.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.btn_creat2_next:
			// Reset on every press so an earlier result does not carry over; one non-empty field
			// is enough to clear it. TextUtils.isEmpty only treats a length of zero as empty, so a
			// field holding just spaces counts as filled.
			isEmpty = true;
			for (int i = 0; i < listEt.size(); i++)
			{
				if (!TextUtils.isEmpty(listEt.get(i).getText().toString()))
				{
					isEmpty = false;
				}
			}
			if (isEmpty)
			{
				showWarning();
			} else
			{

				save();
			}

			break;
		case R.id.btn_creat2_addmore:
			// Reveals the fifth row with a one-second fade from transparent to opaque. The button
			// background is then dimmed to alpha 70 of 255 and the button is disabled, so the row
			// can be added only once.
			re_5.setVisibility(View.VISIBLE);
			AlphaAnimation anima = new AlphaAnimation(0, 1);
			anima.setDuration(1000);
			re_5.startAnimation(anima);
			btn_add.getBackground().setAlpha(70);
			btn_add.setEnabled(false);
			break;
		case R.id.img_common_back_other:

			onBackPressed();
			break;
		default:
			break;
		}
	}
/**
 * 未填写任何店铺名称时弹出提示框
 */
	private void showWarning()
	{
		final Dialog dialog = new Dialog(this, R.style.dialog_normal);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_warning);
		Button btn = (Button) dialog.findViewById(R.id.btn_returncreat);
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void save()
	{
		// The network call runs off the main thread; every UI change made from it is posted back
		// with runOnUiThread.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// showProgressBar only posts to the UI thread, so the dialog appears
				// asynchronously while the request is being built.
				showProgressBar();
				try
				{

					// Body fields: the fixed flyang value, maccid set to accid, and housereclist
					// with one {housename} object per non-empty field. For example, fields
					// "North", "", "South" give [{"housename":"North"},{"housename":"South"}].
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("maccid", accid);
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < listEt.size(); i++)
					{
						String houseName = listEt.get(i).getText().toString();
						if (!TextUtils.isEmpty(houseName))
						{
							JSONObject obj = new JSONObject();
							obj.put("housename", houseName);
							jsonArray.put(obj);
						}
					}
					jsonObject.put("housereclist", jsonArray);
					String response = HttpUtils.doPost("createwarehouse",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// Any other result shows the server's msg as a toast. A missing result or msg
					// key throws, and the catch below handles it.
					if (json.getInt("result") == 1)
					{
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								// The loading dialog is dismissed before the credential dialog
								// opens, so the two never overlap.
								LoadingDialog.setLoadingDialogDismiss(dialog);
								creatShowWarning();
							}
						});
					} else
					{
						final String msg = json.getString("msg");

						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		}).start();
	}

	public void showProgressBar()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// On a second save the existing loading dialog is shown again instead of creating
				// another one.
				if (dialog != null)
				{
					dialog.show();
				} else
				{
					dialog = LoadingDialog.getLoadingDialog(CreatHouse2Activity.this);
					dialog.show();
				}
			}
		});
	}

	private void creatShowWarning()
	{
		final Dialog dialog = new Dialog(this, R.style.dialog_normal);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_warning2);
		// Neither back nor an outside touch closes this dialog, so its button is the only way
		// forward.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Button btn = (Button) dialog.findViewById(R.id.btn_warening2);
		TextView tv_accname = (TextView) dialog.findViewById(R.id.tv_warning2_accname);
		TextView tv_pwd = (TextView) dialog.findViewById(R.id.tv_warning2_pwd);
		TextView tv_admin = (TextView) dialog.findViewById(R.id.tv_warning2_admin);
		tv_accname.setText(bundle.getString("accname").toUpperCase());
		tv_admin.setText("ADMIN");
		tv_pwd.setText(bundle.getString("pwd"));
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				
					// LoginActivity receives isRegist 1 plus the account id and uppercased name;
					// the same uppercased name is stored below.
					it = new Intent(CreatHouse2Activity.this,
							LoginActivity.class);
					it.putExtra("isRegist", 1);
					it.putExtra("accid", accid);
					it.putExtra("accname", bundle.getString("accname").toUpperCase());
					startActivity(it);
					// Account id and name go to the "enterprise" preferences; apply() writes them
					// asynchronously.
					SharedPreferences sp = getSharedPreferences("enterprise",
							Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putString("accid", accid);
					editor.putString("accname", bundle.getString("accname").toUpperCase());
					editor.apply();
					// Login values go to the "user" preferences. The user is fixed to ADMIN, and
					// the password is stored Base64-encoded from the platform-default bytes of
					// pwd. Each commit() writes synchronously.
					SharedPreferences.Editor edit = getSharedPreferences(
							"user", Context.MODE_PRIVATE).edit();
					edit.putString("usecount", "ADMIN").commit();
					String pwd = Base64.encodeToString(bundle.getString("pwd")
							.getBytes(), Base64.DEFAULT);
					edit.putString("password", pwd).commit();
					// Runs after LoginActivity has been started and finishes each activity
					// registered in MyApplication.listActivity.
					for (Activity activitys : MyApplication.listActivity)
					{
						activitys.finish();
					}
				

			}
		});
		dialog.show();
	}
}
