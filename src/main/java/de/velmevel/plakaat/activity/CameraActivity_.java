/*
 * Wraps CameraActivity so that its location manager, services and intent extras are set, the
 * window is fullscreen and an orientation is chosen before the base onCreate runs, and sends its
 * dialog methods to the main thread. Setting the layout at the end of onCreate fires
 * onViewChanged, which binds the toolbar, containers and shutter button, wires the back, library
 * and shutter clicks and then calls initViews. Lifecycle, permission, location, event and camera
 * methods are wrapped so that, with log.debugOn set, their arguments, results and timings are
 * logged around an unchanged base call.
 */
package de.velmevel.plakaat.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import de.velmevel.app.base.BaseUtils;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.service2.AsyncImageRecognitionService;
import de.velmevel.plakaat.service2.ContentRequestService;
import de.velmevel.plakaat.service.gcm.GcmListenerBase;
import de.velmevel.plakaat.view.AnimationDirection;
import de.velmevel.plakaat.view.PlainNotificationClickHandler;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.Subscribe;

/**
 * Final, so this is the class to launch; build its Intent through intent(context).
 */
public final class CameraActivity_
    extends CameraActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Gathers listeners registered while it is current; each setContentView overload asks it to
     * notify them, which reaches onViewChanged because initInjections registers this activity.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only while injecting and running the base onCreate, then the
        // previous one is restored, so registrations in that span belong to this activity alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Runs before the base onCreate so the base code already has the location manager,
        // services, fullscreen window and extras.
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the base onCreate means view binding and initViews happen only
        // once base setup is complete.
        setContentView(R.layout.activity_camera);
    }

    private void initInjections(Bundle savedInstanceState) {
        // Must run while viewChangedNotifier is current, otherwise setContentView would not reach
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Obtained from the system service and cast to LocationManager.
        locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        notificationService = ContentRequestService.getInstance(this);
        notificationOpener = PlainNotificationClickHandler.create(this);
        imageService = AsyncImageRecognitionService.getInstance(this);
        // fullscreen window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only the notification token and the animation direction are taken from the extras here.
        readExtras();
        // Called during injection, so the orientation is already requested before the base
        // onCreate and before the layout is inflated.
        setOrientation(1);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the view tree is attached so findViewById in onViewChanged
        // sees the new views; setting content again reruns binding and initViews.
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras after the base setIntent so getIntent() returns the new intent; keys
        // missing from it keep their earlier values.
        super.setIntent(newIntent);
        readExtras();
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        // A missing bundle changes nothing, and containsKey keeps an absent key from writing null
        // into a field.
        if (extras_!= null) {
            if (extras_.containsKey("notificationTrackableToken")) {
                this.notificationId = extras_.getString("notificationTrackableToken");
            }
            if (extras_.containsKey("animationDirection")) {
                // The extra must be an AnimationDirection or the cast throws ClassCastException.
                this.transition = ((AnimationDirection) extras_.getSerializable("animationDirection"));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null when the layout lacks an id; the fields are still assigned.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        titleView = ((TextView) hasViews.findViewById(R.id.toolbar_title));
        container = ((ViewGroup) hasViews.findViewById(R.id.rootLayout));
        previewContainer = ((FrameLayout) hasViews.findViewById(R.id.cameraPreview));
        shutterButton = ((Button) hasViews.findViewById(R.id.takeImgBtn));
        View view_ = hasViews.findViewById(R.id.backBtn);
        View view2 = hasViews.findViewById(R.id.libraryBtn);
        // The back and library buttons are optional: each listener is attached only if the layout
        // contains that id.
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CameraActivity_.this.goBack();
                }

            });
        }
        if (view2!= null) {
            view2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CameraActivity_.this.openGallery();
                }

            });
        }
        // The shutter button is a field and is null-checked the same way; each tap calls
        // takePicture.
        if (shutterButton!= null) {
            shutterButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CameraActivity_.this.takePicture();
                }

            });
        }
        // Called last so initViews runs with every view field bound and every click handler wired.
        initViews();
    }

    /**
     * Starting point for launching the camera screen: returns a builder aimed at CameraActivity_
     * with the given context.
     */
    public static CameraActivity_.IntentBuilder intent(Context context) {
        return new CameraActivity_.IntentBuilder(context);
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<CameraActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, CameraActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, platform fragment, Activity context, and finally a
            // plain startActivity for other contexts, in which case no result arrives for
            // requestCode. The support-fragment branch omits lastOptions.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain follow-up steps on the same context after the
            // launch.
            return new PostActivityStarter(context);
        }

    }

    @Override
    public void showLoadingDialog(final String title, final String msg, final BaseUtils.Callback<ProgressDialog> cancelAction, final String additionBtnTitle, final BaseUtils.Callback<ProgressDialog> additionBtnAction) {
        // The base call is queued on the main thread with an empty id and zero delay in both
        // branches, so this can be called from a background thread; only the debug branch logs the
        // arguments.
        if (log.debugOn) {
            log.debug(String.format("showLoadingDialog: title = %s, msg = %s, cancelAction = %s, additionBtnTitle = %s, additionBtnAction = %s", title, msg, cancelAction, additionBtnTitle, additionBtnAction));
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CameraActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }, 0L);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CameraActivity_.super.showLoadingDialog(title, msg, cancelAction, additionBtnTitle, additionBtnAction);
                }

            }, 0L);
        }
    }

    @Override
    public void showAlert(final String title, final String msg, final BaseUtils.Callback<DialogInterface> neutralAction) {
        // All three showAlert overloads queue the base call on the main thread the same way, so
        // the alert shows after this method returns.
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s", title, msg, neutralAction));
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CameraActivity_.super.showAlert(title, msg, neutralAction);
                }

            }, 0L);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CameraActivity_.super.showAlert(title, msg, neutralAction);
                }

            }, 0L);
        }
    }

    @Override
    public void showAlert(final String title, final String msg, final BaseUtils.Callback<DialogInterface> neutralAction, final String actionTitle, final BaseUtils.Callback<DialogInterface> action) {
        // Passes the neutral action and the extra titled action unchanged to the base.
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, neutralAction = %s, actionTitle = %s, action = %s", title, msg, neutralAction, actionTitle, action));
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CameraActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }, 0L);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CameraActivity_.super.showAlert(title, msg, neutralAction, actionTitle, action);
                }

            }, 0L);
        }
    }

    @Override
    public void showAlert(final String title, final String msg, final String actionTitle, final BaseUtils.Callback<DialogInterface> action) {
        // This variant has only the titled action and no neutral one.
        if (log.debugOn) {
            log.debug(String.format("showAlert: title = %s, msg = %s, actionTitle = %s, action = %s", title, msg, actionTitle, action));
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CameraActivity_.super.showAlert(title, msg, actionTitle, action);
                }

            }, 0L);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CameraActivity_.super.showAlert(title, msg, actionTitle, action);
                }

            }, 0L);
        }
    }

    @Override
    public void finish() {
        // Logging only; finish runs the same way in both branches.
        if (log.debugOn) {
            log.debug("finish: enter");
            super.finish();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onStop() {
        if (log.debugOn) {
            log.debug("onStop: enter");
            super.onStop();
        } else {
            super.onStop();
        }
    }

    @Override
    public void hideLoading() {
        // The log text says hideLoadingDialog for this method. Because show and hide share the
        // main-thread queue with zero delay, a hide requested after a show is handled after it.
        if (log.debugOn) {
            log.debug("hideLoadingDialog: enter");
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CameraActivity_.super.hideLoading();
                }

            }, 0L);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CameraActivity_.super.hideLoading();
                }

            }, 0L);
        }
    }

    @Override
    void checkPermissions() {
        // Stays package-private like the base method; the wrapper only adds an entry log before
        // the base check.
        if (log.debugOn) {
            log.debug("checkPermissions: enter");
            super.checkPermissions();
        } else {
            super.checkPermissions();
        }
    }

    @Override
    protected boolean registerEventBus() {
        // result_ is a Boolean so finally can log null if the base call throws; the duration is
        // end minus start of currentTimeMillis, for example 2000 and 2007 give 7 ms, and the base
        // result is returned unchanged.
        Boolean result_ = null;
        long serviceDuration = 0;
        if (log.debugOn) {
            log.debug("eventBusRegisterIfNeeded: enter");
            long startServiceTime = System.currentTimeMillis();
            try {
                result_ = super.registerEventBus();
                return result_;
            } finally {
                serviceDuration = (System.currentTimeMillis()-startServiceTime);
                log.debug(String.format("eventBusRegisterIfNeeded() return: %s, duration in ms: %d", result_, serviceDuration));
            }
        } else {
            return super.registerEventBus();
        }
    }

    @Override
    protected boolean unregisterEventBus() {
        // Same timing pattern as registerEventBus, logged in finally so a throwing unregister
        // still leaves a log line.
        Boolean result_ = null;
        long serviceDuration = 0;
        if (log.debugOn) {
            log.debug("eventBusUnregister: enter");
            long startServiceTime = System.currentTimeMillis();
            try {
                result_ = super.unregisterEventBus();
                return result_;
            } finally {
                serviceDuration = (System.currentTimeMillis()-startServiceTime);
                log.debug(String.format("eventBusUnregister() return: %s, duration in ms: %d", result_, serviceDuration));
            }
        } else {
            return super.unregisterEventBus();
        }
    }

    @Subscribe
    @Override
    public void onEvent(final BaseActivity.AlertEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @Subscribe
    @Override
    public void onEvent(final BaseActivity.ProgressEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @Subscribe
    @Override
    public void onEvent(final GcmListenerBase.GcmEvent event) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        } else {
            super.onEvent(event);
        }
    }

    @Subscribe
    @Override
    public void onEvent(org.greenrobot.eventbus.NoSubscriberEvent deadEvent) {
        if (log.debugOn) {
            log.debug(String.format("onEvent: deadEvent = %s", deadEvent));
            super.onEvent(deadEvent);
        } else {
            super.onEvent(deadEvent);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // The location is formatted with %s, so a null location logs as null instead of failing.
        if (log.debugOn) {
            log.debug(String.format("onLocationChanged: location = %s", location));
            super.onLocationChanged(location);
        } else {
            super.onLocationChanged(location);
        }
    }

    @Override
    public void onStart() {
        if (log.debugOn) {
            log.debug("onStart: enter");
            super.onStart();
        } else {
            super.onStart();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        if (log.debugOn) {
            log.debug(String.format("onNewIntent: intent = %s", intent));
            super.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (log.debugOn) {
            // Arrays.toString makes the arrays readable in the log: a single granted result shows
            // as [0] instead of an array identity string.
            log.debug(String.format("onRequestPermissionsResult: requestCode = %s, permissions = %s, grantResults = %s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Logging only; the base onDestroy runs either way.
        if (log.debugOn) {
            log.debug("onDestroy: enter");
            super.onDestroy();
        } else {
            super.onDestroy();
        }
    }

    @Override
    public Camera getCameraInstance() {
        // The camera returned by the base is logged with the elapsed time even when it is null or
        // the base throws; for example start 5000 and end 5120 log 120 ms, and the same instance
        // is returned.
        Camera result_ = null;
        long serviceDuration = 0;
        if (log.debugOn) {
            log.debug("getCameraInstanceIfAvailable: enter");
            long startServiceTime = System.currentTimeMillis();
            try {
                result_ = super.getCameraInstance();
                return result_;
            } finally {
                serviceDuration = (System.currentTimeMillis()-startServiceTime);
                log.debug(String.format("getCameraInstanceIfAvailable() return: %s, duration in ms: %d", result_, serviceDuration));
            }
        } else {
            return super.getCameraInstance();
        }
    }

}
