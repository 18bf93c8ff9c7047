/*
 * Links two accounts as seller and dealer, once from each side, switching between them with
 * Stored.enter on one Backend server. Each test first creates its accounts with new names. One
 * side then sends a request, and the other finds it in its applications list, opens it and agrees.
 * After the agreement the tests check what the link carries: records synced from seller to buyer
 * in the first test, and the brands a seller assigns to its dealer in the second, both read back
 * from the server with Stored.post.
 */
package com.calsatro.skydstore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import com.calsatro.skydstore.Backend;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Mybuy;
import com.calsatro.skydstore.domain.Mysell;

/** My dealers and my suppliers, linked between two accounts. */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

	/**
	 * Creates an account with an ADMIN employee and a fixed password on the Backend server, and
	 * returns the name to log in with.
	 */
	private static String account(String name) {
		BackendServer server = Backend.get();
		server.addEmployee(server.addAccount(name), "ADMIN", "abc123");
		return name;
	}

	/** A seller invites two buyers (a nameless request refused); one buyer agrees and copies the seller's records. */
	@Test
	public void sellerInvitesBuyersWhoAgree() {
		// The System.nanoTime suffix makes each account name new, so no earlier link or request
		// exists for it.
		String seller = account("sell" + System.nanoTime());
		String buyer1 = account("buyA" + System.nanoTime());
		String buyer2 = account("buyB" + System.nanoTime());
		MainActivity main = Stored.enter(seller);
		Stored.add("brand", "brandname", "潮牌");
		Stored.add("brand", "brandname", "简约");
		Backend.click(main, R.id.linear11);
		MybuyActivity dealers = Backend.start(Stored.next(main, MybuyActivity.class));
		Backend.click(dealers, R.id.img_mybuy_add);
		MybuyAddActivity add = Backend.start(Stored.next(dealers, MybuyAddActivity.class));
		Backend.type(add, R.id.et_mybuy_add_account, buyer1);
		// The account is filled in but the request text is empty, so sending is refused.
		Backend.type(add, R.id.et_mubuy_add_applycontent, "");
		Backend.click(add, R.id.btn_mybuy_add_sure);
		Stored.waitToast("请输入申请内容！");
		for (String b : new String[] { buyer1, buyer2 }) {
			// Each invitation uses a new form started from the dealer list rather than the one
			// refused above.
			add = Backend.start(new android.content.Intent(dealers, MybuyAddActivity.class));
			Backend.type(add, R.id.et_mybuy_add_account, b);
			Backend.type(add, R.id.et_mubuy_add_applycontent, "欢迎代理");
			ShadowToast.reset();
			Backend.click(add, R.id.btn_mybuy_add_sure);
			Stored.waitToast("发送申请成功！");
		}

		// Logs in as the first buyer; the second buyer's invitation is never answered.
		MainActivity b1 = Stored.enter(buyer1);
		Backend.click(b1, R.id.linear12);
		MysellActivity sellers = Backend.start(Stored.next(b1, MysellActivity.class));
		Backend.click(sellers, R.id.img_mybuy_apply);
		MysellApplyActivity applies = Backend.start(Stored.next(sellers, MysellApplyActivity.class));
		// The first buyer sees only the one invitation sent to it.
		ListView lv = Stored.waitRows(applies, R.id.lv_mybuy_applylist, 1);
		shadowOf(lv).performItemClick(0);
		MysellApplyDetailActivity detail = Backend.start(Stored.next(applies, MysellApplyDetailActivity.class));
		Stored.waitText(detail, R.id.tv_mybuy_applydetail_request, "欢迎代理");
		// The reply goes into the field whose id says refuse; confirming here is what creates the
		// link, as the seller list below shows.
		Backend.type(detail, R.id.et_mybuy_applydetail_refuse, "同意");
		Backend.click(detail, R.id.btn_mybuy_applydetail_sure);
		Stored.waitToast("处理成功");
		MysellActivity again = Backend.start(new android.content.Intent(b1, MysellActivity.class));
		lv = Stored.waitRows(again, R.id.lv_mybuy, 1);
		assertEquals(seller, ((Mysell) lv.getItemAtPosition(0)).getAccname());

		// the answered invitation stays in the buyer's applications
		assertEquals(1, Stored.post("myselleracclinklist").optInt("total"));

		// the seller's records synchronised: colours and sizes only (no brands), then everything
		shadowOf(lv).performItemClick(0);
		MysellInfoActivity info = Backend.start(Stored.next(again, MysellInfoActivity.class));
		Stored.waitText(info, R.id.tv_mysell_info_account, seller);
		// Option 2 is synced first, then option 0; each sync is confirmed with the dialog's
		// positive button.
		for (int choice : new int[] { 2, 0 }) {
			com.calsatro.skydstore.sell.SaleSteps.menu(info, R.id.img_common_options_option, R.id.re_mysell_info_tongbu);
			android.app.AlertDialog options = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(options).clickOnItem(choice);
			// Both syncs end with the same toast, so it is cleared before each confirmation.
			ShadowToast.reset();
			options.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			Stored.waitToast("同步成功");
			// brandlist is read under the buyer's login: 0 after the first sync, then the seller's
			// two brands after the second.
			assertEquals(choice == 0 ? 2 : 0, Stored.post("brandlist").optInt("total"));
		}
	}

	/** A buyer applies to a seller (an unknown account refused); the seller agrees and picks its brands. */
	@Test
	public void buyerAppliesAndSellerAgrees() {
		String seller = account("sell" + System.nanoTime());
		String buyer = account("buy" + System.nanoTime());
		MainActivity b = Stored.enter(buyer);
		Backend.click(b, R.id.linear12);
		MysellActivity sellers = Backend.start(Stored.next(b, MysellActivity.class));
		Backend.click(sellers, R.id.img_mybuy_add);
		MysellAddActivity add = Backend.start(Stored.next(sellers, MysellAddActivity.class));
		// A name with a fresh nanoTime suffix is not an account, so the request is refused.
		Backend.type(add, R.id.et_mybuy_add_account, "nobody" + System.nanoTime());
		Backend.click(add, R.id.btn_mybuy_add_sure);
		Stored.waitToast("该账号不存在!");
		Backend.type(add, R.id.et_mybuy_add_account, seller);
		ShadowToast.reset();
		Backend.click(add, R.id.btn_mybuy_add_sure);
		// With a known seller the form closes; no toast text is checked here.
		Stored.waitFinished(add);

		MainActivity s = Stored.enter(seller);
		Backend.click(s, R.id.linear11);
		MybuyActivity dealers = Backend.start(Stored.next(s, MybuyActivity.class));
		Backend.click(dealers, R.id.img_mybuy_apply);
		MybuyApplyActivity applies = Backend.start(Stored.next(dealers, MybuyApplyActivity.class));
		ListView lv = Stored.waitRows(applies, R.id.lv_mybuy_applylist, 1);
		shadowOf(lv).performItemClick(0);
		MybuyApplyDetailActivity detail = Backend.start(Stored.next(applies, MybuyApplyDetailActivity.class));
		// The buyer typed no request text, so the request reads 我是 followed by the buyer's account
		// name.
		Stored.waitText(detail, R.id.tv_mybuy_applydetail_request, "我是" + buyer);
		Backend.click(detail, R.id.btn_mybuy_applydetail_sure);
		// The agreement is checked on the server's dealer list, polled until it holds one dealer.
		Backend.waitFor(() -> Stored.post("mybuyerlist").optInt("total") == 1);
		MybuyActivity again = Backend.start(new android.content.Intent(s, MybuyActivity.class));
		lv = Stored.waitRows(again, R.id.lv_mybuy, 1);
		assertEquals(buyer, ((Mybuy) lv.getItemAtPosition(0)).getAccname());

		// 代理品牌: the seller's two brands, one ticked for the dealer and kept.
		Stored.add("brand", "brandname", "甲牌");
		// Both brands are added under the seller's login after the link exists.
		Stored.add("brand", "brandname", "乙牌");
		shadowOf(lv).performItemClick(0);
		MybuyInfoActivity info = Backend.start(Stored.next(again, MybuyInfoActivity.class));
		// Background tasks finish before the brand row is clicked.
		Backend.waitForTasks();
		Backend.click(info, R.id.re_mybuy_info_Agency_brand);
		Intent brandsAsked = Stored.next(info, MybuyerBrandListActivity.class);
		MybuyerBrandListActivity brands = Backend.start(brandsAsked);
		ListView bl = Stored.waitRows(brands, R.id.housed_hl, 2);
		shadowOf(bl).performItemClick(1);
		// The tap alone saves the tick, with no save button; the dealer's brand list, keyed by the
		// buyaccid extra, is polled until a row has SELBJ set to 1.
		Backend.waitFor(() -> Stored.post("buyerbrandlist", "buyaccid", brandsAsked.getStringExtra("buyaccid")).toString()
				.contains("\"SELBJ\":\"1\""));
		// Starting the same Intent again reloads the list, in which only row 1, the second brand,
		// is ticked.
		ListView reopened = Stored.waitRows(Backend.start(brandsAsked), R.id.housed_hl, 2);
		assertEquals(0, ((com.calsatro.skydstore.domain.Brand) reopened.getItemAtPosition(0)).getSelbj());
		assertEquals(1, ((com.calsatro.skydstore.domain.Brand) reopened.getItemAtPosition(1)).getSelbj());
		// the dealer reopened shows his brand
		shadowOf(lv).performItemClick(0);
		Stored.waitText(Backend.start(Stored.next(again, MybuyInfoActivity.class)), R.id.tv_mybuy_info_Agency_brand, "乙牌");
	}
}
