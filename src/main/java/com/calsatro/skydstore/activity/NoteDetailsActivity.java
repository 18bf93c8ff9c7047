/*
 * Shows one stored document (a note) read-only. The caller passes its number and a two-letter type
 * code, and that code decides which header rows are visible, which adapter renders the lines,
 * which server action is called and which detail screen the money button opens. onCreate builds
 * the views, then GetNoteInfoTask fetches the single header record and fills the header, and only
 * on success starts MyTask for the first page of lines. Later pages are requested when the list
 * settles at its end. Every request body comes from confirmType, which also sets the shared action
 * field that the following HttpUtils.doPost reads; parsed rows collect in listObj and the totals
 * fields feed showNumber.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthPayDetailActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthRetpayDetailActivity;
import com.calsatro.skydstore.adapter.AllotinmAdapter;
import com.calsatro.skydstore.adapter.AllotordermAdapter;
import com.calsatro.skydstore.adapter.AllotoutmAdapter;
import com.calsatro.skydstore.adapter.CustordermAdapter;
import com.calsatro.skydstore.adapter.FirsthousemAdapter;
import com.calsatro.skydstore.adapter.ProvordermAdapter;
import com.calsatro.skydstore.adapter.WarecheckmAdapter;
import com.calsatro.skydstore.adapter.WareinmAdapter;
import com.calsatro.skydstore.adapter.Wareoutm3Adapter;
import com.calsatro.skydstore.adapter.WareoutmAdapter;
import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.domain.Allotinm;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Allotorderm;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.domain.Allotoutm;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.Custorderm;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.Firsthousem;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.Provorderm;
import com.calsatro.skydstore.domain.Warecheckh;
import com.calsatro.skydstore.domain.Warecheckm;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareinm;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setListener passes this activity as the click and scroll listener, so through BaseActivity it
 * implements both interfaces; each override here calls the BaseActivity version before its own
 * handling.
 */
public class NoteDetailsActivity extends BaseActivity {

	/**
	 * Header and totals labels. Most are found on the activity, while tv_noteno1_diaochu and
	 * tv_noteno1_diaoru are looked up inside the first inflated list header.
	 */
	private TextView tv_title, tv_noteno, tv_noteDate, tv_provider, tv_operant,
			tv_houseOut, tv_houseIn, tv_cust, tv_depart, tv_saleman, tv_vipName1, tv_vipno, tv_vipmobile,
			tv_vipbalcent, tv_vipbalcurr, tv_vipintegral, tv_viptype,
			tv_zibianhao, tv_noteno1_diaochu, tv_noteno1_diaoru, tv_remark,
			tv_showRecord, tv_totalRecord, tv_showSumAmount, tv_showTotalMoney,
			tv_house, tv_showSKC, tv_showBookamt, tv_showCheckamt,
			tv_showAmountyk;

	private ImageButton imgBtn_back;
	/**
	 * Header sections that initView shows or hides by note type. rlyt_detail is instead toggled by
	 * onScroll, and rlyt_vip2 becomes visible only once an XX or XC header with a guest name
	 * arrives.
	 */
	private RelativeLayout rlyt_cust, rlyt_vip,rlyt_vip2, rlyt_prov, rlyt_detail,rlyt_house_out, rlyt_house_in;

	/**
	 * House, department and salesman rows, also chosen per type in initView; XC explicitly hides
	 * the house row.
	 */
	private RelativeLayout rlyt_house, rlyt_depart, rlyt_saleman;
	/**
	 * llyt_data1 and llyt_data2 are alternative totals rows. showNumber decides which to fill by
	 * checking whether llyt_data2 is GONE, and only PY and PK make llyt_data2 visible.
	 */
	private LinearLayout llyt_data1, llyt_data2, llyt_skc;
	/**
	 * The concrete class depends on noteType; MyTask.onPostExecute casts it back to that same
	 * class, so the type cases in initView and onPostExecute must stay in step.
	 */
	private BaseAdapter adapter;
	private SwipeListView lv_detail;
	/**
	 * Session values copied from MainActivity's static fields in initView; accid and accname are
	 * also handed to ShowDialog.showPromptDialog when a reply carries syserror.
	 */
	private String accid;
	private String syserror;
	private String qxpublic;
	private String epid;
	private String houseid;
	private String levelid;
	/**
	 * Replaced in initView by the intent's noteType extra, or by "" when the extra is absent,
	 * before any type check runs.
	 */
	private String noteType = "xx";
	/**
	 * Note number from the intent with blanks removed by CommonUtils.replaceBlank; sent as
	 * "noteno" in every request and passed to the detail screens. Locals of the same name in both
	 * tasks shadow it while a row is parsed.
	 */
	private String noteno;
	private String accname;
	private String epno;
	private String epname;
	private String housename;
	/**
	 * House id of the note itself, set by GetNoteInfoTask only for CG, XS and XT. It is null for
	 * other types or until the header has loaded, and is passed as the "houseid" extra to the
	 * payment detail screens.
	 */
	private String noteHouseId;
	/**
	 * Server action name written by confirmType as a side effect and read by the HttpUtils.doPost
	 * call right after it, so confirmType has to run first in both tasks.
	 */
	private String action;
	/**
	 * Row count from the server's "total" in the latest line reply; onLoad compares it with
	 * showNumber to decide whether more pages exist.
	 */
	private int finaltotal = 0;
	/**
	 * Quantity sum and the "skc" count from the latest line reply, displayed by showNumber for
	 * every type except PY and PK.
	 */
	private int finalSum = 0;
	private int finalSKC;
	/**
	 * Next line page to request. It starts at 1, and MyTask increments it only after a reply
	 * reporting at least one row, so a failed or empty request asks for the same page next time.
	 */
	private int page = 1;
	private Button btn_detail;
	/**
	 * Prevents overlapping line loads. It is set before a load starts and cleared when MyTask
	 * finishes; it stays true when onLoad finds everything loaded, or when MyTask.onPostExecute
	 * meets a type it does not handle.
	 */
	private boolean isLoading;
	/**
	 * Intent used only by the CG branch of the money-detail button.
	 */
	private Intent intt;
	/**
	 * Loading dialog shared by both tasks. showProgressBar creates it lazily and reuses it while
	 * it exists; MyTask.onPostExecute dismisses it and sets it to null, so the next load builds a
	 * fresh one.
	 */
	private Dialog dialog;
	/**
	 * Written by onScroll and read by onScrollStateChanged. lastVisibleItem is one past the last
	 * visible position and totalItemCount includes the two header views, so they are equal exactly
	 * when the final list item is on screen.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Number of distinct line rows currently shown, after duplicates by id are dropped; set in
	 * MyTask.onPostExecute and compared with finaltotal in onLoad.
	 */
	private int showNumber;
	/**
	 * Empty list handed to whichever adapter initView creates, cast to that adapter's element
	 * type; all later data reaches the adapter through its onDataChange instead.
	 */
	private List<? extends Object> list = new ArrayList<Object>();
	/**
	 * Totals shown by showNumber. finalMoney comes from "totalcurr" for every type and
	 * finalAmountyk from "totalamt" for PY and PK. finalBookamt and finalCheckamt are read back
	 * from WarecheckmAdapter after it has received the rows.
	 */
	private double finalMoney = 0;
	private double finalBookamt;
	private double finalCheckamt;
	private double finalAmountyk;
	private ArrayAdapter<String> adapter2;
	private String key;
	private String qxparam;
	/**
	 * Payment fields of XX and XC notes, stored by GetNoteInfoTask and passed as extras to
	 * ShopsalepayDetailActivity; they are null if the button is pressed before the header has
	 * loaded.
	 */
	private String freecurr;
	private String checkcurr;
	private String zpaycurr;
	private String changecurr;
	private String usecent;
	private String jfcurr;
	/**
	 * Money total for the stock-check totals row, used in place of tv_showTotalMoney when
	 * llyt_data2 is visible.
	 */
	private TextView tv_showTotalMoney2;
	/**
	 * Charge row, shown and made clickable only for XS and XT; tv_charge receives the header's
	 * TOTALCOST value.
	 */
	private RelativeLayout re_charge;
	private ImageView iv_charge;
	private TextView tv_charge;

	/**
	 * Views and the adapter must exist before GetNoteInfoTask runs, because its onPostExecute
	 * writes into the header views and then starts MyTask, which feeds the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_details);

		// initView must come before setListener, because setListener calls methods on imgBtn_back,
		// lv_detail and btn_detail, which stay null until initView finds them.
		initView();
		setListener();

		// Only the header is requested here; the first line page follows from
		// GetNoteInfoTask.onPostExecute once a header has been shown.
		GetNoteInfoTask getNoteInfoTask = new GetNoteInfoTask();
		getNoteInfoTask.execute();
	}

	/**
	 * Every line row parsed by MyTask across all pages. It is never cleared, so each page returns
	 * the whole accumulated list and the adapter receives all rows so far, not only the new page.
	 */
	List<Object> listObj = new ArrayList<Object>();

	/**
	 * Copies session values and intent extras, finds the views, adds the two list headers, then
	 * selects the adapter, visible rows and title from noteType and attaches the adapter to the
	 * list.
	 */
	private void initView() {
		// Read from static fields of MainActivity, so these reflect whatever that activity last
		// stored there.
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		houseid = MainActivity.houseid;
		qxpublic = MainActivity.qxpublic;
		housename = MainActivity.housename;
		epid = MainActivity.epid;
		epno = MainActivity.epno;
		levelid = MainActivity.levelid;

		Intent intent = getIntent();
		noteno = intent.getStringExtra("noteno");
		noteType = intent.getStringExtra("noteType");

		// A missing extra becomes "", so the later equals calls on noteType and setText(noteno)
		// never receive null; present values pass through CommonUtils.replaceBlank.
		if (noteType == null) {
			noteType = "";
		} else {
			noteType = CommonUtils.replaceBlank(noteType);
		}
		if (noteno == null) {
			noteno = "";
		} else {
			noteno = CommonUtils.replaceBlank(noteno);
		}

		tv_title = (TextView) findViewById(R.id.tv_note_detail_title);
		imgBtn_back = (ImageButton) findViewById(R.id.img_note_detail_back);
		lv_detail = (SwipeListView) findViewById(R.id.lv_note_detail2);
		rlyt_detail = (RelativeLayout) findViewById(R.id.re_note_detail);
		// Both headers are added before setAdapter, since on older Android versions a ListView
		// rejects header views added after an adapter is set. They take list positions 0 and 1,
		// which onScroll and the load-more check count.
		View header = View.inflate(this, R.layout.note_details_header1, null);
		View header2 = View.inflate(this, R.layout.note_details_header2, null);
		lv_detail.addHeaderView(header);
		lv_detail.addHeaderView(header2);
		// Swiping is turned off, so the SwipeListView behaves as a plain list here.
		lv_detail.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);

		rlyt_house = (RelativeLayout) findViewById(R.id.rlyt_note_detail_house);
		rlyt_prov = (RelativeLayout) findViewById(R.id.rlyt_note_detail_provide);
		rlyt_cust = (RelativeLayout) findViewById(R.id.rlyt_note_detail_cust);
		rlyt_depart = (RelativeLayout) findViewById(R.id.rlyt_note_detail_department);
		rlyt_saleman = (RelativeLayout) findViewById(R.id.rlyt_note_detail_saleman);
		rlyt_vip = (RelativeLayout) findViewById(R.id.rlyt_note_detail_vip);
		rlyt_vip2 = (RelativeLayout) findViewById(R.id.rlyt_note_detail_vip2);
		rlyt_house_out = (RelativeLayout) findViewById(R.id.rlyt_note_detail_house_out);
		rlyt_house_in = (RelativeLayout) findViewById(R.id.rlyt_note_detail_house_in);
		
		// These two labels belong to the first header, so they are found on the inflated header
		// view rather than through the activity.
		tv_noteno1_diaochu = (TextView) header
				.findViewById(R.id.tv_noteno1_diaochu);
		tv_noteno1_diaoru = (TextView) header
				.findViewById(R.id.tv_noteno1_diaoru);
		// initView makes this button visible and labels it only for CG, XX, XC, XS and XT, the
		// same types the money-detail branch of onClick handles.
		btn_detail = (Button) findViewById(R.id.btn_note_detail_moneydetail);
		tv_noteno = (TextView) findViewById(R.id.tv_note_detail_noteno);
		tv_noteDate = (TextView) findViewById(R.id.tv_note_detail_date);
		tv_provider = (TextView) findViewById(R.id.tv_note_detail_provide);
		tv_zibianhao = (TextView) findViewById(R.id.tv_note_detail_handno);
		tv_remark = (TextView) findViewById(R.id.tv_note_detail_remark);
		tv_operant = (TextView) findViewById(R.id.tv_note_detail_operant);
		tv_house = (TextView) findViewById(R.id.tv_note_detail_house);
		tv_houseOut = (TextView) findViewById(R.id.tv_note_detail_house_out);
		tv_houseIn = (TextView) findViewById(R.id.tv_note_detail_house_in);
		tv_cust = (TextView) findViewById(R.id.tv_note_detail_cust);
		tv_depart = (TextView) findViewById(R.id.tv_note_detail_department);
		tv_saleman = (TextView) findViewById(R.id.tv_note_detail_saleman);
		tv_vipName1 = (TextView) findViewById(R.id.tv_note_detail_vipname);
		tv_vipno = (TextView) findViewById(R.id.tv_note_detail_vipnumber);
		tv_vipmobile = (TextView) findViewById(R.id.tv_note_detail_vipmobile);
		tv_vipbalcent = (TextView) findViewById(R.id.tv_note_detail_vipbalcent);
		tv_vipbalcurr = (TextView) findViewById(R.id.tv_note_detail_vipbalcurr);
		tv_vipintegral = (TextView) findViewById(R.id.tv_note_detail_vipintegral);
		tv_viptype = (TextView) findViewById(R.id.tv_note_detail_viptype);

		llyt_data1 = (LinearLayout) findViewById(R.id.llyt_data_total1);
		llyt_data2 = (LinearLayout) findViewById(R.id.llyt_data_total2);
		llyt_skc = (LinearLayout) findViewById(R.id.llyt_note_detail_skc);

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_showSumAmount);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_showTotalMoney);
		tv_showSKC = (TextView) findViewById(R.id.tv_note_detail_skc);

		tv_showBookamt = (TextView) findViewById(R.id.tv_note_detail_bookamt);
		tv_showCheckamt = (TextView) findViewById(R.id.tv_note_detail_checkamt);
		tv_showAmountyk = (TextView) findViewById(R.id.tv_note_detail_amountyk);
		tv_showTotalMoney2 = (TextView) findViewById(R.id.tv_note_detail_totalmoney);
		
		re_charge = (RelativeLayout) findViewById(R.id.re_wareouth_add_charge);
		iv_charge = (ImageView) findViewById(R.id.iv_wareouth_add_charge);
		tv_charge = (TextView) findViewById(R.id.tv_wareouth_add_charge);

		// Shows the cleaned note number at once; the charge click later reads the number back from
		// this view.
		tv_noteno.setText(noteno);

		// Each branch picks the adapter for the type, shows the matching header rows and sets the
		// title; the last adapter argument is forwarded as given. MyTask.onPostExecute casts back
		// to the same adapter class per type.
		if (noteType.equals("CO")) {
			adapter = new ProvordermAdapter(this, (ArrayList<Provorderm>) list,
					lv_detail, "1");
			rlyt_prov.setVisibility(View.VISIBLE);
			llyt_skc.setVisibility(View.VISIBLE);
			tv_title.setText("采购订单");
		} else if (noteType.equals("CG")) {
			adapter = new WareinmAdapter(this, (ArrayList<Wareinm>) list,
					lv_detail, "2");
			rlyt_house.setVisibility(View.VISIBLE);
			rlyt_prov.setVisibility(View.VISIBLE);
			btn_detail.setVisibility(View.VISIBLE);
			btn_detail.setText("付款明细");
			tv_title.setText("采购入库单");
		} else if (noteType.equals("CT")) {
			adapter = new WareinmAdapter(this, (ArrayList<Wareinm>) list,
					lv_detail, "3");
			rlyt_house.setVisibility(View.VISIBLE);
			rlyt_prov.setVisibility(View.VISIBLE);
			tv_title.setText("采购退货单");
		} else if (noteType.equals("XX")) {
			// XX and XC share WareoutmAdapter and both show the VIP row. Its details only appear
			// once GetNoteInfoTask finds a guest name.
			adapter = new WareoutmAdapter(this, (ArrayList<Wareoutm>) list);
			rlyt_house.setVisibility(View.VISIBLE);
			rlyt_depart.setVisibility(View.VISIBLE);
			rlyt_saleman.setVisibility(View.VISIBLE);
			rlyt_vip.setVisibility(View.VISIBLE);
			llyt_skc.setVisibility(View.VISIBLE);
			btn_detail.setVisibility(View.VISIBLE);
			btn_detail.setText("结账明细");
			tv_title.setText("零售单");
		} else if (noteType.equals("XC")) {
			adapter = new WareoutmAdapter(this, (ArrayList<Wareoutm>) list);
			rlyt_house.setVisibility(View.GONE);
			rlyt_depart.setVisibility(View.VISIBLE);
			rlyt_saleman.setVisibility(View.VISIBLE);
			rlyt_vip.setVisibility(View.VISIBLE);
			llyt_skc.setVisibility(View.VISIBLE);
			btn_detail.setVisibility(View.VISIBLE);
			btn_detail.setText("结账明细");
			tv_title.setText("商场零售单");
		} else if (noteType.equals("KO")) {
			// KO here and TS below share CustordermAdapter with last arguments "5" and "14".
			adapter = new CustordermAdapter(this,
					(ArrayList<Custorderm>) list, lv_detail, "5");
			rlyt_cust.setVisibility(View.VISIBLE);
			llyt_skc.setVisibility(View.VISIBLE);
			tv_title.setText("客户订单");
		} else if (noteType.equals("XS")) {
			// XS and XT register the charge row for clicks here rather than in setListener,
			// because only these two types show it.
			adapter = new Wareoutm3Adapter(this, (ArrayList<Wareoutm>) list);
			rlyt_house.setVisibility(View.VISIBLE);
			rlyt_cust.setVisibility(View.VISIBLE);
			rlyt_saleman.setVisibility(View.VISIBLE);
			rlyt_depart.setVisibility(View.VISIBLE);
			llyt_skc.setVisibility(View.VISIBLE);
			btn_detail.setVisibility(View.VISIBLE);
			btn_detail.setText("收款明细");
			re_charge.setVisibility(View.VISIBLE);
			re_charge.setOnClickListener(this);
			tv_title.setText("批发出库单");
		} else if (noteType.equals("XT")) {
			adapter = new Wareoutm3Adapter(this, (ArrayList<Wareoutm>) list);
			rlyt_house.setVisibility(View.VISIBLE);
			rlyt_cust.setVisibility(View.VISIBLE);
			rlyt_saleman.setVisibility(View.VISIBLE);
			rlyt_depart.setVisibility(View.VISIBLE);
			llyt_skc.setVisibility(View.VISIBLE);
			btn_detail.setVisibility(View.VISIBLE);
			re_charge.setVisibility(View.VISIBLE);
			re_charge.setOnClickListener(this);
			btn_detail.setText("退款明细");
			tv_title.setText("批发退货单");
		} else if (noteType.equals("TS")) {
			adapter = new CustordermAdapter(this,
					(ArrayList<Custorderm>) list, lv_detail, "14");
			rlyt_cust.setVisibility(View.VISIBLE);
			llyt_skc.setVisibility(View.VISIBLE);
			tv_title.setText("退货申请单");
		} else if (noteType.equals("DO")) {
			adapter = new AllotordermAdapter(this,
					(ArrayList<Allotorderm>) list, lv_detail, "8");
			rlyt_house.setVisibility(View.VISIBLE);
			tv_title.setText("调拨订单");
		} else if (noteType.equals("DR")) {
			// DR uses the two-argument AllotinmAdapter constructor. Both allot types show separate
			// out and in house rows instead of the single house row.
			adapter = new AllotinmAdapter(this, (ArrayList<Allotinm>) list);
			rlyt_house_out.setVisibility(View.VISIBLE);
			rlyt_house_in.setVisibility(View.VISIBLE);
			tv_title.setText("调拨入库单");
		} else if (noteType.equals("DC")) {
			adapter = new AllotoutmAdapter(this, (ArrayList<Allotoutm>) list,
					lv_detail, "9");
			rlyt_house_out.setVisibility(View.VISIBLE);
			rlyt_house_in.setVisibility(View.VISIBLE);
			tv_title.setText("调拨出库单");
		} else if (noteType.equals("PY")) {
			// PY and PK swap the totals rows, making llyt_data2 visible and llyt_data1 GONE;
			// showNumber uses exactly this state to fill the book, checked and difference amounts.
			adapter = new WarecheckmAdapter(this, (List<Warecheckm>) list,
					lv_detail, 1502);
			rlyt_house.setVisibility(View.VISIBLE);
			llyt_data2.setVisibility(View.VISIBLE);
			llyt_data1.setVisibility(View.GONE);
			tv_title.setText("库存盘盈单");
		} else if (noteType.equals("PK")) {
			adapter = new WarecheckmAdapter(this,
					(ArrayList<Warecheckm>) list, lv_detail, 1502);
			rlyt_house.setVisibility(View.VISIBLE);
			llyt_data2.setVisibility(View.VISIBLE);
			llyt_data1.setVisibility(View.GONE);
			tv_title.setText("库存盘亏单");
		} else if (noteType.equals("QC")) {
			// QC uses FirsthousemAdapter and shows only the house row.
			adapter = new FirsthousemAdapter(this,
					(ArrayList<Firsthousem>) list, lv_detail, 1508);
			rlyt_house.setVisibility(View.VISIBLE);
			tv_title.setText("期初入库单");
		}
		lv_detail.setAdapter(adapter);
	}

	/**
	 * Registers this activity for back, scroll and money-detail events; the charge row is
	 * registered in initView, only for XS and XT.
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		lv_detail.setOnScrollListener(this);
		btn_detail.setOnClickListener(this);
	}

	/**
	 * Dispatches on the clicked view's id after BaseActivity has handled the click.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Back closes this screen without further work.
		case R.id.img_note_detail_back:
			finish();
			break;

		case R.id.re_wareouth_add_charge: {
			// The number is read from tv_noteno rather than from the field. An empty value shows a
			// toast and leaves the switch without starting NoteChargeActivity.
			String chargeNoteno = tv_noteno.getText().toString().trim();
			if(TextUtils.isEmpty(chargeNoteno)){
				Toast.makeText(this, "单据号为空不能选销售费用！", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(NoteDetailsActivity.this, NoteChargeActivity.class);
			intent.putExtra("noteno", chargeNoteno);
			intent.putExtra("statetag", "1");
			// Started for a result with request code 0 and the statetag extra "1".
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.btn_note_detail_moneydetail:

			// CG opens WareinhPayDetailActivity with noteHouseId, XX and XC open
			// ShopsalepayDetailActivity, and XS and XT open the bulk pay and return-pay screens.
			// Other types never show this button and fall through.
			if (noteType.equals("CG")) {

				intt = new Intent(this, WareinhPayDetailActivity.class);
				intt.putExtra("noteno", noteno);
				intt.putExtra("houseid", noteHouseId);
				startActivity(intt);

			} else if (noteType.equals("XX")) {

				// totalcurr is the already formatted text of tv_showTotalMoney, so it carries the
				// total written by the most recent showNumber call.
				String totalcurr = tv_showTotalMoney.getText().toString();

				Intent intent = new Intent(this,
						ShopsalepayDetailActivity.class);
				intent.putExtra("noteno", noteno);
				intent.putExtra("totalcurr", totalcurr);
				intent.putExtra("freecurr", freecurr);
				intent.putExtra("checkcurr", checkcurr);
				intent.putExtra("changecurr", changecurr);
				intent.putExtra("zpaycurr", zpaycurr);
				intent.putExtra("usecent", usecent);
				intent.putExtra("jfcurr", jfcurr);
				startActivity(intent);

			} else if (noteType.equals("XC")) {

				String totalcurr = tv_showTotalMoney.getText().toString();

				Intent intent = new Intent(this,
						ShopsalepayDetailActivity.class);
				intent.putExtra("noteno", noteno);
				intent.putExtra("totalcurr", totalcurr);
				intent.putExtra("freecurr", freecurr);
				intent.putExtra("checkcurr", checkcurr);
				intent.putExtra("changecurr", changecurr);
				intent.putExtra("zpaycurr", zpaycurr);
				intent.putExtra("usecent", usecent);
				intent.putExtra("jfcurr", jfcurr);
				// The extra "tag" set to 1 is the only difference between the XX and XC launches.
				intent.putExtra("tag", 1);
				startActivity(intent);

			} else if (noteType.equals("XS")) {

				Intent intent = new Intent(this, WareouthPayDetailActivity.class);
				intent.putExtra("noteno", noteno);
				intent.putExtra("houseid", noteHouseId);
				startActivity(intent);

			} else if (noteType.equals("XT")) {

				Intent intent = new Intent(this,
						WareouthRetpayDetailActivity.class);
				intent.putExtra("noteno", noteno);
				intent.putExtra("houseid", noteHouseId);
				startActivity(intent);

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Calls the BaseActivity handler before toggling the floating header and recording
		// positions.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		// rlyt_detail appears once position 0, the first header, has scrolled off the top:
		// firstVisibleItem 1 shows it and 0 hides it.
		if (firstVisibleItem >= 1) {
			rlyt_detail.setVisibility(View.VISIBLE);
		} else {
			rlyt_detail.setVisibility(View.GONE);
		}
		this.totalItemCount = totalItemCount;
		// Example: with 2 headers and 20 rows totalItemCount is 22; first visible 15 with 7
		// visible gives lastVisibleItem 22, equal to the total, so the next idle state triggers a
		// load.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);

		// A load starts only when scrolling has stopped at the end. isLoading is set before
		// onLoad, so further idle events during a load start no second task.
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				// 加载数据
				onLoad();
			}
		}
	}

	// 加载数据
	private void onLoad() {
		// Everything is loaded when the distinct row count equals the server total, e.g.
		// showNumber 20 and finaltotal 20 gives the toast. In that case isLoading stays true, so
		// later end-of-list scrolls do nothing; otherwise a new MyTask fetches the page held in
		// page.
		if (showNumber == finaltotal) {
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			MyTask myTask = new MyTask();
			myTask.execute();
		}
	}

	/**
	 * Builds the request body for the current noteType and sets action. tag 1 asks for the header
	 * by note number; any other tag asks for a page of lines with page, Constants.ROWS, ascending
	 * id sort and a fieldlist. On JSONException it logs and returns null, which both tasks treat
	 * as a failed load.
	 */
	private JSONObject confirmType(int tag) {

		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("flyang", "20150107");
			json.put("noteno", noteno);

			// Both tasks read replies with JSONObject.getString, which throws for an absent key,
			// and such an exception ends the load with the network toast; the fieldlist and the
			// keys read in the matching task branch go together.
			if (noteType.equals("CO")) {
				if (tag == 1) {
					action = "getprovorderhbyid";
					json.put("fieldlist",
							"a.id,a.noteno,a.accid,a.notedate,a.remark,a.provid,b.provname,a.handno,a.operant,a.statetag,b.pricetype,b.discount");
				} else {
					action = "provordermcolorsumlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sizenum", 0);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist",
							"a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,e.salename,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname");
				}
			} else if (noteType.equals("CG")) {
				if (tag == 1) {
					action = "getwareinhbyid";
					json.put("fieldlist",
							"a.id,a.noteno,a.accid,a.totalcurr,a.totalamt,a.notedate,a.remark,a.houseid,c.housename,a.provid,b.provname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,c.tel,c.address");
				} else {
					action = "wareinmcolorsumlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sizenum", 0);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist",
							"a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname");
				}
			} else if (noteType.equals("CT")) {
				if (tag == 1) {
					action = "getwareinhbyid";
					json.put("fieldlist",
							"a.id,a.noteno,a.accid,a.notedate,a.houseid,a.remark,c.housename,a.provid,b.provname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,c.tel,c.address");
				} else {
					action = "wareinmcolorsumlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sizenum", 0);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist",
							"a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname");
				}
			} else if (noteType.equals("XX")) {
				if (tag == 1) {
					action = "getwaresalehbyid";
					String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.guestid,a.houseid,a.remark,a.ntid,a.handno,a.operant,a.totalcurr,a.totalamt,a.statetag,b.guestname,b.vipno,a.checkcurr,a.freecurr,a.changecurr,a.zpaycurr,b.mobile,b.balcent,b.balcurr,c.housename,d.discount,d.vtid,d.vtname,c.address,c.tel,a.cent,a.usecent,a.jfcurr,a.dptid,e.dptname";

					json.put("fieldlist", fieldlist);
				} else {
					// Retail lines use the plain list actions with sizenum omitted; XX asks for
					// every column with "*", and MyTask reads SIZEID and SIZENAME only for XX and
					// XC.
					action = "waresalemlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist", "*");
				}
			} else if (noteType.equals("XC")) {
				if (tag == 1) {
					action = "getshopsalehbyid";
					String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.guestid,a.remark,a.ntid,a.handno,a.operant,a.totalcurr,a.totalamt,a.statetag,b.guestname,b.vipno,a.checkcurr,a.freecurr,a.changecurr,a.zpaycurr,b.mobile,b.balcent,b.balcurr,d.discount,d.vtid,d.vtname,a.cent,a.usecent,a.jfcurr,a.dptid,e.dptname";

					json.put("fieldlist", fieldlist);
				} else {
					action = "shopsalemlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist",
							"A.ID,A.NOTENO,A.ACCID,A.WAREID,A.COLORID,A.SIZEID,A.HOUSEID,A.AMOUNT,A.PRICE0,A.DISCOUNT,A.PRICE,A.CURR,B.WARENO,b.imagename0,B.WARENAME,B.UNITS,C.COLORNAME,D.SIZENAME,E.HOUSENAME");
				}
			} else if (noteType.equals("KO")) {
				if (tag == 1) {
					action = "getcustorderhbyid";
					json.put("fieldlist",
							"a.id,a.noteno,a.accid,a.notedate,a.custid,a.remark,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount");
				} else {
					action = "custordermcolorsumlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sizenum", 0);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist",
							"a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname");
				}
			} else if (noteType.equals("XS")) {
				if (tag == 1) {
					action = "getwareouthbyid";
					json.put("fieldlist",
							"a.id,a.noteno,a.accid,a.totalcost,a.notedate,a.houseid,a.dptid,e.dptname,a.totalcurr,a.totalamt,a.remark,c.housename,a.custid,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,c.address,c.tel");
				} else {
					action = "wareoutmcolorsumlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sizenum", 0);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist",
							"a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,e.salename,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname");
				}
			} else if (noteType.equals("XT")) {
				if (tag == 1) {
					action = "getwareouthbyid";
					json.put("fieldlist",
							"a.id,a.noteno,a.accid,a.totalcost,a.notedate,a.houseid,a.remark,a.dptid,e.dptname,a.totalcurr,a.totalamt,c.housename,a.custid,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,c.address,c.tel");
				} else {
					action = "wareoutmcolorsumlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sizenum", 0);
					// Only the XT line request adds ntid 2, although XS uses the same action.
					json.put("ntid", 2);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist",
							"a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,e.salename,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname");
				}
			} else if (noteType.equals("TS")) {
				if (tag == 1) {
					action = "getrefundaskhbyid";
					json.put("fieldlist",
							"a.id,a.noteno,a.accid,a.notedate,a.custid,a.remark,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount");
				} else {
					action = "refundaskmcolorsumlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sizenum", 0);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist",
							"a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname");
				}
			} else if (noteType.equals("DO")) {
				if (tag == 1) {
					action = "getallotorderhbyid";
					json.put("fieldlist",
							"a.id,a.noteno,a.accid,a.notedate,a.houseid,a.remark,a.handno,a.operant,a.statetag,b.housename,b.tel,b.address");
				} else {
					action = "allotordermcolorsumlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sizenum", 0);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist",
							"a.id,a.price0,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname");
				}
			} else if (noteType.equals("DR")) {
				if (tag == 1) {
					action = "getallotinhbyid";
					json.put("fieldlist",
							"a.id,a.noteno,a.noteno1,a.accid,a.notedate,a.houseid,a.remark,b.housename,a.fromhouseid,a.handno,a.operant,a.statetag");
				} else {
					action = "allotinmcolorsumlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sizenum", 0);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist",
							"a.id,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname");
				}
			} else if (noteType.equals("DC")) {
				if (tag == 1) {
					action = "getallotouthbyid";
					json.put("fieldlist",
							"a.id,a.noteno,a.noteno1,a.accid,a.notedate,a.houseid,a.remark,b.housename,a.tohouseid,a.handno,a.operant,a.statetag");
				} else {
					action = "allotoutmcolorsumlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sizenum", 0);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist",
							"a.id,a.price0,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname");
				}
			} else if (noteType.equals("PY")) {
				if (tag == 1) {
					action = "getwarecheckhbyid";
					json.put("fieldlist",
							"a.id,a.noteno,a.accid,a.notedate,a.houseid,a.remark,a.handno,a.operant,a.statetag,b.housename");
				} else {
					action = "warecheckmcolorsumlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sizenum", 0);
					json.put("sort", "id");
					json.put("order", "asc");
					// Only PY sends ykbj 1; PK uses the same action without it.
					json.put("ykbj", 1);
					json.put("fieldlist",
							"a.id,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname");
				}
			} else if (noteType.equals("PK")) {
				if (tag == 1) {
					action = "getwarecheckhbyid";
					json.put("fieldlist",
							"a.id,a.noteno,a.accid,a.notedate,a.houseid,a.remark,a.handno,a.operant,a.statetag,b.housename");
				} else {
					action = "warecheckmcolorsumlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sizenum", 0);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist",
							"a.id,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname");
				}
			} else if (noteType.equals("QC")) {
				if (tag == 1) {
					action = "getfirsthousehbyid";
					json.put("fieldlist",
							"a.id,a.noteno,a.accid,a.notedate,a.remark,a.houseid,a.handno,a.operant,a.statetag,b.housename");
				} else {
					action = "firsthousemcolorsumlist";
					json.put("page", page);
					json.put("rows", Constants.ROWS);
					json.put("sizenum", 0);
					json.put("sort", "id");
					json.put("order", "asc");
					json.put("fieldlist",
							"a.id,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname");
				}
			}
		} catch (JSONException e) {
			// A null body makes the calling task return null before any request is sent.
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * Called from doInBackground, so the dialog work is posted to the UI thread. An existing
	 * dialog is shown again, otherwise LoadingDialog creates one; because GetNoteInfoTask leaves
	 * its dialog open on success, the first MyTask reuses it.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(NoteDetailsActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * Writes the shown and total row counts, then fills one totals row. When llyt_data2 is GONE
	 * (all types except PY and PK) it writes quantity, SKC and money; otherwise book, checked and
	 * difference amounts formatted by ArithUtils.format2, plus money. It touches views, so it is
	 * only called from MyTask.onPostExecute on the UI thread.
	 */
	public void showNumber() {

		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + finaltotal);
		String mFinalMoney = ArithUtils.convert(finalMoney);

		if (llyt_data2.getVisibility() == View.GONE) {

			tv_showSumAmount.setText("" + finalSum);
			tv_showSKC.setText("" + finalSKC);

			tv_showTotalMoney.setText(mFinalMoney);

		} else {

			String mFinalBookamt = ArithUtils.format2("0", finalBookamt);
			String mFinalCheckamt = ArithUtils.format2("0", finalCheckamt);
			String mFinalAmountyk = ArithUtils.format2("0", finalAmountyk);
			
			tv_showBookamt.setText(mFinalBookamt);
			tv_showCheckamt.setText(mFinalCheckamt);
			tv_showAmountyk.setText(mFinalAmountyk);
			tv_showTotalMoney2.setText(mFinalMoney);
		}
	}

	/**
	 * Fetches one page of lines in the background, converts the rows into the line class for
	 * noteType and appends them to listObj. It returns the whole list; onPostExecute removes
	 * duplicate ids and replaces the adapter data. It returns null for a missing body, a syserror
	 * reply, a zero total, an unhandled type or any exception.
	 */
	class MyTask extends AsyncTask<String, Void, List<Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isLoading is set here as well, because the first load is started by GetNoteInfoTask
			// rather than by scrolling and must still block scroll-triggered loads. It is cleared
			// at the end of onPostExecute once rows have been shown, or when the load fails.
			isLoading = true;
		}

		@Override
		protected List<Object> doInBackground(String... params) {
			// 显示进度条
			showProgressBar();
			// tag 2 selects the line request and sets action for the doPost call just below.
			JSONObject json = confirmType(2);

			if (json == null) {
				return null;
			} else {
				try {
					String strJson = HttpUtils.doPost(action, json, 0);

					final JSONObject dataJson = new JSONObject(strJson);

					// A syserror reply shows the prompt on the UI thread and returns null, leaving
					// page unchanged.
					if (dataJson.has("syserror")) {
						final String syserror = dataJson.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										NoteDetailsActivity.this, accid,
										accname, syserror);
							}
						});
						return null;
					}

					// The totals are overwritten by every line reply, so they hold the latest
					// reply's values rather than a sum over pages. This is also the only place
					// page advances, after a reply that has rows.
					finaltotal = dataJson.getInt("total");
					if (finaltotal >= 1) {
						page++;
						// For PY and PK, totalamt becomes finalAmountyk. For other types
						// totalamount is preferred over totalamt as the quantity and formatted
						// with the "#0" pattern before Integer.parseInt.
						if (noteType.equals("PY") || noteType.equals("PK")) {
							finalAmountyk = Double.parseDouble(dataJson
									.getString("totalamt"));
							finalMoney = Double.parseDouble(ArithUtils.format(0,
									dataJson.getString("totalcurr")));

						} else {
							if (dataJson.has("totalamount")) {
								finalSum = Integer.parseInt(ArithUtils.format3("#0",
										dataJson.getString("totalamount")));
							} else if (dataJson.has("totalamt")) {
								finalSum = Integer.parseInt(ArithUtils.format3("#0",
										dataJson.getString("totalamt")));
							}
							finalMoney = Double.parseDouble(ArithUtils.format(0,
									dataJson.getString("totalcurr")));

							// skc is optional; when absent, finalSKC keeps its previous value (0
							// on the first page).
							if (dataJson.has("skc")) {
								finalSKC = dataJson.getInt("skc");
							}

						}

						JSONArray dataArray = dataJson.getJSONArray("rows");
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataJson2 = (JSONObject) dataArray.get(i);

							// Row keys are read in upper case. The locals noteno and accid stay
							// "", and sizeid and sizename stay null except for XX and XC.
							String pid = dataJson2.getString("ID");
							String noteno = "";
							String accid = "";
							String wareid = dataJson2.getString("WAREID");
							String warename = dataJson2.getString("WARENAME");
							String ptid = dataJson2.getString("COLORID");
							String amount = dataJson2.getString("AMOUNT");
							String wareno = dataJson2.getString("WARENO");
							String wareunit = dataJson2.getString("UNITS");
							String colorname = dataJson2.getString("COLORNAME");
							String curr = dataJson2.getString("CURR");
							String imagename0 = dataJson2.getString("IMAGENAME0");
							String sizeid = null;
							String sizename = null;

							// Each branch builds the line class that matches the adapter from
							// initView. The constructors differ in argument order: Provorderm and
							// Wareinm take price0 before curr, while Wareoutm and Custorderm take
							// curr before price0. Any change must follow each class's own order.
							if (noteType.equals("CO")) {
								String discount = dataJson2.getString("DISCOUNT");
								String price0 = dataJson2.getString("PRICE0");
								Provorderm prOrderm = new Provorderm(pid,
										noteno, accid, wareid, ptid, sizeid,
										amount, discount, wareunit, price0,
										curr, wareno, warename, colorname,
										sizename);
								prOrderm.setPrice0(price0);
								prOrderm.setImagename(imagename0);
								listObj.add(prOrderm);
							} else if (noteType.equals("CG")) {
								String discount = dataJson2.getString("DISCOUNT");
								String price0 = dataJson2.getString("PRICE0");
								String price = dataJson2.getString("PRICE");

								Wareinm wareinm = new Wareinm(pid, noteno, accid, wareid,
										ptid, sizeid, amount, discount,
										wareunit, price0, curr, wareno, warename,
										colorname, sizename);
								wareinm.setPrice0(price0);
								wareinm.setPrice(price);
								wareinm.setImagename(imagename0);
								listObj.add(wareinm);
							} else if (noteType.equals("CT")) {
								String discount = dataJson2.getString("DISCOUNT");
								String price0 = dataJson2.getString("PRICE0");
								String price = dataJson2.getString("PRICE");

								Wareinm wareinm = new Wareinm(pid, noteno, accid, wareid,
										ptid, sizeid, amount, discount,
										wareunit, price0, curr, wareno, warename,
										colorname, sizename);
								wareinm.setPrice0(price0);
								wareinm.setPrice(price);
								wareinm.setImagename(imagename0);
								listObj.add(wareinm);
							} else if (noteType.equals("XX")) {
								sizeid = dataJson2.getString("SIZEID");
								sizename = dataJson2.getString("SIZENAME");
								String discount = dataJson2.getString("DISCOUNT");
								String price0 = dataJson2.getString("PRICE0");

								Wareoutm wareoutm = new Wareoutm(pid, noteno,
										accid, wareid, ptid, sizeid, amount,
										discount, wareunit, curr, price0,
										warename, colorname, sizename, wareno);
								listObj.add(wareoutm);
							} else if (noteType.equals("XC")) {
								sizeid = dataJson2.getString("SIZEID");
								sizename = dataJson2.getString("SIZENAME");
								String discount = dataJson2.getString("DISCOUNT");
								String price0 = dataJson2.getString("PRICE0");

								Wareoutm wareoutm = new Wareoutm(pid, noteno,
										accid, wareid, ptid, sizeid, amount,
										discount, wareunit, curr, price0,
										warename, colorname, sizename, wareno);
								listObj.add(wareoutm);
							} else if (noteType.equals("KO")) {
								String discount = dataJson2.getString("DISCOUNT");
								String price0 = dataJson2.getString("PRICE0");
								String price = dataJson2.getString("PRICE");

								Custorderm custorderm = new Custorderm(pid, noteno,
										accid, wareid, ptid, sizeid, amount,
										discount, wareunit, curr, price0,
										warename, colorname, sizename, wareno);
								custorderm.setPrice(price);
								custorderm.setImagename(imagename0);
								listObj.add(custorderm);
							} else if (noteType.equals("XS")) {
								String discount = dataJson2.getString("DISCOUNT");
								String price0 = dataJson2.getString("PRICE0");
								String price = dataJson2.getString("PRICE");
								String salename = dataJson2.getString("SALENAME");
								String saleid = dataJson2.getString("SALEID");

								Wareoutm wareoutm = new Wareoutm(pid, noteno,
										accid, wareid, ptid, sizeid, amount,
										discount, wareunit, curr, price0,
										warename, colorname, sizename, wareno);
								wareoutm.setPrice(price);
								wareoutm.setImagename(imagename0);
								wareoutm.setSalename(salename);
								wareoutm.setSaleid(saleid);
								listObj.add(wareoutm);
							} else if (noteType.equals("XT")) {
								String discount = dataJson2.getString("DISCOUNT");
								String price0 = dataJson2.getString("PRICE0");
								String price = dataJson2.getString("PRICE");
								String salename = dataJson2.getString("SALENAME");
								String saleid = dataJson2.getString("SALEID");

								Wareoutm wareoutm = new Wareoutm(pid, noteno,
										accid, wareid, ptid, sizeid, amount,
										discount, wareunit, curr, price0,
										warename, colorname, sizename, wareno);
								wareoutm.setPrice(price);
								wareoutm.setImagename(imagename0);
								wareoutm.setSalename(salename);
								wareoutm.setSaleid(saleid);
								listObj.add(wareoutm);
							} else if (noteType.equals("TS")) {
								String discount = dataJson2.getString("DISCOUNT");
								String price0 = dataJson2.getString("PRICE0");
								String price = dataJson2.getString("PRICE");

								Custorderm custorderm = new Custorderm(pid, noteno,
										accid, wareid, ptid, sizeid, amount,
										discount, wareunit, curr, price0,
										warename, colorname, sizename, wareno);
								custorderm.setPrice(price);
								custorderm.setImagename(imagename0);
								listObj.add(custorderm);
							} else if (noteType.equals("DO")) {
								String price = dataJson2.getString("PRICE");

								Allotorderm allotorderm = new Allotorderm(pid,
										noteno, accid, wareid, ptid, sizeid,
										amount, wareunit, price, curr, warename,
										colorname, sizename, wareno);
								listObj.add(allotorderm);
							} else if (noteType.equals("DR")) {
								String price = dataJson2.getString("PRICE");

								Allotinm allotinm = new Allotinm(pid, noteno, accid,
										wareid, ptid, sizeid, amount, wareunit,
										price, curr, warename, colorname,
										sizename, wareno);
								allotinm.setImagename(imagename0);
								listObj.add(allotinm);
							} else if (noteType.equals("DC")) {
								String price = dataJson2.getString("PRICE");

								Allotoutm Allotoutm = new Allotoutm(pid, noteno, accid,
										wareid, ptid, sizeid, amount, wareunit,
										price, curr, warename, colorname,
										sizename, wareno);
								Allotoutm.setImagename(imagename0);
								listObj.add(Allotoutm);
							} else if (noteType.equals("PY")) {
								String price = dataJson2.getString("PRICE");
								String bookamt = dataJson2.getString("BOOKAMT");
								String checkamt = dataJson2.getString("CHECKAMT");

								Warecheckm warecheckh = new Warecheckm(pid, noteno,
										accid, wareid, ptid, sizeid, amount,
										wareunit, price, curr, warename,
										colorname, sizename, wareno, bookamt,
										checkamt);
								warecheckh.setImagename(imagename0);
								listObj.add(warecheckh);
							} else if (noteType.equals("PK")) {
								String price = dataJson2.getString("PRICE");
								String bookamt = dataJson2.getString("BOOKAMT");
								String checkamt = dataJson2.getString("CHECKAMT");

								Warecheckm warecheckh = new Warecheckm(pid, noteno,
										accid, wareid, ptid, sizeid, amount,
										wareunit, price, curr, warename,
										colorname, sizename, wareno, bookamt,
										checkamt);
								warecheckh.setImagename(imagename0);
								listObj.add(warecheckh);
							} else if (noteType.equals("QC")) {
								String price = dataJson2.getString("PRICE");

								Firsthousem firsthousem = new Firsthousem(pid, noteno,
										accid, wareid, ptid, sizeid, amount,
										wareunit, price, curr, warename,
										colorname, sizename, wareno);
								firsthousem.setImagename(imagename0);
								listObj.add(firsthousem);
							} else {
								// An unhandled type returns null at the first row, so nothing is
								// added to listObj.
								return null;
							}
						}
						// Returns the whole accumulated list, not just this page.
						return listObj;
					} else {
						// A total below 1 returns null without advancing page.
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
				return null;
			}
		}

		/**
		 * Closes the dialog if it is showing and drops it, so the next showProgressBar builds a
		 * new one. A null result only clears isLoading; otherwise the rows are copied into a typed
		 * list, duplicate ids removed, handed to the adapter, and the totals redrawn.
		 */
		@Override
		protected void onPostExecute(List<Object> result) {
			super.onPostExecute(result);

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			// Clearing isLoading here lets the next end-of-list scroll retry after a failed or
			// empty load.
			if (result == null) {
				isLoading = false;
			}
			if (result != null) {

				// Each branch mirrors initView: the element class cast here and the adapter class
				// must be those created there for the same type.
				if (noteType.equals("CO")) {
					List<Provorderm> list2 = new ArrayList<Provorderm>();
					for (int i = 0; i < result.size(); i++) {
						Provorderm prOrderm = (Provorderm) result.get(i);
						list2.add(prOrderm);
					}
					// Keeps the first row for each id. For every i, the inner loop walks j down
					// from the end to i+1 and removes later equal ids, so a removal never shifts
					// an index still to be visited. Example ids [A,B,A,C,B]: i=0 removes index 2,
					// giving [A,B,C,B]; i=1 removes index 3, giving [A,B,C].
					for (int i = 0; i < list2.size(); i++) {
						for (int j = list2.size() - 1; j > i; j--) {
							if (list2.get(i).getId().equals(list2.get(j).getId())) {
								list2.remove(j);
							}
						}
					}
					// showNumber counts distinct rows, which onLoad compares with the server
					// total.
					showNumber = list2.size();
					((ProvordermAdapter) adapter).setStatetag("1");
					((ProvordermAdapter) adapter).onDataChange(list2);

				} else if (noteType.equals("CG") || noteType.equals("CT")) {
					List<Wareinm> list2 = new ArrayList<Wareinm>();
					for (int i = 0; i < result.size(); i++) {
						Wareinm wareinm = (Wareinm) result.get(i);
						list2.add(wareinm);
					}
					for (int i = 0; i < list2.size(); i++) {
						for (int j = list2.size() - 1; j > i; j--) {
							if (list2.get(i).getId().equals(list2.get(j).getId())) {
								list2.remove(j);
							}
						}
					}
					showNumber = list2.size();
					((WareinmAdapter) adapter).setStatetag("1");
					((WareinmAdapter) adapter).onDataChange(list2);

				} else if (noteType.equals("XX") || noteType.equals("XC")) {
					// XX and XC share WareoutmAdapter; XS and XT below use Wareoutm3Adapter with
					// the same Wareoutm rows. Neither adapter gets a setStatetag call, and neither
					// does AllotinmAdapter for DR.
					List<Wareoutm> list2 = new ArrayList<Wareoutm>();
					for (int i = 0; i < result.size(); i++) {
						Wareoutm prOrderm = (Wareoutm) result.get(i);
						list2.add(prOrderm);
					}
					for (int i = 0; i < list2.size(); i++) {
						for (int j = list2.size() - 1; j > i; j--) {
							if (list2.get(i).getId().equals(list2.get(j).getId())) {
								list2.remove(j);
							}
						}
					}
					showNumber = list2.size();
					((WareoutmAdapter) adapter).onDataChange(list2);

				} else if (noteType.equals("XS") || noteType.equals("XT")) {
					List<Wareoutm> list2 = new ArrayList<Wareoutm>();
					for (int i = 0; i < result.size(); i++) {
						Wareoutm wareoutm = (Wareoutm) result.get(i);
						list2.add(wareoutm);
					}
					for (int i = 0; i < list2.size(); i++) {
						for (int j = list2.size() - 1; j > i; j--) {
							if (list2.get(i).getId().equals(list2.get(j).getId())) {
								list2.remove(j);
							}
						}
					}
					showNumber = list2.size();
					((Wareoutm3Adapter) adapter).onDataChange(list2);

				} else if (noteType.equals("KO") || noteType.equals("TS")) {
					List<Custorderm> list2 = new ArrayList<Custorderm>();
					for (int i = 0; i < result.size(); i++) {
						Custorderm custorderm = (Custorderm) result.get(i);
						list2.add(custorderm);
					}
					for (int i = 0; i < list2.size(); i++) {
						for (int j = list2.size() - 1; j > i; j--) {
							if (list2.get(i).getId().equals(list2.get(j).getId())) {
								list2.remove(j);
							}
						}
					}
					showNumber = list2.size();
					((CustordermAdapter) adapter).setStatetag("1");
					((CustordermAdapter) adapter).onDataChange(list2);

				} else if (noteType.equals("DO")) {
					List<Allotorderm> list2 = new ArrayList<Allotorderm>();
					for (int i = 0; i < result.size(); i++) {
						Allotorderm prOrderm = (Allotorderm) result.get(i);
						list2.add(prOrderm);
					}
					for (int i = 0; i < list2.size(); i++) {
						for (int j = list2.size() - 1; j > i; j--) {
							if (list2.get(i).getId().equals(list2.get(j).getId())) {
								list2.remove(j);
							}
						}
					}
					showNumber = list2.size();
					((AllotordermAdapter) adapter).setStatetag("1");
					((AllotordermAdapter) adapter).onDataChange(list2);

				} else if (noteType.equals("DR")) {
					List<Allotinm> list2 = new ArrayList<Allotinm>();
					for (int i = 0; i < result.size(); i++) {
						Allotinm prOrderm = (Allotinm) result.get(i);
						list2.add(prOrderm);
					}
					for (int i = 0; i < list2.size(); i++) {
						for (int j = list2.size() - 1; j > i; j--) {
							if (list2.get(i).getId().equals(list2.get(j).getId())) {
								list2.remove(j);
							}
						}
					}
					showNumber = list2.size();
					((AllotinmAdapter) adapter).onDataChange(list2);

				} else if (noteType.equals("DC")) {
					List<Allotoutm> list2 = new ArrayList<Allotoutm>();
					for (int i = 0; i < result.size(); i++) {
						Allotoutm prOrderm = (Allotoutm) result.get(i);
						list2.add(prOrderm);
					}
					for (int i = 0; i < list2.size(); i++) {
						for (int j = list2.size() - 1; j > i; j--) {
							if (list2.get(i).getId().equals(list2.get(j).getId())) {
								list2.remove(j);
							}
						}
					}
					showNumber = list2.size();
					((AllotoutmAdapter) adapter).setStatetag("1");
					((AllotoutmAdapter) adapter).onDataChange(list2);

				} else if (noteType.equals("PY") || noteType.equals("PK")) {
					List<Warecheckm> list2 = new ArrayList<Warecheckm>();
					for (int i = 0; i < result.size(); i++) {
						Warecheckm warecheckh = (Warecheckm) result.get(i);
						list2.add(warecheckh);
					}
					for (int i = 0; i < list2.size(); i++) {
						for (int j = list2.size() - 1; j > i; j--) {
							if (list2.get(i).getId().equals(list2.get(j).getId())) {
								list2.remove(j);
							}
						}
					}
					showNumber = list2.size();
					((WarecheckmAdapter) adapter).setStatetag("1");
					((WarecheckmAdapter) adapter).onDataChange(list2);
					// Book and checked totals are read back from the adapter after onDataChange,
					// so they cover the rows just supplied.
					finalBookamt = ((WarecheckmAdapter) adapter).getTotalBookamt();
					finalCheckamt = ((WarecheckmAdapter) adapter).getTotalCheckamt();

				} else if (noteType.equals("QC")) {
					List<Firsthousem> list2 = new ArrayList<Firsthousem>();
					for (int i = 0; i < result.size(); i++) {
						Firsthousem prOrderm = (Firsthousem) result.get(i);
						list2.add(prOrderm);
					}
					for (int i = 0; i < list2.size(); i++) {
						for (int j = list2.size() - 1; j > i; j--) {
							if (list2.get(i).getId().equals(list2.get(j).getId())) {
								list2.remove(j);
							}
						}
					}
					showNumber = list2.size();
					((FirsthousemAdapter) adapter).setStatetag("1");
					((FirsthousemAdapter) adapter).onDataChange(list2);

				} else {
					// An unhandled type returns before showNumber, leaving isLoading true.
					return;
				}

				showNumber();
				// Clearing isLoading re-enables scroll-triggered loading of the next page.
				isLoading = false;
			}

		}
	}

	/**
	 * Fetches the single header record in the background and returns a header object of the class
	 * matching noteType. CG, XS and XT also store noteHouseId, and XX and XC store the payment
	 * fields used by the money button. onPostExecute fills the header views and then starts the
	 * first MyTask, so lines load only after a successful header.
	 */
	class GetNoteInfoTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
			// 显示进度条
			showProgressBar();
			// tag 1 selects the header request and sets action for the doPost call below.
			JSONObject json = confirmType(1);

			if (json == null) {
				return null;
			} else {
				try {
					String strJson = HttpUtils.doPost(action, json, 0);
					final JSONObject dataJson = new JSONObject(strJson);

					if (dataJson.has("syserror")) {
						final String syserror = dataJson.getString("syserror");
						// A syserror reply shows the prompt and returns null, which also means no
						// line page is requested.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										NoteDetailsActivity.this, accid,
										accname, syserror);
							}
						});
						return null;
					}

					// Only a reply with total exactly 1 is used; zero or several matches fall
					// through to the final return null.
					int total = dataJson.getInt("total");

					JSONArray dataArray = dataJson.getJSONArray("rows");

					if (total == 1) {
						JSONObject dataJson2 = (JSONObject) dataArray
								.getJSONObject(0);

						// Fields common to every type; a missing key throws and ends in the
						// network toast.
						String noteid = dataJson2.getString("ID");
						String accid = dataJson2.getString("ACCID");
						String noteno = dataJson2.getString("NOTENO");
						String notedate = dataJson2.getString("NOTEDATE");
						String handno = dataJson2.getString("HANDNO");
						String remark = dataJson2.getString("REMARK");
						String operant = dataJson2.getString("OPERANT");

						if (noteType.equals("CO")) {
							String provname = dataJson2.getString("PROVNAME");

							Provorderh provorderh = new Provorderh();
							provorderh.setNoteid(noteid);
							provorderh.setAccid(accid);
							provorderh.setNoteno(noteno);
							provorderh.setNotedate(notedate);
							provorderh.setProvname(provname);
							provorderh.setHandno(handno);
							provorderh.setRemark(remark);
							provorderh.setOperant(operant);
							return provorderh;
						} else if (noteType.equals("CG")) {

							String housename = dataJson2.getString("HOUSENAME");
							// noteHouseId is stored here for CG and below for XS and XT; CT does
							// not store it, and CT gets no money button.
							noteHouseId = dataJson2.getString("HOUSEID");
							String provname = dataJson2.getString("PROVNAME");

							Wareinh wareinh = new Wareinh();
							wareinh.setNoteid(noteid);
							wareinh.setAccid(accid);
							wareinh.setNoteno(noteno);
							wareinh.setNotedate(notedate);
							wareinh.setHousename(housename);
							wareinh.setProvname(provname);
							wareinh.setHandno(handno);
							wareinh.setRemark(remark);
							wareinh.setOperant(operant);
							return wareinh;

						} else if (noteType.equals("CT")) {

							String housename = dataJson2.getString("HOUSENAME");
							String provname = dataJson2.getString("PROVNAME");

							Wareinh wareinh = new Wareinh();
							wareinh.setNoteid(noteid);
							wareinh.setAccid(accid);
							wareinh.setNoteno(noteno);
							wareinh.setNotedate(notedate);
							wareinh.setHousename(housename);
							wareinh.setProvname(provname);
							wareinh.setHandno(handno);
							wareinh.setRemark(remark);
							wareinh.setOperant(operant);
							return wareinh;

						} else if (noteType.equals("XX")) {

							String housename = dataJson2.getString("HOUSENAME");
							String guestid = dataJson2.getString("GUESTID");
							String guestname = dataJson2.getString("GUESTNAME");
							String vtid = dataJson2.getString("VTID");
							String vtname = dataJson2.getString("VTNAME");
							String vipno = dataJson2.getString("VIPNO");
							String mobile = dataJson2.getString("MOBILE");
							String balcent = dataJson2.getString("BALCENT");
							String balcurr = dataJson2.getString("BALCURR");
							String address = dataJson2.getString("ADDRESS");
							String tel = dataJson2.getString("TEL");
							String dptname = dataJson2.getString("DPTNAME");
							String dptid = dataJson2.getString("DPTID");
							String cent = dataJson2.getString("CENT");
							// The payment values go into activity fields as well as into the
							// Wareouth, because onClick passes them to ShopsalepayDetailActivity.
							freecurr = dataJson2.getString("FREECURR");
							checkcurr = dataJson2.getString("CHECKCURR");
							zpaycurr = dataJson2.getString("ZPAYCURR");
							changecurr = dataJson2.getString("CHANGECURR");
							usecent = dataJson2.getString("USECENT");
							jfcurr = dataJson2.getString("JFCURR");

							String salemanlist = dataJson2
									.getString("SALEMANLIST");

							Wareouth wareouth = new Wareouth();
							wareouth.setNoteno(noteno);
							wareouth.setNotedate(notedate);
							wareouth.setHousename(housename);
							wareouth.setGuestname(guestname);
							wareouth.setHandno(handno);
							wareouth.setMobile(mobile);
							wareouth.setVtname(vtname);
							wareouth.setVipno(vipno);
							wareouth.setBalcent(balcent);
							wareouth.setBalcurr(balcurr);
							wareouth.setCent(cent);
							wareouth.setRemark(remark);
							wareouth.setDptname(dptname);
							wareouth.setFreecurr(freecurr);
							wareouth.setCheckcurr(checkcurr);
							wareouth.setZpaycurr(zpaycurr);
							wareouth.setChangecurr(changecurr);
							wareouth.setUsecent(usecent);
							wareouth.setJfcurr(jfcurr);
							wareouth.setSaleman(salemanlist);
							wareouth.setOperant(operant);

							return wareouth;

						} else if (noteType.equals("XC")) {

							// No local housename is declared in the XC branch, so setHousename
							// below receives the activity's housename field copied from
							// MainActivity.
							String guestid = dataJson2.getString("GUESTID");
							String guestname = dataJson2.getString("GUESTNAME");
							String vtid = dataJson2.getString("VTID");
							String vtname = dataJson2.getString("VTNAME");
							String vipno = dataJson2.getString("VIPNO");
							String mobile = dataJson2.getString("MOBILE");
							String balcent = dataJson2.getString("BALCENT");
							String balcurr = dataJson2.getString("BALCURR");
							String dptname = dataJson2.getString("DPTNAME");
							String dptid = dataJson2.getString("DPTID");
							String cent = dataJson2.getString("CENT");
							freecurr = dataJson2.getString("FREECURR");
							checkcurr = dataJson2.getString("CHECKCURR");
							zpaycurr = dataJson2.getString("ZPAYCURR");
							changecurr = dataJson2.getString("CHANGECURR");
							usecent = dataJson2.getString("USECENT");
							jfcurr = dataJson2.getString("JFCURR");

							String salemanlist = dataJson2
									.getString("SALEMANLIST");

							Wareouth wareouth = new Wareouth();
							wareouth.setNoteno(noteno);
							wareouth.setNotedate(notedate);
							wareouth.setHousename(housename);
							wareouth.setGuestname(guestname);
							wareouth.setHandno(handno);
							wareouth.setMobile(mobile);
							wareouth.setVtname(vtname);
							wareouth.setVipno(vipno);
							wareouth.setBalcent(balcent);
							wareouth.setBalcurr(balcurr);
							wareouth.setCent(cent);
							wareouth.setRemark(remark);
							wareouth.setDptname(dptname);
							wareouth.setFreecurr(freecurr);
							wareouth.setCheckcurr(checkcurr);
							wareouth.setZpaycurr(zpaycurr);
							wareouth.setChangecurr(changecurr);
							wareouth.setUsecent(usecent);
							wareouth.setJfcurr(jfcurr);
							wareouth.setSaleman(salemanlist);
							wareouth.setOperant(operant);

							return wareouth;

						} else if (noteType.equals("KO")) {

							String custname = dataJson2.getString("CUSTNAME");

							Custorderh custorderh = new Custorderh();
							custorderh.setNoteno(noteno);
							custorderh.setNotedate(notedate);
							custorderh.setCustname(custname);
							custorderh.setHandno(handno);
							custorderh.setRemark(remark);
							custorderh.setOperant(operant);

							return custorderh;

						} else if (noteType.equals("XS")) {

							String housename = dataJson2.getString("HOUSENAME");
							noteHouseId = dataJson2.getString("HOUSEID");
							String custname = dataJson2.getString("CUSTNAME");
							String salemanlist = dataJson2
									.getString("SALEMANLIST");
							String dptname = dataJson2.getString("DPTNAME");
							String dptid = dataJson2.getString("DPTID");
							String totalcost = dataJson2.getString("TOTALCOST");

							Wareouth wareouth = new Wareouth();
							wareouth.setNoteno(noteno);
							wareouth.setNotedate(notedate);
							wareouth.setHousename(housename);
							wareouth.setCustname(custname);
							wareouth.setHandno(handno);
							wareouth.setRemark(remark);
							wareouth.setSaleman(salemanlist);
							wareouth.setDptname(dptname);
							wareouth.setOperant(operant);
							wareouth.setTotalcost(totalcost);

							return wareouth;

						} else if (noteType.equals("XT")) {

							String housename = dataJson2.getString("HOUSENAME");
							noteHouseId = dataJson2.getString("HOUSEID");
							String custname = dataJson2.getString("CUSTNAME");
							String salemanlist = dataJson2
									.getString("SALEMANLIST");
							String dptname = dataJson2.getString("DPTNAME");
							String dptid = dataJson2.getString("DPTID");
							String totalcost = dataJson2.getString("TOTALCOST");

							Wareouth wareouth = new Wareouth();
							wareouth.setNoteno(noteno);
							wareouth.setNotedate(notedate);
							wareouth.setHousename(housename);
							wareouth.setCustname(custname);
							wareouth.setHandno(handno);
							wareouth.setRemark(remark);
							wareouth.setSaleman(salemanlist);
							wareouth.setDptname(dptname);
							wareouth.setOperant(operant);
							wareouth.setTotalcost(totalcost);

							return wareouth;

						} else if (noteType.equals("TS")) {

							String custname = dataJson2.getString("CUSTNAME");

							Custorderh custorderh = new Custorderh();
							custorderh.setNoteno(noteno);
							custorderh.setNotedate(notedate);
							custorderh.setCustname(custname);
							custorderh.setHandno(handno);
							custorderh.setRemark(remark);
							custorderh.setOperant(operant);

							return custorderh;

						} else if (noteType.equals("DO")) {

							String housename = dataJson2.getString("HOUSENAME");

							Allotorderh allotorderh = new Allotorderh();
							allotorderh.setNoteid(noteid);
							allotorderh.setAccid(accid);
							allotorderh.setNoteno(noteno);
							allotorderh.setNotedate(notedate);
							// houseid here is the activity field from MainActivity, since this
							// branch declares no local; PY and PK do the same. DR and DC read
							// HOUSEID from the row instead.
							allotorderh.setHouseid(houseid);
							allotorderh.setHousename(housename);
							allotorderh.setHandno(handno);
							allotorderh.setRemark(remark);
							allotorderh.setOperant(operant);

							return allotorderh;

						} else if (noteType.equals("DR")) {

							String houseid = dataJson2.getString("HOUSEID");
							String housename = dataJson2.getString("HOUSENAME");
							String fromhouseid = dataJson2
									.getString("FROMHOUSEID");
							String fromhousename = dataJson2
									.getString("FROMHOUSENAME");
							String noteno1 = dataJson2.getString("NOTENO1");

							Allotinh allotinh = new Allotinh();
							allotinh.setNoteid(noteid);
							allotinh.setAccid(accid);
							allotinh.setNoteno(noteno);
							allotinh.setNotedate(notedate);
							allotinh.setHouseid(houseid);
							allotinh.setHousename(housename);
							allotinh.setFromhouseid(fromhouseid);
							allotinh.setFromhousename(fromhousename);
							allotinh.setHandno(handno);
							allotinh.setRemark(remark);
							allotinh.setOperant(operant);
							allotinh.setNoteno1(noteno1);

							return allotinh;

						} else if (noteType.equals("DC")) {

							String houseid = dataJson2.getString("HOUSEID");
							String housename = dataJson2.getString("HOUSENAME");
							String tohouseid = dataJson2.getString("TOHOUSEID");
							String tohousename = dataJson2
									.getString("TOHOUSENAME");
							String noteno1 = dataJson2.getString("NOTENO1");

							Allotouth allotouth = new Allotouth();
							allotouth.setNoteid(noteid);
							allotouth.setAccid(accid);
							allotouth.setNoteno(noteno);
							allotouth.setNotedate(notedate);
							allotouth.setHouseid(houseid);
							allotouth.setHousename(housename);
							allotouth.setTohouseid(tohouseid);
							allotouth.setTohousename(tohousename);
							allotouth.setHandno(handno);
							allotouth.setRemark(remark);
							allotouth.setOperant(operant);
							allotouth.setNoteno1(noteno1);

							return allotouth;

						} else if (noteType.equals("PY")) {

							String housename = dataJson2.getString("HOUSENAME");

							Warecheckh warecheckh = new Warecheckh();
							warecheckh.setNoteid(noteid);
							warecheckh.setAccid(accid);
							warecheckh.setNoteno(noteno);
							warecheckh.setNotedate(notedate);
							warecheckh.setHouseid(houseid);
							warecheckh.setHousename(housename);
							warecheckh.setHandno(handno);
							warecheckh.setRemark(remark);
							warecheckh.setOperant(operant);

							return warecheckh;

						} else if (noteType.equals("PK")) {

							String housename = dataJson2.getString("HOUSENAME");

							Warecheckh warecheckh = new Warecheckh();
							warecheckh.setNoteid(noteid);
							warecheckh.setAccid(accid);
							warecheckh.setNoteno(noteno);
							warecheckh.setNotedate(notedate);
							warecheckh.setHouseid(houseid);
							warecheckh.setHousename(housename);
							warecheckh.setHandno(handno);
							warecheckh.setRemark(remark);
							warecheckh.setOperant(operant);

							return warecheckh;

						} else if (noteType.equals("QC")) {

							String housename = dataJson2.getString("HOUSENAME");

							Firsthouseh firsthouseh = new Firsthouseh();
							firsthouseh.setNoteno(noteno);
							firsthouseh.setNotedate(notedate);
							firsthouseh.setHousename(housename);
							firsthouseh.setHandno(handno);
							firsthouseh.setRemark(remark);
							firsthouseh.setOperant(operant);

							return firsthouseh;

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception shows the long network toast and returns null, and no line
					// page is then requested.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG)
									.show();
						}
					});
				}
				return null;
			}
		}

		/**
		 * On failure the loading dialog is passed to LoadingDialog.setLoadingDialogDismiss and no
		 * line page is requested. On success the header views for the type are filled and MyTask
		 * is started, whose showProgressBar reuses the still open dialog.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			if (result == null) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
			} else {

				if (noteType.equals("CO")) {

					Provorderh memo1 = (Provorderh) result;

					tv_provider.setText(memo1.getProvname());
					tv_noteDate.setText(memo1.getNotedate());
					tv_zibianhao.setText(memo1.getHandno());
					tv_remark.setText(memo1.getRemark());
					tv_operant.setText(memo1.getOperant());

				} else if (noteType.equals("CG")) {

					Wareinh memo2 = (Wareinh) result;

					tv_noteDate.setText(memo2.getNotedate());
					tv_provider.setText(memo2.getProvname());
					tv_house.setText(memo2.getHousename());
					tv_zibianhao.setText(memo2.getHandno());
					tv_remark.setText(memo2.getRemark());
					tv_operant.setText(memo2.getOperant());

				} else if (noteType.equals("CT")) {

					Wareinh memo3 = (Wareinh) result;

					tv_noteDate.setText(memo3.getNotedate());
					tv_provider.setText(memo3.getProvname());
					tv_house.setText(memo3.getHousename());
					tv_zibianhao.setText(memo3.getHandno());
					tv_remark.setText(memo3.getRemark());
					tv_operant.setText(memo3.getOperant());

				} else if (noteType.equals("XX")) {

					Wareouth memo4 = (Wareouth) result;
					String guestname = memo4.getGuestname();

					tv_house.setText(memo4.getHousename());
					tv_depart.setText(memo4.getDptname());
					tv_saleman.setText(memo4.getSaleman());
					tv_noteDate.setText(memo4.getNotedate());
					tv_zibianhao.setText(memo4.getHandno());
					tv_remark.setText(memo4.getRemark());
					tv_operant.setText(memo4.getOperant());

					// The VIP detail row and its values are set only when the note has a guest
					// name; otherwise rlyt_vip2 keeps its initial visibility.
					if (!TextUtils.isEmpty(guestname)) {
						tv_vipName1.setText(guestname);
						rlyt_vip2.setVisibility(View.VISIBLE);
						tv_vipmobile.setText(memo4.getMobile());
						tv_vipno.setText(memo4.getVipno());
						tv_vipbalcent.setText(memo4.getBalcent());
						tv_vipbalcurr.setText(memo4.getBalcurr());
						tv_vipintegral.setText(memo4.getCent());
						tv_viptype.setText(memo4.getVtname());
					}

				} else if (noteType.equals("XC")) {

					Wareouth memo4 = (Wareouth) result;
					String guestname = memo4.getGuestname();

					tv_depart.setText(memo4.getDptname());
					tv_saleman.setText(memo4.getSaleman());
					tv_noteDate.setText(memo4.getNotedate());
					tv_zibianhao.setText(memo4.getHandno());
					tv_remark.setText(memo4.getRemark());
					tv_operant.setText(memo4.getOperant());

					if (!TextUtils.isEmpty(guestname)) {
						tv_vipName1.setText(guestname);
						rlyt_vip2.setVisibility(View.VISIBLE);
						tv_vipmobile.setText(memo4.getMobile());
						tv_vipno.setText(memo4.getVipno());
						tv_vipbalcent.setText(memo4.getBalcent());
						tv_vipbalcurr.setText(memo4.getBalcurr());
						tv_vipintegral.setText(memo4.getCent());
						tv_viptype.setText(memo4.getVtname());
					}

				} else if (noteType.equals("KO")) {

					Custorderh memo5 = (Custorderh) result;

					// KO shows rlyt_cust again, although initView already made it visible for this
					// type.
					rlyt_cust.setVisibility(View.VISIBLE);
					tv_cust.setText(memo5.getCustname());
					tv_noteDate.setText(memo5.getNotedate());
					tv_zibianhao.setText(memo5.getHandno());
					tv_remark.setText(memo5.getRemark());
					tv_operant.setText(memo5.getOperant());

				} else if (noteType.equals("XS")) {

					Wareouth memo6 = (Wareouth) result;

					tv_house.setText(memo6.getHousename());
					tv_cust.setText(memo6.getCustname());
					tv_saleman.setText(memo6.getSaleman());
					tv_depart.setText(memo6.getDptname());
					tv_noteDate.setText(memo6.getNotedate());
					tv_zibianhao.setText(memo6.getHandno());
					tv_remark.setText(memo6.getRemark());
					tv_operant.setText(memo6.getOperant());
					// tv_charge shows the header's TOTALCOST inside the charge row that initView
					// showed for XS and XT.
					tv_charge.setText(memo6.getTotalcost());

				} else if (noteType.equals("XT")) {

					Wareouth memo8 = (Wareouth) result;

					tv_house.setText(memo8.getHousename());
					tv_cust.setText(memo8.getCustname());
					tv_saleman.setText(memo8.getSaleman());
					tv_depart.setText(memo8.getDptname());
					tv_noteDate.setText(memo8.getNotedate());
					tv_zibianhao.setText(memo8.getHandno());
					tv_remark.setText(memo8.getRemark());
					tv_operant.setText(memo8.getOperant());
					tv_charge.setText(memo8.getTotalcost());

				} else if (noteType.equals("TS")) {

					Custorderh memo7 = (Custorderh) result;

					tv_cust.setText(memo7.getCustname());
					tv_noteDate.setText(memo7.getNotedate());
					tv_zibianhao.setText(memo7.getHandno());
					tv_remark.setText(memo7.getRemark());
					tv_operant.setText(memo7.getOperant());

				} else if (noteType.equals("DO")) {

					Allotorderh memo8 = (Allotorderh) result;

					tv_house.setText(memo8.getHousename());
					tv_noteDate.setText(memo8.getNotedate());
					tv_zibianhao.setText(memo8.getHandno());
					tv_remark.setText(memo8.getRemark());
					tv_operant.setText(memo8.getOperant());

				} else if (noteType.equals("DR")) {

					Allotinh memo9 = (Allotinh) result;

					tv_houseOut.setText(memo9.getFromhousename());
					tv_houseIn.setText(memo9.getHousename());
					tv_noteDate.setText(memo9.getNotedate());
					tv_zibianhao.setText(memo9.getHandno());
					tv_remark.setText(memo9.getRemark());
					tv_operant.setText(memo9.getOperant());

					// DR writes noteno1 into tv_noteno1_diaochu, and DC below writes it into
					// tv_noteno1_diaoru, both in brackets; each label is made visible only when
					// noteno1 is non-empty.
					if (!TextUtils.isEmpty(memo9.getNoteno1())) {
						tv_noteno1_diaochu.setVisibility(View.VISIBLE);
						tv_noteno1_diaochu.setText("[" + memo9.getNoteno1()
								+ "]");
					}

				} else if (noteType.equals("DC")) {

					Allotouth memo10 = (Allotouth) result;

					tv_houseOut.setText(memo10.getHousename());
					tv_houseIn.setText(memo10.getTohousename());
					tv_noteDate.setText(memo10.getNotedate());
					tv_zibianhao.setText(memo10.getHandno());
					tv_remark.setText(memo10.getRemark());
					tv_operant.setText(memo10.getOperant());

					if (!TextUtils.isEmpty(memo10.getNoteno1())) {
						tv_noteno1_diaoru.setVisibility(View.VISIBLE);
						tv_noteno1_diaoru.setText("[" + memo10.getNoteno1()
								+ "]");
					}

				} else if (noteType.equals("PY")) {

					Warecheckh memo11 = (Warecheckh) result;

					tv_house.setText(memo11.getHousename());
					tv_noteDate.setText(memo11.getNotedate());
					tv_zibianhao.setText(memo11.getHandno());
					tv_remark.setText(memo11.getRemark());
					tv_operant.setText(memo11.getOperant());

				} else if (noteType.equals("PK")) {

					Warecheckh memo12 = (Warecheckh) result;

					tv_house.setText(memo12.getHousename());
					tv_noteDate.setText(memo12.getNotedate());
					tv_zibianhao.setText(memo12.getHandno());
					tv_remark.setText(memo12.getRemark());
					tv_operant.setText(memo12.getOperant());

				} else if (noteType.equals("QC")) {

					Firsthouseh memo13 = (Firsthouseh) result;

					tv_house.setText(memo13.getHousename());
					tv_noteDate.setText(memo13.getNotedate());
					tv_zibianhao.setText(memo13.getHandno());
					tv_remark.setText(memo13.getRemark());
					tv_operant.setText(memo13.getOperant());

				}

				// The first line page is requested only after a header has been shown; later pages
				// come from onLoad.
				MyTask myTask = new MyTask();
				myTask.execute();
			}

		}
	}
}
