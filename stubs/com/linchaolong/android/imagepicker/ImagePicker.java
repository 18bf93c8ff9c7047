/*
 * Stand-in for ImagePicker's ImagePicker (com.linchaolong.android.imagepicker), which no registry
 * here serves. startChooser() opens the system picker for an image; the activity passes the
 * result back through onActivityResult(), the callback hears the picked image, and when cropping
 * is on it is also handed the crop options and then the cropped image (see CropImage). The system
 * picker grants the read of what it returns, so no permission is asked for.
 */
package com.linchaolong.android.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.linchaolong.android.imagepicker.cropper.CropImage;

import java.io.IOException;

public class ImagePicker {

	private static final int REQUEST_PICK_IMAGE = 0x3a41;

	private boolean cropImage;
	private Callback callback;

	public abstract static class Callback {

		public abstract void onPickImage(Uri imageUri);

		public void onCropImage(Uri imageUri) {
		}

		public void cropConfig(CropImage.ActivityBuilder builder) {
		}

		public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
		}
	}

	public void setCropImage(boolean cropImage) {
		this.cropImage = cropImage;
	}

	public void startChooser(Activity activity, Callback callback) {
		this.callback = callback;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PICK_IMAGE);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null
				|| data.getData() == null || callback == null) {
			return;
		}
		Uri imageUri = data.getData();
		callback.onPickImage(imageUri);
		if (cropImage) {
			CropImage.ActivityBuilder builder = new CropImage.ActivityBuilder();
			callback.cropConfig(builder);
			try {
				callback.onCropImage(builder.crop(activity, imageUri));
			} catch (IOException e) {
				Log.e("ImagePicker", "crop failed", e);
			}
		}
	}

	/** No permission is asked for (see above), so there is no answer to go on from. */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
	}
}
