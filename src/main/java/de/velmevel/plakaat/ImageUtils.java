/*
 * Static helpers that turn an Image into displayable things: a Picasso load into an ImageView, a
 * localized title and subtitle chosen by the image's stage and content, and the intent for the
 * screen that shows it. buildImageRequest builds the image URL through Mnode20Application.buildUrl
 * and uses the view's tag to skip repeat loads. loadImage and displayImage start that request. The
 * title and subtitle methods share one decision order and differ only in the string resources they
 * return.
 */
package de.velmevel.plakaat;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

import org.androidannotations.api.builder.ActivityIntentBuilder;

import de.velmevel.view.util.ViewUtils;
import de.velmevel.plakaat.activity.ImageStageActivty_;
import de.velmevel.plakaat.activity.content.ContentEventActivity_;
import de.velmevel.plakaat.activity.content.ContentWebActivity_;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Image;

public class ImageUtils
    extends ViewUtils {

    /**
     * Returns null when the view already carries this URL as its tag, so binding the same image
     * into a view twice starts no second load. Otherwise it tags the view and returns a Picasso
     * request that has not started yet.
     */
    public static RequestCreator buildImageRequest(Image image, ImageView imgV, boolean thumbnail) {
        // For image UUID "ab" and thumbnail true, the path is "image/get/ab.jpg" with args
        // "thumbnail=1". It is built as an authed URL without the client version.
        String url = Mnode20Application.buildUrl("image/get/" + image.getImageUuid() + ".jpg",
            "thumbnail=" + (thumbnail ? 1 : 0), true, false);
        RequestCreator req = null;
        if (!url.equals(imgV.getTag())) {
            // The tag is set before the request is built, so a rebind with the same image while
            // the first load is still pending also returns null.
            imgV.setTag(url);
            if (logger.debugOn) {
                logger.debug("bind: url: " + url);
            }

            req = Mnode20Application.getPicasso()
                .load(url);
        }
        return req;
    }

    /**
     * Does nothing when buildImageRequest returns null, which leaves the view's current image in
     * place.
     */
    public static void loadImage(Image image, ImageView imgV, boolean thumbnail) {
        RequestCreator req = buildImageRequest(image, imgV, thumbnail);
        if (req != null) {
            req.into(imgV);
        }
    }

    public static void displayImage(Image image, ImageView imgV) {
        // Always asks for the full image, never the thumbnail.
        loadImage(image, imgV, false);
    }

    /**
     * Order matters. A DELETED stage wins even if the image has content, then the content's name,
     * then the specific stage strings. Any other stage, null included, falls through to the
     * generic user-upload title.
     */
    public static String getImageTitle(Image model) {
        String imageTitle;
        String stage = model.getStage();
        if ("DELETED".equals(stage)) {
            imageTitle = Mnode20Application.getInstance2().getString(R.string.image_title_deleted);
        } else {
            Content content = model.getContent();
            if (content != null) {
                imageTitle = content.getName();
            } else {
                if ("DRAFT".equals(stage)) {
                    imageTitle = Mnode20Application.getInstance2().getString(R.string.image_title_draft);
                } else {
                    if ("USER_UPLOAD_NO_CONTENT_INFOS".equals(stage)) {
                        imageTitle = Mnode20Application.getInstance2().getString(R.string.image_title_user_upload_no_content_infos);
                    } else {
                        if ("USER_UPLOAD_NO_CONTENT_OTHER_APPS".equals(stage)) {
                            imageTitle = Mnode20Application.getInstance2().getString(R.string.image_title_user_upload_no_content_other_apps);
                        } else {
                            if ("USER_UPLOAD_NO_CONTENT_WRONG_LANGUAGE".equals(stage)) {
                                imageTitle = Mnode20Application.getInstance2().getString(R.string.image_title_user_upload_no_content_wrong_lang);
                            } else {
                                if ("USER_UPLOAD_OLD_CONTENT".equals(stage)) {
                                    imageTitle = Mnode20Application.getInstance2().getString(R.string.image_title_user_upload_old_content);
                                } else {
                                    imageTitle = Mnode20Application.getInstance2().getString(R.string.image_title_user_upload);
                                }
                            }
                        }
                    }
                }
            }
        }
        return imageTitle;
    }

    /**
     * Same decision order as getImageTitle. When content is present it returns the content name,
     * so title and subtitle are equal in that case.
     */
    public static String getImageSubtitle(Image model) {
        String imageSubTitle;
        String stage = model.getStage();
        if ("DELETED".equals(stage)) {
            imageSubTitle = Mnode20Application.getInstance2().getString(R.string.image_sub_title_deleted);
        } else {
            Content content = model.getContent();
            if (content != null) {
                imageSubTitle = content.getName();
            } else {
                if ("DRAFT".equals(stage)) {
                    imageSubTitle = Mnode20Application.getInstance2().getString(R.string.image_sub_title_draft);
                } else {
                    if ("USER_UPLOAD_NO_CONTENT_INFOS".equals(stage)) {
                        imageSubTitle = Mnode20Application.getInstance2().getString(R.string.image_sub_title_user_upload_no_content_infos);
                    } else {
                        if ("USER_UPLOAD_NO_CONTENT_OTHER_APPS".equals(stage)) {
                            imageSubTitle = Mnode20Application.getInstance2().getString(R.string.image_sub_title_user_upload_no_content_other_apps);
                        } else {
                            if ("USER_UPLOAD_NO_CONTENT_WRONG_LANGUAGE".equals(stage)) {
                                imageSubTitle = Mnode20Application.getInstance2().getString(R.string.image_sub_title_user_upload_no_content_wrong_lang);
                            } else {
                                if ("USER_UPLOAD_OLD_CONTENT".equals(stage)) {
                                    imageSubTitle = Mnode20Application.getInstance2().getString(R.string.image_sub_title_user_upload_old_content);
                                } else {
                                    imageSubTitle = Mnode20Application.getInstance2().getString(R.string.image_sub_title_user_upload);
                                }
                            }
                        }
                    }
                }
            }
        }
        return imageSubTitle;
    }


    /**
     * The screen of a scanned image: its content's event page (a type name holding "Event"), its web
     * page, or, without content, the image's stage.
     */
    public static ActivityIntentBuilder<?> screenFor(Context context, Image image) {
        // An image without content opens the stage screen, keyed by the image's own uid.
        Content content = image.getContent();
        if (content == null) {
            return ImageStageActivty_.builder(context).imageUid(image.getUid());
        }
        String typeName = content.getContentType().getName();
        // String.contains is case-sensitive, so a type name such as "event", or a null name, leads
        // to the web page.
        return typeName != null && typeName.contains("Event")
                ? ContentEventActivity_.intentBuilder(context).setContentUid(content.getUid())
                : ContentWebActivity_.intentBuilder(context).setContentUid(content.getUid());
    }
}
