/*
 * Feeds a grid with one cell per ImageItem in a caller-supplied list, plus one extra trailing cell
 * after the last item. Each item cell shows the item's warename as text, shows a flag icon when
 * moditag is "1", and picks a background from the icon_addtype drawables by the numeric string in
 * wareno. The trailing cell hides llom, and shows or hides llom2 depending on the size given to
 * the constructor. Every mutator calls notifyDataSetChanged so the grid redraws from the current
 * list.
 */
package com.calsatro.skydstore.bill.bookadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class InComeBookAddCardsAdapter extends BaseAdapter {
	/**
	 * Replaced on every getView call, so it only ever refers to the holder of the most recently
	 * built cell.
	 */
	private ViewHolder viewHolder = null;
	private Context context;
	private LayoutInflater inflater; // 视图容器
	/**
	 * Kept by reference, so clear() and deleItem() change the caller's own list.
	 */
	private List<ImageItem> list; // 适配器全局变量集合
	private List<ImageItem> selectString = new ArrayList<ImageItem>();
	/**
	 * Only read when drawing the trailing cell, where the value 15 hides llom2.
	 */
	private int size;

	/** 构造函数 分别是 Context 图片列表 尺寸(int) */
	public InComeBookAddCardsAdapter(Context context, List<ImageItem> list2,
			int size) {
		this.context = context;
		this.list = list2;
		this.size = size;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Empties both the caller's list and the getData list, leaving only the trailing cell, since
	 * getCount then returns 1.
	 */
	public void clear() {

		this.list.clear();
		this.selectString.clear();
		notifyDataSetChanged();
	}

	public void updateData(List<ImageItem> list2) {
		// Takes the new list by reference instead of copying it, so later clear or deleItem calls
		// act on list2 itself.
		list = list2;
		notifyDataSetChanged();
	}

	/**
	 * Edits the item in place: imageName becomes its warename and imgindex its wareno, which
	 * getView maps to an icon, e.g. imgindex "4" shows icon_addtype5. The position must be below
	 * list.size().
	 */
	public void updateSingleStatus(int position, String imageName,
			String imgindex) {
		ImageItem imageItem = list.get(position);
		imageItem.setWarename(imageName);
		imageItem.setWareno(imgindex);
		list.set(position, imageItem);
		notifyDataSetChanged();
	}

	/**
	 * Here the imageName argument goes into wareno and book into warename, the reverse of
	 * updateSingleStatus; colortag is stored but getView never reads it.
	 */
	public void updateStatus(int position, String imageName, String book,
			String colortag) {
		ImageItem imageItem = list.get(position);
		imageItem.setWareno(imageName);
		imageItem.setWarename(book);
		imageItem.setColortag(colortag);
		list.set(position, imageItem);
		notifyDataSetChanged();
	}

	// 刪除圖片
	public void deleItem(int position) {
		// Later items shift down one position; the trailing cell stays last because getCount is
		// recomputed from list.size().
		list.remove(position);
		notifyDataSetChanged();
	}

	/** 返回可选结果数据 */
	public List<ImageItem> getData() {
		// Returns the live list rather than a copy, so a later clear() also empties what the
		// caller holds.
		return selectString;
	}

	/**
	 * The extra one is the trailing cell: with 3 items, positions 0 to 2 are items and position 3
	 * is the trailing cell.
	 */
	@Override
	public int getCount() {
		return (list.size() + 1);
	}

	/**
	 * Valid only below list.size(); the trailing position has no backing item, so list.get throws
	 * there.
	 */
	@Override
	public ImageItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Inflates a fresh layout on every call and ignores convertView, so no cell view is reused
	 * while scrolling.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = new ViewHolder();
		convertView = inflater.inflate(R.layout.bookitem_addrecord_gridview,
				null);
		viewHolder.iv = (ImageView) convertView
				.findViewById(R.id.iv_flag_new_record);
		viewHolder.iv_show = (ImageView) convertView
				.findViewById(R.id.listitem_image);
		viewHolder.llom = (LinearLayout) convertView.findViewById(R.id.llom);
		viewHolder.llom2 = (LinearLayout) convertView.findViewById(R.id.llom2);
		viewHolder.wareName_tv = (TextView) convertView
				.findViewById(R.id.tv_item_new_record_gridview_des);// 图片说明文字
		viewHolder.show_tv2 = (TextView) convertView
				.findViewById(R.id.show_tv2);
		// A position equal to list.size() is the trailing cell counted by getCount.
		if (position != list.size()) {

			// 加载圖片
			ImageItem imageItem = list.get(position);
			viewHolder.wareName_tv.setText(imageItem.getWarename());
			// moditag and wareno must be non-null for every item, since equals is called on them
			// directly.
			if (imageItem.getModitag().equals("1")) {
				viewHolder.iv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv.setVisibility(View.GONE);
			}
			// Maps wareno "0" through "29" to the icon numbered one higher, so "12" selects
			// icon_addtype13.
			if(imageItem.getWareno().equals("0")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype1));
			}else if(imageItem.getWareno().equals("1")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype2));
			}else if(imageItem.getWareno().equals("2")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype3));
			}else if(imageItem.getWareno().equals("3")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype4));
			}else if(imageItem.getWareno().equals("4")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype5));
			}else if(imageItem.getWareno().equals("5")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype6));
			}else if(imageItem.getWareno().equals("6")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype7));
			}else if(imageItem.getWareno().equals("7")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype8));
			}else if(imageItem.getWareno().equals("8")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype9));
			}else if(imageItem.getWareno().equals("9")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype10));
			}else if(imageItem.getWareno().equals("10")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype11));
			}else if(imageItem.getWareno().equals("11")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype12));
			}else if(imageItem.getWareno().equals("12")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype13));
			}else if(imageItem.getWareno().equals("13")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype14));
			}else if(imageItem.getWareno().equals("14")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype15));
			}else if(imageItem.getWareno().equals("15")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype16));
			}else if(imageItem.getWareno().equals("16")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype17));
			}else if(imageItem.getWareno().equals("17")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype18));
			}else if(imageItem.getWareno().equals("18")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype19));
			}else if(imageItem.getWareno().equals("19")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype20));
			}
			else if(imageItem.getWareno().equals("20")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype21));
			}
			else if(imageItem.getWareno().equals("21")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype22));
			}
			else if(imageItem.getWareno().equals("22")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype23));
			}else if(imageItem.getWareno().equals("23")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype24));
			}
			else if(imageItem.getWareno().equals("24")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype25));
			}
			else if(imageItem.getWareno().equals("25")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype26));
			}else if(imageItem.getWareno().equals("26")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype27));
			}
			else if(imageItem.getWareno().equals("27")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype28));
			}
			else if(imageItem.getWareno().equals("28")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype29));
			}
			else if(imageItem.getWareno().equals("29")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype30));
			}
			else{
				// Any other wareno, such as "30", falls back to icon_addtype1, the same icon as
				// "0".
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype1));
			}
			
				
		} else {
			// The trailing cell never shows llom; llom2 is hidden only when the constructor got
			// size 15.
			if (size==15) {
				viewHolder.llom2.setVisibility(View.GONE);
			} else {
				viewHolder.llom2.setVisibility(View.VISIBLE);
			}
			viewHolder.llom.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** listItem组件 */
	class ViewHolder {
		ImageView iv_show; // 显示的图片
		LinearLayout llom, llom2; // 未选择遮罩
		ImageView iv; // 选择对号
		TextView wareName_tv, show_tv2; // 图片名称
	}
}
