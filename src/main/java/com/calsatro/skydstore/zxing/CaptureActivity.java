package com.calsatro.skydstore.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描条码: reads the bar code or QR code in a picture with the zxing core and answers RESULT_OK
 * with the text under "code". The picture is the one handed in (a Bitmap under "bitmap" or a Uri
 * as the intent's data), else the one the user picks from the album; the camera itself is not
 * driven here.
 */
public class CaptureActivity extends Activity {

	private static final int PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		Bitmap handed = it.getParcelableExtra("bitmap");
		if (handed != null) {
			answer(handed);
		} else if (it.getData() != null) {
			answer(it.getData());
		} else if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			answer(data.getData());
		} else {
			finish();
		}
	}

	private void answer(Uri picture) {
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(picture);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		answer(bitmap);
	}

	private void answer(Bitmap bitmap) {
		String code = bitmap == null ? null : decode(bitmap);
		if (code == null) {
			Toast.makeText(this, "未识别到条码", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else {
			Intent it = new Intent();
			it.putExtra("code", code);
			setResult(RESULT_OK, it);
		}
		finish();
	}

	/** The text of the code in the picture, or null when there is none. */
	static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
