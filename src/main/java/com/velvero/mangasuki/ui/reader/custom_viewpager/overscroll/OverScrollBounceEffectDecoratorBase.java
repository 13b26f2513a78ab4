package com.velvero.mangasuki.ui.reader.custom_viewpager.overscroll;

import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Bounce effect on one axis of a scrollable view. Pulled past an edge the adapter reports, the
 * view follows the finger with resistance and the touch is consumed; on release it slides back
 * to 0. Installs itself as the view's touch listener.
 */
public abstract class OverScrollBounceEffectDecoratorBase implements View.OnTouchListener {

    private static final long MIN_BOUNCE_DURATION = 150;
    private static final long MAX_BOUNCE_DURATION = 400;

    /**
     * fromStart is true for the left or top edge. The release distance is the finger drag in
     * pixels; 0 when the drag went back past its origin or the gesture was cancelled.
     */
    public interface StateListener {
        void onOverScrollStart(boolean fromStart);

        void onOverScrollRelease(boolean fromStart, float distance);
    }

    protected final IOverScrollDecoratorAdapter mAdapter;
    protected final float mTranslationMultiplier;
    protected final float mDecelerateFactor;
    protected final float mTranslationFriction;
    protected final MotionAttributes mMotionAttributes;
    protected final AnimationAttributes mAnimationAttributes;

    private final boolean mHorizontal;
    private StateListener mStateListener;
    private ObjectAnimator mBounceAnimator;

    private boolean mOverScrolling;
    private boolean mFromStart;
    private int mPointerId;
    /** Screen position on the axis where the over-scroll drag counts from. */
    private float mDragOrigin;
    /** Signed finger drag since mDragOrigin. */
    private float mDrag;

    /**
     * The view moves drag / (|translationMultiplier| * translationFriction), so the sign of the
     * multiplier does not matter. decelerateFactor drives the bounce-back interpolator.
     */
    protected OverScrollBounceEffectDecoratorBase(IOverScrollDecoratorAdapter adapter, float translationMultiplier, float decelerateFactor, float translationFriction) {
        mAdapter = adapter;
        mTranslationMultiplier = translationMultiplier;
        mDecelerateFactor = decelerateFactor;
        mTranslationFriction = translationFriction;
        mMotionAttributes = createMotionAttributes();
        mAnimationAttributes = createAnimationAttributes();
        mHorizontal = mAnimationAttributes.mProperty == View.TRANSLATION_X;
        adapter.getView().setOnTouchListener(this);
    }

    protected abstract MotionAttributes createMotionAttributes();

    protected abstract AnimationAttributes createAnimationAttributes();

    protected abstract void translateView(View view, float offset);

    protected abstract void translateViewAndEvent(View view, float offset, MotionEvent e);

    public void setStateListener(StateListener listener) {
        mStateListener = listener;
    }

    /**
     * Removes the touch listener, stops any bounce and puts the view back at 0.
     */
    public void detach() {
        View view = mAdapter.getView();
        view.setOnTouchListener(null);
        if (mBounceAnimator != null) {
            mBounceAnimator.cancel();
            mBounceAnimator = null;
        }
        mOverScrolling = false;
        translateView(view, 0f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                return mOverScrolling ? onOverScrollMove(v, event) : onIdleMove(v, event);
            case MotionEvent.ACTION_UP:
                if (!mOverScrolling) {
                    return false;
                }
                release(v, Math.abs(mDrag));
                // The view saw none of the over-scroll moves; a cancel ends its drag without a
                // fling from stale velocity.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                v.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mOverScrolling) {
                    release(v, 0f);
                }
                return false;
            default:
                return mOverScrolling;
        }
    }

    private boolean onIdleMove(View v, MotionEvent event) {
        if (mBounceAnimator != null && mBounceAnimator.isRunning()) {
            return false;
        }
        if (!mMotionAttributes.init(v, event) || mMotionAttributes.mDeltaOffset == 0f) {
            return false;
        }
        // mDir true is a pull towards the right or bottom, which only over-scrolls at the start.
        boolean fromStart = mMotionAttributes.mDir;
        if (fromStart ? !mAdapter.isInAbsoluteStart() : !mAdapter.isInAbsoluteEnd()) {
            return false;
        }
        mOverScrolling = true;
        mFromStart = fromStart;
        mPointerId = event.getPointerId(0);
        // This event's own movement counts, so the drag starts where its history begins.
        mDragOrigin = rawPosition(event, 0) - mMotionAttributes.mDeltaOffset;
        if (mStateListener != null) {
            mStateListener.onOverScrollStart(fromStart);
        }
        return onOverScrollMove(v, event);
    }

    private boolean onOverScrollMove(View v, MotionEvent event) {
        int index = event.findPointerIndex(mPointerId);
        if (index < 0) {
            // The tracked finger was lifted; another one carries on from the current drag.
            index = 0;
            mPointerId = event.getPointerId(0);
            mDragOrigin = rawPosition(event, 0) - mDrag;
        }
        mDrag = rawPosition(event, index) - mDragOrigin;

        if (mFromStart ? mDrag <= 0f : mDrag >= 0f) {
            // Dragged back past the origin: the view takes the gesture again.
            mOverScrolling = false;
            translateViewAndEvent(v, 0f, event);
            if (mStateListener != null) {
                mStateListener.onOverScrollRelease(mFromStart, 0f);
            }
            return false;
        }

        float resistance = Math.abs(mTranslationMultiplier) * mTranslationFriction;
        float offset = mDrag / (resistance > 0f ? resistance : 1f);
        mAnimationAttributes.init(v);
        translateView(v, clamp(offset, mAnimationAttributes.mMaxOffset));
        return true;
    }

    private void release(View v, float distance) {
        mOverScrolling = false;
        mAnimationAttributes.init(v);
        float max = mAnimationAttributes.mMaxOffset;
        float start = clamp(mAnimationAttributes.mAbsOffset, max);
        float fraction = max > 0f ? Math.min(1f, Math.abs(start) / max) : 1f;

        mBounceAnimator = ObjectAnimator.ofFloat(v, mAnimationAttributes.mProperty, start, 0f);
        mBounceAnimator.setInterpolator(new DecelerateInterpolator(mDecelerateFactor > 0f ? mDecelerateFactor : 1f));
        mBounceAnimator.setDuration(MIN_BOUNCE_DURATION + (long) ((MAX_BOUNCE_DURATION - MIN_BOUNCE_DURATION) * fraction));
        mBounceAnimator.start();

        if (mStateListener != null) {
            mStateListener.onOverScrollRelease(mFromStart, distance);
        }
    }

    /**
     * Position of a pointer on the decorated axis in screen pixels, unaffected by the view's own
     * translation.
     */
    private float rawPosition(MotionEvent event, int index) {
        if (mHorizontal) {
            return event.getX(index) + event.getRawX() - event.getX();
        }
        return event.getY(index) + event.getRawY() - event.getY();
    }

    private static float clamp(float offset, float max) {
        if (max <= 0f) {
            return offset;
        }
        return Math.max(-max, Math.min(max, offset));
    }

    /**
     * Reads a move event: mDeltaOffset is the movement on the axis, mDir true when it points
     * right or down. init returns false when the event cannot start an over-scroll.
     */
    protected static abstract class MotionAttributes {
        protected float mAbsOffset;
        protected float mDeltaOffset;
        protected boolean mDir;

        protected abstract boolean init(View view, MotionEvent event);
    }

    /**
     * The animated translation property, its current value and the largest allowed offset.
     */
    protected static abstract class AnimationAttributes {
        protected Property<View, Float> mProperty;
        protected float mAbsOffset;
        protected float mMaxOffset;

        protected abstract void init(View view);
    }
}
