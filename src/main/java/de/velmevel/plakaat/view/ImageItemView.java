/*
 * Shows an Image with its picture, a title, a subtitle, a dimming alpha and a refresh button whose
 * visibility depends on the image's stage. bind loads the picture only when it is given a
 * different Image instance than last time. A local copy named after the image uuid, if readable,
 * serves as the draft picture or as a placeholder for the network load through Picasso. The text
 * and alpha are recomputed on every call, with the image's content taking priority over its stage.
 * The view fields are assigned by a subclass after inflation, so bind must not run before that.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.RequestCreator;

import de.velmevel.logging.Logger;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.ImageUtils;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Image;

import java.io.FileInputStream;

/**
 * A base class showing an image together with its title and stage
 */
public class ImageItemView extends RelativeLayout {

    /**
     * True unless the application is a release build.
     */
    public boolean debugEnabled = !Mnode20Application.release;

    final Logger log = Logger.getLogger(getClass());

	public ImageItemView(Context context) {
		super(context);
	}

	public void bind(final Image image) {
		String stage = image.getStage();
		// The comparison is by reference, so rebinding the same instance skips the picture reload,
		// while an equal but distinct instance triggers it.
		if (this.image != image) {
			this.image = image;
            BitmapDrawable placeholder = null;
            FileInputStream fis = null;
            try {
                // Reads "<uuid>.jpg" from the application's private files. A missing or unreadable
                // file leaves placeholder null.
                fis = Mnode20Application.getInstance2().openFileInput(image.getImageUuid() + ".jpg");
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                placeholder = new BitmapDrawable(getResources(), bitmap);
            }catch(Exception e) {
                // ignore any exception
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        // ignore any exception
                    }
                }
            }

            // A draft with a local copy shows only that copy and makes no network request. Other
            // images, and drafts without a local copy, load from the server.
            if("DRAFT".equals(stage) && placeholder != null) {
                imageView.setImageDrawable(placeholder);
            } else {
                ImageUtils.buildImageRequest(image, imageView, true);

                // Resetting to transparent keeps the previous row's picture from showing while the
                // new request loads.
                if(imageView.getDrawable() != null) imageView.setImageResource(android.R.color.transparent); // remove any previous image if exist

                // Requests the full image from the image/get endpoint with thumbnail=0.
                String mediaFile = Mnode20Application.buildUrl("image/get/" + image.getImageUuid() + ".jpg", "thumbnail=0", true, false);
                if(log.debugOn) log.debug("bind: drawable: " + placeholder + " url: " + mediaFile);
                RequestCreator creator = Mnode20Application.getPicasso().load(mediaFile);
                if(placeholder != null) {
                    creator.placeholder(placeholder);
                }
                creator.into(imageView);
            }
		}
        // The refresh button is visible only for drafts. equals on the literal also handles a null
        // stage.
        ImageUtils.setVisible(refreshButton, "DRAFT".equals(stage));
		// Attached content wins over every stage: the title is the content subtype name, or empty
		// when there is none, and the subtitle is the content name.
		if (image.getContent() != null) {
			Content triplet = image.getContent();
			if (triplet.getContentSubType() != null) {
				titleView.setText(triplet.getContentSubType().getName());
			} else {
				titleView.setText("");
			}
			subtitleView.setText(triplet.getName());
			// Alpha is written only when it differs, which skips redundant invalidation. Every
			// branch uses 0.4 except USER_UPLOAD_NO_CONTENT_OTHER_APPS, which uses 0.9.
			if (alphaLayout.getAlpha() != 0.4f) alphaLayout.setAlpha(0.4f);
		} else if ("DRAFT".equals(stage)) {
			titleView.setText(R.string.img_stage_title_draft);
			subtitleView.setText(R.string.img_stage_subTitleTv_draft);
			if (alphaLayout.getAlpha() != 0.4f) alphaLayout.setAlpha(0.4f);
        } else if ("USER_UPLOAD_NO_CONTENT_INFOS".equals(stage)) {
            titleView.setText(R.string.img_stage_title_user_upload_no_content_infos);
            subtitleView.setText(R.string.img_stage_subTitleTv_user_upload_no_content_infos);
            if (alphaLayout.getAlpha() != 0.4f) alphaLayout.setAlpha(0.4f);
        } else if ("USER_UPLOAD_NO_CONTENT_OTHER_APPS".equals(stage)) {
            titleView.setText(R.string.img_stage_title_user_upload_no_content_other_apps);
            subtitleView.setText(R.string.img_stage_subTitleTv_user_upload_no_content_other_apps);
            if (alphaLayout.getAlpha() != 0.9f) alphaLayout.setAlpha(0.9f);
        } else if ("USER_UPLOAD_NO_CONTENT_WRONG_LANGUAGE".equals(stage)) {
            titleView.setText(R.string.img_stage_title_user_user_upload_no_content_wrong_language);
            subtitleView.setText(R.string.img_stage_subTitleTv_user_upload_no_content_wrong_language);
            if (alphaLayout.getAlpha() != 0.4f) alphaLayout.setAlpha(0.4f);
        } else if ("USER_UPLOAD_OLD_CONTENT".equals(stage)) {
            titleView.setText(R.string.img_stage_title_user_upload_old_content);
            subtitleView.setText(R.string.img_stage_subTitleTv_user_upload_old_content);
            if (alphaLayout.getAlpha() != 0.4f) alphaLayout.setAlpha(0.4f);
		} else {
			// Any other stage, including null, shows the generic user-upload texts.
			titleView.setText(R.string.img_stage_title_user_upload);
			subtitleView.setText(R.string.img_stage_subTitleTv_user_upload);
			if (alphaLayout.getAlpha() != 0.4f) alphaLayout.setAlpha(0.4f);
		}
	}

	/**
	 * The last bound image, kept for the identity check in bind.
	 */
	Image image;

    ViewGroup rootLayout;
    ViewGroup alphaLayout;
	ImageView imageView;
    TextView titleView;
	TextView subtitleView;
	ImageButton refreshButton;

    /**
     * Sets both the minimum height and the layout height. getLayoutParams returns null until the
     * view has layout params, so call this only after the view is attached or laid out.
     */
    public void setRootLayoutHeight(int height) {
        rootLayout.setMinimumHeight(height);
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.height = height;
        rootLayout.setLayoutParams(params);
    }
}
