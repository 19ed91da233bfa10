/*
 * Adds lifecycle wiring, view binding, service setup and event-bus registration to the
 * ImageListFragment image list. onCreate registers this fragment with its own notifier, and inject
 * fills adapter, refreshProperty and imageService from the hosting activity. After onViewCreated,
 * onViewChanged binds the SwipeRefreshLayout and SwipeMenuListView, installs the item-click
 * handler and runs setupView. Between onStart and onStop the fragment is registered on the default
 * EventBus, so ImageHolder events reach onEvent on the main thread. propertyChanged is moved onto
 * the UI thread, and most other overrides only add a debug log before delegating to the
 * superclass.
 */
package de.velmevel.plakaat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.velmevel.app.context.persistence.DaoManager.ImageHolder;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.adapter.ContextBinder;
import de.velmevel.plakaat.service2.AsyncImageRecognitionService;
import de.velmevel.plakaat.service2.BookmarkService;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.util.events.DescriptivePropertyChangeEvent;

import org.androidannotations.api.UiThreadExecutor;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MainActivityFragment_ 
    extends ImageListFragment
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Holds the layout between onCreateView and onDestroyView; findViewById searches only inside
     * it.
     */
    private View rootView;
    /**
     * Receives the listener registration made in inject and is fired from onViewCreated.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier lifecycleHelper = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // This is used only when the superclass supplies no view; attachToRoot is false
            // because the fragment manager adds the view itself.
            rootView = inflater.inflate(R.layout.fragment_main, container, false);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        if (!log.debugOn) {
            super.onAttach(context);
        } else {
            log.debug(String.format("onAttach: context = %s", context));
            super.onAttach(context);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void propertyChanged(final DescriptivePropertyChangeEvent event) {
        // The superclass handler is queued on the UI thread with no delay, so property changes
        // raised on any thread can touch views.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // Qualified super is required because, inside the anonymous Runnable, a plain
                // super would refer to Object.
                MainActivityFragment_.super.propertyChanged(event);
            }

        }
        , 0);
    }

    // Binds the views once the layout is available.
    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        refreshLayout = ((SwipeRefreshLayout) hasViews.findViewById(R.id.content_main));
        menuListView = ((com.baoyz.swipemenulistview.SwipeMenuListView) hasViews.findViewById(R.id.listView));
        // If the layout has no listView, no click handler is installed, but setupView still runs.
        if (menuListView!= null) {
            menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each adapter item is cast to Image, so the adapter must hold only Image
                    // items; any other type throws ClassCastException on click.
                    MainActivityFragment_.this.menuListViewItemClicked(((Image) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        setupView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!log.debugOn) {
            super.onHiddenChanged(hidden);
        } else {
            log.debug(String.format("onHiddenChanged: hidden = %s", hidden));
            super.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!log.debugOn) {
            // The order matters: swap in lifecycleHelper, register and create the collaborators
            // through inject, run the superclass onCreate, and then restore the previous notifier.
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
            inject(savedInstanceState);
            super.onCreate(savedInstanceState);
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        } else {
            log.debug(String.format("onCreate: savedInstanceState = %s", savedInstanceState));
            // The finally block logs the elapsed time even if the superclass onCreate throws.
            long startTime = System.currentTimeMillis();
            try {
                org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
                inject(savedInstanceState);
                super.onCreate(savedInstanceState);
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
            } finally {
                long duration = System.currentTimeMillis() - startTime;
                log.debug(String.format("onCreate(Bundle): return, duration in ms: %d", duration));
            }
        }
    }

    private void inject(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        // getActivity() is available here because onAttach runs before onCreate. These fields are
        // set before super.onCreate runs, so the superclass can use them there.
        adapter = ContextBinder.create(getActivity());
        refreshProperty = BookmarkService.getInstance(getActivity());
        imageService = AsyncImageRecognitionService.getInstance(getActivity());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (!log.debugOn) {
            super.onViewStateRestored(savedInstanceState);
        } else {
            log.debug(String.format("onViewStateRestored: savedInstanceState = %s", savedInstanceState));
            super.onViewStateRestored(savedInstanceState);
        }
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (!log.debugOn) {
            super.onSaveInstanceState(outState);
        } else {
            log.debug(String.format("onSaveInstanceState: outState = %s", outState));
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        if (!log.debugOn) {
            super.onStart();
            // Checking isRegistered first avoids registering twice, which EventBus rejects with an
            // exception. Any other failure is logged, and startup continues without event
            // delivery.
            if (!EventBus.getDefault().isRegistered(this)) {
                try {
                    EventBus.getDefault().register(this);
                } catch (Throwable register) {
                    log.fatalWithCause("onStart: EventBusFragment.register faild", register);
                }
            }
        } else {
            log.debug("onStart: enter");
            super.onStart();
            if (!EventBus.getDefault().isRegistered(this)) {
                try {
                    EventBus.getDefault().register(this);
                } catch (Throwable register) {
                    log.fatalWithCause("onStart: EventBusFragment.register faild", register);
                }
            }
        }
    }

    @Override
    public void onResume() {
        if (!log.debugOn) {
            super.onResume();
        } else {
            log.debug("onResume: enter");
            super.onResume();
        }
    }

    @Override
    public void onPause() {
        if (!log.debugOn) {
            super.onPause();
        } else {
            log.debug("onPause: enter");
            super.onPause();
        }
    }

    @Override
    public void onStop() {
        if (!log.debugOn) {
            // Unregistering happens before super.onStop, so no events are delivered once stopping
            // begins. The isRegistered check skips this step when registration in onStart failed.
            if (EventBus.getDefault().isRegistered(this)) {
                try {
                    EventBus.getDefault().unregister(this);
                } catch (Throwable unregister) {
                    log.fatalWithCause("onStart: EventBusFragment.unregister faild", unregister);
                }
            }
            super.onStop();
        } else {
            log.debug("onStop: enter");
            if (EventBus.getDefault().isRegistered(this)) {
                try {
                    EventBus.getDefault().unregister(this);
                } catch (Throwable unregister) {
                    log.fatalWithCause("onStart: EventBusFragment.unregister faild", unregister);
                }
            }
            super.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references so the destroyed layout is not retained; onViewChanged binds
        // them again for the next view.
        rootView = null;
        refreshLayout = null;
        menuListView = null;
    }

    @Override
    public void onDestroy() {
        if (!log.debugOn) {
            super.onDestroy();
        } else {
            log.debug("onDestroy: enter");
            super.onDestroy();
        }
    }

    /**
     * EventBus calls this method on the main thread, and only while the fragment is registered
     * between onStart and onStop; events posted outside that window are not delivered here.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageHolder event) {
        if (!log.debugOn) {
            super.onEvent(event);
        } else {
            log.debug(String.format("onEvent: event = %s", event));
            super.onEvent(event);
        }
    }

    @Override
    public void onDetach() {
        if (!log.debugOn) {
            super.onDetach();
        } else {
            log.debug("onDetach: enter");
            super.onDetach();
        }
    }

}
