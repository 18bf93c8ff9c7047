package com.calsatro.skydstore.activity.Sell.table;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.shell.Shell;
import com.calsatro.skydstore.utils.Constants;

/** 客户进销存明细 (CustJxcmxlActivity), as 客户进销存明细's 查询 (CustJxcmxActivity) starts it. */
@RunWith(RobolectricTestRunner.class)
public class CustJxcmxlActivityTest {

	/** Totals the server cannot be reached for: the user is told. */
	@Test
	public void totalsNotReachedAreTold() {
		MainActivity main = Backend.login();
		String host = Constants.HOST_NEW_JAVA;
		// the server is out of reach
		Constants.HOST_NEW_JAVA = "http://127.0.0.1:1/skydstore/app?";
		try {
			Intent it = new Intent(main, CustJxcmxlActivity.class);
			it.putExtra("json", "{}");
			Backend.start(it);
			Shell.toast("您的网络不佳，请检查连接是否正常");
			Backend.waitForTasks();
		} finally {
			Constants.HOST_NEW_JAVA = host;
		}
	}
}
