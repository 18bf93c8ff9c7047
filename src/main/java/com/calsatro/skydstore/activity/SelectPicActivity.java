package com.calsatro.skydstore.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片: takes the picture handed in the intent's data, or lets the user pick one from the
 * album, copies it into a file of the app and answers with that file's Uri under
 * MediaStore.EXTRA_OUTPUT ("output"). Result code 4 answers a shop banner (isBanner), 12 every
 * other picture; without isBanner/isHeadpic/isCollocation a small Bitmap of it rides along under
 * "data" (the shop logo).
 */
public class SelectPicActivity extends BaseActivity {

	private static final int PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri handed = getIntent().getData();
		if (handed != null) {
			answer(handed);
		} else if (savedInstanceState == null && pickAtOnce()) {
			pick();
		}
	}

	/** Whether the album opens as soon as the screen starts. */
	protected boolean pickAtOnce() {
		return true;
	}

	/** The result code the callers read the picture under. */
	protected int resultCode() {
		return getIntent().getBooleanExtra("isBanner", false) ? 4 : 12;
	}

	/** 从相册选择 */
	protected void pick() {
		Intent it = new Intent(Intent.ACTION_GET_CONTENT);
		it.setType("image/*");
		startActivityForResult(it, PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PHOTO) {
			return;
		}
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			answer(data.getData());
		} else if (pickAtOnce()) {
			finish();
		}
	}

	private void answer(Uri picked) {
		File file = new File(getCacheDir(), "pic_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = getContentResolver().openInputStream(picked);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Intent it = new Intent();
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		Intent asked = getIntent();
		if (!asked.getBooleanExtra("isBanner", false) && !asked.getBooleanExtra("isHeadpic", false)
				&& !asked.getBooleanExtra("isCollocation", false)) {
			it.putExtra("data", thumbnail(file));
		}
		setResult(resultCode(), it);
		finish();
	}

	/** The picture cut down to about 300 pixels on its longer side. */
	private Bitmap thumbnail(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 300);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
