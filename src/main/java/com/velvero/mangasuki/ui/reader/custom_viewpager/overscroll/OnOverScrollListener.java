package com.velvero.mangasuki.ui.reader.custom_viewpager.overscroll;

/**
 * Over-scroll events of the reader list. The direction is the physical edge pulled: 0 left and
 * 1 right of a horizontal list, 2 top and 3 bottom of a vertical one.
 */
public interface OnOverScrollListener {

    void onOverScrollStarted(int direction);

    /**
     * The drag went far enough to count as a request to leave the list at that edge.
     */
    void onOverScrolled(int direction);

    void onOverScrollFlying(int direction, int flyingValue);

    /**
     * Called on every release, after onOverScrolled when that fired.
     */
    boolean onOverScrollFinished(int direction, int overScrolledDistance);
}
