/*
 * Shows the app version, loads the current user and then opens the main screen when any
 * non-deleted image is stored locally, otherwise onboarding, closing itself afterwards. The user
 * load answers through onSuccess or onError. On success, GCM registration may start and the images
 * are counted before navigating, while on error navigation runs with the count unchanged.
 */
package de.velmevel.plakaat.activity;

import android.widget.TextView;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.adapter.UserManager;
import de.velmevel.plakaat.dao.ImageDao;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.service.GCMRegistrationService_;
import de.velmevel.plakaat.view.AnimationDirection;

import org.greenrobot.greendao.query.CountQuery;

public class SplashActivity extends BaseActivity implements IRequestListener  {
    TextView versionTextView;
    UserManager userLoader;

    /**
     * Holds the count read in handleUser; it starts at 0, so an onError before any count leads to
     * onboarding.
     */
    final ResultHolder<Long> imageCount = new ResultHolder<>(0L);

    final Runnable navigate = new Runnable() {

        // Remembers the last target so repeated runs do not start the same screen twice.
        Class<?> currentActivity = null;

        @Override
        public void run() {
            if (log.debugOn) {
                log.debug("loadVCBlock$run: imageCount: " + String.valueOf(imageCount.value));
            }
            if (imageCount.value > 0) {
                if (currentActivity != MainActivity_.class) {
                    currentActivity = MainActivity_.class;
                    AnimationDirection.None.start(MainActivity_.intentBuilder(SplashActivity.this));
                }
            }
            else {
                if (currentActivity != OnBoardingActivity_.class) {
                    currentActivity = OnBoardingActivity_.class;
                    AnimationDirection.None.start(OnBoardingActivity_.newBuilder(SplashActivity.this));
                }
            }
        }
    };

     public void handleUser(final User aUser) {
		if (log.debugOn) {
			log.debug("onSuccess: " + aUser);
		}

        // GCM registration starts only for a loaded user; counting and navigation below happen
        // either way.
        if (aUser != null) {
			if (log.debugOn) {
				log.debug("onSuccess: start: " + String.valueOf(GCMRegistrationService_.class));
			}
			GCMRegistrationService_.intentBuilder(Mnode20Application.getAppContext()).start();
		}

        // Counts images whose stage is anything but DELETED; for example three images with one
        // DELETED give 2, which opens the main screen.
        final CountQuery<Image> images = DaoManager.getInstance().getImageDao().queryBuilder()
                .where(ImageDao.Properties.stage.notEq("DELETED"))
                .buildCount();

        imageCount.value = images.count();

        navigate.run();

        finish();
    }

	@Override
	protected void loadData() {
		versionTextView.setText(Mnode20Application.getAppVersion());
        userLoader.loadUser(this);
	}

    @Override
    public void onError(ServerException serverException, Throwable throwable) {
        navigate.run();
        finish();
    }

    @Override
    public void onSuccess(Object o) {
        handleUser((User)o);
    }
}
