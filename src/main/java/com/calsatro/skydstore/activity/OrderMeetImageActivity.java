package com.calsatro.skydstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;

/**
 * 商品图片: a ware's picture (extra imagename, a name under Constants.IMAGE_HOST) under its number
 * and name (extras wareno, warename); a tap anywhere closes it.
 */
public class OrderMeetImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_meet_image_view);
		((TextView) findViewById(R.id.tv_order_meet_image_wareno)).setText(getIntent().getStringExtra("wareno"));
		((TextView) findViewById(R.id.tv_order_meet_image_warename)).setText(getIntent().getStringExtra("warename"));
		ImageView iv = (ImageView) findViewById(R.id.iv_order_meet_image);
		Glide.with(this).load(Constants.IMAGE_HOST + getIntent().getStringExtra("imagename"))
				.placeholder(R.drawable.default_photo).into(iv);
		findViewById(R.id.layout_order_meet_image).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
