/*
 * Binds a list of Jxchz records to list rows. Each row shows three text fields directly, a fourth
 * parsed as a number and shown with two decimals, and an icon chosen from getJingxiao. A row view
 * is inflated once and its child views are cached in a ViewHolder stored as the view's tag, so
 * recycled views skip findViewById. The constructor's childsize decides which row hides its
 * separator line.
 */
package com.calsatro.skydstore.bill.bookadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;

import java.text.DecimalFormat;
import java.util.List;

public class BookWorkoutDetailInfoAdapter extends BaseAdapter{
	/**
	 * The caller's list itself is kept, not a copy, so row count and contents follow whatever that
	 * list holds when the list view next asks.
	 */
	private List<Jxchz> mOrderList;
	private Context mcontext;
	/**
	 * Fetched once in the constructor so getView does not look up the inflater for every row.
	 */
	private LayoutInflater flater;
	/**
	 * mstring is overwritten on every getView call with that row's getDiaoru value, so it only
	 * ever holds the value of the most recently bound row.
	 */
	private String direction,mstring;
	/**
	 * Only the row whose index equals childsize-1 hides its separator; with childsize 3 row 2 has
	 * no line, and with childsize 0 no index matches -1, so every row shows it.
	 */
	private int childsize,groupposition;
	private String summaryMode;
	private int childposition;
	
	public BookWorkoutDetailInfoAdapter(Context mcontext, List<Jxchz> orderList,String summaryMode,int childsize,int groupposition,String direction) {
		this.mcontext = mcontext;
		mOrderList = orderList;
		this.direction = direction;
		this.summaryMode = summaryMode;
		this.childsize = childsize;
		this.groupposition = groupposition;
		flater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() { //循环次数，多少行？
		// One row per record; an empty list gives zero rows and getView is never called.
		return mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holer = null;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// children are looked up once.
		if (convertView == null) {
			holer = new ViewHolder();
			convertView = flater.inflate(R.layout.activity_addbook_item,null);
			holer.tvName = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumber);
			holer.tvNumber = (TextView) convertView.findViewById(R.id.tv_wareouth_notedate);
			holer.tvPrice = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumber2);
			holer.tvMoney = (TextView) convertView.findViewById(R.id.tv_wareouth_notedate2);
			holer.iv_show = (ImageView) convertView.findViewById(R.id.listitem_image);
			holer.llom = (RelativeLayout) convertView.findViewById(R.id.llom2);
			holer.llom2 = (LinearLayout) convertView.findViewById(R.id.linearLayout3);
			holer.llomline = (View)convertView.findViewById(R.id.llomline);
			// The holder is attached as the tag so the else branch can recover it; this cast only
			// works if every recycled view passed back was built here.
			convertView.setTag(holer);
		} else {
			holer = (ViewHolder) convertView.getTag();
		}

		// getItem returns Object, so the record is cast back before its fields are read.
		Jxchz image=(Jxchz)getItem(position);
			mstring = image.getDiaoru();
			holer.tvName.setText(mstring);
			holer.tvPrice.setText(image.getRetail());
			holer.tvMoney.setText(image.getSort2());
			// Visibility is set in both branches because a recycled view may still carry the state
			// of the row it showed before.
			if(position==childsize-1){
				holer.llomline.setVisibility(View.GONE);
			} else {
				holer.llomline.setVisibility(View.VISIBLE);
			}
			// "#0.00" gives at least one integer digit and exactly two decimals, so "5" shows as
			// "5.00" and "3.456" as "3.46".
			DecimalFormat formater = new DecimalFormat("#0.00");
			String startString = image.getSort3();
			// getSort3 must hold numeric text: Double.parseDouble throws on null or non-numeric
			// strings, which aborts binding this row.
			holer.tvNumber.setText(formater.format(Double.parseDouble(startString)));

			// The text "n" for n from 0 to 29 selects icon_addtype(n+1), so "12" gives
			// icon_addtype13. Matching is exact string comparison, so "05" or " 5" fall to the
			// default. Every branch sets a background, so a recycled row never keeps a stale icon.
			if (image.getJingxiao().equals("0")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype1));
			} else if (image.getJingxiao().equals("1")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype2));
			} else if (image.getJingxiao().equals("2")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype3));
			} else if (image.getJingxiao().equals("3")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype4));
			} else if (image.getJingxiao().equals("4")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype5));
			} else if (image.getJingxiao().equals("5")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype6));
			} else if (image.getJingxiao().equals("6")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype7));
			} else if (image.getJingxiao().equals("7")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype8));
			} else if (image.getJingxiao().equals("8")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype9));
			} else if (image.getJingxiao().equals("9")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype10));
			} else if (image.getJingxiao().equals("10")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype11));
			} else if (image.getJingxiao().equals("11")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype12));
			} else if (image.getJingxiao().equals("12")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype13));
			} else if (image.getJingxiao().equals("13")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype14));
			} else if (image.getJingxiao().equals("14")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype15));
			} else if (image.getJingxiao().equals("15")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype16));
			} else if (image.getJingxiao().equals("16")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype17));
			} else if (image.getJingxiao().equals("17")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype18));
			} else if (image.getJingxiao().equals("18")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype19));
			} else if (image.getJingxiao().equals("19")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype20));
			} else if (image.getJingxiao().equals("20")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype21));
			} else if (image.getJingxiao().equals("21")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype22));
			} else if (image.getJingxiao().equals("22")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype23));
			} else if (image.getJingxiao().equals("23")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype24));
			} else if (image.getJingxiao().equals("24")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype25));
			} else if (image.getJingxiao().equals("25")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype26));
			} else if (image.getJingxiao().equals("26")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype27));
			} else if (image.getJingxiao().equals("27")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype28));
			} else if (image.getJingxiao().equals("28")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype29));
			} else if (image.getJingxiao().equals("29")){
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype30));
			} else {
				// Any unmatched code shows the same icon as "0".
				holer.iv_show.setBackground(mcontext.getResources().getDrawable(R.drawable.icon_addtype1));
			}
			
		return convertView;
	}
	
	/**
	 * One holder per inflated row view, holding its child views.
	 */
	class ViewHolder {
		TextView tvName;
		TextView tvNumber;
		TextView tvPrice;
		TextView tvMoney;
		ImageView iv_show;
		RelativeLayout llom;
		LinearLayout llom2;
		View llomline;
	}
	
}
