package com.calsatro.skydstore.activity;

/**
 * 选择图片 for the channel ware pictures: the picker of SelectPicActivity, answering with result
 * code 2 (the callers' CROP_FROM_CAMERA) and the file's Uri under MediaStore.EXTRA_OUTPUT.
 */
public class SelectPic2Activity extends SelectPicActivity {

	@Override
	protected int resultCode() {
		return 2;
	}
}
