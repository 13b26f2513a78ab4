package com.velvero.mangasuki.ui.reader.custom_viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velvero.mangasuki.ui.reader.custom_viewpager.overscroll.HorizontalOverScrollBounceEffectDecorator;
import com.velvero.mangasuki.ui.reader.custom_viewpager.overscroll.IOverScrollDecoratorAdapter;
import com.velvero.mangasuki.ui.reader.custom_viewpager.overscroll.OnOverScrollListener;
import com.velvero.mangasuki.ui.reader.custom_viewpager.overscroll.OverScrollBounceEffectDecoratorBase;
import com.velvero.mangasuki.ui.reader.custom_viewpager.overscroll.VerticalOverScrollBounceEffectDecorator;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * RecyclerView for reader pages: optional snapping to whole pages, page change callbacks once a
 * scroll settles, a bounce at both ends reported as over-scroll events, and optional pinch zoom of
 * the whole list.
 */
public class RecyclerViewPager extends RecyclerView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;
    private static final int MIN_OVERSCROLL_DP = 48;

    /**
     * Edge codes passed to OnOverScrollListener.
     */
    public static final int EDGE_LEFT = 0;
    public static final int EDGE_RIGHT = 1;
    public static final int EDGE_TOP = 2;
    public static final int EDGE_BOTTOM = 3;

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    private final List<OnPageChangedListener> pageChangedListeners = new ArrayList<>();
    private int currentPage = 0;
    private boolean jumping;

    private OnOverScrollListener overScrollListener;
    private OverScrollBounceEffectDecoratorBase overScrollDecorator;

    private PagerSnapHelper snapHelper;

    private final ScaleGestureDetector scaleDetector;
    private boolean wholeViewZoomEnabled;

    public RecyclerViewPager(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
        // Double-tap-and-drag zoom would clash with the reader's own tap handling.
        scaleDetector.setQuickScaleEnabled(false);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListeners.add(listener);
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        overScrollListener = listener;
    }

    /**
     * True snaps scrolling to whole pages, false scrolls freely.
     */
    public void setSticky(boolean sticky) {
        if (sticky && snapHelper == null) {
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(this);
        } else if (!sticky && snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
            snapHelper = null;
        }
    }

    /**
     * When enabled a pinch scales the whole list between 1x and 3x; disabling resets the scale.
     */
    public void setWholeViewZoomEnabled(boolean enabled) {
        wholeViewZoomEnabled = enabled;
        if (!enabled) {
            setScaleX(MIN_ZOOM);
            setScaleY(MIN_ZOOM);
        }
    }

    public boolean isReversed() {
        LayoutManager layoutManager = getLayoutManager();
        return layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getReverseLayout();
    }

    /**
     * Replaces the bounce decorator with one matching the current orientation. Call it after the
     * layout manager's orientation or reversal changes.
     */
    public void initOverscroll() {
        if (overScrollDecorator != null) {
            overScrollDecorator.detach();
            overScrollDecorator = null;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        final boolean horizontal = ((LinearLayoutManager) layoutManager).getOrientation() == HORIZONTAL;
        // canScroll directions are physical (negative is left or up) whatever the reversal, so the
        // decorator's start is always the left or top edge.
        IOverScrollDecoratorAdapter adapter = new IOverScrollDecoratorAdapter() {
            @Override
            public View getView() {
                return RecyclerViewPager.this;
            }

            @Override
            public boolean isInAbsoluteStart() {
                return horizontal ? !canScrollHorizontally(-1) : !canScrollVertically(-1);
            }

            @Override
            public boolean isInAbsoluteEnd() {
                return horizontal ? !canScrollHorizontally(1) : !canScrollVertically(1);
            }
        };
        overScrollDecorator = horizontal
                ? new HorizontalOverScrollBounceEffectDecorator(adapter)
                : new VerticalOverScrollBounceEffectDecorator(adapter);
        // The bounce replaces the edge glow.
        setOverScrollMode(OVER_SCROLL_NEVER);

        overScrollDecorator.setStateListener(new OverScrollBounceEffectDecoratorBase.StateListener() {
            @Override
            public void onOverScrollStart(boolean fromStart) {
                if (overScrollListener != null) {
                    overScrollListener.onOverScrollStarted(edgeCode(horizontal, fromStart));
                }
            }

            @Override
            public void onOverScrollRelease(boolean fromStart, float distance) {
                int edge = edgeCode(horizontal, fromStart);
                Timber.e("Overscroll edge %d distance %f", edge, distance);
                if (overScrollListener == null) {
                    return;
                }
                if (distance >= overScrollThreshold(horizontal)) {
                    overScrollListener.onOverScrolled(edge);
                }
                overScrollListener.onOverScrollFinished(edge, (int) distance);
            }
        });
    }

    private static int edgeCode(boolean horizontal, boolean fromStart) {
        if (horizontal) {
            return fromStart ? EDGE_LEFT : EDGE_RIGHT;
        }
        return fromStart ? EDGE_TOP : EDGE_BOTTOM;
    }

    /**
     * A sixth of the view along the axis, at least 48dp.
     */
    private float overScrollThreshold(boolean horizontal) {
        float minimum = MIN_OVERSCROLL_DP * getResources().getDisplayMetrics().density;
        return Math.max(minimum, (horizontal ? getWidth() : getHeight()) / 6f);
    }

    /**
     * Jumps to a page without a page change callback, since the caller already knows the page.
     * The current page is left alone, so the seek bar echoing a page change back here does not
     * realign a page that is only partly shown.
     */
    @Override
    public void scrollToPosition(int position) {
        if (position == currentPage) {
            return;
        }
        currentPage = position;
        // Stopping a running scroll reports IDLE before the jump; that is not a settled page.
        jumping = true;
        super.scrollToPosition(position);
        jumping = false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || jumping) {
            return;
        }
        int newPage = findCurrentPage();
        if (newPage == NO_POSITION || newPage == currentPage) {
            return;
        }
        int oldPage = currentPage;
        currentPage = newPage;
        for (OnPageChangedListener listener : new ArrayList<>(pageChangedListeners)) {
            listener.OnPageChanged(oldPage, newPage);
        }
    }

    /**
     * The snapped page when sticky, otherwise the first fully visible one (or the first visible
     * one when a page is taller than the view).
     */
    private int findCurrentPage() {
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return NO_POSITION;
        }
        if (snapHelper != null) {
            View snapView = snapHelper.findSnapView(layoutManager);
            if (snapView != null) {
                return layoutManager.getPosition(snapView);
            }
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == NO_POSITION) {
            position = linearLayoutManager.findFirstVisibleItemPosition();
        }
        return position;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (wholeViewZoomEnabled) {
            // Gestures are read in the parent's frame, which the zoom itself does not move.
            MotionEvent event = MotionEvent.obtain(ev);
            event.transform(getMatrix());
            scaleDetector.onTouchEvent(event);
            event.recycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    private static float clampPivot(float pivot, int size) {
        return Math.max(0f, Math.min(size, pivot));
    }

    /**
     * Scales around the pinch focus. With a fixed scale s and pivot P the content sits at
     * s * x + (1 - s) * P, so the pivot alone keeps the zoomed content covering the view and
     * leaves the translation to the bounce effect.
     */
    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = getScaleX();
            float newScale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale * detector.getScaleFactor()));
            if (newScale <= MIN_ZOOM) {
                setScaleX(MIN_ZOOM);
                setScaleY(MIN_ZOOM);
                return true;
            }
            float focusX = detector.getFocusX() - getTranslationX();
            float focusY = detector.getFocusY() - getTranslationY();
            float ratio = newScale / scale;
            float offsetX = focusX + ratio * ((1f - scale) * getPivotX() - focusX);
            float offsetY = focusY + ratio * ((1f - scale) * getPivotY() - focusY);
            setPivotX(clampPivot(offsetX / (1f - newScale), getWidth()));
            setPivotY(clampPivot(offsetY / (1f - newScale), getHeight()));
            setScaleX(newScale);
            setScaleY(newScale);
            return true;
        }
    }
}
