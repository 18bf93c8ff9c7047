/*
 * Lets the user pick colors and sizes of one ware plus a quantity per color-size pair, shows the
 * resulting piece count and money, and posts one order line per pair. onCreateView inflates once
 * and calls lazyLoad, which runs initView (reads intent extras, binds views, starts
 * GetWareSizeInfo) and then setListenner. When the fetch finishes, onPostExecute builds the two
 * grid adapters. From then on, grid clicks, the "all" checkboxes and the number picker recompute
 * totals as selected colors × selected sizes × nownumber, with money as priceString times that
 * count. The confirm button snapshots the selections, and upload() posts them on a background
 * thread; on success it stores an updated tally in PrefUtility and finishes both activities.
 */
package com.calsatro.skydstore.shoppingmall.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.ColorGridViewAdapter;
import com.calsatro.skydstore.adapter.SizeGridViewAdapter;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.fragment.MyLazyFragment;
import com.calsatro.skydstore.shoppingmall.activity.AddOrderActivity;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.PrefUtility;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.NumberpickerBuy;
import com.calsatro.skydstore.view.OtherGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyFirstOrderFragment extends MyLazyFragment implements
		NumberpickerBuy.ModifyCountInterface, ColorGridViewAdapter.onCheckedStateListener,
		SizeGridViewAdapter.onCheckedStateListener {
	private Context mContent;
	private View view;
	private TextView tv_color, tv_size;
	private CheckBox cb_color, cb_size;
	private ColorGridViewAdapter adapter;
	private SizeGridViewAdapter adapter2;
	private NumberpickerBuy mNumberPicker;
	private OtherGridView gg_color, gg_size;
	private LayoutInflater inflater;
	private TextView showNumber, showMoney, dateTxt, phoneTxt, showNumber2,
			showMoney2;
	/**
	 * priceString is the unit price from the intent, kept as text because ArithUtils takes string
	 * operands.
	 */
	private String markString, dayString, priceString;
	private RadioButton rb_a0, rb_a1;
	private RelativeLayout llom;
	private Button makeSure, makeSure2;
	private RadioGroup rdg_choice1;
	/**
	 * Set to 2 once the color and size lists load with result 1; initView then skips the fetch, so
	 * re-entering the fragment does not append the lists a second time.
	 */
	private int timeTag = 0;
	private List<Color> listColor = new ArrayList<Color>();
	private List<Size> listSize = new ArrayList<Size>();
	private Dialog dialog;

	private String accid = "1";
	/**
	 * Quantity text from the number picker, "1" until the picker changes. It is both the
	 * multiplier in every total and the amount sent for each color-size pair.
	 */
	private String nownumber = "1";
	private String key;

	/**
	 * Snapshots of the adapters' selections taken on confirm; upload reads them through colorCount
	 * and sizeCount on its worker thread.
	 */
	private List<Color> selectColor = new ArrayList<Color>();
	private List<Size> selectSize = new ArrayList<Size>();

	/**
	 * Order entries built by upload, one per color-size pair; emptied at the start of each upload.
	 */
	private JSONArray orderlist = new JSONArray();
	private int colorCount;
	private int sizeCount;
	private String cthouseid;
	private String wareid;
	private String buyaccid;
	private String wareno;
	private String jxstag;
	private Intent intent;
	private String amount;
	/**
	 * pagetag (default 0) picks which preference key upload writes on success: 0, 1 and 4 each
	 * have a key, and other values write nothing.
	 */
	private int pagetag;
	/**
	 * Prior piece count and money passed in by the caller; upload adds the new count to henumber,
	 * and for pagetag 4 derives money from henumber2.
	 */
	private String henumber;
	private String henumber2;
	private int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is cached, so inflation and the first lazyLoad happen only once; later calls
		// reuse the same view and its loaded state.
		if (view == null) {
			view = inflater.inflate(
					R.layout.activity_buy_first_order_fragment, container,
					false);
			// Set before lazyLoad so its guard can pass on this first call.
			isPrepared = true;
			lazyLoad();
		}
		// A View can have only one parent, so the cached view is detached from any previous
		// container before it is returned, otherwise adding it again throws IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@Override
	protected void lazyLoad() {
		// Setup runs only when the view exists and isVisible is also true; otherwise it returns
		// and waits for a later lazyLoad call.
		if (!isPrepared || !isVisible) {

			return;
		}
		initView();
		setListenner();
	}

	private boolean isPrepared;

	public void setListenner() {
		// Passes 1 to choiceData when the box becomes checked and 0 when unchecked, then
		// recomputes totals with whatChoice true for the color box.
		cb_color.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cb_color.isChecked()) {
					adapter.choiceData(1);
					calculator(1, true);
				} else {

					adapter.choiceData(0);
					calculator(0, true);

				}

			}
		});
		cb_size.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cb_size.isChecked()) {
					adapter2.choiceData(1);
					calculator(1, false);
				} else {

					adapter2.choiceData(0);
					calculator(0, false);
				}

			}
		});
		mNumberPicker.setModifyListener(this);
		makeSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Returns when neither grid has a selection. If only one grid has any, colorCount
				// or sizeCount is 0 and the nested loops in upload build no entries: for example,
				// 2 colors and 0 sizes give an empty amountlist. The button stays disabled until a
				// failure path in upload enables it again.
				if (adapter != null || adapter2 != null) {
					if (adapter.getData().size() == 0
							&& adapter2.getData().size() == 0) {

						return;
					}
					selectColor.clear();
					selectSize.clear();
					selectColor.addAll(adapter.getData());
					selectSize.addAll(adapter2.getData());
					colorCount = selectColor.size();
					sizeCount = selectSize.size();
					makeSure.setEnabled(false);
					upload();

				}

			}
		});
	}

	private void initView() {
		// All ware and routing data come from the hosting activity's intent on each initView call.
		accid = MainActivity.accid;
		key = SingatureUtil.getSingature(MainActivity.epid);
		priceString = getActivity().getIntent().getStringExtra("priceString");
		cthouseid = getActivity().getIntent().getStringExtra("cthouseid");
		henumber = getActivity().getIntent().getStringExtra("henumber");
		henumber2 = getActivity().getIntent().getStringExtra("henumber2");
		wareid = getActivity().getIntent().getStringExtra("wareid");
		jxstag = getActivity().getIntent().getStringExtra("jxstag");
		pagetag = getActivity().getIntent().getIntExtra("pagetag", 0);
		buyaccid = getActivity().getIntent().getStringExtra("buyaccid");
		position = getActivity().getIntent().getIntExtra("position", 0);
		mContent = getActivity();
		mNumberPicker = (NumberpickerBuy) view
				.findViewById(R.id.numberpicker);
		gg_color = (OtherGridView) view
				.findViewById(R.id.gg_channel_color);
		gg_size = (OtherGridView) view
				.findViewById(R.id.gg_channel_size);
		tv_color = (TextView) view
				.findViewById(R.id.tv_channelware_add_color);
		tv_size = (TextView) view
				.findViewById(R.id.tv_channelware_add_size);
		cb_color = (CheckBox) view.findViewById(R.id.cb_color);
		cb_size = (CheckBox) view.findViewById(R.id.cb_size);
		showNumber = (TextView) view.findViewById(R.id.brand_item);
		showMoney = (TextView) view.findViewById(R.id.sale_item);
		showNumber2 = (TextView) view.findViewById(R.id.tv_warem_quickadd_number1);
		showMoney2 = (TextView) view.findViewById(R.id.tv_warem_quickadd_number2);

		makeSure = (Button) view
				.findViewById(R.id.btn_channelware_add_save);
		if (timeTag >= 1) {

			Log.v("lk", "已经加载过了");

		} else {

			// Lists and adapters are emptied before a refetch so that entries from an earlier load
			// are not kept.
			if (adapter != null) {
				adapter.clear();
				listColor.clear();
			}
			if (adapter2 != null) {
				adapter2.clear();
				listSize.clear();
			}
			new GetWareSizeInfo().execute();
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCheckedState(int flag, boolean isChecked) {

		// flag 0 is the color grid and 1 the size grid. If a single cell is unchecked while that
		// grid's "all" box is checked, the box is cleared so it no longer claims every item.
		if (flag == 0) {
			if (cb_color.isChecked()) {
				if (!isChecked) {
					cb_color.setChecked(false);
				}
			}

		} else if (flag == 1) {
			if (cb_size.isChecked()) {
				if (!isChecked) {
					cb_size.setChecked(false);
				}
			}
		}
		Log.v("lk", "确实到了这一步" + nownumber);

		// Example: 2 colors × 3 sizes = 6, times nownumber "2" = 12 pieces; with priceString
		// "15.5" the money shown is 12 × 15.5 = 186, with 2 passed as the scale argument.
		String number = adapter.getData().size() + "";
		String number2 = adapter2.getData().size() + "";
		String amount1 = ArithUtils.mul2(number, number2, 0);
		String amount2 = ArithUtils.mul2(amount1, nownumber, 0);
		showNumber.setText(amount2);
		String moenyShow = ArithUtils.mul(priceString, amount2, 2);
		showMoney.setText(moenyShow);

	}

	// whatChoice is true when the color "select all" box was clicked, false for the size box
	private void calculator(int flag, boolean whatChoice)
	{

		// Does nothing until both adapters exist, i.e. before GetWareSizeInfo has finished.
		if (adapter == null || adapter2 == null) {

			return;
		}
		String amount1;
		if (flag == 0)
		{
			// Unchecking either box shows 0 pieces and 0 money, even if the other grid still has
			// selections.
			amount1 = "0";
		} else if (flag == 1)
		{
			// For the box just checked, the full item count from getCount() is used, and the other
			// grid's current selection size is used for the other factor. Example: 4 colors in the
			// grid, 2 sizes selected, nownumber "3" gives 4 × 2 × 3 = 24.
			if (whatChoice) {
				String number = adapter.getCount() + "";
				String number2 = adapter2.getData().size() + "";
				amount1 = ArithUtils.mul2(number, number2, 0);
			} else {
				String number = adapter.getData().size() + "";
				String number2 = adapter2.getCount() + "";
				amount1 = ArithUtils.mul2(number, number2, 0);
			}

		} else {

			// Any other flag falls back to the selection sizes of both grids.
			String number = adapter.getData().size() + "";
			String number2 = adapter2.getData().size() + "";
			amount1 = ArithUtils.mul2(number, number2, 0);
		}
		String amount2 = ArithUtils.mul2(amount1, nownumber, 0);
		showNumber.setText(amount2);
		String moenyShow = ArithUtils.mul(priceString, amount2, 2);
		showMoney.setText(moenyShow);

	}

	/**
	 * Keeps the integer part of a decimal string: "160.50" gives 160. The pointIndex > 0 test
	 * means a string that starts with '.' is passed whole to parseInt, which throws
	 * NumberFormatException.
	 */
	private int getIntMoneyNum(String sum) {

		int pointIndex = sum.indexOf(".");// 拿到点的位置
		String pointStr = sum;
		if (pointIndex > 0) {

			pointStr = sum.substring(0, pointIndex);
		}
		int finalNumInt = Integer.parseInt(pointStr);
		return finalNumInt;
	}

	/**
	 * Increment and decrement share changeTextData, which reads the count the picker already
	 * displays.
	 */
	@Override
	public void doIncrence(View showCountView) {
		changeTextData(showCountView);

	}

	@Override
	public void doDecrence(View showCountView) {
		changeTextData(showCountView);

	}

	private void changeTextData(View showCountView) {
		// The picker value is stored first, so totals computed after a later selection use it.
		TextView tv = (TextView) showCountView;
		String str = tv.getText().toString();
		nownumber = str;
		if (adapter == null || adapter2 == null) {

			return;
		}
		// The totals are shown only while both grids have a selection.
		if (adapter.getData().size() == 0 || adapter2.getData().size() == 0) {

			return;
		}
		String number = adapter.getData().size() + "";
		String number2 = adapter2.getData().size() + "";
		String amount1 = ArithUtils.mul2(number, number2, 0);
		// Example: 3 colors × 2 sizes = 6, and picker "4" gives 24 pieces.
		String amount = ArithUtils.mul2(amount1, str, 0);
		showNumber.setText(amount);

		String moenyShow = ArithUtils.mul(priceString, amount, 2);
		showMoney.setText(moenyShow);
		Log.v("lk", str);

	}

	public void showProgressBar() {
		final Activity activity = getActivity();
		// The callers run on background threads, so the dialog is created on the UI thread. It is
		// stored in the dialog field, which the result handlers later dismiss.
		if (activity != null) activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				if (dialog != null) dialog.show();
			}
		});

	}

	/**
	 * Posts "waresizeandcolor2" with wareid and buyaccid as accid, and fills listColor and
	 * listSize from colorlist and sizelist. It returns a non-null value only when result is 1;
	 * every error path shows a toast on the UI thread and returns null.
	 */
	class GetWareSizeInfo extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				String disname = "waresizeandcolor2";
				jsonObject.put("wareid", wareid);
				jsonObject.put("accid", buyaccid);
				String str = HttpUtils.doPost(disname, jsonObject, 0);

				JSONObject json = new JSONObject(str);
				// A syserror key carries a server message that is shown as-is instead of parsing
				// the lists.
				if (json.has("syserror")) {
					final String back = json.getString("syserror");
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getActivity(), back,
									Toast.LENGTH_SHORT).show();
						}
					});

				} else {

					int result = Integer.parseInt(json.getString("result"));
					if (result == 1) {

						JSONArray colorarray = json.getJSONArray("colorlist");
						JSONArray sizearray = json.getJSONArray("sizelist");
						// Marks the data as loaded before parsing the entries, so initView will
						// not request it again.
						timeTag = 2;

						for (int i = 0; i < colorarray.length(); i++) {
							JSONObject obj = colorarray.getJSONObject(i);
							String colorid = obj.getString("COLORID");
							String colorname = obj.getString("COLORNAME");
							Color color = new Color(colorid, colorname);
							listColor.add(color);

						}

						for (int i = 0; i < sizearray.length(); i++) {
							JSONObject obj = sizearray.getJSONObject(i);
							String sizeid = obj.getString("SIZEID");
							String sizname = obj.getString("SIZENAME");
							Size size = new Size(sizeid, sizname);

							listSize.add(size);
						}

						LoadingDialog.setLoadingDialogDismiss(dialog);

						// The returned text only signals success to onPostExecute, which checks it
						// for null and does not read its content.
						return "sss";

					} else {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getActivity(), "获取商品尺码,颜色失败！",
										Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						LoadingDialog.setLoadingDialogDismiss(dialog);
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_LONG).show();
					}
				});

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread: cancels any dialog still showing and drops the reference.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;

			}
			// Returns early if the fragment is no longer attached.
			if (getActivity() == null) {
				return;
			}
			// The grids and "all" boxes stay hidden unless the fetch succeeded and both lists are
			// non-empty.
			if (result == null || listColor.size() == 0 || listSize.size() == 0) {

				return;
			}

			tv_color.setVisibility(View.VISIBLE);
			tv_size.setVisibility(View.VISIBLE);
			cb_color.setVisibility(View.VISIBLE);
			cb_size.setVisibility(View.VISIBLE);
			// Until these two lines run, adapter and adapter2 are null, which calculator and
			// changeTextData check for.
			adapter = new ColorGridViewAdapter(getActivity(), listColor);
			adapter2 = new SizeGridViewAdapter(getActivity(), listSize);

			gg_color.setAdapter(adapter);
			gg_size.setAdapter(adapter2);

			// Anonymous listeners, not the fragment itself, are registered with both adapters
			// here; each clears its own "all" box and recomputes totals the same way as
			// onCheckedState.
			adapter.setOnCheckedStateListener(new ColorGridViewAdapter.onCheckedStateListener() {

				@Override
				public void onCheckedState(int flag, boolean isChecked) {
					if (cb_color.isChecked()) {
						if (!isChecked) {
							cb_color.setChecked(false);
						}
					}
					Log.v("lk", "确实到了这一步" + nownumber);

					String number = adapter.getData().size() + "";
					String number2 = adapter2.getData().size() + "";
					String amount1 = ArithUtils.mul2(number, number2, 0);
					String amount2 = ArithUtils.mul2(amount1, nownumber, 0);
					showNumber.setText(amount2);

					String moenyShow = ArithUtils.mul(priceString, amount2, 2);
					showMoney.setText(moenyShow);

				}
			});
			adapter2.setOnCheckedStateListener(new SizeGridViewAdapter.onCheckedStateListener() {

				@Override
				public void onCheckedState(int flag, boolean isChecked) {
					if (cb_size.isChecked()) {
						if (!isChecked) {
							cb_size.setChecked(false);
						}
					}
					Log.v("lk", "确实到了这一步" + nownumber);

					String number = adapter.getData().size() + "";
					String number2 = adapter2.getData().size() + "";
					String amount1 = ArithUtils.mul2(number, number2, 0);
					String amount2 = ArithUtils.mul2(amount1, nownumber, 0);
					showNumber.setText(amount2);

					String moenyShow = ArithUtils.mul(priceString, amount2, 2);
					showMoney.setText(moenyShow);

				}
			});
		}

	}

	/**
	 * Builds the order on a new thread and posts it as "addcityorderware" with cthouseid,
	 * priceString and wareid. Every UI change is posted back with runOnUiThread, and each failure
	 * path enables makeSure again.
	 */
	private void upload() {
		new Thread(new Runnable() {
			private String key;

			@Override
			public void run() {
				showProgressBar();
				key = SingatureUtil.getSingature(MainActivity.epid);
				String destroyCartUrl = Constants.HOST_NEW_JAVA_MALL
						+ "action=addcityorderware";

				try {
					// Resets the array so entries from an earlier failed attempt are not sent
					// twice.
					if (orderlist.length() != 0) {
						orderlist = new JSONArray("[]");
					}
					// One entry per color-size pair, each with amount nownumber: for example, 2
					// colors × 3 sizes with nownumber "2" give 6 entries of amount 2.
					for (int j = 0; j < colorCount; j++) {
						String color = selectColor.get(j).getColorId();// 颜色id

						for (int i = 0; i < sizeCount; i++) {
							String size = selectSize.get(i).getSizeId();// 尺码id
							JSONObject orderlist2 = new JSONObject();
							orderlist2.put("colorid", color);
							orderlist2.put("sizeid", size);
							orderlist2.put("amount", nownumber);
							orderlist.put(orderlist2);
						}
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("cthouseid", cthouseid);
					jsonObject.put("price", priceString);
					jsonObject.put("wareid", wareid);
					jsonObject.put("amountlist", orderlist);

					String str = HttpUtils.doPostBuy("addcityorderware",
							jsonObject, 0);

					JSONObject json = new JSONObject(str);
					// A syserror response shows a prompt dialog with the message and enables the
					// button for a retry.
					if (json.has("syserror")) {
						final String back = json.getString("syserror");
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								makeSure.setEnabled(true);
								ShowDialog.showPromptDialog(getActivity(),
										accid, MainActivity.accname, back);
							}
						});

					} else {
						final String back = json.getString("result");
						final String msg = json.getString("msg");
						int result = Integer.parseInt(back);

						if (result == 1) {

							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getActivity(), "保存成功！",
											Toast.LENGTH_SHORT).show();

									LoadingDialog.setLoadingDialogDismiss(dialog);
									// The selections are cleared only after a successful save.
									selectColor.clear();
									selectSize.clear();
									intent = new Intent();
									// Stores "position|newcount", where newcount is the displayed
									// count plus henumber. Example: showNumber "12", henumber "8",
									// position 3 gives "3|20" under WAREID0 or WAREID1 followed by
									// cthouseid.
									if (pagetag == 0 || pagetag == 1 || pagetag == 4   ) {
										String dataPosition;
										// Both branches produce the same text, position as a
										// string.
										if (position == 0) {

											dataPosition = position + "";
										} else {
											dataPosition = position + "";
										}
										String afternumber = ArithUtils.add2(showNumber.getText().toString(), henumber);
										String afterWareString = dataPosition + "|" + afternumber;
										
										if (pagetag == 0) {
											
											
											PrefUtility.put("WAREID0" + cthouseid, afterWareString);
										} else if(pagetag==1){
											
											PrefUtility.put("WAREID1" + cthouseid, afterWareString);
										}
										else if(pagetag==4){
											
											String  moenyhe;
											// For pagetag 4 a money part is appended: the integer
											// part of henumber2 divided by henumber, times the new
											// count. Example: "160.50" → 160, divided by 8 =
											// 20.00, × 20 = 400.00, giving "3|20|400.00" under
											// WAREID2. A zero henumber2 gives "0.00" directly.
											if (henumber2.equals("0") || henumber2.equals("0.00")) {
												
												moenyhe = "0.00";
											}else{
												
												moenyhe = ArithUtils.div(getIntMoneyNum(henumber2)+"", henumber, 2);
												moenyhe = ArithUtils.mul2(moenyhe, afternumber, 2);
												
											}
											
											afterWareString = dataPosition + "|" + afternumber + "|"+moenyhe;
											PrefUtility.put("WAREID2" + cthouseid, afterWareString);
										}
										
										
									}
									// Finishes this activity and the AddOrderActivity instance,
									// whatever the pagetag.
									getActivity().finish();
									AddOrderActivity.getInstance().finish();

								}
							});

						} else {
							// Any result other than 1 shows the server's msg and enables the
							// button again.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getActivity(), msg,
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
									makeSure.setEnabled(true);
								}
							});
						}

					}
				} catch (Exception e) {

					// Any exception, including a failed post or malformed JSON, is reported as a
					// network problem and enables the button again.
					e.printStackTrace();
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_LONG).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
							makeSure.setEnabled(true);
						}
					});
				}

			}
		}).start();
	}
}
