/*
 * Drives the recommend and loans screens of a logged-in account from the side menu of
 * MainActivity. Before each recommend test opens its screen, other accounts are linked to the
 * logged-in one through Shell.send. Each test logs in with Backend.login, clicks a row inside the
 * menu_frame fragment, starts the activity that click queued, and then waits on or asserts against
 * that activity's views. The second test calls the list fragment's scroll callbacks by hand, and
 * the third passes URLs straight to the web view's client.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Buy.returnBuy.RecommendActivity;
import com.calsatro.skydstore.fragment.FragmentExtended;
import com.calsatro.skydstore.shell.Shell;

/** Recommend: the invitation QR code and the accounts registered on the invitation; my loans. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

	@Test
	public void invitationCodeAndInvitedAccountsAreShown() {
		// MainActivity.accid is read after login, so it holds the id of the logged-in account that
		// the invited accounts are linked to.
		MainActivity main = Backend.login();
		String mine = MainActivity.accid;
		for (String name : new String[] { "invited1", "invited2" }) {
			// System.nanoTime keeps each added account name distinct from those made by other runs
			// and tests.
			String other = Backend.get().addAccount(name + System.nanoTime());
			Shell.send("updateaccregbyid", "accid", other, "extaccid", mine, "linkman", name);
		}
		main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.linear21)
				.performClick();
		// The click only queues an intent on the shadow; Backend.start builds the activity from
		// that intent.
		final RecommendActivity rec = Backend.start(shadowOf(main).getNextStartedActivity());
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rec.findViewById(R.id.linear_extending).getVisibility() == View.VISIBLE;
			}
		});
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The total is compared as text, and the null check allows for the view not being
				// there yet.
				TextView total = (TextView) rec.findViewById(R.id.tv_extended_common_totalRecord);
				return total != null && "2".equals(total.getText().toString());
			}
		});
		ListView lv = (ListView) rec.findViewById(R.id.lv_extended);
		// A ListView adapter's count includes footer views, so subtracting them leaves only the
		// two invited rows.
		assertEquals(2, lv.getAdapter().getCount() - lv.getFooterViewsCount());
	}

	@Test
	public void clearedSearchStillLoadsTheNextPage() {
		MainActivity main = Backend.login();
		String mine = MainActivity.accid;
		// Twelve accounts are more than the ten rows the first page is expected to show, so
		// reaching 12 needs a second page.
		for (int i = 0; i < 12; i++) {
			String other = Backend.get().addAccount("invited" + i + "x" + System.nanoTime());
			Shell.send("updateaccregbyid", "accid", other, "extaccid", mine, "linkman", "invited" + i);
		}
		main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.linear21)
				.performClick();
		final RecommendActivity rec = Backend.start(shadowOf(main).getNextStartedActivity());
		final ListView lv = (ListView) rec.findViewById(R.id.lv_extended);
		// Ten rows means only the first page has loaded.
		Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == 10);
		// a search typed and cleared again, then the list scrolled to its end
		Backend.type(rec, R.id.et_extended_quick_search, "invited1");
		Backend.type(rec, R.id.et_extended_quick_search, "");
		FragmentExtended extended = null;
		// The last FragmentExtended found among the attached fragments is kept, so the list's
		// scroll callbacks can be called on it directly.
		for (Fragment f : rec.getSupportFragmentManager().getFragments()) {
			extended = f instanceof FragmentExtended ? (FragmentExtended) f : extended;
		}
		lv.setSelection(lv.getAdapter().getCount() - 1);
		// Idling the main looper lets the selection lay out, so the first visible position and
		// child count passed next describe the end of the list.
		shadowOf(Looper.getMainLooper()).idle();
		extended.onScroll(lv, lv.getFirstVisiblePosition(), lv.getChildCount(), lv.getAdapter().getCount());
		extended.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// With the search cleared, the next page must add the remaining two rows, 10 plus 2 giving
		// 12.
		Backend.waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 12);
		assertEquals("12", ((TextView) rec.findViewById(R.id.tv_extended_common_totalRecord)).getText().toString());
	}

	@Test
	public void loansPagesAreOpened() {
		MainActivity main = Backend.login();
		main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.linear51)
				.performClick();
		UserLoansActivity loans = Backend.start(shadowOf(main).getNextStartedActivity());
		android.webkit.WebView web = (android.webkit.WebView) loans.findViewById(R.id.webView1);
		assertEquals(Backend.get().getUrl() + "/loans/loanapplication.html", shadowOf(web).getLastLoadedUrl());
		// the page's link to the admission agreement, then back to the admission page
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge:0");
		assertEquals(Backend.get().getUrl() + "/loans/colldeclaration.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("准入协议", ((TextView) loans.findViewById(R.id.tv_common_title_help)).getText().toString());
		Backend.click(loans, R.id.img_common_back);
		assertEquals(Backend.get().getUrl() + "/loans/custaccess.html", shadowOf(web).getLastLoadedUrl());
		// a finished application opens the download page
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge:3");
		// Only the queued intent exists, so the started activity is compared by class name.
		assertEquals(LoansDownViewActivity.class.getName(),
				shadowOf(loans).getNextStartedActivity().getComponent().getClassName());
	}
}
