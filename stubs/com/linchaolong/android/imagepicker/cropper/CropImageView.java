/*
 * Stand-in for ImagePicker's CropImageView (com.linchaolong.android.imagepicker.cropper), which no
 * registry here serves: only the crop options this app names. The stand-in crops without a crop
 * screen, so guidelines have nothing to show on and rectangles are the one shape it cuts.
 */
package com.linchaolong.android.imagepicker.cropper;

public class CropImageView {

	public enum Guidelines {
		OFF
	}

	public enum CropShape {
		RECTANGLE
	}
}
