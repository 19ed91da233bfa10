/*
 * Wraps ImageRequestService so its network requests run on BackgroundExecutor and its
 * notifySuccess and notifyError calls are posted through UiThreadExecutor. It also handles the
 * local side of images: reading the EXIF location, downscaling, saving a photo with its DRAFT row,
 * and showing progress. The usual path is submitBitmap, which writes the JPEG and inserts the
 * Image, then submitImage, which reads that file back, lays an ImageRecognizingView over
 * listener.getContainer() and calls recognizeImageViaImage. Only after the view has shown the
 * outcome and been dismissed does the listener hear the result. A single instance is made by
 * getInstance and keeps the application context.
 */
package de.velmevel.plakaat.service2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.ViewGroup;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.adapter.ImageRequestService;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.net.DefaultAuthedRequestFactory_;
import de.velmevel.plakaat.net.DefaultRequestFactory_;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ImageRequestParams;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.view.ImageRecognizingView;
import de.velmevel.plakaat.view.ImageRecognizingView_;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The image operations of the camera, share and image screens. A photo is kept as the app file
 * "<imageUuid>.jpg" and as a DRAFT Image, then sent for recognition while an ImageRecognizingView
 * covers the listener's container. Requests run in the background, callbacks on the UI thread.
 */
public final class AsyncImageRecognitionService extends ImageRequestService {
    /** The longest side, in pixels, of a photo sent for recognition. */
    static final int MAX_SIDE = 1024;

    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static AsyncImageRecognitionService instance;

    /**
     * The private constructor is called only from getInstance, which always passes the application
     * context, so the singleton never holds on to a screen.
     */
    private Context appContext;

    public static AsyncImageRecognitionService getInstance(Context context){
        if(instance == null){
            // While the instance is built and its factories are filled, the global notifier is
            // null; afterwards the caller's notifier is put back, so nothing registered in between
            // lands on a view that happens to be inflating.
            OnViewChangedNotifier oldHandler = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
            instance = new AsyncImageRecognitionService(context.getApplicationContext());
            // Must run after construction. It sets the request factories and the inherited context
            // field, which every request and file method here reads.
            instance.initFactories();
            OnViewChangedNotifier.replaceNotifier(oldHandler);
        }
        return instance;
    }

    private AsyncImageRecognitionService(Context context) {
        appContext = context;
    }

    private void initFactories() {
        authedRequestFactory = DefaultAuthedRequestFactory_.getInstance_(appContext);
        requestFactory = DefaultRequestFactory_.getInstance_(appContext);
        context = appContext;
    }

    // Listener callbacks are delivered on the UI thread.
    @Override
    protected <T> void notifySuccess(final IRequestListener<T> listener, final T data) {
        // Posted to the UI thread with no delay, so the listener runs there even when the request
        // finished on a background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AsyncImageRecognitionService.super.notifySuccess(listener, data);
            }
        }, 0L);
    }

    @Override
    protected void notifyError(final IRequestListener<?> listener, final Throwable ex) {
        // Errors take the same route, so onError also runs on the UI thread, including the file
        // errors that submitBitmap and submitImage report from the caller's thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AsyncImageRecognitionService.super.notifyError(listener, ex);
            }
        }, 0L);
    }

    // The requests below run on a background thread.
    @Override
    public void deleteImage(final ImageRequestParams.DeleteImageParams params, final IRequestListener<Image> listener) {
        // The superclass request runs on BackgroundExecutor, and anything it throws is handed to
        // the thread's default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AsyncImageRecognitionService.super.deleteImage(params, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void recognizeImageViaImage(final ImageRequestParams.RecognizeImageViaImageParams params, final IRequestListener<List<Image>> listener) {
        // Same pattern as deleteImage, so submitImage returns before the server has answered.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AsyncImageRecognitionService.super.recognizeImageViaImage(params, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The GPS position in the image's EXIF data, or null.
     */
    @Override
    public Location getLocationFromUri(Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            float[] latLong = new float[2];
            // getLatLong fills the array with latitude, then longitude, and returns false when the
            // EXIF data holds no GPS position.
            boolean found = new ExifInterface(in).getLatLong(latLong);
            // Closed as soon as the EXIF data is read. The finally block closes it again, which
            // Closeable allows, and also covers the exception path.
            in.close();
            if (!found) {
                return null;
            }
            Location location = new Location("exif");
            location.setLatitude(latLong[0]);
            location.setLongitude(latLong[1]);
            return location;
        } catch (Exception e) {
            // The exception is attached only when debug logging is on. Any failure, such as an
            // unreadable uri or bad EXIF, returns null just like a photo without GPS.
            log.fatalWithCause("getLocationFromUri: uri: " + uri, log.debugOn ? e : null);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Scales down, keeping the aspect ratio, to at most MAX_SIDE pixels a side.
     */
    @Override
    public Bitmap scaleBitmap(Bitmap bitmap) {
        // For example, 4000x3000 gives a scale of 1024/4000 = 0.256 and a 1024x768 result, while
        // 800x600 gives a scale above 1 and the same bitmap object is returned.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * Stores the photo as a DRAFT Image with the location, then submits it.
     */
    @Override
    public void submitBitmap(Bitmap bitmap, Location loc, ImageListListener listener) {
        Image image = new Image();
        // The uuid names both the row and the file "<uuid>.jpg" that submitImage reads back later.
        image.setImageUuid(Mnode20Application.generateUuid());
        image.setStage("DRAFT");
        image.setTimestamp(new Date());
        if (loc != null) {
            image.setLatitude(loc.getLatitude());
            image.setLongitude(loc.getLongitude());
            // Altitude and accuracy stay null when the fix lacks them, rather than being stored as
            // 0.
            image.setAltitude(loc.hasAltitude() ? loc.getAltitude() : null);
            image.setHorizontalAccuracy(loc.hasAccuracy() ? (double) loc.getAccuracy() : null);
        }
        try {
            // The file is written before the row is inserted, so a failed write leaves no DRAFT
            // Image without a file, and the IOException goes to the listener on the UI thread.
            OutputStream out = context.openFileOutput(image.getImageUuid() + ".jpg", Context.MODE_PRIVATE);
            // Saved at JPEG quality 90 and at the size it was given, so any scaling must happen
            // before this call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            notifyError(listener, e);
            return;
        }
        // Inserted before the request, so the DRAFT row stays even if recognition fails.
        DaoManager.getInstance().insertNew(image);
        submitImage(image, listener);
    }

    /**
     * Sends the stored photo of the image for recognition while an ImageRecognizingView shows it,
     * then shows the outcome (success only for a poster with content) and hands the images or the
     * error to the listener.
     */
    @Override
    public void submitImage(Image image, final ImageListListener listener) {
        byte[] data;
        try {
            // The whole file is read into memory; its length sizes the array, and readFully throws
            // EOFException if the file turns out shorter.
            File file = context.getFileStreamPath(image.getImageUuid() + ".jpg");
            data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
            in.close();
        } catch (IOException e) {
            notifyError(listener, e);
            return;
        }
        // Creates and adds a view, so submitImage must be called on the UI thread. The decoded
        // bitmap is only for display; the original bytes are what get sent.
        final ImageRecognizingView view = ImageRecognizingView_.create(listener.getContainer().getContext())
                .showImage(BitmapFactory.decodeByteArray(data, 0, data.length));
        // The view fills the container and stays there until dismiss runs in one of the callbacks
        // below.
        listener.getContainer().addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Location fields pass through as stored, and the timestamp is sent as epoch milliseconds,
        // or null when the image has none.
        recognizeImageViaImage(ImageRequestParams.RecognizeImageViaImageParams.create(data)
                .addImageUuid(image.getImageUuid())
                .addLatitude(image.getLatitude())
                .addLongitude(image.getLongitude())
                .addAltitude(image.getAltitude())
                .addHorizontalAccuracy(image.getHorizontalAccuracy())
                .addVerticalAccuracy(image.getVerticalAccuracy())
                .addTimestamp(image.getTimestamp() == null ? null : image.getTimestamp().getTime()), new IRequestListener<List<Image>>() {
            @Override
            public void onSuccess(final List<Image> images) {
                // Only the first image decides what the view shows, so the list must hold at least
                // one. An image without content shows as an error, yet the images still reach
                // showImagesInView.
                if (images.get(0).getContent() == null) {
                    view.showError();
                } else {
                    view.showSuccess();
                }
                // The listener is called only from the Runnable given to dismiss, after the
                // outcome has been shown, and it receives the view as well.
                view.dismiss(true, new Runnable() {
                    @Override
                    public void run() {
                        listener.showImagesInView(images, view);
                    }
                });
            }

            @Override
            public void onError(final ServerException serverException, final Throwable throwable) {
                // A failed request always shows as an error, and the listener hears it the same
                // way, through dismiss's Runnable.
                view.showError();
                view.dismiss(true, new Runnable() {
                    @Override
                    public void run() {
                        listener.showError(serverException, throwable, view);
                    }
                });
            }
        });
    }

    /**
     * Callers hand an ImageListListener, as submitImage takes.
     */
    @Override
    public void uploadImage(Image image, IRequestListener<Object> listener) {
        // Any other kind of listener fails here with ClassCastException.
        submitImage(image, (ImageListListener) listener);
    }

    /**
     * Deletes the image here at once, then on the server. The image that the server answers with
     * (stage DELETED) is stored by the converter and deleted here again.
     */
    @Override
    public void deleteFromServer(Image image, final IRequestListener<Object> listener) {
        // The image is removed locally before the request, so it disappears from the app even if
        // the server call fails.
        DaoManager.getInstance().delete(image);
        deleteImage(ImageRequestParams.DeleteImageParams.create(image.getUid()), new IRequestListener<Image>() {
            @Override
            public void onSuccess(Image deleted) {
                DaoManager.getInstance().delete(deleted);
                listener.onSuccess(deleted);
            }

            @Override
            public void onError(ServerException serverException, Throwable throwable) {
                listener.onError(serverException, throwable);
            }
        });
    }
}
