package com.calsatro.skydstore.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 数据工具: sizes, text length, phone numbers and pictures.
 */
public class DataTools {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** dp 转 px, rounded: 10 dp at density 1.5 gives 15. */
	public static int dip2px(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 字节长度 as the printer counts it: a Chinese (non-ASCII) character is 2, any other 1. */
	public static int length(String value) {
		int length = 0;
		for (int i = 0; i < value.length(); i++) {
			length += value.charAt(i) > 0x7f ? 2 : 1;
		}
		return length;
	}

	/** 手机号: 11 digits starting with 13 to 19. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 图片转 Base64: the picture at uri as PNG, Base64 in one line; a picture that cannot be read
	 * gives null.
	 */
	public static String convertBitmapToBase64(Context context, Uri uri) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 显示服务器上的图片 named imageName (from Constants.IMAGE_HOST) in imageView. */
	public static void setImage(Context context, String imageName, ImageView imageView) {
		Glide.with(context).load(Constants.IMAGE_HOST + imageName).into(imageView);
	}
}
