/*
 * Lets a user grant or revoke, in one step, all warehouse permissions of one employee for one of
 * three warehouse categories. Three FragmentHouseLimit pages sit in a ViewPager, and the
 * RadioGroup and pager listeners keep the checked button, the visible page and grpid (1 to 3) in
 * step. The option button opens a popup whose two entries call saveStatus with 1 or 0. A
 * background thread then posts to the endpoint chosen by grpid, and on success the matching page
 * is refreshed on the UI thread. The employee comes from the launching Intent and the user's level
 * from MainActivity.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.fragment.FragmentHouseLimit;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 库房授权
 */
public class HouseLimit3Activity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Copied from MainActivity.gLevelid in initView; only the values "0" and "5" may run the bulk
	 * actions in onClick.
	 */
	private String gLevelid;// 员工级别

	// 标题栏
	private TextView tv_title; // 标题
	private ImageButton imgBtn_back; // 返回按钮
	private ImageButton imgBtn_options; // 选项按钮

	private TextView tv_title_epname; // 标题姓名

	// 三个子Fragment显示内容
	private ArrayList<FragmentHouseLimit> list; // 父Activity放入Viewpager的fragment容器
	private RadioGroup rdg_choice; // 三个RadioButton切换
	private RadioButton rb_1, rb_2, rb_3;

	private ViewPager mViewPager;// 左右滑动

	/**
	 * Built by initPopupWindow on first use and then kept and reused.
	 */
	private PopupWindow mPopupWindow;
	private RelativeLayout re_allChecked;// 全部授权
	private RelativeLayout re_allCancel;// 全部取消

	/**
	 * Employee id from the Intent extra "emp_epid"; handed to every page and sent as "epid" in
	 * saveStatus.
	 */
	private String emp_epid;// 员工号

	/**
	 * Category of the visible page, equal to the pager position plus one; it picks both the
	 * request action and the page to refresh.
	 */
	private int grpid;// 库类型

	/**
	 * Created lazily by showProgressBar and reused; every outcome in saveStatus dismisses it.
	 */
	private Dialog dialog;// 等待滚动条

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_house_limit3);
		MyApplication.listActivity.add(this);
		// initView must run before setListener because initFragment reads emp_epid, which initView
		// sets.
		initView();

		setListener();

	}

	// 绑定控件id、设置标题栏名称
	private void initView() {
		Intent it = getIntent();
		String emp_empname = it.getStringExtra("emp_epname");
		emp_epid = it.getStringExtra("emp_epid");
		gLevelid = MainActivity.gLevelid;// 员工级别
		tv_title = (TextView) findViewById(R.id.tv_houselimit_title); // 标题栏
		tv_title_epname = (TextView) findViewById(R.id.tv_houselimit_title_name); // 标题姓名
		tv_title_epname.setText(emp_empname + "-");
		tv_title.setText("店铺授权");
		imgBtn_back = (ImageButton) findViewById(R.id.img_houselimit_back);
		imgBtn_options = (ImageButton) findViewById(R.id.img_houselimit_option);

		rdg_choice = (RadioGroup) findViewById(R.id.rbtn_group);
		// 左右滑动的viewpager
		mViewPager = (ViewPager) findViewById(R.id.vp_role);

		rb_1 = (RadioButton) findViewById(R.id.rbtn1);
		rb_2 = (RadioButton) findViewById(R.id.rbtn2);
		rb_3 = (RadioButton) findViewById(R.id.rbtn3);
		
	}

	// 设置事件监听
	private void setListener() {

		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);

		// 初始化fragment
		list = new ArrayList<FragmentHouseLimit>();
		// The list must be filled before the adapter is built, since the adapter keeps a reference
		// to this same list.
		initFragment();
		// 三个RadioButton切换显示不同的内容
		FragmentManager fm = getSupportFragmentManager();
		MyPagerAdapter adapter = new MyPagerAdapter(fm, list);
		mViewPager.setAdapter(adapter);

		RadioGroupListener rdglistener = new RadioGroupListener();

		rdg_choice.setOnCheckedChangeListener(rdglistener);
		ViewPagerListener pagerListener = new ViewPagerListener();
		// ViewPager滑动事件监听
		mViewPager.addOnPageChangeListener(pagerListener);
		// ViewPager显示第一个
		mViewPager.setCurrentItem(0);
		// 显示第一个库房
		grpid = 1;
	}

	/**
	 * 初始化三个fragment
	 */
	private void initFragment() {
		// 删除list中所有数据，加入新的数据
		list.clear();
		// 为每个fragment创建目标（显示库类别）
		for (int i = 1; i <= 3; i++) {
			Bundle data = new Bundle();
			// 获取当前fragment是第几个
			data.putInt("index", i);
			// 获取库类别
			data.putInt("pageid", i);
			// 员工号
			data.putString("emp_epid", emp_epid);
			// FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>",
			// so after the activity is recreated the restored page is reused and list holds the
			// instances actually on screen, which refreshData in saveStatus depends on.
			FragmentHouseLimit newfragment = (FragmentHouseLimit) getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.vp_role + ":" + (i - 1));
			// Only a new fragment gets arguments; a reused one keeps the arguments it was restored
			// with.
			if (newfragment == null) {
				newfragment = new FragmentHouseLimit();
				newfragment.setArguments(data);
			}
			list.add(newfragment);
		}
	}

	/**
	 * The activity also listens to the two popup entries, so one switch handles both header
	 * buttons and popup choices.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_houselimit_back: // 返回
			finish();
			break;
		case R.id.img_houselimit_option: // 授权or取消
			// If the popup is already showing it is dismissed and then shown again by the next
			// line.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.re_limit_cancel:// 全部取消
			// Any other level only gets a toast, and the popup stays open.
			if (gLevelid.equals("0") || gLevelid.equals("5")) {

				mPopupWindow.dismiss();
				saveStatus(0);
			} else {
				Toast.makeText(this, "只允许系统管理员，老板角色才能授权！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.re_limit_checkall:// 全部授权
			if (gLevelid.equals("0") || gLevelid.equals("5")) {

				mPopupWindow.dismiss();
				saveStatus(1);
			} else {
				Toast.makeText(this, "只允许系统管理员，老板角色才能授权！", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	// PopupWindow对象
	private void getPopuoWindowInstance() {
		if (null != mPopupWindow) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	// 实例化Popupwindow
	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window_limit, null);
		// 实例化popupWindow
		mPopupWindow = new PopupWindow(popupWindow,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// 控制popupwindow点其他地方消失
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_allChecked = (RelativeLayout) popupWindow
				.findViewById(R.id.re_limit_checkall);
		re_allCancel = (RelativeLayout) popupWindow
				.findViewById(R.id.re_limit_cancel);
		re_allChecked.setOnClickListener(this);
		re_allCancel.setOnClickListener(this);
	}

	// RadioGroup切换的监听
	class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			switch (checkedId) {
			case R.id.rbtn1:
				grpid = 1;
				mViewPager.setCurrentItem(0);
				break;
			case R.id.rbtn2:
				grpid = 2;
				mViewPager.setCurrentItem(1);
				break;
			case R.id.rbtn3:
				grpid = 3;
				mViewPager.setCurrentItem(2);
				break;
			}
		}
	}

	// viewpager左右切换的监听

	class ViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Swiping to position 1, for example, sets grpid to 2 and checks rb_2; the resulting
		 * onCheckedChanged calls setCurrentItem(1) on the current page, which changes nothing.
		 */
		@Override
		public void onPageSelected(int index) {
			switch (index) {
			case 0:
				grpid = 1;
				rb_1.setChecked(true);
				break;
			case 1:
				grpid = 2;
				rb_2.setChecked(true);
				break;
			case 2:
				grpid = 3;
				rb_3.setChecked(true);
				break;
			}
		}

	}

	// ViewPager适配器

	class MyPagerAdapter extends FragmentPagerAdapter {

		private List<FragmentHouseLimit> list; // fragment容器

		public MyPagerAdapter(FragmentManager fm,
				List<FragmentHouseLimit> list) {
			super(fm);
			this.list = list;
		}

		/**
		 * Returns the shared instance; FragmentPagerAdapter calls getItem only for positions with
		 * no fragment under its tag.
		 */
		@Override
		public Fragment getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	// 授权or取消
	private void saveStatus(final int status) {
		// Captured when the request starts, so a page switch during the request still refreshes
		// the page that was acted on.
		final int page = grpid;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The show is posted to the UI thread before any dismiss this thread posts later,
				// so the dialog is always shown before it is dismissed.
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					// Fixed value sent with every bulk request.
					jsonObject.put("flyang", "20150107");
					jsonObject.put("epid", emp_epid);
					jsonObject.put("value", status); // 0 取消 1 授权
					String action = null;
					// Read when the thread runs: 1 maps to writeallemployehouse, 2 to
					// writeallemployehousein, 3 to writeallemployehouseout.
					if (grpid == 1) {
						action = "writeallemployehouse";

					} else if (grpid == 2) {
						action = "writeallemployehousein";

					} else if (grpid == 3) {
						action = "writeallemployehouseout";
					}

					String response = HttpUtils.doPost(action, jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A "syserror" key wins over "result": its text is shown in a prompt dialog
					// and no page is refreshed.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										HouseLimit3Activity.this, "", "",
										syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						// Only result 1 counts as success; any other value shows the server's
						// "msg" as a toast.
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									// The page to refresh is found by the grpid taken when the
									// request started, minus 1, so this relies on
									// the grpid-to-page mapping that both listeners keep.
									list.get(page - 1).refreshData();
								}
							});
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											msg, Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 改变等待滚动条状态
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The first call creates and shows the dialog; later calls reshow the same one if
				// it was dismissed.
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(HouseLimit3Activity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
}
