/*
 * Static helpers for Android views: unit conversion, child lookup, visibility and text updates,
 * touch-area enlargement, waiting for layout, bitmap capture and toasts. setTouchExpansion posts
 * work to the parent and installs a HitAreaDelegate there, which getHitDelegate later finds on
 * that parent. isBackgroundThread decides whether showNotImplemented reposts itself to the UI
 * thread.
 */
package de.velmevel.view.util;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Set;

import de.velmevel.app.base.BaseUtils;
import de.velmevel.app.BaseApplication;
import de.velmevel.logging.Logger;

import org.androidannotations.api.UiThreadExecutor;

public class ViewUtils extends BaseUtils {
    protected static final Logger logger = Logger.getLogger(ViewUtils.class);

    protected ViewUtils() {
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dp * BaseApplication.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static <V extends View> V findChildByClass(ViewGroup parent, Class<V> clazz) {
        // Searches depth first in child order and returns the first match; the class must equal
        // clazz exactly, so subclasses don't match, and a matching ViewGroup is returned without
        // looking inside it.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (child.getClass() == clazz) {
                return (V) child;
            } else if (child instanceof ViewGroup) {
                V result = findChildByClass((ViewGroup) child, clazz);
                if (result != null) return result;
            }
        }
        return null;
    }

    /**
     * Returns the touch delegate of the view's parent if it is a HitAreaDelegate, otherwise null
     */
    public static ViewUtils.HitAreaDelegate getHitDelegate(View view) {
        // The parent of a root view can be a ViewParent that isn't a View, which also yields null.
        return view.getParent() == null ? null : view.getParent() instanceof View == false ? null
                : ((View) view.getParent()).getTouchDelegate() instanceof ViewUtils.HitAreaDelegate ? (ViewUtils.HitAreaDelegate) ((View) view
                .getParent()).getTouchDelegate() : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        // Nothing is checked here; a wrong type surfaces as a ClassCastException where the caller
        // uses the result.
        return (T) object;
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) return null;

        StringBuffer sb = new StringBuffer();
        // Entries print as key=value joined by a comma and a space, in the bundle's key order; an
        // empty bundle gives an empty string.
        Set<String> keys = bundle.keySet();

        for (String key : keys) {
            if (sb.length() > 0) sb.append(", ");

            sb.append(key).append("=").append(bundle.get(key));
        }

        return sb.toString();
    }

    /**
     * Informs the user about a not yet implemented option; reposts itself to the UI thread when called from a background thread
     */
    public static void showNotImplemented(final Context context, String optionName) {
        if (isBackgroundThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showNotImplemented(context, optionName);
                }
            }, 0);
        } else {
            StringBuilder sb = new StringBuilder();
            // A null name gives a generic message; otherwise the name leads, as in Export option
            // is not yet implemented.
            if (optionName == null) {
                sb.append("This option is not yet implemented");
            } else {
                sb.append(optionName);
                sb.append(" option is not yet implemented");
            }
            try {
                Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
            } catch (RuntimeException e) {
                //TODO: remove try/catch and thread background check if sure its not needed
            }

            // Logged at fatal level even when showing the toast threw and was swallowed.
            logger.fatal(sb.toString());
        }
    }

    // sets the visibility only if it differs from the current one
    public static void setVisibilityIfChanged(View view, int visibility) {
        if ((view != null) && (view.getVisibility() != visibility)) {
            view.setVisibility(visibility);
        }
    }

    public static void setTouchExpansion(final View view, final Rect expansion) {
        // The parent must be a View or this cast throws; a parent holds only one touch delegate,
        // so a later call for another child replaces this one.
        final View parent = (View) view.getParent();

        // Posting defers the work to the parent's message queue, so the hit rect is read later
        // rather than during this call.
        parent.post(new Runnable() {
            public void run() {
                Rect touchArea = new Rect();
                view.getHitRect(touchArea);

                // Each side of expansion is an amount to grow by, not a coordinate: a hit rect of
                // (10, 10, 50, 50) with expansion (5, 5, 5, 5) becomes (5, 5, 55, 55).
                touchArea.top = touchArea.top - expansion.top;
                touchArea.left = touchArea.left - expansion.left;
                touchArea.bottom = touchArea.bottom + expansion.bottom;
                touchArea.right = touchArea.right + expansion.right;

                parent.setTouchDelegate(new ViewUtils.HitAreaDelegate(expansion, touchArea, view));
            }
        });
    }

    public static void runWhenLaidOut(View parent, final View viewAfterLayout, final Runnable action) {
        // A positive height is taken as proof of layout, and the action then runs at once on the
        // calling thread.
        if (viewAfterLayout.getHeight() > 0) {
            action.run();
        } else {
            parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener unregisters itself through the laid-out view's observer before
                    // running the action.
                    viewAfterLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    action.run();
                }
            });
        }
    }

    public static void setVisible(View view, boolean visible) {
        // false maps to GONE, so a hidden view also gives up its layout space.
        if (view != null) setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
    }

    public static boolean isBackgroundThread() {
        return Thread.currentThread() != Looper.getMainLooper().getThread();
    }

    public static boolean setTextOrHide(TextView textView, String text) {
        // Null or empty text hides the view and returns false; any other text shows the view, sets
        // the text and returns true.
        if (TextUtils.isEmpty(text)) {
            ViewUtils.setVisible(textView, false);
        } else {
            ViewUtils.setVisible(textView, true);
            textView.setText(text);
            return true;
        }
        return false;
    }

    public static Bitmap captureBitmap(View v) {
        // Width and height must be positive, since createBitmap rejects zero sizes.
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(returnedBitmap);
        v.draw(c);
        return returnedBitmap;
    }

    public static class HitAreaDelegate extends TouchDelegate {
        private final Rect insets;

        public HitAreaDelegate(Rect insets, Rect bounds, View child) {
            super(bounds, child);
            this.insets = insets;
        }

        public void updateHitRect(View view, Rect hitRect) {
            if (insets == null) return;

            Rect outSlop = new Rect(view.getWidth(), view.getHeight(), view.getWidth() * 2,
                    view.getHeight() * 2);
            Rect touchArea = new Rect();
            view.getHitRect(touchArea);

            // Writes the view's current hit rect, grown by the insets, into hitRect, so the area
            // follows the view's position at the time of the call; null insets leave hitRect
            // untouched.
            touchArea.top = touchArea.top - insets.top;
            touchArea.left = touchArea.left - insets.left;
            touchArea.bottom = touchArea.bottom + insets.bottom;
            touchArea.right = touchArea.right + insets.right;

            hitRect.top = touchArea.top;
            hitRect.left = touchArea.left;
            hitRect.bottom = touchArea.bottom;
            hitRect.right = touchArea.right;
        }
    }

    /**
     * Empty implementations of all four callbacks, so a subclass overrides only those it needs.
     */
    public static class NoOpAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
