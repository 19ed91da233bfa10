package com.baoyz.swipemenulistview;

/**
 * Stand-in for the swipe-menu library (com.baoyz.swipemenulistview is not served): builds the
 * menu that a left swipe on a row of a SwipeMenuListView shows.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
