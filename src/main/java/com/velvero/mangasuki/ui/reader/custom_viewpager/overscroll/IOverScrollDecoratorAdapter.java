package com.velvero.mangasuki.ui.reader.custom_viewpager.overscroll;

import android.view.View;

/**
 * Tells an over-scroll decorator which view it moves and whether that view sits at an edge.
 */
public interface IOverScrollDecoratorAdapter {

    View getView();

    /**
     * True when the view cannot scroll any further towards the left or top.
     */
    boolean isInAbsoluteStart();

    /**
     * True when the view cannot scroll any further towards the right or bottom.
     */
    boolean isInAbsoluteEnd();
}
