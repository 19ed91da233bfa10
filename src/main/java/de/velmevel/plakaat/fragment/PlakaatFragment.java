/*
 * Base for the app's fragments: it gives each subclass a logger named after its runtime class,
 * routes error and message display to the hosting BaseActivity, and registers the fragment through
 * Mnode20Application.addFragmentListener when it resumes or becomes visible again. setupView is
 * the fixed entry point that subclasses fill in through doSetup. The remaining lifecycle overrides
 * only call the superclass.
 */
package de.velmevel.plakaat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.velmevel.logging.Logger;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.activity.BaseActivity;
import de.velmevel.plakaat.net.ServerException;

public abstract class PlakaatFragment extends Fragment {
    public boolean loggingEnabled = (!Mnode20Application.release);
    /**
     * getClass() yields the runtime subclass, so each concrete fragment logs under its own name.
     */
    protected final Logger log = Logger.getLogger(getClass());

    protected abstract void doSetup();

    /**
     * final so every subclass goes through doSetup; OnboardingFragment calls it once its views are
     * bound.
     */
    protected final void setupView() {
        doSetup();
    }

    /**
     * The cast throws ClassCastException if the host is not a BaseActivity, and getActivity is
     * null while detached, so the show* methods below need an attached BaseActivity host.
     */
    public BaseActivity getPlakaatActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (log.debugOn) {
            log.debug("onCreateView: enter");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void showError(de.velmevel.plakaat.net.ServerException result, Throwable originalException) {
        getPlakaatActivity().showError(result, originalException);
    }

    public void showError(Throwable throwable) {
        getPlakaatActivity().showError(throwable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Registers only on becoming visible; hiding does not unregister. onResume registers as
        // well, so one fragment can be passed to addFragmentListener more than once.
        if (!hidden) {
            Mnode20Application.addFragmentListener(this);
        }
    }

    public void showMessage(String msg) {
        getPlakaatActivity().showMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Mnode20Application.addFragmentListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
