/*
 * Adds lifecycle wiring and optional debug logging to the ContentFooterFragment footer. onCreate
 * installs its own OnViewChangedNotifier and registers this fragment with it, so the call made
 * after onViewCreated reaches onViewChanged, which binds footerContainer and runs setupView.
 * onActivityResult handles request code 42 by reading eventUid and eventButtonTypeClass from the
 * result extras and passing them to onActionResult. rootView holds the inflated layout from
 * onCreateView until onDestroyView, and findViewById searches only inside it.
 */
package de.velmevel.plakaat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.velmevel.plakaat.R;

public final class ContentEventFooterFragment_
    extends ContentFooterFragment
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Holds the layout between onCreateView and onDestroyView; findViewById returns null while it
     * is unset.
     */
    private View rootView;
    /**
     * Collects the view-change listeners registered during onCreate and is the notifier fired from
     * onViewCreated.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier lifecycleHelper = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply a view; only when it returns null is
        // fragment_content_event_footer inflated, with attachToRoot false because the fragment
        // manager adds the view to the container itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_content_event_footer, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 42 is handled here; any other code is seen only by the superclass call
        // above.
        switch (requestCode) {
            case  42 :
                Bundle resultArgs;
                // A missing intent or missing extras falls back to an empty Bundle, so both
                // lookups below return null instead of failing, and onActionResult then receives
                // null for both values.
                if ((data!= null) && (data.getExtras()!= null)) {
                    resultArgs = data.getExtras();
                } else {
                    resultArgs = new Bundle();
                }
                // The casts are unchecked; an extra stored under either key with a different type
                // throws ClassCastException here.
                Long eventUid = ((Long)resultArgs.getSerializable("eventUid"));
                Class<? extends FooterAction> eventButtonTypeClass;
                eventButtonTypeClass = ((Class<? extends FooterAction> )resultArgs.getSerializable("eventButtonTypeClass"));
                onActionResult(resultCode, eventUid, eventButtonTypeClass);
                break;
        }
    }

    @Override
    void onActionResult(int resultCode, final Long eventUid, final Class<? extends FooterAction> eventButtonTypeClass) {
        // Both branches make the same superclass call; the debug branch only logs the arguments
        // first.
        if (!log.debugOn) {
            super.onActionResult(resultCode, eventUid, eventButtonTypeClass);
        } else {
            log.debug(String.format("onResultChoosenEvent: resultCode = %s, eventUid = %s, eventButtonTypeClass = %s",
                resultCode,
                eventUid,
                eventButtonTypeClass));
            super.onActionResult(resultCode, eventUid, eventButtonTypeClass);
        }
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
        // Must run after super.onViewCreated so that rootView is set; it calls onViewChanged on
        // every listener registered with lifecycleHelper during onCreate.
        lifecycleHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    // Binds the views once the layout is available.
    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // The lookup goes through this class's findViewById, so it searches rootView. The result
        // is cast to ViewGroup, so a view with this id that is not a ViewGroup throws.
        footerContainer = ((ViewGroup) hasViews.findViewById(R.id.rootLayout));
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
            // The steps must run in this order: swap in lifecycleHelper as the current notifier,
            // register through inject, run the superclass onCreate, and then restore the previous
            // notifier so that later registrations do not land here.
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
            inject(savedInstanceState);
            super.onCreate(savedInstanceState);
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        } else {
            log.debug(String.format("onCreate: savedInstanceState = %s", savedInstanceState));
            // The finally block logs the elapsed time even when the superclass onCreate throws.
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
        // Returns null before the view is created or after it is destroyed, so callers must
        // tolerate null.
        return (rootView == null) ? null : rootView.findViewById(id);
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
        } else {
            log.debug("onStart: enter");
            super.onStart();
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
            super.onStop();
        } else {
            log.debug("onStop: enter");
            super.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references releases the destroyed layout; onViewChanged binds
        // footerContainer again when a new view is created.
        rootView = null;
        footerContainer = null;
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
