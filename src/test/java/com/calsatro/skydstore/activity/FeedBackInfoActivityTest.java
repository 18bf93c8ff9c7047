/*
 * Drives the feedback screen end to end: it is opened from the side menu, two suggestions are sent
 * (the first only after a contact number is filled in), the back end answers one through Shell,
 * and the screen is reopened to read the list. The test waits on the server's userbacklist total
 * before answering, and on the expandable list's adapter before reading groups, because both fill
 * asynchronously. Expanding the answered group is then expected to change its TAG on the server
 * from "0" to "1".
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Sysnotice;
import com.calsatro.skydstore.shell.Shell;

/** Feedback: sent from the drawer's screen, listed with the reply, read. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackInfoActivityTest {

	@Test
	public void feedbackIsSentAndItsReplyRead() throws Exception {
		// Backend.login gives a logged-in main screen whose side menu fragment sits in
		// R.id.menu_frame.
		MainActivity main = Backend.login();
		main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.linear22)
				.performClick();
		FeedBackInfoActivity fb = Backend.start(shadowOf(main).getNextStartedActivity());
		// The mobile field is left empty so the first send is refused for lacking a contact, which
		// the toast check below confirms.
		Backend.type(fb, R.id.et_suggest_mobile, "");
		Backend.type(fb, R.id.et_suggest, "希望增加导出功能");
		Backend.click(fb, R.id.btn_sendSuggest);
		assertEquals("亲，你忘了留下联系方式了....", ShadowToast.getTextOfLatestToast());
		Backend.type(fb, R.id.et_suggest_mobile, "13800000005");
		Backend.click(fb, R.id.btn_sendSuggest);
		Shell.toast("感谢您的宝贵建议");
		Backend.type(fb, R.id.et_suggest, "打印太慢");
		Backend.click(fb, R.id.btn_sendSuggest);
		// Sends are asynchronous; the poll ends once the server counts two entries, so the answer
		// below has a row to pick.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Shell.send("userbacklist").optInt("total") == 2;
			}
		});
		// the support staff answers the first one
		JSONObject first = Shell.send("userbacklist", "sort", "id").getJSONArray("rows").getJSONObject(0);
		// The remark becomes the reply read later through getRemark, and tag "0" comes back as the
		// entry's Rdbj.
		Shell.send("updateuserbackbyid", "id", first.getString("ID"), "remark", "下个版本提供", "tag", "0");

		FeedBackInfoActivity again = Backend.start(new android.content.Intent(main, FeedBackInfoActivity.class));
		again.setTitleRightChoice();
		final ExpandableListView ex = (ExpandableListView) again.findViewById(R.id.expand_sys_notice);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The adapter stays null until the list loads, so it is checked before its groups
				// are counted.
				return ex.getExpandableListAdapter() != null && ex.getExpandableListAdapter().getGroupCount() == 2;
			}
		});
		// Group 0 holds the newer entry (打印太慢) and group 1 the older, answered one, so the list
		// runs newest first.
		Sysnotice newest = (Sysnotice) ex.getExpandableListAdapter().getGroup(0);
		Sysnotice answered = (Sysnotice) ex.getExpandableListAdapter().getGroup(1);
		assertEquals("打印太慢", newest.getContent());
		assertEquals("希望增加导出功能", answered.getContent());
		assertEquals("下个版本提供", answered.getRemark());
		assertEquals("0", answered.getRdbj());
		// Opening the answered group is what the final poll expects to turn its server TAG from
		// "0" to "1".
		ex.expandGroup(1);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "1".equals(Shell.send("userbacklist", "sort", "id").getJSONArray("rows").getJSONObject(0)
						.getString("TAG"));
			}
		});
	}
}
