/*
 * First-run pager. Both loadData's refresh callback and onResume count local images whose stage is
 * not DELETED, and a nonzero count switches to MainActivity and finishes this screen. Meanwhile,
 * TabPagerAdapter pages are shown with an indicator kept in step by the page listener, and back
 * steps to the previous page before leaving. The camera opens when the camera permission request
 * returns granted.
 */
package de.velmevel.plakaat.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.view.util.ViewUtils;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.adapter.UserContentManager;
import de.velmevel.plakaat.adapter.UserManager;
import de.velmevel.plakaat.pager.TabPagerAdapter;
import de.velmevel.plakaat.dao.ImageDao;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.net.UserContentRequestParams;
import de.velmevel.plakaat.net.dto.Dtos;
import de.velmevel.plakaat.view.AnimationDirection;
import de.velmevel.plakaat.view.ViewPagerIndicatorView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Onboarding activity.
 */
@EActivity(R.layout.activity_onboarding)
public class OnboardingActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Created in loadData, after the views are bound.
	 */
	TabPagerAdapter pagerAdapter;

	@ViewById
	ViewPager viewPager;

	@ViewById
	ViewPagerIndicatorView pageIndicator;

	@ViewById
	ViewGroup rootView;

	@Bean
	UserContentManager contentService;

	@Bean
	UserManager userService;

	@Override
	protected void loadData() {
		UserContentRequestParams.GetRefreshParams params = UserContentRequestParams.GetRefreshParams.create();
		contentService.fetchRefresh(params, new IRequestListener<Dtos.RefreshResult>() {
			@Override
			public void onSuccess(Dtos.RefreshResult refreshResult) {
				// Counts images whose stage is not DELETED; any nonzero count means there is
				// content and onboarding ends.
				Long imageCount = DaoManager.getInstance().getImageDao()
						.queryBuilder().where(ImageDao.Properties.stage.notEq("DELETED"))
						.count();

				if (log.debugOn) {
					log.debug("getRefreshSince$onSuccess: imageCount: " + imageCount);
				}
				if (imageCount > 0) {
					AnimationDirection.None.start(MainActivity_.intentBuilder(OnboardingActivity.this));
					// Finishing here means back from MainActivity does not return to onboarding.
					finish();
				}
			}

			@Override
			public void onError(ServerException serverException, Throwable throwable) {
				// Errors are only logged, and the user stays on the pager.
				if (log.debugOn) {
					log.debug("getRefreshSince$onError: enter");
				}
			}
		});

		if (debugBuild) {
			DaoManager.getInstance().dumpDatabase();
		}
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

		// The indicator starts on the first page; onPageSelected keeps it in step afterwards.
		pageIndicator.selectPage(0);
		viewPager.addOnPageChangeListener(this);
		// Allowing as many offscreen pages as there are tabs keeps every page alive while swiping.
		viewPager.setOffscreenPageLimit(TabPagerAdapter.PageTab.values().length);
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		TabPagerAdapter.PageTab page = TabPagerAdapter.PageTab.values()[position];
		pageIndicator.selectPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onBackPressed() {
		// Back walks the pager one page back; only on the first page does the activity handle back
		// normally.
		if (viewPager.getCurrentItem() > 0) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
		}
		else {
			super.onBackPressed();
		}
	}

	void openCamera() {
		if (log.debugOn) {
			log.debugFormat("camBtnClicked: enter");
		}
		AnimationDirection.Top2Bottom.start(CameraActivity_.intent(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (log.debugOn)
			log.debugFormat("onActivityResult: requestCode: " + requestCode);

		// Only a successful result for REQUEST_IMAGE_CAPTURE is read; its bitmap comes from the
		// extra named data.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			Bitmap imageBitmap = (Bitmap) extras.get("data");
			if (log.debugOn)
				log.debugFormat("onActivityResult: imageBitmap: " + imageBitmap);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (log.debugOn)
			log.debugFormat("onRequestPermissionsResult: requestCode: " + requestCode + " permissions: " + ViewUtils.arrayToString(permissions) + " grantResults: " + ViewUtils.intArrayToString(grantResults));

		// Opens the camera only when the first result for REQUEST_CAMERA_PERMISSION is a grant. An
		// empty result array is ignored.
		if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DaoManager daoManager = DaoManager.getInstance();

		// The same check as in loadData's success path, repeated on each resume so the screen is
		// skipped once images exist.
		Long imageCount = DaoManager.getInstance().getImageDao()
				.queryBuilder().where(ImageDao.Properties.stage.notEq("DELETED"))
				.count();

		if (log.debugOn) {
			log.debug("onResume: imageCount: " + imageCount);
		}

		if (imageCount > 0) {
			AnimationDirection.None.start(MainActivity_.intentBuilder(this));
			finish();
		}
	}

	/**
	 * Request codes compared in onRequestPermissionsResult and onActivityResult.
	 */
	final static int REQUEST_CAMERA_PERMISSION = 0;
	static final int REQUEST_IMAGE_CAPTURE = 100;

}
