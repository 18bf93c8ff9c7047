package com.calsatro.skydstore.bill.bookadapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.bill.model.NewRecordGridViewModel;
import com.calsatro.skydstore.bill.view.ViewHolders;

import java.util.List;

/**
 * 记账类别图标的网格：图标、说明文字，选中的一项显示选中标记
 */
public class NewRecordGridViewAdapter extends CommonAdapter<NewRecordGridViewModel> {

	public NewRecordGridViewAdapter(Context context, List<NewRecordGridViewModel> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolders holder, NewRecordGridViewModel item) {
		ImageView ivIcon = (ImageView) holder.getView(R.id.listitem_image);
		TextView tvDes = (TextView) holder.getView(R.id.tv_item_new_record_gridview_des);
		ImageView ivFlag = (ImageView) holder.getView(R.id.iv_flag_new_record);

		ivIcon.setImageResource(item.getResId());
		tvDes.setText(item.getDes());
		if (item.isSelected()) {
			ivFlag.setVisibility(View.VISIBLE);
		} else {
			ivFlag.setVisibility(View.GONE);
		}
	}
}
