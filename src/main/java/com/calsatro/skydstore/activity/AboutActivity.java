/*
 * Shows the about screen: a fixed title, the version name read through VersionUtil, and a back
 * arrow whose click finishes the activity.
 */
package com.calsatro.skydstore.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.VersionUtil;

/**
 * 关于我们: the app's name, its version and the service line.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		((TextView) findViewById(R.id.tv_about_title)).setText("关于我们");
		// If the package name can't be found, the version line keeps its layout text; the trace is
		// printed and the screen still opens.
		try {
			((TextView) findViewById(R.id.tv_about_version)).setText("当前版本：" + VersionUtil.getVersionName(this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.img_about_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_about_back) {
			finish();
		}
	}
}
