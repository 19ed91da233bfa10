package de.velmevel.plakaat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.AppTest;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.activity.content.ContentEventActivity_;
import de.velmevel.plakaat.dao.ImageDao;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ImageRequestParams;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.service2.AsyncImageRecognitionService;
import de.velmevel.plakaat.service2.UserService;
import de.velmevel.plakaat.view.CameraPreview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J5 scan a poster, J6 share an image in, J7 the image stage: through the screens and the stand-in server. */
public class ScanTest extends AppTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();

    /** Another app's pictures (gallery, share sheet): content://pictures/<file in the cache dir>. */
    public static class Pictures extends ContentProvider {
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Uri picture(String name, byte[] jpeg) throws Exception {
        Robolectric.setupContentProvider(Pictures.class, "pictures");
        if (jpeg != null) Files.write(new File(app.getCacheDir(), name).toPath(), jpeg);
        return Uri.parse("content://pictures/" + name);
    }

    /** The app's start registers the device at the server. */
    private void register() throws Exception {
        Robolectric.buildActivity(SplashScreen_.class).setup();
        waitFor(() -> UserService.getInstance(app).isLoggedIn());
        shadowOf(app).clearNextStartedActivities();
    }

    private CameraActivity_ openCamera(Double latitude) {
        shadowOf(app).grantPermissions(PERMISSIONS);
        CameraActivity_ camera = Robolectric.buildActivity(CameraActivity_.class, CameraActivity_.intent(app).get()).setup().get();
        if (latitude != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(9.99);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            ShadowLooper.idleMainLooper();
        }
        return camera;
    }

    /** ShadowCamera's JPEG is empty: Robolectric decodes it as a blank photo, which shows no poster. */
    private void shutter(CameraActivity_ camera) {
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        camera.findViewById(R.id.takeImgBtn).performClick();
    }

    /** The recognizing view's outcome, which it shows for a second before the result is handled. */
    private String recognizing(Activity activity) throws Exception {
        TextView status = (TextView) activity.findViewById(R.id.loadingTv);
        assertEquals(app.getString(R.string.recognizing_image), status.getText().toString());
        waitFor(() -> !app.getString(R.string.recognizing_image).equals(status.getText().toString()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(activity.findViewById(R.id.loadingTv));
        return status.getText().toString();
    }

    private Image stored(Intent opened) {
        return DaoManager.getInstance().getImageDao().load((Long) opened.getSerializableExtra("imageUid"));
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void galleryPictureOfAPosterIsRecognizedAndOpensItsContent() throws Exception {
        register();
        CameraActivity_ camera = openCamera(53.55);
        camera.findViewById(R.id.libraryBtn).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("poster.jpg", server.referenceJpeg(1))));

        assertEquals(app.getString(R.string.view_image_recognizing_view_success), recognizing(camera));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentEventActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals(1L, opened.getSerializableExtra("contentUid"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void shutterPhotoOfNoPosterIsSentWithTheLocationAndOpensItsImageStage() throws Exception {
        register();
        CameraActivity_ camera = openCamera(53.55);
        CameraPreview preview = (CameraPreview) ((ViewGroup) camera.findViewById(R.id.cameraPreview)).getChildAt(0);
        preview.surfaceCreated(preview.getHolder());
        assertTrue(shadowOf(camera.camera).isPreviewing());
        shutter(camera);

        assertEquals(app.getString(R.string.view_image_recognizing_view_not_found), recognizing(camera));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageStageActivty_.class.getName(), opened.getComponent().getClassName());
        Image image = stored(opened);
        assertEquals("USER_UPLOAD", image.getStage());
        assertNull(image.getContent());
        assertEquals(53.55, image.getLatitude(), 0);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void sharedJpegIsPreviewedThenSentAndTheScreenCloses() throws Exception {
        register();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, picture("shared.jpg", server.referenceJpeg(2)));
        assertEquals(ShareExtensionActivity_.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        ShareExtensionActivity_ share = Robolectric.buildActivity(ShareExtensionActivity_.class, send).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.imageView)).getDrawable());

        share.findViewById(R.id.sendImageBtn).performClick();
        assertEquals(app.getString(R.string.view_image_recognizing_view_success), recognizing(share));
        assertTrue(share.isFinishing());
        List<Image> images = DaoManager.getInstance().getImageDao().queryBuilder().where(ImageDao.Properties.stage.eq("USER_UPLOAD")).list();
        assertEquals(1, images.size());
        assertEquals(2L, (long) images.get(0).getContent().getUid());
    }

    @Test
    public void imageStageShowsAnUnknownImageFollowsItsChangesAndDeletesIt() throws Exception {
        register();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        List<Image> uploaded = new ArrayList<>();
        AsyncImageRecognitionService service = AsyncImageRecognitionService.getInstance(app);
        service.recognizeImageViaImage(ImageRequestParams.RecognizeImageViaImageParams.create(photo.toByteArray()),
                new IRequestListener.RequestListener<List<Image>>() {
                    @Override public void onSuccess(List<Image> images) { uploaded.addAll(images); }
                });
        waitFor(() -> !uploaded.isEmpty());
        Image image = uploaded.get(0);

        ImageStageActivty_ stage = Robolectric.buildActivity(ImageStageActivty_.class,
                ImageStageActivty_.builder(app).imageUid(image.getUid()).get()).setup().get();
        assertEquals(app.getString(R.string.image_title_user_upload), text(stage, R.id.titleTv));
        assertEquals(app.getString(R.string.image_sub_title_user_upload), text(stage, R.id.msgTv));
        assertEquals(View.VISIBLE, stage.findViewById(R.id.msgTvUnknownImg).getVisibility());
        assertEquals(app.getString(R.string.image_unknown), text(stage, R.id.msgTvUnknownImg));
        waitFor(() -> { // Picasso batches its results for 200 ms of the clock
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ((ImageView) stage.findViewById(R.id.contentIv)).getDrawable() != null;
        });

        image.setStage("USER_UPLOAD_NO_CONTENT_INFOS");
        DaoManager.getInstance().update(image);
        assertEquals(app.getString(R.string.image_title_user_upload_no_content_infos), text(stage, R.id.titleTv));

        stage.findViewById(R.id.deleteButton).performClick();
        waitFor(stage::isFinishing);
        assertNull(DaoManager.getInstance().getImageDao().load(image.getUid()));
        List<ServerException> again = new ArrayList<>();
        service.deleteImage(ImageRequestParams.DeleteImageParams.create(image.getUid()), new IRequestListener.RequestListener<Image>() {
            @Override public void onError(ServerException serverException, Throwable throwable) { again.add(serverException); }
        });
        waitFor(() -> !again.isEmpty());
        assertEquals("404", again.get(0).getStatusCode());
    }

    @Test
    public void photoWithoutAKnownLocationIsSentWithoutCoordinates() throws Exception {
        register();
        CameraActivity_ camera = openCamera(null);
        shutter(camera);
        recognizing(camera);
        Image image = stored(shadowOf(app).getNextStartedActivity());
        assertNull(image.getLatitude());
        assertNull(image.getLongitude());
    }

    @Test
    public void scanRefusedByTheServerShowsItsMessageAndTheCameraStays() throws Exception {
        CameraActivity_ camera = openCamera(53.55);
        shutter(camera);
        assertEquals(app.getString(R.string.view_image_recognizing_view_not_found), recognizing(camera));
        assertEquals("not logged in", alertMessage());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void unreadableSharedStreamShowsTheErrorAndNoSendButton() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, picture("gone.jpg", null));
        ShareExtensionActivity_ share = Robolectric.buildActivity(ShareExtensionActivity_.class, send).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.image_from_other_app_error), alertMessage());
        assertEquals(View.GONE, share.findViewById(R.id.sendImageBtn).getVisibility());
    }

    @Test
    public void cameraClosesOnBackAndOnADeniedPermissionWithItsMessage() throws Exception {
        CameraActivity_ camera = Robolectric.buildActivity(CameraActivity_.class, CameraActivity_.intent(app).get()).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        camera.onRequestPermissionsResult(CameraActivity.REQUEST_PERMISSIONS, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.camera_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());

        CameraActivity_ granted = openCamera(null);
        granted.findViewById(R.id.backBtn).performClick();
        assertTrue(granted.isFinishing());
    }
}
