/*
 * Binds a list of Kcjgfx items to mall product rows, each showing a code, a current price, a
 * struck-through price, an optional day count and an image that Glide loads or a default picture.
 * Callers change the shared list through addItem, deleItem, the update methods and the two check
 * methods, and each of these ends with notifyDataSetChanged so the list view redraws. Setting an
 * item's locked tag to "1" shows that row's delete button. Confirming the delete dialog posts the
 * item to the server on a worker thread and, on a result of 1, removes it from the list on the UI
 * thread. The loading dialog in dialog2 is shown and dismissed through runOnUiThread, so the
 * context passed in must be an Activity.
 */
package com.calsatro.skydstore.shoppingmall.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.ScaleImageView;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class PurchasingmallAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater flater;
	/**
	 * Held by reference, so edits here also change the caller's list. Every element needs non-null
	 * locked tag and image strings, and ware id, time and number ratio strings that getIntMoneyNum
	 * can parse, or getView throws.
	 */
	private List<Kcjgfx> list;

	/**
	 * Loading dialog that showProgressBar creates on the first deletion and reuses afterwards.
	 */
	private Dialog dialog2;

	/**
	 * Sent as cthouseid in every delete request.
	 */
	private String cthouseid;

	private Effectstype effect;
	private String extraText1;
	private String extraText2;

	public PurchasingmallAdapter(Context context,
			List<Kcjgfx> list, String cthouseid) {
		super();
		this.context = context;
		this.list = list;
		this.cthouseid = cthouseid;
		flater = LayoutInflater.from(context);
		effect = Effectstype.Sidefill;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void addItem(Kcjgfx jgfx) {
		// Inserts at index 0 so the new item becomes the first row; every existing position shifts
		// by one.
		list.add(0, jgfx);
		notifyDataSetChanged();
	}

	public void deleItem(int i) {
		// Removes by index; an index outside 0..size-1 throws IndexOutOfBoundsException.
		list.remove(i);
		notifyDataSetChanged();
	}

	/**
	 * Marks every item with locked tag "1", so getView shows the delete button on each row.
	 */
	public void setAllChecked() {
		Kcjgfx jgfx;
		for (int j = 0; j < list.size(); j++) {
			jgfx = list.get(j);
			jgfx.setLockedTag("1");
			list.set(j, jgfx);
		}
		notifyDataSetChanged();
	}

	/**
	 * Only items holding "1" are reset to "0", which hides their delete buttons; other values stay
	 * as they are, and a null tag makes equals throw.
	 */
	public void setCancalChecked() {
		Kcjgfx jgfx;
		for (int j = 0; j < list.size(); j++) {
			jgfx = list.get(j);
			if (jgfx.getLockedTag().equals("1")) {
				jgfx.setLockedTag("0");
				list.set(j, jgfx);
			}
		}
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Refreshes one row in place: numRatio feeds the struck-through price, nickName is stored
	 * through setTime and feeds the current price, and bumImage becomes the image path. Both price
	 * strings must parse in getIntMoneyNum.
	 */
	public void updateNumberStatus(int position, String numRatio,
			String nickName, String bumImage) {
		Kcjgfx tdf = list.get(position);
		tdf.setNumberRatio(numRatio);
		tdf.setTime(nickName);
		tdf.setImageurl(bumImage);
		list.set(position, tdf);
		notifyDataSetChanged();
	}

	
	/**
	 * Same as updateNumberStatus, plus days stored through setWareid, which getView shows as the
	 * day count when it is at least 1.
	 */
	public void updateNumberStatus2(int position, String numRatio,
			String nickName, String bumImage,String days) {
		Kcjgfx tdf = list.get(position);
		tdf.setNumberRatio(numRatio);
		tdf.setTime(nickName);
		tdf.setImageurl(bumImage);
		tdf.setWareid(days);
		list.set(position, tdf);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the backing list with the given one rather than copying into it, so later edits act
	 * on listdata.
	 */
	public void updateData(List<Kcjgfx> listdata) {
		this.list = listdata;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A fresh row view is inflated on every call; recycled views are not reused.
		if (true) {
			holder = new Holder();
			convertView = flater.inflate(R.layout.activity_purchasingmallitem,
					null);
			holder.sortTxt = (TextView) convertView.findViewById(R.id.wareno_item);
			holder.numberTxt = (TextView) convertView.findViewById(R.id.tv_brand);
			holder.retailTxt = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.imageView = (ScaleImageView) convertView.findViewById(R.id.imageView);
			holder.rlLayout = (RelativeLayout) convertView.findViewById(R.id.kk);
			holder.addDelete = (ImageButton) convertView.findViewById(R.id.img_channelware_add_delete);
			holder.showDateTxt = (TextView) convertView.findViewById(R.id.textViewfy01);
			
			holder.sortTxt.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Final so the click listener and the worker thread below capture this exact item rather
		// than the position.
		final Kcjgfx jgfx = list.get(position);

		holder.sortTxt.setText(jgfx.getSkc());
		
		// Only tag "1" shows the delete button; any other value hides it with GONE.
		if (jgfx.getLockedTag().equals("1")) {
			holder.addDelete.setVisibility(View.VISIBLE);
		} else {
			holder.addDelete.setVisibility(View.GONE);
		}
        
		// The ware id field holds a day count here: "3.0" becomes 3 and shows "3 ", while 0 or
		// less leaves the view as the layout inflated it.
		String openday = jgfx.getWareid();
		if (getIntMoneyNum(openday)>=1) {
			holder.showDateTxt.setVisibility(View.VISIBLE);
			holder.showDateTxt.setText(getIntMoneyNum(openday)+" ");
		}
		
		// Prices are truncated to whole units before formatting: "199.9" becomes 199 through
		// getIntMoneyNum, then the double 199.0, and is shown as ￥199.00.
		DecimalFormat df=new DecimalFormat("#0.00");
		holder.retailTxt.setText("￥"+df.format(Double.parseDouble(""+getIntMoneyNum(jgfx.getTime()))));
		holder.numberTxt.setText("￥"+df.format(Double.parseDouble(""+getIntMoneyNum(jgfx.getNumberRatio()))));
		// ORs strike-through into the existing paint flags so the other flags stay set.
		holder.numberTxt.getPaint().setFlags(holder.numberTxt.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// An empty path shows the bundled default photo; otherwise Glide loads IMAGE_HOST plus the
		// path, center-cropped.
		if (!jgfx.getImageurl().equals("")) {
			Glide.with(context)
			.load(Constants.IMAGE_HOST+jgfx.getImageurl())
			.centerCrop()
			.crossFade()
			.into(holder.imageView);
		}else{
			holder.imageView.setImageResource(R.drawable.default_photo);
		}
		holder.addDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Deletion asks for confirmation first: only button 1 starts the request, and
				// button 2 just closes the dialog.
				final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
						.getInstance(context);
				dialogBuilder.withTitle("提示")
						.withTitleColor("#FFFFFFFF")
						.withMessage("确定要删除？")
						.withMessageColor("#FFFFFFFF")
						.withDialogColor("#23b9cb")
						.isCancelableOnTouchOutside(true)
						.withDuration(900).withEffect(effect)
						.withButton1Text("确定").withButton2Text("取消")
						.setButton1Click(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();

								// The HTTP call runs on a new thread, so every UI change from here
								// on is posted back with runOnUiThread.
								new Thread(new Runnable() {

									@Override
									public void run() {
										// Queues the loading dialog on the UI thread before the
										// request, so the dismiss that any branch queues later
										// runs after it.
										showProgressBar();
										String epid = SingatureUtil
												.getSingature(MainActivity.epid);
										String url = Constants.HOST_NEW_JAVA_MALL
												+ "action=delcityhouseware";

										JSONObject jsonObject = null;
										try {
											// The request body carries cthouseid and, under the
											// key wareid, the item's number.
											jsonObject = new JSONObject();
											jsonObject.put("flyang", "20150107");
											jsonObject.put("cthouseid", cthouseid);
											jsonObject.put("wareid",
													jgfx.getNumber());

											String jsonResult = HttpUtils
													.doPostBuy("delcityhouseware",
															jsonObject, 0);
											JSONObject resultJsonObj = new JSONObject(
													jsonResult);

											// A syserror key shows its text in a prompt dialog and
											// leaves the list unchanged.
											if (resultJsonObj.has("syserror")) {
												final String syserror = resultJsonObj
														.getString("syserror");
												((Activity) context)
														.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																LoadingDialog
																		.setLoadingDialogDismiss(dialog2);
																ShowDialog.showPromptDialog(
																		((Activity) context),
																		"",
																		"",
																		syserror);
															}
														});
											} else {
												// Otherwise both result and msg must be present. A
												// missing key or a non-numeric result throws into
												// the catch below.
												int result = Integer
														.parseInt(resultJsonObj
																.getString("result"));
												final String msg = resultJsonObj
														.getString("msg");
												if (result == 1) {
													((Activity) context)
															.runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	LoadingDialog
																			.setLoadingDialogDismiss(dialog2);
																	Toast.makeText(
																			context,
																			"删除成功",
																			Toast.LENGTH_SHORT)
																			.show();
																	// Removes by object rather than by position, because
																	// rows may have moved while the request ran.
																	list.remove(jgfx);
																	notifyDataSetChanged();
																}
															});
												} else {
													((Activity) context)
															.runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	LoadingDialog
																			.setLoadingDialogDismiss(dialog2);
																	Toast.makeText(
																			context,
																			msg,
																			Toast.LENGTH_SHORT)
																			.show();
																}
															});

												}
											}

										} catch (Exception e) {
											// Any failure lands here, whether from the network,
											// JSON parsing or the number parse: the dialog is
											// dismissed and a network warning toast is shown.
											e.printStackTrace();
											((Activity) context).runOnUiThread(new Runnable() {

												@Override
												public void run() {
													LoadingDialog
															.setLoadingDialogDismiss(dialog2);
													Toast.makeText(
															context,
															"您的网络不佳，请检查连接是否正常",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
										}
									}
								}).start();
							}
						}).setButton2Click(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						}).show();

			}
		});
		return convertView;
	}
	

	/**
	 * Keeps the digits before the first dot and parses them as an int: "12.80" gives 12 and "7"
	 * gives 7. A dot at index 0, an empty string or a value beyond int range makes parseInt throw
	 * NumberFormatException.
	 */
	private int getIntMoneyNum(String financenums) {
		if (financenums.indexOf(".") > 0) {
			financenums = financenums.substring(0,
					financenums.indexOf("."));
		}
		return Integer.parseInt(financenums);
	}
	/**
	 * Row view references, filled once per inflation in getView.
	 */
	class Holder {
		ImageButton addDelete;
		TextView sortTxt;
		TextView numberTxt;
		TextView retailTxt;
		ScaleImageView imageView;
		TextView showDateTxt;
		RelativeLayout rlLayout;
	}

	/**
	 * Shows the shared loading dialog on the UI thread and creates it on first use. It may be
	 * called from any thread.
	 */
	public void showProgressBar() {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog2 != null) {
					dialog2.show();
				} else {
					dialog2 = LoadingDialog.getLoadingDialog(context);
					dialog2.show();
				}
			}
		});
	}

}
