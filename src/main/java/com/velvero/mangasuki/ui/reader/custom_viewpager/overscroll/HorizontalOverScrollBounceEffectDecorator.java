package com.velvero.mangasuki.ui.reader.custom_viewpager.overscroll;

import android.view.MotionEvent;
import android.view.View;

/**
 * Bounce effect on the horizontal axis, for lists scrolling left and right.
 */
public class HorizontalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {
    private static final float TRANSLATION_MULTIPLIER = 2.0f;
    private static final float TRANSLATION_FRICTION = 1.0f;
    private static final float DECELERATE_FACTOR = 3.0f;

    public HorizontalOverScrollBounceEffectDecorator( IOverScrollDecoratorAdapter adapter ) {
        this(adapter,
                DECELERATE_FACTOR,
                TRANSLATION_FRICTION,
                -TRANSLATION_MULTIPLIER
        );
    }

    public HorizontalOverScrollBounceEffectDecorator( IOverScrollDecoratorAdapter adapter, float decelerateFactor, float translationFriction, float translationMultiplier ) {
        super( adapter, translationMultiplier, decelerateFactor, translationFriction );
    }

    @Override
    protected OverScrollBounceEffectDecoratorBase.MotionAttributes createMotionAttributes() {
        return new MotionAttributesHorizontal();
    }

    @Override
    protected OverScrollBounceEffectDecoratorBase.AnimationAttributes createAnimationAttributes() {
        return new AnimationAttributesHorizontal();
    }

    @Override
    protected void translateView( View view, float offset ) {
        view.setTranslationX( offset );
    }

    /**
     * Shifts the event by the change in translation, so its x stays where the finger is on the
     * moved view.
     */
    @Override
    protected void translateViewAndEvent( View view, float offset, MotionEvent e ) {
        float shift = view.getTranslationX() - offset;
        view.setTranslationX( offset );
        e.offsetLocation( shift, 0f );
    }

    // Animation
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    protected static class AnimationAttributesHorizontal extends OverScrollBounceEffectDecoratorBase.AnimationAttributes {
        public AnimationAttributesHorizontal() {
            mProperty = View.TRANSLATION_X;
        }

        /**
         * Reads the current horizontal translation. The view width caps the offset.
         */
        protected void init( View view ) {
            mAbsOffset = view.getTranslationX();
            mMaxOffset = view.getWidth();
        }
    }

    // Motion
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    protected static class MotionAttributesHorizontal extends OverScrollBounceEffectDecoratorBase.MotionAttributes {
        @Override
        public boolean init( View view, MotionEvent event ) {

            // Direction needs a previous sample in the event's history.
            if ( event.getHistorySize() == 0 ) {
                return false;
            }

            float direction = event.getX( 0 ) - event.getHistoricalX( 0, 0 );
            boolean dir = direction > 0;

            // A mostly vertical move is left to other handlers.
            final float diffY = event.getY( 0 ) - event.getHistoricalY( 0, 0 );
            if ( Math.abs( diffY ) > Math.abs( direction ) ) {
                return false;
            }

            mAbsOffset = view.getTranslationX();
            mDeltaOffset = direction;
            mDir = dir;
            return true;
        }
    }

}
