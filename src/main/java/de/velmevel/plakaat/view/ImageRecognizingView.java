/*
 * Overlay that shows a blurred copy of a captured photo while recognition runs, then a success or
 * error icon and message, and finally removes itself from its parent. showImage should come first;
 * it returns the view for chaining and hides the status icon until a result is known. showSuccess
 * and showError reveal the icon, and dismiss removes the view either at once or after one second,
 * then runs the optional callback.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.velmevel.plakaat.R;

public class ImageRecognizingView extends RelativeLayout {

	public ImageRecognizingView(Context context) {
		super(context);
	}

	ImageView photoView;

	ImageView statusIcon;

	TextView statusText;

	public ImageRecognizingView showImage(Bitmap photo) {

        // Gives the view a fixed id, so other code can find the overlay by that id.
        setId(R.id.rootLayoutViewImageRecognizingView);

		// Width and height are the photo's own, so this makes a filtered copy at the same size
		// rather than resizing.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(photo, photo.getWidth(), photo.getHeight(), true);

		// process the scaled image
		jp.wasabeef.picasso.transformations.BlurTransformation processor = new jp.wasabeef.picasso.transformations.BlurTransformation(getContext());
		Bitmap scaledmarkedBitmap = processor.transform(scaledBitmap);

		// show processed image
		photoView.setImageBitmap(scaledmarkedBitmap);

        // status icon is shown once a result is known
        statusIcon.setVisibility(View.INVISIBLE);

        return this;
	}

    public void showSuccess() {
        statusIcon.setVisibility(View.VISIBLE);
		statusIcon.setImageResource(R.drawable.icon_notification_success);
		statusText.setText(R.string.view_image_recognizing_view_success);
    }

    /**
     * The parent must be a ViewGroup and must still be set when the runnable runs. A second
     * dismiss would fail because the first already removed the view.
     */
    public void dismiss(boolean animated, final Runnable callback) {

        final Runnable removalRunnable = new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) getParent()).removeView(ImageRecognizingView.this);
                if(callback != null) callback.run();
            }
        };

        if(!animated) {
            removalRunnable.run();
        } else {
            // The animated path is a plain 1000 ms delay before removal, which leaves the status
            // visible for one second.
            postDelayed(removalRunnable, 1000);
        }
    }

	public void showError() {
		statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.icon_notification_error);
        statusText.setText(R.string.view_image_recognizing_view_not_found);
    }
}
