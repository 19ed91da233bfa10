/*
 * Shows one onboarding step and binds its views through AndroidAnnotations' view-change
 * notification. The builder stores a serializable step in the fragment arguments under "step", and
 * onCreate reads it back while this fragment's own notifier is the active one, so the listener
 * registration in restoreState lands on bindingHelper. Once the view exists, onViewCreated fires
 * that notifier, and onViewChanged looks up the root, image, headline and subline views through
 * findViewById before running setupView. onDestroyView drops every view reference; the other
 * lifecycle overrides only add debug logging around the superclass call.
 */
package de.velmevel.plakaat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.plakaat.R;

public final class OnboardingFragment
        extends OnBoardingStepFragment
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    /**
     * Notifier owned by this fragment: restoreState registers the fragment on it during onCreate,
     * and onViewCreated fires it.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier bindingHelper =
            new org.androidannotations.api.view.OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView; null before that and again after onDestroyView, which
     * makes findViewById return null.
     */
    private View fragmentView;

    public static OnboardingFragmentBuilder builder() {
        return new OnboardingFragmentBuilder();
    }

    /**
     * Only overwrites step when the arguments carry the "step" key; with no arguments or no such
     * key the inherited field keeps its current value. The cast throws ClassCastException if
     * something other than a PageTab was stored under that key.
     */
    private void restoreStep() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("step")) {
                step = (de.velmevel.plakaat.pager.TabPagerAdapter.PageTab) args.getSerializable("step");
            }
        }
    }

    /**
     * savedInstanceState is not read here, so the step always comes from the arguments. This must
     * run while bindingHelper is the active notifier, as onCreate arranges.
     */
    private void restoreState(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(
                (org.androidannotations.api.view.OnViewChangedListener) this);
        restoreStep();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view; only if it returns null is
        // fragment_onboarding inflated, with attachToRoot false because the fragment manager adds
        // the view to the container itself.
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_onboarding, container, false);
        }
        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        // The branches differ only in logging; the superclass call runs in both, here and in the
        // other logging overrides.
        if (log.debugOn) {
            log.debug(String.format("onAttach: context = %s", context));
            super.onAttach(context);
        } else {
            super.onAttach(context);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated; it calls onViewChanged on the registered listener, this
        // fragment, which binds views against the fragmentView already set by onCreateView.
        bindingHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews other) {
        // Each lookup goes through this fragment's findViewById, so a field is null if the layout
        // lacks its id. setupView runs only after all four fields are assigned.
        container = (ViewGroup) other.findViewById(R.id.rootLayout);
        imageView = (ImageView) other.findViewById(R.id.imageIv);
        headlineView = (TextView) other.findViewById(R.id.headlineTv);
        sublineView = (TextView) other.findViewById(R.id.sublineTv);
        setupView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (log.debugOn) {
            log.debug(String.format("onHiddenChanged: hidden = %s", (hidden)));
            super.onHiddenChanged(hidden);
        } else {
            super.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // time_ holds the start time and then the elapsed milliseconds; the finally block logs the
        // duration even if restoring state or super.onCreate throws.
        long time_ = 0;
        if (log.debugOn) {
            log.debug(String.format("onCreate: savedInstanceState = %s", (savedInstanceState)));
            time_ = System.currentTimeMillis();
            try {
                // replaceNotifier makes bindingHelper the active notifier and returns the previous
                // one, which is put back after super.onCreate so registrations outside this call
                // go to whatever notifier was active before.
                org.androidannotations.api.view.OnViewChangedNotifier previousNotifier =
                        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(bindingHelper);
                restoreState(savedInstanceState);
                super.onCreate(savedInstanceState);
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
            } finally {
                time_ = System.currentTimeMillis() - time_;
                log.debug(String.format("onCreate(Bundle): return, duration in ms: %d", (time_)));
            }
        } else {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier =
                    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(bindingHelper);
            restoreState(savedInstanceState);
            super.onCreate(savedInstanceState);
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (log.debugOn) {
            log.debug(String.format("onViewStateRestored: savedInstanceState = %s", (savedInstanceState)));
            super.onViewStateRestored(savedInstanceState);
        } else {
            super.onViewStateRestored(savedInstanceState);
        }
    }

    @Override
    public View findViewById(int id) {
        // Searches only this fragment's own view tree and returns null, instead of throwing,
        // before onCreateView and after onDestroyView.
        return (fragmentView == null) ? null : fragmentView.findViewById(id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (log.debugOn) {
            log.debug(String.format("onSaveInstanceState: outState = %s", (outState)));
            super.onSaveInstanceState(outState);
        } else {
            super.onSaveInstanceState(outState);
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
    public void onResume() {
        if (log.debugOn) {
            log.debug("onResume: enter");
            super.onResume();
        } else {
            super.onResume();
        }
    }

    @Override
    public void onPause() {
        if (log.debugOn) {
            log.debug("onPause: enter");
            super.onPause();
        } else {
            super.onPause();
        }
    }

    @Override
    public void onStop() {
        if (log.debugOn) {
            log.debug("onStop: enter");
            super.onStop();
        } else {
            super.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these after super.onDestroyView lets the destroyed view tree be released while
        // the fragment instance may live on, and makes findViewById return null until a new view
        // is created.
        this.fragmentView = null;
        this.container = null;
        this.imageView = null;
        this.headlineView = null;
        this.sublineView = null;
    }

    @Override
    public void onDestroy() {
        if (log.debugOn) {
            log.debug("onDestroy: enter");
            super.onDestroy();
        } else {
            super.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        if (log.debugOn) {
            log.debug("onDetach: enter");
            super.onDetach();
        } else {
            super.onDetach();
        }
    }

    /**
     * Used through builder(): set the step with withStep, then call build. Each build creates a
     * new fragment but passes the same arguments bundle object.
     */
    public static class OnboardingFragmentBuilder
            extends org.androidannotations.api.builder.FragmentBuilder<OnboardingFragmentBuilder, OnBoardingStepFragment> {
        public OnBoardingStepFragment build() {
            OnboardingFragment fragment_ = new OnboardingFragment();
            fragment_.setArguments(args);
            return fragment_;
        }

        public OnboardingFragmentBuilder withStep(de.velmevel.plakaat.pager.TabPagerAdapter.PageTab step) {
            // Uses the same "step" key that restoreStep reads back.
            args.putSerializable("step", step);
            return this;
        }
    }
}
