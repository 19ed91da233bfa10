/*
 * Shows one stored image looked up by imageUid and keeps it current through EventBus updates.
 * loadData stops with "!imageUid" or "!image" when the uid or its row is missing. deleteImage asks
 * the server to delete the image and closes the screen on success, and goBack runs the normal back
 * handling.
 */
package de.velmevel.plakaat.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.ImageUtils;
import de.velmevel.plakaat.adapter.ImageOperations;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ServerException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One uploaded image with the title and texts of its stage; an image without content also shows
 * the unknown-image text. Delete removes it and closes the screen.
 */
public class ImageDetailActivity extends UpNavigationActivity {

	ImageOperations imageService;
	Long imageUid;
	Image image;

	ViewGroup container;
	Button actionButton;
	ImageView imageView;
	View overlay;
	TextView titleText;
	TextView detailText;
	TextView stageText;
	Button deleteButton;

	@Override
	protected void loadData() {
		ImageUtils.requireNotNull(imageUid, "!imageUid");
		image = DaoManager.getInstance().getImageDao().load(imageUid);
		ImageUtils.requireNotNull(image, "!image");
		showImage(image);
	}

	void showImage(Image image) {
		ImageUtils.displayImage(image, imageView);
		titleText.setText(ImageUtils.getImageTitle(image));
		detailText.setText(ImageUtils.getImageSubtitle(image));
		// The stage text is visible only for an image without content.
		ImageUtils.setVisible(stageText, image.getContent() == null);
	}

	void deleteImage() {
		imageService.deleteFromServer(image, new IRequestListener<Object>() {
			@Override
			public void onSuccess(Object result) {
				finish();
			}

			@Override
			public void onError(ServerException serverException, Throwable throwable) {
				showError(serverException, throwable);
			}
		});
	}

	void goBack() {
		onBackPressed();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DaoManager.ImageHolder imageHolder) {
		if (image != null && image.getUid().equals(imageHolder.getImage().getUid())) {
			showImage(imageHolder.getImage());
		}
	}
}
