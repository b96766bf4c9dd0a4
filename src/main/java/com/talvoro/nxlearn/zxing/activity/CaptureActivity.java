/*
 * Ties the camera to the resumed state: onResume opens it and onPause releases it. The surface
 * callbacks record whether the preview surface exists. The surface can appear before or after the
 * camera opens, so startPreview is called from onResume when hasSurface is already set and from
 * surfaceCreated otherwise. startPreview returns early when no camera is open. Each frame then
 * reaches onPreviewFrame, which passes it to the zxing QR reader until one decodes.
 */
package com.talvoro.nxlearn.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code with the back camera. Each preview frame is decoded as it arrives; the first one that
 * holds a QR code ends the screen with RESULT_OK and the code's text in the extra "qr_scan_result".
 * Leaving without a code, or a camera that cannot be opened, ends it with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView previewView;
    private Camera camera;
    /**
     * surfaceCreated sets this and surfaceDestroyed clears it, so onResume knows whether it can
     * start the preview at once.
     */
    private boolean hasSurface;
    /**
     * One reader serves every frame and is reset after each attempt, so no decoding state carries
     * from one frame to the next.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previewView = new SurfaceView(this);
        setContentView(previewView);
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
        if (hasSurface) {
            startPreview(previewView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause, and the next onResume opens it again.
        closeCamera();
        super.onPause();
    }

    /**
     * Frames are asked for as soon as the camera is open; the preview itself starts once the surface
     * exists.
     */
    private void openCamera() {
        // With no argument, Camera.open opens the first back-facing camera. It throws when the
        // camera is busy or not permitted, and returns null when there is none. Both cases lead to
        // the check below.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            // No result is set, so the caller gets RESULT_CANCELED. The startPreview call from
            // onResume then returns early because camera is null.
            finish();
            return;
        }
        // The camera sensor is landscape; the screen is shown in portrait.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            // An IOException is only logged, and the screen stays open.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before the camera is released, so no frame arrives
            // afterwards. Setting camera to null makes the second closeCamera call, from onPause
            // after a successful scan, do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera stays open until onPause closes it.
        hasSurface = false;
    }

    /**
     * The frame is in the preview format (NV21), whose first width x height bytes are the luminance the
     * reader needs. A frame without a readable code is dropped and the next one is tried.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // The crop passed below is the full preview size with no horizontal reversal, so the whole
        // unmirrored frame is searched.
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return;
        } finally {
            // finally runs on both paths, so the reader is reset after every frame, decoded or
            // not.
            reader.reset();
        }
        // The camera is closed before finish, so no later frame can reach this point and deliver a
        // second result.
        closeCamera();
        setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", result.getText()));
        finish();
    }
}
