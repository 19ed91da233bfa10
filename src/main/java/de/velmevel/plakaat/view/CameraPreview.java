/*
 * Shows a live camera preview on a SurfaceView by registering itself as the callback of its own
 * surface holder. When the surface is created, the camera is attached to it and the preview
 * starts. When the surface changes, the preview is stopped, attached again and restarted, and an
 * error while stopping is ignored. Failures are logged as fatal, with the exception attached only
 * when debug logging is on.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.velmevel.logging.Logger;
import de.velmevel.app.BaseApplication;

import java.io.IOException;

@Deprecated
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	public boolean debugEnabled = !BaseApplication.release;

	final Logger log = Logger.getLogger(getClass());

	private SurfaceHolder holder;
	private Camera camera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		this.holder = getHolder();
		this.holder.addCallback(this);
		// Push-buffer mode is set on the holder before the first surface callback arrives.
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			log.fatalWithCause("surfaceCreated: error setting camera preview: " + e.getMessage(), !log.debugOn ? null : e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// The check uses the stored holder, not the holder passed in, and returns when that holder
		// has no surface yet.
		if (this.holder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		try {
			camera.stopPreview();
		} catch (Exception e) {
			// ignore
		}


		try {
			this.camera.setPreviewDisplay(this.holder);
			this.camera.startPreview();
		} catch (Exception e) {
			log.fatalWithCause("surfaceChanged: Error starting camera preview: " + e.getMessage(), !log.debugOn ? null : e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
