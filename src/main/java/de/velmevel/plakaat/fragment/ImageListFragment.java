/*
 * Shows the user's images in a swipe-to-refresh list with a swipe menu per row, and routes taps
 * and deletions. Every data change goes through reloadList, which also opens onboarding and
 * finishes the activity once the list is empty. Pull-to-refresh calls refreshProperty.refresh, and
 * the spinner follows the sendRefreshEvent property while the fragment listens between onResume
 * and onPause. EventBus ImageHolder events, server deletions and uploads also trigger reloadList.
 */
package de.velmevel.plakaat.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.property.ObservableProperty;
import de.velmevel.view.util.ViewUtils;
import de.velmevel.util.events.ChangeHandler;
import de.velmevel.util.events.DescriptivePropertyChangeEvent;
import de.velmevel.plakaat.activity.ImageStageActivty_;
import de.velmevel.plakaat.activity.OnBoardingActivity_;
import de.velmevel.plakaat.activity.content.ContentEventActivity_;
import de.velmevel.plakaat.activity.content.ContentWebActivity_;
import de.velmevel.plakaat.adapter.ImageListAdapter;
import de.velmevel.plakaat.adapter.ImageOperations;
import de.velmevel.plakaat.adapter.UserContentManager;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.net.dto.Dtos;
import de.velmevel.plakaat.view.AnimationDirection;
import de.velmevel.plakaat.view.ImageRecognizingView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageListFragment extends PlakaatFragment
        implements SwipeRefreshLayout.OnRefreshListener, SwipeMenuListView.OnMenuItemClickListener, ChangeHandler {


    SwipeRefreshLayout refreshLayout;
    SwipeMenuListView  menuListView;


    ImageListAdapter    adapter;
    /**
     * Source of both the sendRefreshEvent property and the refresh call.
     */
    UserContentManager  refreshProperty;
    ImageOperations     imageService;

    @Override
    protected void doSetup() {
        refreshLayout.setOnRefreshListener(this);
        // The pull distance is 100 dp, converted to pixels for the current screen.
        refreshLayout.setDistanceToTriggerSync(ViewUtils.dpToPx(100));

        // The adapter also acts as the menu creator, so each row's swipe menu comes from it.
        menuListView.setMenuCreator(adapter);
        menuListView.setAdapter(adapter);
        menuListView.setOnMenuItemClickListener(this);
    }


    /**
     * notifyChanged(true) refreshes the adapter before the count is read, so emptiness is judged
     * on fresh data. The isFinishing check stops a second onboarding launch when several reloads
     * arrive while the activity is already closing.
     */
    public void reloadList() {
        adapter.notifyChanged(true);
        if (adapter.getCount() == 0 && getActivity() != null && !getActivity().isFinishing()) {
            AnimationDirection.Top2Bottom.start(OnBoardingActivity_.newBuilder(this));
            getActivity().finish();
        }
    }

    @Override
    public void propertyChanged(final DescriptivePropertyChangeEvent evt) {

        if (log.debugOn) log.debug("propertyChange: " + evt);

        ObservableProperty<Boolean> mProperty = refreshProperty
                .getSendRefreshEvent();
        // Only changes to the sendRefreshEvent property drive the refresh spinner; other property
        // names are ignored.
        if (evt.getPropertyName().equals(mProperty.getName())) {
            // The Boolean is unboxed into setRefreshing, so its value must be non-null whenever
            // this property changes.
            Boolean refreshing = refreshProperty
                    .getSendRefreshEvent().getValue();
            refreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * For an image without content, a DRAFT image is uploaded for recognition and any other stage
     * opens the image stage screen. An image with content opens a screen chosen from its content
     * type name.
     */
    void menuListViewItemClicked(final Image image) {

        if (log.infoOn) log.info("image : " + image);

        Content content = image.getContent();

        if (content == null) {
            if ("DRAFT".equals(image.getStage())) {
                // A successful upload reloads the list. A server not-found error shows the
                // recognition-failed message, and any other error shows the server exception or,
                // if there is none, the throwable.
                imageService.uploadImage(image, new ImageOperations.ImageListListener() {
                    @Override
                    public void showImagesInView(List<Image> mItems, ImageRecognizingView view) {
                        reloadList();
                    }

                    @Override
                    public ViewGroup getContainer() {
                        // Uses the activity's root content view as the container.
                        return (ViewGroup) getActivity().findViewById(android.R.id.content);
                    }

                    @Override
                    public void showError(ServerException mServerException, Throwable mThrowable, ImageRecognizingView view) {
                        if (mServerException != null && "de.velmevel.iware.service.exception.NotFoundServiceException".equals(mServerException.getExceptionClass())) {
                            showMessage("recognizeContentViaImageError");
                        } else {
                            ImageListFragment.this.showError(mServerException != null ? mServerException : mThrowable);
                        }
                    }
                });
            } else {
                AnimationDirection.Right2Left.start(ImageStageActivty_.builder(this).imageUid(image.getUid()));
            }

            return;
        }

        String contentTypeName = content.getContentType().getName();

        ViewUtils.requireNotNull(contentTypeName, "!contentTypeName");

        // Matching uses contains, so any type name containing Event goes to the event screen.
        // Names containing WebContent, and all other names, open the web screen.
        if (contentTypeName.contains("Event")) {
            AnimationDirection.Right2Left.start(ContentEventActivity_.intentForFragment(this).setContentUid(content.getUid()));
        } else if (contentTypeName.contains("WebContent")) {
            AnimationDirection.Right2Left.start(ContentWebActivity_.intentBuilder(this).setContentUid(content.getUid()));
        } else {
            AnimationDirection.Right2Left.start(ContentWebActivity_.intentBuilder(this).setContentUid(content.getUid()));
        }

    }

    @Override
    public boolean onMenuItemClick(final int position, final SwipeMenu mMenu,
                     final int index) {
        // Menu index 0 deletes the row's image; any other index does nothing.
        switch (index) {
            case 0:
                deleteImage(adapter.getItem(position));
                break;
        }

        return false;
    }

    /**
     * Reloads right after starting the server delete, and again on success. Errors other than
     * not-found show the error and reload, while a not-found error is ignored with no further
     * reload.
     */
    void deleteImage(Image image) {
        if (image == null) {
            log.fatal("deleteImage: !image");
            return;
        }


        imageService.deleteFromServer(image, new IRequestListener<Object>() {
            @Override
            public void onSuccess(Object mObject) {
                reloadList();
            }

            @Override
            public void onError(ServerException mServerException, Throwable mThrowable) {
                if (mServerException != null && "de.velmevel.iware.service.exception.NotFoundServiceException".equals(mServerException.getExceptionClass())) {
                    return;
                }

                showError(mServerException != null ? mServerException : mThrowable);
                reloadList();
            }
        });


        reloadList();
    }


    @Override
    public void onRefresh() {
        // Only errors are handled here; the spinner state comes from changes to sendRefreshEvent.
        refreshProperty.refresh(new IRequestListener.RequestListener<Dtos.RefreshResult>() {
            @Override
            public void onError(final ServerException mE, final Throwable mI) {
                showError(mE, mI);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume picks up changes made while the fragment was paused, and may end in
        // onboarding if no images are left.
        reloadList();

        // Added here and removed in onPause, so spinner updates arrive only while the fragment is
        // resumed.
        refreshProperty
                .getSendRefreshEvent().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshProperty
                .getSendRefreshEvent().removeListener(this);
    }

    /**
     * Delivered on the main thread, so the adapter is only touched from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DaoManager.ImageHolder mEvent) {
        reloadList();
    }
}
