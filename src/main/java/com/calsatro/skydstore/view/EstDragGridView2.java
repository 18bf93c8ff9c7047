package com.calsatro.skydstore.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calsatro.skydstore.shoppingmall.adapter.EstShopImageAdapter2;

/**
 * EstDragGridView for the pictures of one ware (EstShopImageAdapter2), whose adapter sends the
 * new order to the server when a picture is put down.
 */
public class EstDragGridView2 extends EstDragGridView {

	public EstDragGridView2(Context context) {
		super(context);
	}

	public EstDragGridView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EstDragGridView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void showEdit(int position) {
		((EstShopImageAdapter2) getAdapter()).showEdit(position, 1);
	}
}
