package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;

/** Attendance check-in, its detail and its totals. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	/** The camera and the crop screen the check-in asks for, answered as they would. */
	static void takePhoto(Activity screen) throws Exception {
		Intent camera = Backend.nextStarted(screen);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = Backend.nextStarted(screen);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** Waits until the latest dialog is a newer one than {@code before} and has gone: its load is done. */
	private static void loadDone(Dialog before) {
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The shop's staff checked in for the morning shift with a photo (only one's own row). */
	@Test
	public void checkedInWithAPhoto() throws Exception {
		MainActivity main = Stored.login(0, "一号店");
		Stored.post("updatewarehousebyid", "houseid", MainActivity.houseid, "ontime0", "00:01", "offtime0", "23:59");
		Stored.add("employe", "epno", "S01", "epname", "小王", "houseid", MainActivity.houseid);
		CheckonWorkActivity check = Backend.open(main, CheckonWorkActivity.class, "1902", "员工考勤");
		((RadioButton) check.findViewById(R.id.rdb_man_gv_a)).setChecked(true);
		// the shop's shift times are in once the loading dialog is gone
		loadDone(null);
		Backend.click(check, R.id.llout);
		assertEquals(android.view.View.VISIBLE, check.findViewById(R.id.re_shopsalepay_jiezhang).getVisibility());
		Backend.click(check, R.id.re_shopsalepay_jiezhang);
		ListView lv = Stored.waitRows(check, R.id.lv_guestvip, 2);
		assertEquals("小王", ((Jxchz) lv.getItemAtPosition(1)).getSort1());
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.ImgBtn_guesttype_gv_avip).performClick();
		Stored.waitToast("只允许修改当前登录用户数据！");
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ImgBtn_guesttype_gv_avip).performClick();
		takePhoto(check);
		Stored.waitToast("考勤成功");
		Backend.waitFor(() -> "1".equals(((Jxchz) lv.getItemAtPosition(0)).getQichu()));
		JSONObject detail = Stored.post("checkworklistmx");
		assertEquals(1, detail.getInt("total"));
		JSONObject row = detail.getJSONArray("rows").getJSONObject(0);
		assertEquals("ADMIN", row.getString("EPNAME"));
		assertEquals("一号店", row.getString("HOUSENAME"));
		assertTrue(row.getString("CHECKTIME0").length() > 10);
	}

	/** A search that finds no one, then cleared: the shop's staff are listed. */
	@Test
	public void clearingAnEmptySearchListsTheStaff() {
		MainActivity main = Stored.login(0, "一号店");
		Stored.post("updatewarehousebyid", "houseid", MainActivity.houseid, "ontime0", "00:01", "offtime0", "23:59");
		Stored.add("employe", "epno", "S01", "epname", "小王", "houseid", MainActivity.houseid);
		CheckonWorkActivity check = Backend.open(main, CheckonWorkActivity.class, "1902", "员工考勤");
		((RadioButton) check.findViewById(R.id.rdb_man_gv_a)).setChecked(true);
		loadDone(null);
		Dialog shifts = ShadowDialog.getLatestDialog();
		Backend.type(check, R.id.et_quick_search, "无此人");
		Backend.click(check, R.id.llout);
		Backend.click(check, R.id.re_shopsalepay_jiezhang);
		// the search is done once its own loading dialog is gone
		loadDone(shifts);
		Backend.click(check, R.id.img_common_delete);
		Stored.waitRows(check, R.id.lv_guestvip, 2);
	}

	/** Another shift picked after one was listed: that shift's rows replace the first one's. */
	@Test
	public void anotherShiftReplacesTheRows() {
		MainActivity main = Stored.login(0, "一号店");
		Stored.post("updatewarehousebyid", "houseid", MainActivity.houseid, "ontime0", "00:01", "offtime0", "11:59",
				"ontime1", "12:00", "offtime1", "23:59");
		String wang = Stored.add("employe", "epno", "S01", "epname", "小王", "houseid", MainActivity.houseid);
		// 小王 checked in to the morning shift only
		Stored.post("addcheckwork", "epid", wang, "classday", today(), "classid", "0", "workid", "0", "base64string", "");
		CheckonWorkActivity check = Backend.open(main, CheckonWorkActivity.class, "1902", "员工考勤");
		((RadioButton) check.findViewById(R.id.rdb_man_gv_a)).setChecked(true);
		loadDone(null);
		Backend.click(check, R.id.llout);
		Backend.click(check, R.id.re_shopsalepay_jiezhang);
		ListView lv = Stored.waitRows(check, R.id.lv_guestvip, 2);
		assertEquals("1", ((Jxchz) lv.getItemAtPosition(1)).getQichu());
		Backend.click(check, R.id.llout);
		assertEquals(android.view.View.VISIBLE, check.findViewById(R.id.re_shopsalepay_jiezhang1).getVisibility());
		Dialog morning = ShadowDialog.getLatestDialog();
		Backend.click(check, R.id.re_shopsalepay_jiezhang1);
		loadDone(morning);
		Stored.waitRows(check, R.id.lv_guestvip, 2);
		assertEquals("0", ((Jxchz) lv.getItemAtPosition(1)).getQichu());
		assertEquals("2", ((android.widget.TextView) check.findViewById(R.id.tv_common_showRecord)).getText().toString());
	}

	/** The shift times could not be had: the shift menu says there are none. */
	@Test
	public void shiftTimesNotHadNoShifts() {
		MainActivity main = Stored.login(0, "一号店");
		MainActivity.accid = "none";
		CheckonWorkActivity check = Backend.open(main, CheckonWorkActivity.class, "1902", "员工考勤");
		// the server's error is shown
		Backend.waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_custom_prompt_title) != null));
		Backend.click(check, R.id.llout);
		Stored.waitToast("目前没有班次");
	}

	/** A check-in photo the server does not take: the user is told. */
	@Test
	public void checkInNotTakenIsTold() throws Exception {
		MainActivity main = Stored.login(0, "一号店");
		Stored.post("updatewarehousebyid", "houseid", MainActivity.houseid, "ontime0", "00:01", "offtime0", "23:59");
		CheckonWorkActivity check = Backend.open(main, CheckonWorkActivity.class, "1902", "员工考勤");
		((RadioButton) check.findViewById(R.id.rdb_man_gv_a)).setChecked(true);
		loadDone(null);
		Backend.click(check, R.id.llout);
		Backend.click(check, R.id.re_shopsalepay_jiezhang);
		ListView lv = Stored.waitRows(check, R.id.lv_guestvip, 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ImgBtn_guesttype_gv_avip).performClick();
		MainActivity.accid = "none";
		takePhoto(check);
		Stored.waitToast("您的网络不佳，请检查连接是否正常");
	}

	/** The shift's staff list that can't be had: the user is told. */
	@Test
	public void staffNotHadIsTold() {
		MainActivity main = Stored.login(0, "一号店");
		Stored.post("updatewarehousebyid", "houseid", MainActivity.houseid, "ontime0", "00:01", "offtime0", "23:59");
		CheckonWorkActivity check = Backend.open(main, CheckonWorkActivity.class, "1902", "员工考勤");
		((RadioButton) check.findViewById(R.id.rdb_man_gv_a)).setChecked(true);
		loadDone(null);
		String host = com.calsatro.skydstore.utils.Constants.HOST;
		// the server is out of reach
		com.calsatro.skydstore.utils.Constants.HOST = "http://127.0.0.1:1/skydstore?";
		try {
			Backend.click(check, R.id.llout);
			Backend.click(check, R.id.re_shopsalepay_jiezhang);
			Stored.waitToast("您的网络不佳，请检查连接是否正常");
			Backend.waitForTasks();
		} finally {
			com.calsatro.skydstore.utils.Constants.HOST = host;
		}
	}

	/** A login without a shop has no shifts to check in to. */
	@Test
	public void noShopNoShifts() {
		MainActivity main = Backend.login();
		CheckonWorkActivity check = Backend.open(main, CheckonWorkActivity.class, "1902", "员工考勤");
		Stored.waitToast("没有店铺,请添加");
	}

	/** The screen closed: its photo broadcast receiver is gone with it. */
	@Test
	public void closingLeavesNoPhotoReceiver() {
		MainActivity main = Backend.login();
		Intent it = new Intent(main, CheckonWorkActivity.class).putExtra("progid", "1902").putExtra("progname", "员工考勤");
		ActivityController<CheckonWorkActivity> check = Robolectric.buildActivity(CheckonWorkActivity.class, it).setup();
		Stored.waitToast("没有店铺,请添加");
		check.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("get_picture")).isEmpty());
	}

	private static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	/** Check-ins and check-outs as the check-in screen saves them: two staff today, one yesterday. */
	private static void checkIns() {
		Stored.post("updatewarehousebyid", "houseid", MainActivity.houseid, "ontime0", "23:59", "offtime0", "00:00");
		String wang = Stored.add("employe", "epno", "S01", "epname", "小王", "houseid", MainActivity.houseid);
		String li = Stored.add("employe", "epno", "S02", "epname", "小李", "houseid", MainActivity.houseid);
		String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
		String[][] checks = { { wang, today(), "0" }, { wang, today(), "1" }, { li, today(), "0" }, { li, yesterday, "0" } };
		java.io.ByteArrayOutputStream photo = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		for (String[] c : checks) {
			Stored.post("addcheckwork", "epid", c[0], "classday", c[1], "classid", "0", "workid", c[2], "base64string",
					java.util.Base64.getEncoder().encodeToString(photo.toByteArray()));
		}
	}

	/**
	 * The day's check-ins listed after 查询 (finding before a query is refused), with a
	 * manager's help record; a check-out's photo screen names its employee and shows the photo taken.
	 */
	@Test
	public void attendanceDetailListed() {
		MainActivity main = Stored.login(0, "一号店");
		checkIns();
		String zhang = Stored.add("employe", "epno", "S03", "epname", "小张", "houseid", MainActivity.houseid);
		// as CheckonWorkManageHelpActivity saves a manager's record for an employee
		Stored.post("addcheckwork1", "epid", zhang, "classday", today(), "classid", "0", "workid", "0", "checkid", "3",
				"remark0", "外出");
		CheckWorkmxActivity mx = Backend.open(main, CheckWorkmxActivity.class, "1903", "考勤明细");
		Backend.click(mx, R.id.img_common_find);
		Stored.waitToast("请点击查询按钮");
		Backend.click(mx, R.id.btn_save_gv_a);
		Stored.waitText(mx, R.id.tv_common_showRecord, "3");
		// the rows come grouped by shop and shift
		ListView lv = Stored.waitRows(mx, R.id.lv_guestvip, 1);
		@SuppressWarnings("unchecked")
		java.util.List<Jxchz> group = (java.util.List<Jxchz>) lv.getItemAtPosition(0);
		Jxchz first = group.get(0);
		assertEquals("小王", first.getSort2());
		assertEquals("一号店", first.getSort3());
		assertEquals("1", first.getSort4());
		assertEquals("0", first.getQimo());
		assertEquals("小李", group.get(1).getSort2());
		assertEquals("0", group.get(1).getRetail());
		ListView shift = (ListView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.infoList);
		shift.getAdapter().getView(0, null, shift).findViewById(R.id.sortmx3).performClick();
		ChenckImageActivity photo = Backend.start(Stored.next(mx, ChenckImageActivity.class));
		Stored.waitText(photo, R.id.showname_tv, "小王");
		android.widget.ImageView shown = (android.widget.ImageView) photo.findViewById(R.id.imageView_show);
		Backend.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 80);
		assertEquals(60, ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
	}

	/** Attendance totals per employee over the dates asked for; a range without records shows none. */
	@Test
	public void attendanceTotals() {
		MainActivity main = Stored.login(0, "一号店");
		checkIns();
		WorkoutTotalActivity total = Backend.open(main, WorkoutTotalActivity.class, "1904", "考勤汇总");
		Backend.type(total, R.id.tv_startTime_zb, "2000-01-01");
		Backend.type(total, R.id.tv_startTime_zbtotal, "2000-01-31");
		Backend.click(total, R.id.btn_save_gv_a);
		Stored.waitToast("无数据");
		assertEquals("0", ((android.widget.TextView) total.findViewById(R.id.tv_common_totalRecord)).getText().toString());
		Backend.type(total, R.id.tv_startTime_zbtotal, today());
		Backend.click(total, R.id.btn_save_gv_a);
		ListView lv = Stored.waitRows(total, R.id.lv_guestvip, 2);
		Jxchz wang = (Jxchz) lv.getItemAtPosition(0);
		assertEquals("小王", wang.getSort2());
		assertEquals("1", wang.getSort1());
		assertEquals("1", wang.getSort3());
		Jxchz li = (Jxchz) lv.getItemAtPosition(1);
		assertEquals("2", li.getSort1());
		assertEquals("2", li.getRetail());
	}
}
