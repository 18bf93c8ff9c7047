/*
 * Shows GuestType entries in a list, each row giving the VtName value and the discount. Add,
 * replace, remove, clear and whole-list replacement each call notifyDataSetChanged. New entries go
 * to the head of the list, and the list passed in is shared with the caller, not copied.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.GuestType;

import java.util.List;

public class GuestTypeAdapter extends BaseAdapter {			
			
		private LayoutInflater flater;
		private List<GuestType> list;
		private Context context;
		
		public GuestTypeAdapter(Context context,List<GuestType> list ) {
			this.context = context;
			this.list = list;
			this.flater = LayoutInflater.from(context);
		}
		
		//会员种类 数据
		public void onDateChange(List<GuestType> list){
			
			// Replaces the reference, so later upData, deleteData and addItem calls act on the new
			// list.
			this.list = list;
			notifyDataSetChanged();
		}
		//修改数据
		public void upData(int index, GuestType guestType){
			
			// index must be an existing position; otherwise List.set throws and nothing is
			// redrawn.
			list.set(index, guestType);
			notifyDataSetChanged();
		}
		//删除数据
		public int deleteData(int index){
			
			// index must be an existing position. The method returns the row count after removal.
			list.remove(index);
			notifyDataSetChanged();
			
			return getCount();
		}
		//新增操作添加数据
		public int addItem(GuestType g){
			
			// Inserting at index 0 shifts every existing entry down one position, so positions the
			// caller saved earlier no longer match.
			list.add(0, g);	//添加到List头部
			notifyDataSetChanged();
			return getCount();
		}
		
		 public void clear() {
		        list.clear();//清空list链表
		        notifyDataSetChanged();
		 }


		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			ViewHolder vh;
			// 每次都重新创建视图，不复用
			if (true) {
				vh = new ViewHolder();
				v = flater.inflate(R.layout.activity_guesttype_item, null);
				vh.vtName = (TextView) v.findViewById(R.id.txtview_gt_i);
				vh.discountTxt = (TextView) v.findViewById(R.id.txtview2_gt_i);
				vh.vtName.setTag(pos);
				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}
				// Each row reads the entry at pos and shows only its VtName value and discount.
				GuestType guestType = list.get(pos);
				vh.vtName.setText(guestType.getVtName());
				vh.discountTxt.setText(guestType.getDiscount());//折扣
				
			return v;
		}

		class ViewHolder {

			TextView vtName; 	//会员种类
			TextView discountTxt; //折扣
		}
	}
