/*
 * Shows summary rows (SortBean) in a ListView. Each row has a label built from sort1 and sort2,
 * optional color and size columns taken from sort3 and sort4, and the amount, SKU and money.
 * updateDate swaps in a new list and redraws.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.SortBean;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

public class CxcghzzlAdapter extends BaseAdapter
{

	private Context context;
	private List<SortBean> list;
	private LayoutInflater inflater;

	public CxcghzzlAdapter(Context context, List<SortBean> list)
	{
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so no rows are shown.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void updateDate(List<SortBean> list)
	{
		// Replaces the list by reference, then redraws every row.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// a fresh row view is always inflated; recycled views are not reused
		if (true)
		{
			viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.activity_cxcghzzl_item, null);
			viewHolder.sort1Txt = (TextView) contentView.findViewById(R.id.sunmmary_item);
			viewHolder.amountTxt = (TextView) contentView.findViewById(R.id.amount_item);
			viewHolder.colorTxt = (TextView) contentView.findViewById(R.id.color_item);
			viewHolder.sizeTxt = (TextView) contentView.findViewById(R.id.size_item);
			viewHolder.SKUTxt = (TextView) contentView.findViewById(R.id.SKU_item);
			viewHolder.currTxt = (TextView) contentView.findViewById(R.id.curr_item);

			// The row's position is kept as the tag of sort1Txt.
			viewHolder.sort1Txt.setTag(position);
			contentView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) contentView.getTag();
		}

		SortBean sortbean = list.get(position);
		String sort1 = sortbean.getSort1();
		String sort2 = sortbean.getSort2();
		String sort3 = sortbean.getSort3();
		String sort4 = sortbean.getSort4();

		// A null sort1 becomes "" so the equals and trim calls below do not throw.
		if (TextUtils.isEmpty(sort1))
		{
			sort1 = "";
		}

		// When sort1 is "12", sort2 alone is the label and colorTxt shows sort4 above sort3, so
		// sort4 "A" and sort3 "B" give "A\r\nB"; sizeTxt is left untouched.
		if (sort1.equals("12"))
		{
			viewHolder.sort1Txt.setText(sort2);
			viewHolder.colorTxt.setVisibility(View.VISIBLE);
			viewHolder.colorTxt.setText(sort4 + "\r\n" + sort3);
		} else
		{
			// Otherwise sort2 goes on the line above sort1, and trim drops the trailing break when
			// sort1 is empty: sort2 "X" with sort1 "" gives "X\r\n", which becomes "X".
			if (!TextUtils.isEmpty(sort2))
			{
				sort1 = sort2 + "\r\n" + sort1;
			}
			viewHolder.sort1Txt.setText(sort1.trim());
			// The color and size columns are changed only when their value is non-empty; because
			// each row is freshly inflated, the others keep the layout's initial state.
			if (!TextUtils.isEmpty(sort3))
			{
				viewHolder.colorTxt.setVisibility(View.VISIBLE);
				viewHolder.colorTxt.setText(sort3);
			}
			if (!TextUtils.isEmpty(sort4))
			{
				viewHolder.sizeTxt.setVisibility(View.VISIBLE);
				viewHolder.sizeTxt.setText(sort4);
			}
		}

		String amount = sortbean.getAmount();
		viewHolder.amountTxt.setText(amount);

		String sku = sortbean.getSKU();
		viewHolder.SKUTxt.setText(sku);

		viewHolder.currTxt.setText(ArithUtils.format(0, sortbean.getCurr()));

		return contentView;
	}

	class ViewHolder
	{
		TextView sort1Txt, amountTxt, colorTxt, sizeTxt, SKUTxt, currTxt;
	}
}
