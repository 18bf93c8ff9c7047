/*
 * Shows item entries as rows with a sort name, a price, a retail figure, an skc value and a
 * picture, and opens a picture screen on tap when the entry has an image path. getView formats two
 * numeric strings on each bind: the retail ratio loses its trailing zeros, and the price ratio is
 * padded to two decimal places behind a ￥ sign. The list passed in is kept and changed in place by
 * the add, delete and update methods.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.OrderMeetImageActivity;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.view.ScaleImageView;

import java.util.List;

public class OrderMeetAllAdapter extends BaseAdapter {

	private List<Kcjgfx> list;

	private Context context;
	private LayoutInflater flater;
	/**
	 * Scratch values overwritten on each getView call; they carry nothing from one row to the
	 * next.
	 */
	private String retailRadioText, retailText, spareText, omid;

	class ViewHolder {
		RelativeLayout rlLayout;
		TextView sortTxt, numberTxt, retailTxt, numberRadioTxt;
		ScaleImageView imageView;
	}

	public OrderMeetAllAdapter(Context context, List<Kcjgfx> list,
			String omid) {
		this.context = context;
		this.list = list;
		this.omid = omid;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// There is no null check, so the list must be non-null whenever the view asks for a count.
		return list.size();
	}

	public void addItem(Kcjgfx jgfx) {
		this.list.add(0, jgfx);
		this.notifyDataSetChanged();
	}

	public void deleItem(int position) {
		list.remove(position);
		this.notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		this.notifyDataSetChanged();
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
	 * Writes the id as text into the entry's retail ratio, which getView then shows in the retail
	 * column.
	 */
	public void updateNumberStatus(int position, int id) {
		Kcjgfx jgfx = list.get(position);
		jgfx.setRetailRadio("" + String.valueOf(id));

		list.set(position, jgfx);
		this.notifyDataSetChanged();
	}

	public void updateData(List<Kcjgfx> list2) {
		this.list = list2;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		// 每次都重新加载布局，不复用convertView
		if (true) {
			holder = new ViewHolder();
			view = flater.inflate(R.layout.fragment_allordermeet_item, null);
			holder.sortTxt = (TextView) view.findViewById(R.id.wareno_item);
			holder.numberTxt = (TextView) view.findViewById(R.id.warename_item);
			holder.numberRadioTxt = (TextView) view
					.findViewById(R.id.typename_item);
			holder.retailTxt = (TextView) view.findViewById(R.id.brand_item);
			holder.imageView = (ScaleImageView) view
					.findViewById(R.id.imageView);
			holder.rlLayout = (RelativeLayout) view.findViewById(R.id.kk);
			holder.sortTxt.setTag(position);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Kcjgfx jgfx = list.get(position);
		holder.sortTxt.setText(jgfx.getSortName());//货号
		retailRadioText = jgfx.getRetailRadio();
		retailText = jgfx.getRetail();
		// Example: "0.00" becomes "0"; "12.50" loses its trailing zero to give "12.5"; "3.00"
		// becomes "3." and then "3". The dot check keeps a whole number such as "120" intact.
		if (retailRadioText.equals("0.00")) {
			retailRadioText = "0";
		} else {
			if (!retailRadioText.equals("0.00")) {
				if (retailRadioText.indexOf(".") > 0) {
					retailRadioText = retailRadioText.replaceAll("0+?$", "");// 去掉后面无用的零
					retailRadioText = retailRadioText.replaceAll("[.]$", "");// 如小数点后面全是零则去掉小数点
				}

			}
		}

		// Pads to two decimals: "12.5" shows as "￥12.50" and "12" as "￥12.00". With more than two
		// digits after the dot, neither branch sets the text, so the inflated text stays.
		String numstring = jgfx.getNumberRatio();
		int bitPos = numstring.indexOf(".");
		if (bitPos >= 0) {
			int numOfBits = numstring.length() - bitPos - 1;
			if (numOfBits == 1) {
				holder.numberTxt.setText("￥" + jgfx.getNumberRatio() + "0");
			} else if (numOfBits == 2) {
				holder.numberTxt.setText("￥" + jgfx.getNumberRatio());
			}
		} else {
			holder.numberTxt.setText("￥" + jgfx.getNumberRatio() + ".00");
		}
		
		// The trimmed retail ratio is followed directly by the retail text, with no separator.
		holder.retailTxt.setText(retailRadioText+retailText);
		holder.numberRadioTxt.setText(jgfx.getSkc());//skc号

		// An empty image path shows the default photo; getImageurl must not return null, or equals
		// throws.
		if (!jgfx.getImageurl().equals("")) {// Image_url
			Glide.with(context).load(Constants.IMAGE_HOST + jgfx.getImageurl()).centerCrop()
					.crossFade().into(holder.imageView);
		} else {
			holder.imageView.setImageResource(R.drawable.default_photo);
		}

		// Taps do nothing for entries without an image; otherwise the number, image path, skc and
		// sort name are passed to the picture screen.
		holder.rlLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!jgfx.getImageurl().equals("")) {// Image_url
					Intent intent = new Intent(context,
							OrderMeetImageActivity.class);
					intent.putExtra("id", jgfx.getNumber());
					intent.putExtra("imagename", jgfx.getImageurl());
					intent.putExtra("warename", jgfx.getSkc());// 货名
					intent.putExtra("wareno", jgfx.getSortName());// 货号
					context.startActivity(intent);
					Log.v("lk", "====================>名称是" + jgfx.getImageurl());
				}
			}
		});

		return view;
	}

}
