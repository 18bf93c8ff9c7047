package com.calsatro.skydstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;

/**
 * 商品图片: shows the ware's present picture (extras wareno, warename, imagename) and lets the
 * user pick another one, which comes back like SelectPicActivity's (result code 12, Uri under
 * "output").
 */
public class SelectPicWareActivity extends SelectPicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic_ware_choose);
		((TextView) findViewById(R.id.tv_select_pic_ware_name)).setText(
				getIntent().getStringExtra("wareno") + "  " + getIntent().getStringExtra("warename"));
		ImageView iv = (ImageView) findViewById(R.id.iv_select_pic_ware);
		Glide.with(this).load(Constants.IMAGE_HOST + getIntent().getStringExtra("imagename"))
				.placeholder(R.drawable.default_photo).into(iv);
		findViewById(R.id.btn_select_pic_ware_change).setOnClickListener(this);
		findViewById(R.id.img_select_pic_ware_back).setOnClickListener(this);
	}

	@Override
	protected boolean pickAtOnce() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_select_pic_ware_change) {
			pick();
		} else if (v.getId() == R.id.img_select_pic_ware_back) {
			finish();
		}
	}
}
