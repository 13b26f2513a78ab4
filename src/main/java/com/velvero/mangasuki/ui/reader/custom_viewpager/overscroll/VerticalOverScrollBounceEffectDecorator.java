/*
 * Supplies the vertical pieces of an over-scroll bounce decorator: factories for Y-axis motion and
 * animation attribute objects, and methods that move the view along Y. The default constructor
 * fills in fixed tuning values, and the second constructor reorders its arguments into the order
 * the base constructor takes.
 */
package com.velvero.mangasuki.ui.reader.custom_viewpager.overscroll;

import android.view.MotionEvent;
import android.view.View;

public class VerticalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {
    private static final float TRANSLATION_MULTIPLIER = 2.0f;
    private static final float TRANSLATION_FRICTION = 1.0f;
    private static final float DECELERATE_FACTOR = 3.0f;

    public VerticalOverScrollBounceEffectDecorator( IOverScrollDecoratorAdapter adapter ) {
        // Passes decelerate 3.0, friction 1.0 and multiplier -2.0; only the multiplier is negated.
        this(adapter,
                DECELERATE_FACTOR,
                TRANSLATION_FRICTION,
                -TRANSLATION_MULTIPLIER
        );
    }

    public VerticalOverScrollBounceEffectDecorator( IOverScrollDecoratorAdapter adapter, float decelerateFactor, float translationFriction, float translationMultiplier ) {
        // The base takes the multiplier first, then decelerate and friction, so swapping any of
        // these floats here would silently mix up the values.
        super( adapter, translationMultiplier, decelerateFactor, translationFriction );
    }

    @Override
    protected OverScrollBounceEffectDecoratorBase.MotionAttributes createMotionAttributes() {
        return new MotionAttributesVertical();
    }

    @Override
    protected OverScrollBounceEffectDecoratorBase.AnimationAttributes createAnimationAttributes() {
        return new AnimationAttributesVertical();
    }

    @Override
    protected void translateView( View view, float offset ) {
        view.setTranslationY( offset );
    }

    /**
     * Shifts the event by the change in translation, so its y stays where the finger is on the
     * moved view.
     */
    @Override
    protected void translateViewAndEvent( View view, float offset, MotionEvent e ) {
        // The shift must be read before the translation is overwritten; for example, an old
        // translation of 10 and a new offset of 25 give a shift of -15.
        float shift = view.getTranslationY() - offset;
        view.setTranslationY( offset );
        e.offsetLocation( 0f, shift );
    }

    // Animation
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    protected static class AnimationAttributesVertical extends OverScrollBounceEffectDecoratorBase.AnimationAttributes {
        public AnimationAttributesVertical() {
            // The animated property is the view's Y translation.
            mProperty = View.TRANSLATION_Y;
        }

        protected void init( View view ) {
            // Starts from the current Y translation and caps the offset at the view's height.
            mAbsOffset = view.getTranslationY();
            mMaxOffset = view.getHeight();
        }
    }


    // Motion
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    protected static class MotionAttributesVertical extends OverScrollBounceEffectDecoratorBase.MotionAttributes {
        @Override
        public boolean init( View view, MotionEvent event ) {

            // If historical data is present, then calculate the movement speed via this data
            final int historySize = event.getHistorySize();
            // Without a historical sample there is nothing to diff against, so no motion is
            // reported.
            if ( historySize == 0 ) {
                return false;
            }

            // Get movement speed and direction
            float direction = event.getY( 0 ) - event.getHistoricalY( 0, 0 );
            boolean dir = direction > 0;

            // Make sure there is no horizontal move override
            final float diffX = event.getX( 0 ) - event.getHistoricalX( 0, 0 );
            // When horizontal and vertical moves are equal, the vertical move still counts.
            if ( Math.abs( diffX ) > Math.abs( direction ) ) {
                return false;
            }

            mAbsOffset = view.getTranslationY();
            mDeltaOffset = direction;
            mDir = dir;
            return true;
        }
    }

}
