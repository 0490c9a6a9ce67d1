/*
 * Builds its layout in code, a full-screen SurfaceView with the hint overlaid at the bottom, then
 * opens the camera. A missing camera permission is thrown into the same catch as a failed open, so
 * both end in the runtime callback and finish. The preview starts only in surfaceCreated, once a
 * display surface exists, and each preview frame is decoded in onPreviewFrame. The first decoded
 * frame releases the camera before the result is delivered, so any later frames are ignored.
 */
package com.dalvafen.qr;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera preview with a hint (extras barHint, and barSize for its text size) and
 * decodes the preview frames. The first QR code found goes to BarCodeResultHandler's listener;
 * a camera that cannot be opened goes to its runtime callback. Either way the activity finishes.
 */
public class BarCodeActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	/**
	 * Null whenever no camera is held: before opening, after a failed open and after
	 * releaseCamera. Every callback checks it.
	 */
	Camera camera;
	/**
	 * One reader is reused for every frame, and resetting it after each attempt clears its state.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		FrameLayout root = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		root.addView(preview);
		TextView hint = new TextView(this);
		hint.setTextColor(Color.WHITE);
		if (extras != null) {
			hint.setText(extras.getString("barHint"));
			// Without barSize, the TextView keeps its default text size.
			if (extras.containsKey("barSize")) {
				hint.setTextSize(extras.getFloat("barSize"));
			}
		}
		root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		try {
			// Checked before opening, so a missing permission takes the same path as a failed
			// open.
			if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				throw new RuntimeException("camera permission denied");
			}
			camera = Camera.open();
			camera.setPreviewCallback(this);
		} catch (RuntimeException e) {
			BarCodeRuntimeExceptionCallback runtime = BarCodeResultHandler.getInstance().runtime;
			if (runtime != null) {
				runtime.RuntimeExceptionCallback();
			}
			// Returns at once, so no surface callback is ever registered for a camera that was
			// never opened.
			finish();
			return;
		}
		preview.getHolder().addCallback(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames can still arrive after the camera is released, and this check drops them.
		if (camera == null) {
			return;
		}
		// The frame is read as its first width×height luminance bytes over the full frame, with no
		// crop and no mirroring.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		} finally {
			reader.reset();
		}
		// The camera is released before the listener runs, so a second frame can never report a
		// second result.
		releaseCamera();
		BarCodeResultListener listener = BarCodeResultHandler.getInstance().getListener();
		if (listener != null) {
			listener.result(result.getText());
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			// setPreviewDisplay needs the holder's surface, which exists only from this callback
			// on. A failure is only printed, and the preview stays off.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the camera when no result has arrived, for example when the user leaves the
		// screen.
		releaseCamera();
		super.onDestroy();
	}

	/**
	 * Clears the callback, releases the camera and nulls the field, so a second call does nothing.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}
}
