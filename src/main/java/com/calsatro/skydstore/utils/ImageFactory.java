package com.calsatro.skydstore.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * 图片压缩: pictures made small enough to upload.
 */
public class ImageFactory {
	/** 压缩后的最大字节数 */
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * JPEG bytes of the bitmap, the quality lowered from 90 in steps of 10 (not below 10) until the
	 * bytes are at most 100 KB.
	 */
	public static byte[] compressBmpToFile(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		while (baos.size() > MAX_BYTES && options > 10) {
			options -= 10;
			baos.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		return baos.toByteArray();
	}

	/**
	 * 缩略图: the picture at uri decoded with a power-of-two sample size so its longer side is at
	 * most about size pixels, then scaled to at most size and returned as JPEG (quality 90) bytes.
	 */
	public static byte[] getThumbnail(Uri uri, int size, ContentResolver resolver)
			throws FileNotFoundException, IOException {
		InputStream input = resolver.openInputStream(uri);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(input, null, bounds);
		input.close();
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			throw new IOException("not a picture: " + uri);
		}
		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		int sample = 1;
		while (longer / (sample * 2) >= size) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		input = resolver.openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		input.close();
		if (bitmap == null) {
			throw new IOException("not a picture: " + uri);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (Math.max(w, h) > size) {
			float ratio = (float) size / Math.max(w, h);
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * ratio)),
					Math.max(1, Math.round(h * ratio)), true);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return baos.toByteArray();
	}
}
