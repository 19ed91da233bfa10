/*
 * Declares the image operations: reading a location from a URI, scaling bitmaps, submitting,
 * uploading, deleting and recognizing images, with results delivered through listener callbacks.
 * The nested listener sends a list result and an error to its abstract display methods, passing no
 * recognizing view in either case.
 */
package de.velmevel.plakaat.adapter;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.view.ViewGroup;

import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ImageRequestParams;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.view.ImageRecognizingView;

import java.util.List;

public interface ImageOperations {

    Location getLocationFromUri(Uri uri);

    Bitmap scaleBitmap(Bitmap bitmap);


    void submitBitmap(Bitmap bitmap, Location loc, ImageOperations.ImageListListener listener);

    void submitImage(Image image, ImageListListener listener);

    void uploadImage(Image image, IRequestListener<Object> listener);

    void deleteFromServer(Image image, IRequestListener<Object> listener);

    void deleteImage(ImageRequestParams.DeleteImageParams params, IRequestListener<Image> callback);

    void recognizeImageViaImage(ImageRequestParams.RecognizeImageViaImageParams params, IRequestListener<List<Image>> callback);


    /**
     * Implements the raw IRequestListener, so onSuccess receives a plain Object.
     */
    abstract class ImageListListener implements IRequestListener {

        public abstract ViewGroup getContainer();

        @Override
        public final void onError(ServerException serverEx, Throwable e) {
            showError(serverEx, e, (ImageRecognizingView)null);
        }

        public final void showImages(List<Image> images) {
            showImagesInView(images, (ImageRecognizingView)null);
        }

        @Override
        public void onSuccess(Object o) {
            showImages((List<Image>) o);
        }

        public abstract void showImagesInView(List<Image> images, ImageRecognizingView im);


        public abstract void showError(ServerException serverEx, Throwable e, ImageRecognizingView image);
    }
}
