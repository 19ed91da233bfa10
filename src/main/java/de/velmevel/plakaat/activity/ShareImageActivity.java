/*
 * Receives an image shared from another app, shows a scaled preview, and uploads it with its
 * location when the user confirms. loadData reads the send intent and passes the stream URI to
 * handleImageUri. handleImageUri stores the location and the scaled bitmap in fields, and
 * uploadImage later submits them. The confirm button stays hidden until a preview has been set,
 * and failures show a message while the activity stays open.
 */
package de.velmevel.plakaat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import de.velmevel.view.util.ViewUtils;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.adapter.ImageOperations;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.view.ImageRecognizingView;

import java.util.List;

public class ShareImageActivity extends UpNavigationActivity {

	Button confirmButton;
	ImageView imageView;
	ViewGroup container;
	ImageOperations uploader;

	Bitmap bitmap = null;
	Location location = null;

	@Override
	protected void loadData() {
		// Hidden first so the button only appears once handleImageUri has stored a scaled bitmap.
		ViewUtils.setVisibilityIfChanged(confirmButton, View.GONE);

		// Received an intent
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		if (log.debugOn) {
			log.debug("afterViews: intent: " + intent + " extra: " + ViewUtils.bundleToString(intent.getExtras()));
		}
		// Only ACTION_SEND with an image MIME type is handled; any other intent leaves the screen
		// empty and shows no message.
		if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {
			Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (imageUri == null) {
				showMessage(getString(R.string.image_from_other_app_error));
			}
			else {
				handleImageUri(imageUri);
			}
		}
	}

	/**
	 * Submits the bitmap and location fields as handleImageUri left them; the images passed to the
	 * listener are ignored, and success just closes the activity.
	 */
	void uploadImage() {
		// The activity finishes on success. On error it stays open and shows the error.
		uploader.submitBitmap(bitmap, location, new ImageOperations.ImageListListener() {
			@Override
			public ViewGroup getContainer() {
				return container;
			}

			@Override
			public void showError(ServerException serverException, Throwable throwable, ImageRecognizingView imageRecognizingView) {
				ShareImageActivity.this.showError(serverException, throwable);
			}

			@Override
			public void showImagesInView(List<Image> images, ImageRecognizingView imageRecognizingView) {
				finish();
			}
		});
	}

	void handleImageUri(Uri imageUri) {
		// Read before decoding, so location is set even when the image then fails to decode.
		location = uploader.getLocationFromUri(imageUri);
		Bitmap image = null;

		try {

			ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r");
			image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
			parcelFileDescriptor.close();
		} catch (Exception e) {
			// The exception is attached to the log only when debug logging is on; image stays
			// null, so the check below reports the failure.
			log.debugWithCause("handleNewImageUri: imageUri: " + imageUri + " image: " + image, log.debugOn ? e : null);
		}

		if (log.debugOn) {
			log.debug("handleNewImageUri: imageUri: " + imageUri + " image: " + image);
		}
		if (image == null) {
			showMessage(getString(R.string.image_from_other_app_error));
		}
		else {
			try {
				// The field keeps the scaled copy, and that copy is both displayed and later
				// uploaded.
				bitmap = uploader.scaleBitmap(image);
				imageView.setImageBitmap(bitmap);
				ViewUtils.setVisibilityIfChanged(confirmButton, View.VISIBLE);
			} catch (Exception e) {
				log.debugWithCause("handleNewImageUri: imageUri: " + imageUri + " image: " + image, log.debugOn ? e : null);
				showMessage(getString(R.string.image_from_other_app_error));
			}
		}
	}
}
