/*
 * Inflates a list row once, stores itself as the row's tag, and caches child views by id, so an
 * adapter's getView reuses both the row and the lookups; call get first, then getView and
 * getConvertView.
 */
package com.calsatro.skydstore.bill.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用列表项的 ViewHolder：按 id 缓存列表项中的控件
 */
public class ViewHolders {

	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolders(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get reads this tag back when the adapter hands the same row in again as convertView.
		mConvertView.setTag(this);
	}

	/**
	 * 没有可复用的 convertView 时新建一个，否则取出它的 ViewHolders
	 */
	public static ViewHolders get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolders(context, parent, layoutId);
		}
		return (ViewHolders) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过控件的 id 获取控件，找到后缓存起来
	 */
	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			// A miss stores null too, so an id absent from the row is searched again on every
			// call.
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}
}
