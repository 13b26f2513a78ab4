/*
 * Seek bar that, when isRTL is true, mirrors its drawing horizontally about its center and flips
 * touch x-coordinates to match. The thumb and dragging then run right to left while the superclass
 * logic is left alone.
 */
package com.velvero.mangasuki.ui.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class ReaderSeekBar extends AppCompatSeekBar {
    public ReaderSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    boolean isRTL = false;

    @Override
    public void draw(Canvas canvas) {

        if (isRTL)
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        super.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: on a 300-pixel-wide bar a touch at x=50 is passed on as x=250, the spot where
        // the mirrored canvas drew it.
        if (isRTL)
            event.setLocation(getWidth() - event.getX(), event.getY());
        return super.onTouchEvent(event);
    }
}
