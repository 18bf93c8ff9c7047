/*
 * Shows one stock grid per warehouse: position i pairs mOrderList.get(i), a list of {sizeId,
 * colorId, quantity} string arrays, with listHouseName.get(i) as its title. getView builds one
 * TableRow per size with one cell per colour, fills each cell from the matching array, then reads
 * the cell texts back to write a grand total, a subtotal per size and a subtotal per colour. The
 * size and colour lists are shared by every position, and listEt is a single field reused by each
 * getView call.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;

import java.util.ArrayList;
import java.util.List;

//盘点adapter
public class InventroyDatailAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater flater;
	private List<List<String[]>> mOrderList;
	private List<String[]> listinnerKc;

	private List<Size> listSize;
	private List<Color> listColor;
	/**
	 * Cells of the position being bound, in size-major order: the cell for size i and colour j
	 * sits at index i*listColor.size()+j, so with 3 colours size 1, colour 2 is index 5.
	 */
	private List<TextView> listEt =new ArrayList<TextView>();
	private List<String> listHouseName;

	public InventroyDatailAdapter(Context context, List<Size> listSize2,
			List<Color> listColor2,List<String> listHouseName2,List<List<String[]>> listheKc) {
		this.mcontext = context;
		this.listSize = listSize2;
		this.listColor = listColor2;
		this.listHouseName = listHouseName2;
		// listHouseName needs an entry for every position of listheKc, since getView reads both
		// lists by the same index.
		this.mOrderList = listheKc;
		this.flater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mOrderList == null ? 0 : mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.activity_inventroyitem, null);
			viewHolder.showhousename = (TextView) convertView
					.findViewById(R.id.housename);
			viewHolder.hejiTxt = (TextView)convertView.findViewById(R.id.heji);
			viewHolder.table = (TableLayout) convertView
					.findViewById(R.id.tablelayout);
			viewHolder.ll_color = (LinearLayout) convertView
					.findViewById(R.id.linear_colorlist);
			viewHolder.ll_size = (LinearLayout) convertView
					.findViewById(R.id.lineare_sizelist);
			viewHolder.ll_amount = (LinearLayout) convertView
					.findViewById(R.id.linear_amountlist);
			
			
			viewHolder.ll_amount2 = (LinearLayout) convertView
					.findViewById(R.id.linear_amountlist2);
			viewHolder.ll_quick_input = (LinearLayout) convertView.findViewById(R.id.linear_quick_input);
			
			viewHolder.showhousename.setTag(position);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row keeps its holder, so these five containers are emptied to rebuild the
			// grid instead of appending a second copy of the previous warehouse's cells and
			// labels.
			viewHolder.ll_size.removeAllViews();
			viewHolder.ll_amount2.removeAllViews();
			viewHolder.ll_color.removeAllViews();
			viewHolder.ll_amount.removeAllViews();
			viewHolder.table.removeAllViews();
		}
		listinnerKc = mOrderList.get(position);

		String houseName = listHouseName.get(position);

		viewHolder.showhousename.setText(houseName);

		// 铺内部的尺寸
		for (int i = 0; i < listSize.size(); i++) {
			TextView tv = new TextView(mcontext);
			// setWidth takes pixels, so each cell is 150 px wide; the height is the common_height
			// dimension converted to pixels and truncated to an int.
			tv.setWidth(150);
			tv.setHeight((int) mcontext.getResources().getDimension(
					R.dimen.common_height));
			tv.setText(listSize.get(i).getSizeName());
			tv.setGravity(Gravity.CENTER);
			viewHolder.ll_size.addView(tv);
		}
		// 铺内部的小计
		TextView tv_amount = new TextView(mcontext);
		tv_amount.setWidth(150);
		tv_amount.setHeight((int) mcontext.getResources().getDimension(
				R.dimen.common_height));
		tv_amount.setText("小计");
		tv_amount.setGravity(Gravity.CENTER);
		viewHolder.ll_size.addView(tv_amount);
		
		
		
		// One placeholder per size, overwritten later with that size's subtotal by child index, so
		// this count must equal listSize.size().
		for(int i=0;i<listSize.size();i++){
			TextView tv = new TextView(mcontext);
			tv.setText("0");
			tv.setWidth(150);
			tv.setHeight((int) mcontext.getResources().getDimension(
					R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			viewHolder.ll_amount2.addView(tv);
		}

		// 铺内尺码的颜色为列表
		for (int i = 0; i < listColor.size(); i++) {
			TextView tv = new TextView(mcontext);
			tv.setText(listColor.get(i).getColorName());
			tv.setWidth(150);
			tv.setHeight((int) mcontext.getResources().getDimension(
					R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			viewHolder.ll_color.addView(tv);
		}
		// 铺内尺码颜色对报的数量
		for (int i = 0; i < listColor.size(); i++) {
			TextView tv = new TextView(mcontext);
			tv.setText("0");
			tv.setWidth(150);
			tv.setHeight((int) mcontext.getResources().getDimension(
					R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			viewHolder.ll_amount.addView(tv);
		}
		
		// listEt is shared across calls, so it is emptied before this position's cells are
		// collected.
		if(!listEt.isEmpty()){
			listEt.clear();
		}
		for (int i = 0; i < listSize.size(); i++) {
			TableRow tablerow = new TableRow(mcontext);
			for (int j = 0; j < listColor.size(); j++) {

				TextView et = new TextView(mcontext);	
				et.setHint("0");
				et.setTextColor(mcontext.getResources().getColor(
						R.color.font_text_color));
				et.setWidth(150);
				et.setGravity(Gravity.CENTER);
				et.setHeight((int) mcontext.getResources().getDimension(
						R.dimen.common_height));
				listEt.add(et);
				// Matches size id at index 0 and colour id at index 1 and shows the quantity at
				// index 2; if several entries match, the last one wins, and with no match the cell
				// keeps empty text and only shows the "0" hint.
				for (int k = 0; k < listinnerKc.size(); k++) {

					String sizeid = listSize.get(i).getSizeId();
					String colorid = listColor.get(j).getColorId();
					String kcArray[] = listinnerKc.get(k);
					// 尺码和颜色相对应
					if (sizeid.equals(kcArray[0]) && colorid.equals(kcArray[1])) {
						et.setText(kcArray[2]);
					}
				}

				// The length filter is set after setText, so a stored quantity is shown and summed
				// in full.
				et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						4) });
				tablerow.addView(et);
			}
			// Each table row fills the table width, has the common_height height and layout weight
			// 1.
			LayoutParams params2 = new LayoutParams(
					LayoutParams.FILL_PARENT,
					(int) mcontext.getResources().getDimension(
							R.dimen.common_height), 1);
			viewHolder.table.addView(tablerow, params2);

		}
		//合计
		int sum=0;
		// Empty text (no stock entry) and a lone "+" or "-" count as 0; any other non-integer text
		// throws NumberFormatException. Example with sizes S, M, colours red, blue and entries
		// S/red=2, M/red=3, M/blue=1: the total is 6.
		for(int i=0;i<listEt.size();i++){
			int m = 0;
			//合计
			String input = listEt.get(i).getText().toString();
			if (TextUtils.isEmpty(input) || input.equals("+") || input.equals("-")) {
				m=0;	
			}else {
				m = Integer.parseInt(input);
			}
			
			sum+=m;
		}
			
		viewHolder.hejiTxt.setText(sum + "");
		
		
		//小计
		for(int i=0;i<listSize.size();i++){
			//小计
			int sum2=0;
			for(int j=0;j<listColor.size();j++){
				int m = 0;
				// With C colours, size i's cells occupy indexes i*C to i*C+C-1; in the example
				// size S sums to 2 and M to 4.
				int index = i*listColor.size();
				String color_amount = listEt.get(index+j).getText().toString();
				if(TextUtils.isEmpty(color_amount) || color_amount.equals("+") || color_amount.equals("-")){
					color_amount = "0";
				}
			 m = Integer.parseInt(color_amount);
				sum2+=m;
				 
			}
			// Child i of ll_amount2 is the placeholder created for size i above.
			TextView childView = (TextView)viewHolder.ll_amount2.getChildAt(i);
			childView.setText(sum2+"");
			
		}
		
		//铺内计算每一列的小计
		for(int i=0;i<listColor.size();i++){
			//小计
			int sum3=0;
			for(int j=0;j<listSize.size();j++){
				int m = 0;
				// Colour i collects index j*C+i over every size j; in the example red gives 5 and
				// blue gives 1.
				int index = j*listColor.size();
				String color_amount = listEt.get(index+i).getText().toString();
				if(TextUtils.isEmpty(color_amount) || color_amount.equals("+") || color_amount.equals("-")){
					color_amount = "0";
				}
			 m = Integer.parseInt(color_amount);
				sum3+=m;
				 
			}
			TextView childView = (TextView)viewHolder.ll_amount.getChildAt(i);
			childView.setText(sum3+"");
			
		}
		
		
	

		return convertView;
	}

	class ViewHolder {
		TextView showhousename;// 仓库名称
		TextView hejiTxt;//合计
		LinearLayout ll_color;//颜色
		LinearLayout ll_size;//尺码
		LinearLayout ll_amount;//小计
		LinearLayout ll_amount2;//小计数量
		TableLayout table;
		LinearLayout ll_quick_input;//快速输入
		
	}

	
	
}
