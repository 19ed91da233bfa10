/*
 * Tests the ways an image reaches recognition: a gallery pick and a shutter photo from
 * CameraActivity_, and a JPEG shared into ShareExtensionActivity_, plus the image stage screen for
 * an image the server did not match. Pictures from other apps come through the Pictures provider,
 * which serves files from the cache directory; camera tests grant permissions and can feed a GPS
 * fix first. Most tests read the outcome from the recognizing view, then check the screen that
 * opens next, the Image stored through DaoManager, or the alert shown.
 */
package de.velmevel.plakaat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import de.velmevel.plakaat.net.ImageRequestParams;
import de.velmevel.plakaat.service2.AsyncImageRecognitionService;
import de.velmevel.plakaat.view.CameraPreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Scanning a poster, sharing an image in and the image stage: through the screens and the stand-in server. */
public class ScanTest extends AppTest {
    /**
     * Both permissions are granted in openCamera and both are denied in the permission test.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};

    /** Another app's pictures (gallery, share sheet): content://pictures/<file in the cache dir>. */
    public static class Pictures extends ContentProvider {
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public boolean onCreate() { return true; }
        /**
         * Only openFile and getType serve data; query returns no cursor, and the write methods
         * change nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Uri picture(String name, byte[] jpeg) throws Exception {
        // Registers the provider under the authority "pictures" so the content URIs below resolve
        // to it.
        Robolectric.setupContentProvider(Pictures.class, "pictures");
        // With null bytes no file is written, which yields a URI that cannot be opened.
        if (jpeg != null) Files.write(new File(app.getCacheDir(), name).toPath(), jpeg);
        return Uri.parse("content://pictures/" + name);
    }

    private CameraActivity_ openCamera(Double latitude) {
        // Permissions are granted before the activity is built, so the camera starts without a
        // permission request.
        shadowOf(app).grantPermissions(PERMISSIONS);
        CameraActivity_ camera = Robolectric.buildActivity(CameraActivity_.class, CameraActivity_.intent(app).get()).setup().get();
        if (latitude != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Only latitude is varied; longitude is fixed at 9.99, and a null latitude means no
            // fix is simulated at all.
            fix.setLatitude(latitude);
            fix.setLongitude(9.99);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // Runs the main looper so that the location listener receives the simulated fix before
            // the photo is taken.
            ShadowLooper.idleMainLooper();
        }
        return camera;
    }

    /** ShadowCamera's JPEG is empty: Robolectric decodes it as a blank photo, which shows no poster. */
    private void shutter(CameraActivity_ camera) {
        // Lets BitmapFactory accept the empty JPEG instead of failing to decode it.
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        camera.findViewById(R.id.takeImgBtn).performClick();
    }

    /** The recognizing view's outcome, which it shows for a second before the result is handled. */
    private String recognizing(Activity activity) throws Exception {
        TextView status = (TextView) activity.findViewById(R.id.loadingTv);
        // The view must still show the "recognizing" text when this is called; the method then
        // waits for the outcome text.
        assertEquals(app.getString(R.string.recognizing_image), status.getText().toString());
        waitFor(() -> !app.getString(R.string.recognizing_image).equals(status.getText().toString()));
        // Waits out the second the outcome stays on screen, after which the view must be removed;
        // the text is read from the detached view.
        idle(1000);
        assertNull(activity.findViewById(R.id.loadingTv));
        return status.getText().toString();
    }

    private Image stored(Intent opened) {
        // Loads the stored Image by the imageUid extra of the Intent that opened the next screen.
        return DaoManager.getInstance().getImageDao().load((Long) opened.getSerializableExtra("imageUid"));
    }

    @Test
    public void galleryPictureOfAPosterIsRecognizedAndOpensItsContent() throws Exception {
        launch();
        CameraActivity_ camera = openCamera(53.55);
        camera.findViewById(R.id.libraryBtn).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the ACTION_PICK request as the gallery would: RESULT_OK with a content URI to a
        // copy of reference JPEG 1.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("poster.jpg", server.referenceJpeg(1))));

        assertEquals(app.getString(R.string.view_image_recognizing_view_success), recognizing(camera));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentEventActivity_.class.getName(), opened.getComponent().getClassName());
        // Reference JPEG 1 must be recognized as content 1, and the camera closes after opening
        // it.
        assertEquals(1L, opened.getSerializableExtra("contentUid"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void shutterPhotoOfNoPosterIsSentWithTheLocationAndOpensItsImageStage() throws Exception {
        launch();
        CameraActivity_ camera = openCamera(53.55);
        CameraPreview preview = (CameraPreview) ((ViewGroup) camera.findViewById(R.id.cameraPreview)).getChildAt(0);
        // Calls surfaceCreated directly so the camera starts previewing before the shutter is
        // pressed.
        preview.surfaceCreated(preview.getHolder());
        assertTrue(shadowOf(camera.camera).isPreviewing());
        shutter(camera);

        assertEquals(app.getString(R.string.view_image_recognizing_view_not_found), recognizing(camera));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageStageActivty_.class.getName(), opened.getComponent().getClassName());
        Image image = stored(opened);
        assertEquals("USER_UPLOAD", image.getStage());
        // A photo with no poster is stored as a USER_UPLOAD with no content, but with the latitude
        // of the simulated fix.
        assertNull(image.getContent());
        assertEquals(53.55, image.getLatitude(), 0);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void sharedJpegIsPreviewedThenSentAndTheScreenCloses() throws Exception {
        launch();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, picture("shared.jpg", server.referenceJpeg(2)));
        // Checks that the manifest routes ACTION_SEND with image/jpeg to the share screen.
        assertEquals(ShareExtensionActivity_.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        ShareExtensionActivity_ share = Robolectric.buildActivity(ShareExtensionActivity_.class, send).setup().get();
        // The shared JPEG is shown before anything is sent.
        assertNotNull(((ImageView) share.findViewById(R.id.imageView)).getDrawable());

        share.findViewById(R.id.sendImageBtn).performClick();
        assertEquals(app.getString(R.string.view_image_recognizing_view_success), recognizing(share));
        assertTrue(share.isFinishing());
        // Exactly one USER_UPLOAD image must exist after sending, and it must be matched to
        // content 2.
        List<Image> images = DaoManager.getInstance().getImageDao().queryBuilder().where(ImageDao.Properties.stage.eq("USER_UPLOAD")).list();
        assertEquals(1, images.size());
        assertEquals(2L, (long) images.get(0).getContent().getUid());
    }

    @Test
    public void sharedJpegThatCannotBeSentShowsTheErrorAndTheScreenStays() throws Exception {
        launch();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, picture("shared.jpg", server.referenceJpeg(2)));
        ShareExtensionActivity_ share = Robolectric.buildActivity(ShareExtensionActivity_.class, send).setup().get();
        // Stops the server after the screen has loaded the image but before sending, so only the
        // upload fails.
        server.stop();
        share.findViewById(R.id.sendImageBtn).performClick();
        // ProgressDialog is itself an AlertDialog, so the wait skips it and stops only at a real
        // alert.
        waitFor(250, () -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertFalse(share.isFinishing());
    }

    @Test
    public void imageStageShowsAnUnknownImageFollowsItsChangesAndDeletesIt() throws Exception {
        launch();
        Image image = recognize(unknownJpeg());

        ImageStageActivty_ stage = Robolectric.buildActivity(ImageStageActivty_.class,
                ImageStageActivty_.builder(app).imageUid(image.getUid()).get()).setup().get();
        assertEquals(app.getString(R.string.image_title_user_upload), text(stage, R.id.titleTv));
        assertEquals(app.getString(R.string.image_sub_title_user_upload), text(stage, R.id.msgTv));
        assertEquals(View.VISIBLE, stage.findViewById(R.id.msgTvUnknownImg).getVisibility());
        assertEquals(app.getString(R.string.image_unknown), text(stage, R.id.msgTvUnknownImg));
        waitFor(100, () -> ((ImageView) stage.findViewById(R.id.contentIv)).getDrawable() != null); // Picasso batches its results for 200 ms of the clock

        // Writing the new stage through DaoManager must update the open screen's title with no
        // other call.
        image.setStage("USER_UPLOAD_NO_CONTENT_INFOS");
        DaoManager.getInstance().update(image);
        assertEquals(app.getString(R.string.image_title_user_upload_no_content_infos), text(stage, R.id.titleTv));

        stage.findViewById(R.id.deleteButton).performClick();
        waitFor(stage::isFinishing);
        assertNull(DaoManager.getInstance().getImageDao().load(image.getUid()));
        // After deletion the server must also have dropped the image: a second delete request
        // fails with status 404.
        Answer<Image> again = await(a -> AsyncImageRecognitionService.getInstance(app)
                .deleteImage(ImageRequestParams.DeleteImageParams.create(image.getUid()), a));
        assertEquals("404", again.serverException.getStatusCode());
    }

    @Test
    public void photoWithoutAKnownLocationIsSentWithoutCoordinates() throws Exception {
        launch();
        CameraActivity_ camera = openCamera(null);
        shutter(camera);
        recognizing(camera);
        Image image = stored(shadowOf(app).getNextStartedActivity());
        // Without a simulated fix, both coordinates must be null rather than zero.
        assertNull(image.getLatitude());
        assertNull(image.getLongitude());
    }

    @Test
    public void scanRefusedByTheServerShowsItsMessageAndTheCameraStays() throws Exception {
        // This test does not call launch() first; the server refuses the upload and its message
        // "not logged in" appears in an alert.
        CameraActivity_ camera = openCamera(53.55);
        shutter(camera);
        assertEquals(app.getString(R.string.view_image_recognizing_view_not_found), recognizing(camera));
        assertEquals("not logged in", waitForAlert().getMessage().toString());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void unreadableSharedStreamShowsTheErrorAndNoSendButton() throws Exception {
        // No file is written for gone.jpg, so the share screen cannot read the stream.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, picture("gone.jpg", null));
        ShareExtensionActivity_ share = Robolectric.buildActivity(ShareExtensionActivity_.class, send).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.image_from_other_app_error), waitForAlert().getMessage().toString());
        assertEquals(View.GONE, share.findViewById(R.id.sendImageBtn).getVisibility());
    }

    @Test
    public void cameraClosesOnBackAndOnADeniedPermissionWithItsMessage() throws Exception {
        // Built without granted permissions, so the camera asks for them, CAMERA first.
        CameraActivity_ camera = Robolectric.buildActivity(CameraActivity_.class, CameraActivity_.intent(app).get()).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        // Denying both must show the denial toast and close the screen.
        camera.onRequestPermissionsResult(CameraActivity.REQUEST_PERMISSIONS, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.camera_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());

        CameraActivity_ granted = openCamera(null);
        // With permissions granted, the back button alone closes the camera.
        granted.findViewById(R.id.backBtn).performClick();
        assertTrue(granted.isFinishing());
    }
}
