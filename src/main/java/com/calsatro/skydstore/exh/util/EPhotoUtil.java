package com.calsatro.skydstore.exh.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calsatro.skydstore.application.MyApplication;

/**
 * 商品图片: copies of the pictures to upload, made smaller, in a folder of their own that is
 * emptied after the upload.
 */
public class EPhotoUtil {
	/** 压缩图片存放的目录 (in the app's cache) */
	public static final String GOODS_FILES_PATH = MyApplication.getContext().getCacheDir().getPath()
			+ "/goods/";
	/** 压缩后图片的最大边长 */
	private static final int MAX_SIDE = 1280;
	/** 压缩后图片的最大字节数 */
	private static final int MAX_BYTES = 200 * 1024;

	/**
	 * For each picture path, writes a JPEG copy to GOODS_FILES_PATH whose longer side is at most
	 * 1280 pixels and whose size is at most 200 KB where quality 10 allows, and returns the copies'
	 * paths in the same order. A path that is not a picture is left out.
	 */
	public static List<String> compressImage(List<String> paths) {
		List<String> result = new ArrayList<String>();
		File dir = new File(GOODS_FILES_PATH);
		dir.mkdirs();
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				continue;
			}
			int sample = 1;
			while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				continue;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 90;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			while (baos.size() > MAX_BYTES && quality > 10) {
				quality -= 10;
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			File out = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
			try {
				FileOutputStream fos = new FileOutputStream(out);
				try {
					fos.write(baos.toByteArray());
				} finally {
					fos.close();
				}
				result.add(out.getPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 删除目录 path with everything in it. */
	public static void deleteDir(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDir(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		dir.delete();
	}
}
