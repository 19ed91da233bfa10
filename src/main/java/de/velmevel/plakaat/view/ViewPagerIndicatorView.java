/*
 * Pager indicator that marks the tile at the selected index as checked and every other tile as
 * unchecked. Every child of this layout is expected to be a ViewPagerIndicatorTileView.
 */
package de.velmevel.plakaat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import de.velmevel.view.util.ViewUtils;

/**
 * Custom view to represent the indicator of a ViewPager, made of ViewPagerIndicatorTileView children
 */
public class ViewPagerIndicatorView extends LinearLayout {

    public ViewPagerIndicatorView(Context context) {
        super(context);
    }

    public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewPagerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The page is compared with each child's index. With 3 tiles and page 1 the result is
     * unchecked, checked, unchecked. A page outside 0 to childCount-1 leaves every tile unchecked.
     */
    public void selectPage(int page) {
        int tiles = this.getChildCount();
        for (int i = 0; i < tiles; i++) {
            ViewPagerIndicatorTileView tile = ViewUtils.<ViewPagerIndicatorTileView>cast(this.getChildAt(i));
            tile.setState(page == i ? ViewPagerIndicatorTileView.IndicatorState.CHECKED : ViewPagerIndicatorTileView.IndicatorState.UNCHECKED);
        }
    }
}
