/*
 * Shows summary rows built from Kcpdhz records, where the hzfs mode given to the constructor fixes
 * both the row layout and which fields are filled. Each getView inflates a fresh row and, for
 * modes 0 to 2, sizes its columns with LinearLayout weights. It then binds text through a second
 * switch on the same mode; mode 3 puts a house name in the first column and keeps the layout's own
 * widths. In every mode, zero counts and a zero amount are drawn in the common_underline colour,
 * and updateData swaps in a new list and redraws.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Kcpdhz;

import java.util.List;

public class KcpdhzAdapter extends BaseAdapter {

	private List<Kcpdhz> list;
	private LayoutInflater flater;
	private Context context;
	// 汇总方式
	private int hzfs;

	public KcpdhzAdapter(Context context, List<Kcpdhz> list, int hzfs) {
		this.list = list;
		this.context = context;
		flater = LayoutInflater.from(context);
		// hzfs is fixed for the adapter's lifetime, since nothing else assigns this field;
		// switching mode needs a new adapter.
		this.hzfs = hzfs;
	}

	/**
	 * 动态刷新数据
	 * 
	 * @param list
	 */
	public void updateData(List<Kcpdhz> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView are only asked for positions below this
		// count.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row view is inflated every time; convertView is not reused
		if (true) {
			viewHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.activity_kcpdhz_item, null);
			viewHolder.warenameTxt = (TextView) convertView
					.findViewById(R.id.warename);
			viewHolder.colornameTxt = (TextView) convertView
					.findViewById(R.id.colorname);
			viewHolder.sizenameTxt = (TextView) convertView
					.findViewById(R.id.sizename);
			viewHolder.zhangmianshuTxt = (TextView) convertView
					.findViewById(R.id.zhangmianshu);
			viewHolder.shipanshuTxt = (TextView) convertView
					.findViewById(R.id.shipanshu);
			viewHolder.yingkuishuTxt = (TextView) convertView
					.findViewById(R.id.yingkuishu);
			viewHolder.yingkuijineTxt = (TextView) convertView
					.findViewById(R.id.yingkuijine);
			// Weights share the row width in proportion. In mode 0 five columns each weigh 2, so
			// each gets 2/10 of the width. The colour and size columns are set to GONE, so they
			// take no space at all.
			switch (hzfs) {
			case 0:
				viewHolder.warenameTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
				viewHolder.shipanshuTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
				viewHolder.zhangmianshuTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
				viewHolder.yingkuishuTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
				viewHolder.yingkuijineTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
				viewHolder.colornameTxt.setVisibility(View.GONE);
				viewHolder.sizenameTxt.setVisibility(View.GONE);
				break;

			// Mode 1 shows the colour column with weights 3+2+2+2+2+3, which make 14 parts, so the
			// name and amount columns each get 3/14. The size column's visibility and width are
			// left as the layout file defines them.
			case 1:
				viewHolder.colornameTxt.setVisibility(View.VISIBLE);
				viewHolder.warenameTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f));
				viewHolder.colornameTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
				viewHolder.shipanshuTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
				viewHolder.zhangmianshuTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
				viewHolder.yingkuishuTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
				viewHolder.yingkuijineTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f));
				break;

			// Mode 2 shows every column. The weights 4, 3, 3, 3, 3, 3, 4 total 23, so the name
			// column takes 4/23 of the row.
			case 2:
				viewHolder.colornameTxt.setVisibility(View.VISIBLE);
				viewHolder.sizenameTxt.setVisibility(View.VISIBLE);
				viewHolder.warenameTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4.0f));
				viewHolder.colornameTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f));
				viewHolder.sizenameTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f));
				viewHolder.shipanshuTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f));
				viewHolder.zhangmianshuTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f));
				viewHolder.yingkuishuTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f));
				viewHolder.yingkuijineTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4.0f));
				break;

			// Mode 3 and any other value land here and keep the widths and visibility from the XML
			// layout.
			default:
				break;
			}

			// Position is kept in the name cell's tag; this class never reads it.
			viewHolder.warenameTxt.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Kcpdhz kc = list.get(position);
		// Binding repeats the hzfs switch so the text shown matches the columns just laid out.
		switch (hzfs) {
		case 0:
			// Name and number share one cell, separated by a CRLF line break, so they appear on
			// two lines.
			viewHolder.warenameTxt.setText(kc.getWarename() + "\r\n"
					+ kc.getWareno());
			
			String zhangmianshu = kc.getZhangmianshu();
			// The comparison is on exact strings, so only "0" is dimmed; "0.0" or " 0" keep the
			// default colour. A null getter result would throw NullPointerException here. The
			// colour is set but never restored, which holds only because every row is freshly
			// inflated.
			if (zhangmianshu.equals("0")) {
				viewHolder.zhangmianshuTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.zhangmianshuTxt.setText(zhangmianshu);
			String shipanshu = kc.getShipanshu();
			if (shipanshu.equals("0")) {
				viewHolder.shipanshuTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.shipanshuTxt.setText(shipanshu);
			String yingkuishu = kc.getYingkuishu();
			if (yingkuishu.equals("0")) {
				viewHolder.yingkuishuTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.yingkuishuTxt.setText(yingkuishu);
			String yingkuijine = kc.getYingkuijine();
			// The amount is compared with "0.00" instead of "0", so it is dimmed only when the
			// value is formatted with exactly two decimals.
			if (yingkuijine.equals("0.00")) {
				viewHolder.yingkuijineTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.yingkuijineTxt.setText(yingkuijine);
			

			break;

		case 1:
			viewHolder.warenameTxt.setText(kc.getWarename() + "\r\n"
					+ kc.getWareno());
			// Mode 1 also fills the colour name; the size cell gets no text.
			viewHolder.colornameTxt.setText(kc.getColorname());
			String zhangmianshu1 = kc.getZhangmianshu();
			if (zhangmianshu1.equals("0")) {
				viewHolder.zhangmianshuTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.zhangmianshuTxt.setText(zhangmianshu1);
			String shipanshu1 = kc.getShipanshu();
			if (shipanshu1.equals("0")) {
				viewHolder.shipanshuTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.shipanshuTxt.setText(shipanshu1);
			String yingkuishu1 = kc.getYingkuishu();
			if (yingkuishu1.equals("0")) {
				viewHolder.yingkuishuTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.yingkuishuTxt.setText(yingkuishu1);
			String yingkuijine1 = kc.getYingkuijine();
			if (yingkuijine1.equals("0.00")) {
				viewHolder.yingkuijineTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.yingkuijineTxt.setText(yingkuijine1);
			

			break;

		case 2:
			viewHolder.warenameTxt.setText(kc.getWarename() + "\r\n"
					+ kc.getWareno());
			viewHolder.colornameTxt.setText(kc.getColorname());
			// Mode 2 fills all three descriptive cells before the same four zero checks.
			viewHolder.sizenameTxt.setText(kc.getSizename());
			String zhangmianshu2 = kc.getZhangmianshu();
			if (zhangmianshu2.equals("0")) {
				viewHolder.zhangmianshuTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.zhangmianshuTxt.setText(zhangmianshu2);
			String shipanshu2 = kc.getShipanshu();
			if (shipanshu2.equals("0")) {
				viewHolder.shipanshuTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.shipanshuTxt.setText(shipanshu2);
			String yingkuishu2 = kc.getYingkuishu();
			if (yingkuishu2.equals("0")) {
				viewHolder.yingkuishuTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.yingkuishuTxt.setText(yingkuishu2);
			String yingkuijine2 = kc.getYingkuijine();
			if (yingkuijine2.equals("0.00")) {
				viewHolder.yingkuijineTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.yingkuijineTxt.setText(yingkuijine2);
			

			break;
		// 按仓库汇总
		case 3:
			// Here the first column holds the house name, with no ware number and no colour or
			// size text.
			viewHolder.warenameTxt.setText(kc.getHousename());
			String zhangmianshu3 = kc.getZhangmianshu();
			if (zhangmianshu3.equals("0")) {
				viewHolder.zhangmianshuTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.zhangmianshuTxt.setText(zhangmianshu3);
			String shipanshu3 = kc.getShipanshu();
			if (shipanshu3.equals("0")) {
				viewHolder.shipanshuTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.shipanshuTxt.setText(shipanshu3);
			String yingkuishu3 = kc.getYingkuishu();
			if (yingkuishu3.equals("0")) {
				viewHolder.yingkuishuTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.yingkuishuTxt.setText(yingkuishu3);
			String yingkuijine3 = kc.getYingkuijine();
			if (yingkuijine3.equals("0.00")) {
				viewHolder.yingkuijineTxt
						.setTextColor(ContextCompat
								.getColor(context, R.color.common_underline));
			}
			viewHolder.yingkuijineTxt.setText(yingkuijine3);
			

			break;

		// An hzfs outside 0 to 3 leaves every cell with the layout's default text.
		default:
			break;
		}
		return convertView;
	}

	class ViewHolder {
		TextView warenameTxt;
		TextView colornameTxt;
		TextView sizenameTxt;
		TextView zhangmianshuTxt;
		TextView shipanshuTxt;
		TextView yingkuishuTxt;
		TextView yingkuijineTxt;
	}
}
