/*
 * Shows a live preview from a camera handed in by the caller, along with the caller's frame and
 * autofocus callbacks. The view registers itself on its own SurfaceHolder, so the holder drives
 * it: on creation the camera is pointed at the surface. On each size or format change the preview
 * is stopped, rotated 90 degrees, restarted with the frame callback and followed by one autofocus
 * request. The view never opens or releases the camera itself.
 */
package com.calsatro.skydstore.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class SFHCamera extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mholder;
    private Camera mcamera;

    private Camera.PreviewCallback mpreviewCB;
    private Camera.AutoFocusCallback mautoFocusCB;

    public SFHCamera(Context context, Camera camera,
                     Camera.PreviewCallback previewCb,
                     Camera.AutoFocusCallback autoFocusCb) {
        super(context);

        mcamera = camera;
        mholder = getHolder();

        mpreviewCB = previewCb;
        mautoFocusCB = autoFocusCb;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mholder.addCallback(this);
        // deprecated setting for camera preview surfaces
        mholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    //surface发生改变时调用
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mholder.getSurface() == null) {
            return;
        }
        try {
            // The preview has to be stopped before its display settings change. Errors here are
            // ignored, for example when no preview is running yet.
            mcamera.stopPreview();
        } catch (Exception e) {

        }

        try {
            mcamera.setDisplayOrientation(90);
            mcamera.setPreviewDisplay(mholder);
            // The frame callback is set before startPreview so the first frames reach it.
            // autoFocus comes after the preview starts because the camera only focuses while
            // previewing.
            mcamera.setPreviewCallback(mpreviewCB);
            mcamera.startPreview();
            mcamera.autoFocus(mautoFocusCB);

        } catch (Exception e) {
            Log.d("DBG", "Error starting camera preview: " + e.getMessage());
        }
    }

    //在创建时激发，设置预览显示
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mcamera.setPreviewDisplay(holder);
        } catch (IOException exception) {
            Log.d("DBG", "Error setting camera preview: " + exception.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
