/*
 * Stand-in for ImagePicker's CropImage (com.linchaolong.android.imagepicker.cropper), which no
 * registry here serves. Its ActivityBuilder keeps the crop options the app sets; with no crop
 * screen to open, crop() cuts the largest centred part of the picked image that has the asked
 * aspect ratio, shrinks it to fit inside the asked size and writes it as a JPEG to the app's cache
 * folder, handing back that file's Uri.
 */
package com.linchaolong.android.imagepicker.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage {

	public static class ActivityBuilder {

		private int requestedWidth;
		private int requestedHeight;
		private int aspectRatioX;
		private int aspectRatioY;

		/** Touch and guidelines belong to a crop screen, which this stand-in does not have. */
		public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
			return this;
		}

		public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
			return this;
		}

		/** Rectangles are the one shape cut (see CropImageView). */
		public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
			return this;
		}

		public ActivityBuilder setRequestedSize(int width, int height) {
			requestedWidth = width;
			requestedHeight = height;
			return this;
		}

		public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
			this.aspectRatioX = aspectRatioX;
			this.aspectRatioY = aspectRatioY;
			return this;
		}

		public Uri crop(Context context, Uri source) throws IOException {
			Bitmap bitmap;
			InputStream in = context.getContentResolver().openInputStream(source);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
			if (bitmap == null) {
				throw new IOException("not an image: " + source);
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (aspectRatioX > 0 && aspectRatioY > 0) {
				if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
					width = height * aspectRatioX / aspectRatioY;
				} else {
					height = width * aspectRatioY / aspectRatioX;
				}
			}
			Bitmap result = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
					(bitmap.getHeight() - height) / 2, width, height);
			if (requestedWidth > 0 && requestedHeight > 0
					&& (width > requestedWidth || height > requestedHeight)) {
				float scale = Math.min((float) requestedWidth / width, (float) requestedHeight / height);
				result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(width * scale)),
						Math.max(1, Math.round(height * scale)), true);
			}
			File file = new File(context.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
			OutputStream out = new FileOutputStream(file);
			try {
				result.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return Uri.fromFile(file);
		}
	}
}
