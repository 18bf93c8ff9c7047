/*
 * Checks camera access by actually opening the back camera and reading its parameters: success
 * gives true and any exception gives false.
 */
package com.calsatro.skydstore.utils;

import android.content.Context;
import android.hardware.Camera;

/**
 * 工具类。通过尝试打开摄像头检查相机权限状态
 */
public class PermissionUtil {

    public static boolean selfPermissionGranted(Context context, String permission) {
        boolean result = false;
        Camera myCamera = null;
        try {
            myCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            myCamera.getParameters();
            result = true;
        } catch (Exception ex) {
            result = false;
        } finally {
            // The camera is released in finally so the probe never leaves it held, which would
            // make later Camera.open calls fail.
            if (myCamera != null) {
                myCamera.release();
            }
        }

        return result;
    }

}
