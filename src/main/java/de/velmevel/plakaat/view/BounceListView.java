/*
 * A swipe-menu list whose downward overscroll is limited to one third of its own measured height,
 * while overscroll at the top uses the caller's limit unchanged.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.util.AttributeSet;

public class BounceListView extends com.baoyz.swipemenulistview.SwipeMenuListView {
	public BounceListView(Context context) {
		super(context);
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    private int overScrollLimit;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The limit follows each measure pass. For example, a height of 900 px gives an overscroll
		// limit of 300 px.
		this.overScrollLimit = this.getHeight() / 3;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
								   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// A negative scrollY keeps the caller's maxOverScrollY. Any other scrollY replaces it with
		// the stored limit, which stays 0 until the first measure.
		if (scrollY < 0) return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		else return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, this.overScrollLimit, isTouchEvent);
	}
};
