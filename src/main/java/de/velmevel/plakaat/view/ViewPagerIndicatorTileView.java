/*
 * Indicator tile that shows arrow_white when CHECKED and arrow_black when UNCHECKED. It caches the
 * last image resource id so that setting the same id again does nothing. setState returns the tile
 * for chaining.
 */
package de.velmevel.plakaat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.velmevel.plakaat.R;

/**
 * Simple image view which can have a CHECKED and UNCHECKED state, used as a tile of a pager indicator
 */
public class ViewPagerIndicatorTileView extends ImageView {

    public ViewPagerIndicatorTileView(Context context) {
        super(context);
    }

    public ViewPagerIndicatorTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerIndicatorTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewPagerIndicatorTileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public enum IndicatorState {
        CHECKED, UNCHECKED
    }

    public ViewPagerIndicatorTileView setState(IndicatorState indicatorState) {
        // A null state is treated as UNCHECKED.
        if (indicatorState == null) indicatorState = IndicatorState.UNCHECKED;
        if (indicatorState == IndicatorState.CHECKED) {
            setImageResource(R.drawable.arrow_white);
        } else if (indicatorState == IndicatorState.UNCHECKED) {
            setImageResource(R.drawable.arrow_black);
        }
        return this;
    }

    /**
     * Starts at 0, so the first real resource id always differs and is applied.
     */
    private int imageResId;

    @Override
    public void setImageResource(int resId) {
        // Skips reloading the drawable when the id has not changed. For example, marking an
        // already checked tile CHECKED again is a no-op.
        if(imageResId != resId) {
            imageResId = resId;
            super.setImageResource(resId);
        }
    }
}
