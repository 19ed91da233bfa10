/*
 * A ListView in which a left swipe on a row shows that row's menu buttons beside it and a right
 * swipe hides them; in this stub the menu appears and vanishes at once, whereas the library slides
 * it open and shut.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the swipe-menu library (com.baoyz.swipemenulistview is not served): a ListView
 * whose rows each sit in a horizontal container beside a hidden menu. A left swipe on a row shows
 * the menu that the creator builds for it, a right swipe hides it, and a tap on a menu button calls
 * the listener and hides the menu unless the listener answers true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int openPosition = INVALID_POSITION;
    private SwipeMenu openMenu;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuRowAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
        } else if (!swiping && downPosition != INVALID_POSITION
                && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                showMenu(dx < 0 ? downPosition : INVALID_POSITION);
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        return swiping || super.dispatchTouchEvent(ev);
    }

    private void showMenu(int position) {
        openPosition = position;
        openMenu = null;
        if (position != INVALID_POSITION && menuCreator != null) {
            openMenu = new SwipeMenu();
            // In this stub the creator fills a new menu each time a row opens, whereas the library
            // builds a row's menu once, when it creates that row's view.
            menuCreator.create(openMenu);
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuRow) {
                bindMenu((MenuRow) getChildAt(i), getFirstVisiblePosition() + i);
            }
        }
    }

    private void bindMenu(MenuRow row, final int position) {
        row.menu.removeAllViews();
        boolean open = position == openPosition && openMenu != null;
        row.menu.setVisibility(open ? VISIBLE : GONE);
        if (!open) return;
        final SwipeMenu menu = openMenu;
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(android.view.Gravity.CENTER);
            button.setBackground(item.background);
            button.setText(item.title);
            button.setTextColor(item.titleColor);
            if (item.titleSize > 0) button.setTextSize(item.titleSize);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener == null
                            || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                        showMenu(INVALID_POSITION);
                    }
                }
            });
            row.menu.addView(button, new LinearLayout.LayoutParams(
                    item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** A row: the adapter's view, then its menu. */
    private static class MenuRow extends LinearLayout {
        final LinearLayout menu;

        MenuRow(Context context) {
            super(context);
            menu = new LinearLayout(context);
            addView(menu);
        }
    }

    /** Hands every call to the app's adapter and wraps each row view in a MenuRow. */
    private class MenuRowAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuRowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            View old = row.getChildCount() > 1 ? row.getChildAt(0) : null;
            View view = adapter.getView(position, old, parent);
            if (view != old) {
                if (old != null) row.removeView(old);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                row.addView(view, 0, new LinearLayout.LayoutParams(0,
                        lp != null ? lp.height : LayoutParams.WRAP_CONTENT, 1));
            }
            bindMenu(row, position);
            return row;
        }

        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver o) { adapter.registerDataSetObserver(o); }
        @Override public void unregisterDataSetObserver(DataSetObserver o) { adapter.unregisterDataSetObserver(o); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
