/*
 * Lists Charges names in single-line activity_help_item rows. The list can be replaced as a whole
 * or given a new entry at the top, and a null list counts as zero rows.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Charges;

import java.util.List;

public class ChargesHelpAdapter extends BaseAdapter {
	private Context context;
	private List<Charges> list;
	private LayoutInflater inflater;

	public ChargesHelpAdapter(Context context, List<Charges> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void onDateChange(List<Charges> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
    /**
     * Adds at the front and returns the row count. The list must not be null here, unlike in
     * getCount.
     */
    public int addItem(Charges charges){
		
		list.add(0, charges);
		notifyDataSetChanged();
		return getCount();
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 每次都重新创建视图，不复用 contentView
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.activity_help_item,
					null);
			viewHolder.nameView = (TextView) contentView
					.findViewById(R.id.Nametv_help_i);
			// The row view's tag is the position as an Integer, not the holder.
			contentView.setTag(position);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}

		// Only the name is bound; the record's other fields are not shown.
		Charges charges = (Charges) list.get(position);
		viewHolder.nameView.setText(charges.getChargesName());
		return contentView;
	}

	class ViewHolder {
		TextView nameView;
	}
}
