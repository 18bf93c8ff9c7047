/*
 * Shows one image full-screen. The "imagename" extra is appended to Constants.IMAGE_HOST, and
 * Glide loads the image with a cross-fade into one of two views: iv_big_image2 when the "note"
 * extra is 1, and iv_big_image otherwise, including when the extra is missing.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;

/**
 * 
 *功能描述：显示大图
 */
public class ShowBigImageActivity extends Activity {

	private ImageView iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		Intent it = getIntent();
		String imageName = it.getStringExtra("imagename");
		int num = it.getIntExtra("note", 0);
		if(num == 1){
			iv = (ImageView)findViewById(R.id.iv_big_image2);
			iv.setVisibility(View.VISIBLE);
		}else{
			iv = (ImageView)findViewById(R.id.iv_big_image);
			iv.setVisibility(View.VISIBLE);
		}
		Glide.with(this).load(Constants.IMAGE_HOST+imageName).crossFade().into(iv);
	}

}
