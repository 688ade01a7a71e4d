package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for zxing's Android camera manager: it opens the device's android.hardware.Camera on
 * the preview surface, passes one preview frame (NV21 bytes) at a time on to a handler, and tells
 * the viewfinder which square of the screen to frame.
 */
public class CameraManager {

	private final Context context;
	private Camera camera;
	private Handler previewHandler;
	private int previewMessage;

	public CameraManager(Context context) {
		this.context = context;
	}

	/** Whether the camera is open. */
	public boolean isOpen() {
		return camera != null;
	}

	/** Opens the camera, shows its preview on the holder's surface and starts the preview. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera = Camera.open();
		if (theCamera == null) {
			throw new IOException("No back-facing camera");
		}
		try {
			theCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			theCamera.release();
			throw e;
		}
		theCamera.startPreview();
		camera = theCamera;
	}

	/** Stops the preview and closes the camera. */
	public void closeDriver() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Sends the next preview frame to the handler as message what, with the frame's bytes as obj
	 * and its width and height as arg1 and arg2: one frame for each request. Nothing is sent while
	 * the camera is closed.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera theCamera) {
			Handler handler = previewHandler;
			if (handler != null) {
				previewHandler = null;
				Camera.Size size = theCamera.getParameters().getPreviewSize();
				handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
			}
		}
	};

	/** The square, in screen pixels, that the code is aimed into: centred, 5/8 of the shorter side. */
	public Rect getFramingRect() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
		int left = (metrics.widthPixels - side) / 2;
		int top = (metrics.heightPixels - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}
}
