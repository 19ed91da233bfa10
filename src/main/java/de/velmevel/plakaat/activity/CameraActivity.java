/*
 * Takes a poster image from the camera or the gallery and hands it, scaled and with a location, to
 * ImageOperations, then opens the screen for the first returned image. startPreview opens the
 * camera and GPS updates, and stopPreview releases both; onResume and onPause drive the two. They
 * run only once both permissions are granted. The location field holds the latest GPS fix, and
 * submit sends it unless a picked image has its own.
 */
package de.velmevel.plakaat.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import de.velmevel.plakaat.ImageUtils;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.adapter.ImageOperations;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.view.AnimationDirection;
import de.velmevel.plakaat.view.CameraPreview;
import de.velmevel.plakaat.view.ImageRecognizingView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Takes a photo of a poster, or picks one from the gallery, and sends it with the current location
 * for recognition. A recognized poster opens its content, an unknown image its stage. The camera
 * runs while the screen is in front and both permissions are granted.
 */
public class CameraActivity extends BaseActivity implements LocationListener {

	/**
	 * Request code checked in onRequestPermissionsResult; results with other codes are ignored
	 * there.
	 */
	static final int REQUEST_PERMISSIONS = 1;
	/**
	 * Request code that lets onActivityResult tell the gallery pick apart from other results.
	 */
	static final int REQUEST_GALLERY = 2;
	/**
	 * Both are required: hasPermissions is false while either one is missing.
	 */
	static final String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION };

	LocationManager locationManager;
	ImageOperations imageService;

	ViewGroup container;
	FrameLayout previewContainer;
	Button shutterButton;

	/**
	 * Null while no camera is open; startPreview opens it and stopPreview releases it.
	 */
	Camera camera;
	/**
	 * Last GPS fix, null until one is known; onLocationChanged updates it, and it is read when an
	 * image is submitted.
	 */
	Location location;

	void setOrientation(int orientation) {
		setRequestedOrientation(orientation);
	}

	@Override
	protected void loadData() {
		checkPermissions();
	}

	void checkPermissions() {
		// With permissions granted the preview starts at once; otherwise the system dialog answers
		// in onRequestPermissionsResult.
		if (hasPermissions()) {
			startPreview();
		} else {
			ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
		}
	}

	boolean hasPermissions() {
		for (String permission : PERMISSIONS) {
			// Returns false at the first permission not granted.
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Without both permissions the screen closes with its message.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Checks the current grant state instead of grantResults, so both permissions must be held
		// for the preview to start.
		if (requestCode == REQUEST_PERMISSIONS) {
			if (hasPermissions()) {
				startPreview();
			} else {
				Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Null when the camera is missing or in use.
	 */
	public Camera getCameraInstance() {
		try {
			return Camera.open();
		} catch (Exception e) {
			// The cause goes to the log only when log.debugOn is true.
			log.fatalWithCause("getCameraInstance: !camera", log.debugOn ? e : null);
			return null;
		}
	}

	void startPreview() {
		// The null check keeps a second call, such as loadData followed by onResume, from opening
		// the camera again or adding a second preview view.
		if (camera == null) {
			camera = getCameraInstance();
			if (camera != null) {
				previewContainer.addView(new CameraPreview(this, camera));
			}
		}
		// Location starts from the last known GPS fix, and updates then come with no minimum time
		// or distance; this runs even when no camera could be opened.
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}

	void stopPreview() {
		// Updates stop before the camera is released, and the camera is set to null so the next
		// startPreview opens it again.
		locationManager.removeUpdates(this);
		if (camera != null) {
			camera.release();
			camera = null;
			previewContainer.removeAllViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// previewContainer is null before the views are bound, and without permissions the request
		// flow started from loadData does the start instead.
		if (previewContainer != null && hasPermissions()) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopPreview();
	}

	void takePicture() {
		if (camera == null) {
			return;
		}
		// Only the third callback, which receives JPEG data, is given; its bytes are decoded and
		// sent with the location known when the picture arrives.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera takenWith) {
				submit(BitmapFactory.decodeByteArray(data, 0, data.length), location);
			}
		});
	}

	void openGallery() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
	}

	/**
	 * A picked image carries its own location when it has one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful gallery pick that carries a content URI is handled; a cancelled pick
		// does nothing here.
		if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			InputStream in = null;
			try {
				in = getContentResolver().openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				Location imageLocation = imageService.getLocationFromUri(uri);
				// A location read from the image wins over the GPS fix: a photo with its own
				// location is sent with it, and one without falls back to the field.
				submit(bitmap, imageLocation != null ? imageLocation : location);
			} catch (Exception e) {
				showError(e);
			} finally {
				// The stream is closed in every case, and a failing close is ignored.
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	void submit(Bitmap bitmap, Location location) {
		// A bitmap that could not be decoded shows a generic error, and nothing is sent.
		if (bitmap == null) {
			showError(null, null);
			return;
		}
		// The image is scaled before sending; the listener supplies the container and routes
		// results and errors back to this screen.
		imageService.submitBitmap(imageService.scaleBitmap(bitmap), location, new ImageOperations.ImageListListener() {
			@Override
			public ViewGroup getContainer() {
				return container;
			}

			@Override
			public void showImagesInView(List<Image> images, ImageRecognizingView view) {
				// Only the first returned image is opened.
				openResult(images.get(0));
			}

			@Override
			public void showError(ServerException serverException, Throwable throwable, ImageRecognizingView view) {
				CameraActivity.this.showError(serverException, throwable);
			}
		});
	}

	void openResult(Image image) {
		// Calling finish after starting the next screen takes the camera screen out of the back
		// stack.
		AnimationDirection.Right2Left.start(ImageUtils.screenFor(this, image));
		finish();
	}

	void goBack() {
		finish();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Keeps the newest fix for the next submit.
		this.location = location;
	}

	/**
	 * This and the next two provider callbacks are required by LocationListener and do nothing.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
