/*
 * Runs a camera preview on a surface and hands each frame to a ZXing QR reader until one decodes.
 * The camera opens only once the surface exists and camera permission is granted, so startCamera
 * is called both from surfaceCreated and from the permission result and returns early until both
 * hold. The camera field is the shared state: startCamera fills it, stopCamera clears it, and each
 * checks it first, so either may be called repeatedly.
 */
package com.cytevia.javascriptbridgeapis.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cytevia.javascriptbridgeapis.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The scan screen of JSBAQRCode "scan": shows the page's tip (SCAN_QRCODE_TIP) over the camera preview,
 * decodes preview frames until one holds a QR code, broadcasts BROADCAST_QRCODE with QRCODE_RESULT to
 * the app and finishes.
 */
public class JSBAQRCode extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceHolder holder;
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jsba_qrcode);
        ((TextView) findViewById(R.id.jsba_qrcode_tip)).setText(getIntent().getStringExtra("SCAN_QRCODE_TIP"));
        ((SurfaceView) findViewById(R.id.jsba_qrcode_preview)).getHolder().addCallback(this);
        // Without permission the camera waits for onRequestPermissionsResult; with it,
        // surfaceCreated starts the camera.
        if (!hasCameraPermission())
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array is treated like a refusal and closes the screen; the request code
        // is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startCamera();
        else
            finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing holder makes any later startCamera return early until a new surface arrives.
        this.holder = null;
        stopCamera();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startCamera() {
        // Returns quietly if the camera is already open, the surface is not ready or permission is
        // missing; the other event calls again later.
        if (camera != null || holder == null || !hasCameraPermission())
            return;
        try {
            camera = Camera.open();
            // Turns the on-screen preview 90 degrees; the frame bytes handed to onPreviewFrame
            // keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("JSBAQRCode", "no camera to scan with", e);
            // Releases a partly opened camera so the field is null and a later call can try again.
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // Detaching the callback first stops further frames from reaching onPreviewFrame once
            // the camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame, from 0,0 at full width and height, and false means the
        // image is not mirrored.
        PlanarYUVLuminanceSource frame = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(frame)));
            Intent intent = new Intent("BROADCAST_QRCODE");
            // Limits the broadcast to receivers in this app's own package.
            intent.setPackage(getPackageName());
            intent.putExtra("QRCODE_RESULT", result.getText());
            sendBroadcast(intent);
            // Stops the preview before finishing so no later frame is decoded and broadcast a
            // second time.
            stopCamera();
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame: wait for the next one
        } finally {
            // Runs after a hit and a miss alike, clearing the reader's state before the next
            // frame.
            reader.reset();
        }
    }
}
