/*
 * Shows a role's function permissions as four swipeable fragment pages and lets an administrator
 * select or clear every permission on the current page through a popup menu. The radio buttons and
 * the ViewPager drive each other, and both keep grpid (1 to 4) equal to the current page index
 * plus one. A select-all or clear-all request is posted to the server on a worker thread. The
 * reply is handled on the UI thread: a server error opens a prompt, a success refreshes the
 * matching fragment, and any other reply shows its message. All requests share one loading dialog,
 * which is created the first time it is needed.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.UserRoleSelectAdapter;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Function;
import com.calsatro.skydstore.fragment.FragmentUserRoleSelect;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for the back and options buttons and for the two rows of the popup
 * menu.
 */
public class UserRoleSelect2Activity extends FragmentActivity implements
		View.OnClickListener {

	private int choice;
	private ImageButton imgBtn_back, imgBtn_options;
	private TextView tv_title;
	private RelativeLayout re_allChecked, re_allCancel;
	private UserRoleSelectAdapter adapter;
	/**
	 * levelid is the role being edited, taken from the launching intent; gLevelid is the signed-in
	 * user's level, taken from MainActivity.
	 */
	private String levelid, gLevelid;
	private String  levelname;
	private List<String[]> groupData = new ArrayList<>();
	private List<List<Function>> childrenData = new ArrayList<>();  //子节点数据
	private ViewPager mViewPager;
	private RadioButton rb_1, rb_2, rb_3, rb_4;
	private RadioGroup rdg_choice;
	private int levelids;
	private Dialog dialog;
	/**
	 * Page group from 1 to 4; setListener and both listeners write it, and saveStatus reads it to
	 * choose the group to send and the fragment to refresh.
	 */
	private int grpid;
	private PopupWindow mPopupWindow;
	/**
	 * One fragment per page; MyPagerAdapter swaps in the instances it actually displays, so
	 * refreshData calls reach the visible fragments.
	 */
	private ArrayList<FragmentUserRoleSelect> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_role_select2);
		MyApplication.listActivity.add(this);
		// initView must run first, because setListener attaches listeners to the views it looks
		// up.
		initView();
		setListener();
	}

	private void initView() {
		gLevelid = MainActivity.gLevelid;
		// An empty or missing level is stored as "" so the later gLevelid.equals("0") checks have
		// a string to call on.
		if (TextUtils.isEmpty(gLevelid)) {
			gLevelid = "";
		}
		Intent it = getIntent();
		levelid = it.getStringExtra("levelid");
		levelname = it.getStringExtra("levelname");
		String showTitle = levelname + "-";
		// An empty levelname leaves only "-", which is dropped, so the title is just the suffix;
		// "Admin" gives "Admin-" followed by the suffix.
		if (showTitle.equals("-")) {
			showTitle = "";
		}
		imgBtn_back = (ImageButton) findViewById(R.id.img_userrole_select_back);
		imgBtn_options = (ImageButton) findViewById(R.id.img_userrole_select_option);
		tv_title = (TextView) findViewById(R.id.tv_userrole_select_title);
		tv_title.setText(showTitle + "功能授权");
		rdg_choice = (RadioGroup) findViewById(R.id.rbtn_group);
		mViewPager = (ViewPager) findViewById(R.id.vp_role);
		rb_1 = (RadioButton) findViewById(R.id.rbtn1);
		rb_2 = (RadioButton) findViewById(R.id.rbtn2);
		rb_3 = (RadioButton) findViewById(R.id.rbtn3);
		rb_4 = (RadioButton) findViewById(R.id.rbtn4);
	}

	private void setListener() {

		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		// The list is filled before the adapter is built, because the adapter reads its size and
		// items.
		list = new ArrayList<>();
		initFragment();
		FragmentManager fm = getSupportFragmentManager();
		MyPagerAdapter adapter = new MyPagerAdapter(fm, list);
		mViewPager.setAdapter(adapter);
		RadioGroupListener rdglistener = new RadioGroupListener();
		rdg_choice.setOnCheckedChangeListener(rdglistener);
		ViewPagerListener pagerListener = new ViewPagerListener();
		mViewPager.addOnPageChangeListener(pagerListener);
		// Page 0 and grpid 1 are set together so the group matches the page before any swipe or
		// radio change.
		mViewPager.setCurrentItem(0);
		grpid = 1;
	}

	private void initFragment() {
		list.clear();
		// Builds four fragments, numbered 1 to 4 in both "index" and "pageid", the same numbering
		// grpid uses.
		for (int i = 1; i < 5; i++) {
			Bundle data = new Bundle();
			data.putInt("index", i);
			data.putInt("pageid", i);
			data.putString("levelid",levelid);
			FragmentUserRoleSelect newfragment = new FragmentUserRoleSelect();
			newfragment.setArguments(data);
			list.add(newfragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_userrole_select_back:
			finish();
			break;
		case R.id.img_userrole_select_option:
			// The helper either builds the popup or closes a copy already showing, so it can then
			// be shown again below the options button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		// Clear-all (saveStatus(0)) is allowed only for a non-empty levelid of 100 or more and
		// only when gLevelid is "0"; "105" passes, while "3" is refused as a built-in role, and an
		// empty levelid does nothing.
		case R.id.re_limit_cancel:
			if (!TextUtils.isEmpty(levelid)) {
				levelids = Integer.parseInt(levelid);
				if (levelids < 100) {
					Toast.makeText(this, "系统自带角色属性不可修改！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (gLevelid.equals("0")) {
						mPopupWindow.dismiss();
						saveStatus(0);
					} else {
						Toast.makeText(this, "只允许系统管理员修改！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			break;
		// Select-all goes through the same checks as clear-all above but sends status 1.
		case R.id.re_limit_checkall:
			if (!TextUtils.isEmpty(levelid)) {
				levelids = Integer.parseInt(levelid);
				if (levelids < 100) {
					Toast.makeText(this, "系统自带角色属性不可修改！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (gLevelid.equals("0")) {
						mPopupWindow.dismiss();
						saveStatus(1);
					} else {
						Toast.makeText(this, "只允许系统管理员修改！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			break;
		}
	}

	/**
	 * 
	 * 获取popupWindow实例
	 */
	private void getPopuoWindowInstance() {

		// The popup is inflated once and then reused; a copy already on screen is dismissed before
		// it is shown again.
		if (null != mPopupWindow) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	/**
	 * 
	 * 初始化popupWindow
	 */
	private void initPopupWindow() {

		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window_limit, null);
		mPopupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside-touchable plus focusable with a background drawable lets a touch outside the
		// popup close it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		re_allChecked = (RelativeLayout) popupWindow
				.findViewById(R.id.re_limit_checkall);
		re_allCancel = (RelativeLayout) popupWindow
				.findViewById(R.id.re_limit_cancel);
		// Both rows are routed to onClick, where their ids are handled.
		re_allChecked.setOnClickListener(this);
		re_allCancel.setOnClickListener(this);
	}
	/**
	 * 控制单个选项框的选择
	 * @param value，状态
	 * @param groupPosition
	 * @param childPosition
	 * @param cb
	 * @param progid
	 */
	private void onSingleChecked(final String value,final  int groupPosition,final int childPosition,final	CheckBox cb,final String progid) {
		// Writes one permission value for progid on a worker thread; on success the adapter item
		// at groupPosition/childPosition takes the new value, and on a refusal or exception the
		// checkbox is flipped back.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// showProgressBar posts its work to the UI thread, so it can be called from this
				// worker thread.
				showProgressBar();
				try {
					JSONObject  jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("levelid", levelid);
					jsonObject.put("progid", progid);
					jsonObject.put("value", value);
					String response = HttpUtils.doPost("writeroleprog", jsonObject, 0);
					JSONObject  json = new JSONObject(response);
					// A syserror entry anywhere in the reply wins over result and is shown in a
					// prompt dialog.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(UserRoleSelect2Activity.this, "", "", syserror);
							}
						});
					}else {
						if (json.getInt("result")==1) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									adapter.updateItem(groupPosition, childPosition, value);
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
									// Toggles the box back, undoing the change the server did not
									// accept.
									cb.toggle();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							cb.toggle();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 
	 * 实现ViewPager滑动的监听事件
	 */
	class ViewPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Checking the radio button triggers RadioGroupListener, which sets the same grpid and
		 * page again, so the two controls stay in step.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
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
			case 3:
				grpid = 4;
				rb_4.setChecked(true);
				break;
			}
		}
	}

	/**
	 * 
	 * pagerAdaper
	 * 
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		private List<FragmentUserRoleSelect> list;

		public MyPagerAdapter(FragmentManager fm,
				List<FragmentUserRoleSelect> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The FragmentManager may hand back a fragment it restored instead of the one from
			// getItem; storing it keeps list pointing at the fragment on screen.
			FragmentUserRoleSelect f = (FragmentUserRoleSelect) super.instantiateItem(container, position);
			list.set(position, f);
			return f;
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	/**
	 * 监听单选组件状态的改变，状态改变同时，viewPager显示不同功能模块的授权列表
	 *
	 */
	class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each radio id maps to grpid n and page n-1; rbtn3 gives grpid 3 and page 2.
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
			case R.id.rbtn4:
				grpid = 4;
				mViewPager.setCurrentItem(3);
				break;
			}
		}
	}
	
	/**
	 * 全选或者取消全选
	 * @param status
	 */
	private void saveStatus(final int status) {
		final int selGrpid = grpid;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("levelid", levelid);
					// grpid is read when the user makes the choice, so the group sent is the
					// page that was showing then, and that same group is refreshed on success.
					jsonObject.put("grpid", selGrpid);
					jsonObject.put("value", status);
					String response = HttpUtils.doPost("writeallroleprog", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// As in onSingleChecked, a syserror entry takes precedence over result.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(UserRoleSelect2Activity.this, "", "", syserror);
							}
						});
					}else {
						if (json.getInt("result")==1) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									// grpid runs 1 to 4 while list is indexed from 0, so grpid 3
									// refreshes list.get(2), the third page. Both listeners keep
									// grpid matched to a page, which keeps this index in range.
									list.get(selGrpid-1).refreshData(selGrpid, status);
								}
							});
						}else {
							// On a refusal only the server's message is shown, because the
							// fragment has not changed yet.
							final String msg = json.getString("msg");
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 进度条对话框
	 */
	public void showProgressBar() {
		// Runs on the UI thread because the worker threads in saveStatus and onSingleChecked call
		// it directly.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {				
				// One dialog is created lazily and reused, so the dismiss calls in every callback
				// act on the instance shown here.
				if (dialog != null) {
					dialog.show();
				}else {
					dialog = LoadingDialog.getLoadingDialog(UserRoleSelect2Activity.this);
					dialog.show();
				}
			}
		});
	}
}
