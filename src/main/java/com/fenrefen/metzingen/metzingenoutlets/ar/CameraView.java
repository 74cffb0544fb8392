package com.fenrefen.metzingen.metzingenoutlets.ar;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * shows the camera preview in the background.
 *
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private Context context;
	private String logTag = "CameraView";
	private SurfaceHolder holder;
	private Camera camera;

	/**
	 * Registers itself as the surface callback. The camera is opened only once the surface is
	 * created.
	 */
	public CameraView(final Context cxt) {
		super(cxt);
		context = cxt;
		holder = getHolder();
		holder.addCallback(this);
		// deprecated setting
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * finds a preview size that is <= maxWidth and maxHeight.
	 *
	 * @return The biggest available preview size within the size given by maxWidth/maxHeight, or null if none fits.
	 */
	private Camera.Size findOptimalPreviewSize(final int maxWidth, final int maxHeight,
			final Camera.Parameters params) {
		// Keeps the supported size with the largest pixel area that fits both bounds, and on equal
		// area the earlier one. E.g. bounds 800x480 with 640x480 and 800x600 supported gives
		// 640x480.
		Camera.Size bestSize = null;
		for (final Camera.Size size : params.getSupportedPreviewSizes()) {
			Log.v(logTag, "size: " + size.width + "," + size.height);

			if ((size.width <= maxWidth) && (size.height <= maxHeight)) {
				if (bestSize == null) {
					bestSize = size;
				} else {
					final int currentSize = bestSize.width * bestSize.height;
					final int newSize = size.width * size.height;
					if (newSize > currentSize) {
						bestSize = size;
					}
				}
			}
		}

		return bestSize;
	}

	/**
	 * Any failure to open the camera is caught and turned into null, so callers must check the
	 * result.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			e.printStackTrace();
		}
		return c; // returns null if camera is unavailable
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format,
			final int width, final int height) {
		Log.v(logTag, "surfaceChanged");
		if (this.holder.getSurface() == null) {
			// preview surface does not exist
		} else if (camera == null) {
			// no camera was opened
		} else {
			// The preview is stopped before its parameters change and is restarted at the end with
			// the new settings.
			try {
				camera.stopPreview();
			} catch (Exception e) {
				// ignore: tried to stop a non-existent preview
			}
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			final Display display = windowManager.getDefaultDisplay();
			final Camera.Parameters params = camera.getParameters();
			final Camera.Size optimalSize = findOptimalPreviewSize(width, height,
					params);
			// With no supported size within the surface, the camera keeps its current size.
			if (optimalSize != null) {
				params.setPreviewSize(optimalSize.width, optimalSize.height);

				Log.v(logTag, "optimalsize: " + optimalSize.width + ","
						+ optimalSize.height);
			}
			camera.setParameters(params);
			if (display.getRotation() == Surface.ROTATION_0) {
				// portrait mode
				params.setPreviewSize(height, width);
				camera.setDisplayOrientation(90);
			}
			// ROTATION_0 turns the preview by 90 degrees and ROTATION_270 by 180. ROTATION_90 and
			// ROTATION_180 keep the current display orientation.
			switch (display.getRotation()) {
			case Surface.ROTATION_0: {
				params.setPreviewSize(height, width);
				camera.setDisplayOrientation(90);
				Log.v("cameraview", "rotation 0");

				break;
			}
			case Surface.ROTATION_90: {
				params.setPreviewSize(width, height);
				Log.v("cameraview", "rotation 90");
				break;
			}
			case Surface.ROTATION_180: {
				params.setPreviewSize(height, width);
				Log.v("cameraview", "rotation 180");
				break;
			}
			case Surface.ROTATION_270: {
				params.setPreviewSize(width, height);
				camera.setDisplayOrientation(180);
				break;
			}
			}

			// start preview with new settings
			try {
				camera.setPreviewDisplay(this.holder);
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		Log.v(logTag, "surfaceCreated");
		// The Surface has been created, now tell the camera where to draw the preview.
		if (camera == null) {
			camera = getCameraInstance();
		} else {
			Log.v(logTag, "camera not available");
		}
		if (camera != null) {

			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		Log.v(logTag, "surfaceDestroyed");
		// Releasing here frees the camera, and the reset to null lets surfaceCreated open it
		// again.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
