package com.velvero.mangasuki.ui.reader.custom_viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import timber.log.Timber;

/**
 * Draws its children scaled by mScaleFactor and shifted by mPosX and mPosY.
 */
public class ZoomView extends FrameLayout {

    private static final int INVALID_POINTER_ID = -1;
    private int mActivePointerId = INVALID_POINTER_ID;

    // remember some things for zooming
    private float lastdx2;
    private float lastdy2;
    private float lastdx1;
    private float lastdy1;
    private float startd;
    private float lastd;
    private boolean pinching;

    private float mPosX;
    private float mPosY;
    private float mLastTouchX;
    private float mLastTouchY;
    private float mScaleFactor = 1.f;
    private float maxWidth = 0f;
    private float maxHeight = 0f;
    float zoomX; // Holds current zoom focus x
    float zoomY; // Holds current zoom focus y
    float zoom = 1; // Current zoom factor, where 1 = zoomed out, 2 = 2x zoom and so on
    float maxZoom = 2; // Maximum allowed zoom
    float smoothZoomX; // Smooth zoom focus x
    float smoothZoomY; // Smooth zoom focus y
    float smoothZoom = 1; // Smooth zoom factor
    private Bitmap bitmap;
    private boolean scrolling;
    private float touchLastX;
    private float touchLastY;
    private long lastTapTime;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();

    public float getZoom() {
        return zoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /**
     * Values below 1 are ignored, which keeps the clamp range in smoothZoomTo valid.
     */
    public void setMaxZoom(float value) {
        if (value < 1)
            return;
        maxZoom = value;
    }

    // Use minimap?
    private boolean showMinimap = false;

    public void setMiniMapEnabled(boolean enabled) {
        showMinimap = enabled;
    }

    public boolean isMiniMapEnabled() {
        return showMinimap;
    }

    private int miniMapHeight = -1;

    public void setMiniMapHeight(int value) {
        if (value >= 0)
            miniMapHeight = value;
    }

    public int getMiniMapHeight() {
        return miniMapHeight;
    }

    // Minimap color
    private int miniMapColor = Color.BLACK;

    public void setMiniMapColor(int color) {
        miniMapColor = color;
    }

    public int getMiniMapColor() {
        return miniMapColor;
    }

    // Minimap caption
    private String miniMapCaption;

    public String getMiniMapCaption() {
        return miniMapCaption;
    }

    public void setMiniMapCaption(String caption) {
        miniMapCaption = caption;
    }

    // Minimap caption size
    private float miniMapCaptionSize = 10f;

    public float getMiniMapCaptionSize() {
        return miniMapCaptionSize;
    }

    public void setMiniMapCaptionSize(float size) {
        miniMapCaptionSize = size;
    }

    // Minimap caption color
    private int miniMapCaptionColor = Color.WHITE;

    public int getMiniMapCaptionColor() {
        return miniMapCaptionColor;
    }

    public void setMiniMapCaptionColor(int color) {
        miniMapCaptionColor = color;
    }

    public void zoomTo(float zoom, float x, float y) {

        zoomX = x;
        zoomY = y;
        // This caps the zoom only from above. smoothZoomTo also raises it to at least 1.
        this.zoom = zoom = Math.min(zoom, maxZoom);

        smoothZoomTo(zoom, x, y);

    }

    public void smoothZoomTo(float zoom, float x, float y) {
        Timber.e("Zoom:" + zoom);
        // With maxZoom 2, a request of 3 gives 2 and a request of 0.5 gives 1.
        float clampedZoom = clamp(1, zoom, maxZoom);
        mScaleFactor = smoothZoom = clampedZoom;

        // With width 1000 and zoom 2 this is -1000, the extra width the scaled content spans.
        maxWidth = width - (width * clampedZoom);
        maxHeight = height - (height * clampedZoom);
        // The focus (x, y) is drawn at the view's centre, as far as the content's edges allow.
        zoomX = x;
        zoomY = y;
        mPosX = clamp(maxWidth, width / 2 - x * clampedZoom, 0);
        mPosY = clamp(maxHeight, height / 2 - y * clampedZoom, 0);
        invalidate();
    }

    // Holds a reference to the listener
    ZoomViewListener listener;

    public interface ZoomViewListener {
        /**
         * Called when a zoom gesture starts.
         *
         * @param x The x zoom destination
         * @param y The y zoom destination
         * @param z The zoom factor
         */
        void onZoomStarted(float z, float x, float y);

        /**
         * Called repeatedly while zooming is taking place.
         *
         * @param x The x zoom destination
         * @param y The y zoom destination
         * @param z The zoom factor
         */
        void onZooming(float z, float x, float y);

        /**
         * Called when a zoom gesture ends.
         *
         * @param x The x zoom destination
         * @param y The y zoom destination
         * @param z The zoom factor
         */
        void onZoomEnded(float z, float x, float y);
    }

    public ZoomViewListener getListener() {
        return listener;
    }

    public void setListener(ZoomViewListener listener) {
        this.listener = listener;
    }

    public float getZoomFocusX() {
        return zoomX * zoom;
    }

    public float getZoomFocusY() {
        return zoomY * zoom;
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One-finger and two-finger events are processed, and every event is reported as consumed.
     * Events with other pointer counts reach neither this view's handlers nor its children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Timber.e("Touch event");
        if (ev.getPointerCount() == 1) {
            processSingleTouchEvent(ev);
        }
        if (ev.getPointerCount() == 2) {
            processDoubleTouchEvent(ev);
        }
        return true;
    }

    private void processSingleTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        // Touch on minimap?
        float mmw = (float) miniMapHeight * getWidth() / getHeight();
        float mmh = miniMapHeight;
        // The minimap box starts 10 px from the top-left corner.
        boolean ontop = x >= 10 && x <= 10 + mmw && y >= 10 && y <= 10 + mmh;

        if (showMinimap && smoothZoom > 1 && ontop) {
            processSingleTouchOnMinimap(ev);
        } else {
            processSingleTouchOutsideMinimap(ev);
        }

    }

    private void processSingleTouchOnMinimap(MotionEvent ev) {

        // Get touch position on minimap
        float mmx = ev.getX();
        float mmy = ev.getY();

        // Compute minimap size
        float mmw = (float) miniMapHeight * getWidth() / getHeight();
        float mmh = miniMapHeight;

        // Compute touch position on main image
        float x = ((mmx - 10) / mmw) * getWidth();
        float y = ((mmy - 10) / mmh) * getHeight();
        smoothZoomTo(smoothZoom, x, y);
    }

    private void processSingleTouchOutsideMinimap(MotionEvent ev) {

        float x = ev.getX();
        float y = ev.getY();

        // pointer moved
        float d = (float) Math.hypot(x - touchStartX, y - touchStartY);

        float dx = x - touchLastX;
        float dy = y - touchLastY;
        touchLastX = x;
        touchLastY = y;

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                touchStartX = touchLastX = ev.getX();
                touchStartY = touchLastY = ev.getY();
                scrolling = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Panning starts only when zoomed in and after more than 30 px of movement, and it
                // then lasts for the rest of the gesture. The first pan move sends CANCEL so
                // children drop the press.
                if (scrolling || (smoothZoom > 1 && d > 30)) {
                    if (!scrolling) {
                        scrolling = true;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(ev);
                    }
                    // Dividing by zoom makes the content follow the finger; at zoom 2, a 100 px
                    // drag moves the focus 50.
                    smoothZoomX -= dx / zoom;
                    smoothZoomY -= dy / zoom;
                    smoothZoomTo(smoothZoom, zoomX - dx / smoothZoom, zoomY - dy / smoothZoom);
                    return;
                }
                break;

                // If not much movement, but a double tap, zoom
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:

                if (d < 30) {
                    // Two short taps within 500 ms switch between zoomed out and maxZoom.
                    // Resetting lastTapTime makes a third tap start a new pair.
                    if (System.currentTimeMillis() - lastTapTime < 500) {
                        if (smoothZoom == 1) {
                            smoothZoomTo(maxZoom, x, y);
                        } else {
                            smoothZoomTo(1, getWidth() / 2f, getHeight() / 2f);
                        }
                        lastTapTime = 0;

                        // Cancel childs touch event
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(ev);
                        return;

                    } else {
                        lastTapTime = System.currentTimeMillis();
                        performClick();
                    }
                }
                break;

        }

        // Report the finger position to the child
        ev.setLocation(zoomX + (x - getWidth() * 0.5f) / zoom, zoomY + (y - getHeight() * 0.5f) / zoom);

        super.dispatchTouchEvent(ev);
    }

    private float touchStartX;
    private float touchStartY;
    private float width;
    private float height;

    private void processDoubleTouchEvent(MotionEvent ev) {

        // The per-pointer deltas are measured between consecutive events, because each last value
        // is stored before the switch.
        float x = ev.getX(0);
        float dx1 = x - lastdx1;
        lastdx1 = x;

        float y = ev.getY(0);
        float dy1 = y - lastdy1;
        lastdy1 = y;

        float x2 = ev.getX(1);
        float dx2 = x2 - lastdx2;
        lastdx2 = x2;
        float y2 = ev.getY(1);
        float dy2 = y2 - lastdy2;
        lastdy2 = y2;

        // set useful touch event data
        double dx = x2 - x;
        double dy = y2 - y;
        float d = (float) Math.hypot(dx, dy); // distance
        float dd = d - lastd; // difference of distance
        lastd = d;

        // moving too much?
        float md = Math.abs(d - startd);
        float angle = (float) Math.atan2(dy, dx);


        // The second finger arrives as ACTION_POINTER_DOWN, which starts the pinch as well.
        switch (ev.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                startd = d;
                pinching = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (pinching || md > 30) {
                    pinching = true;

                    // Zoom scales by the ratio of the new spacing to the previous one. For d 300
                    // and dd 30, 300/270 gives about 1.11 times the zoom, kept within 1 and
                    // maxZoom.
                    zoom = clamp(1, zoom * d / (d - dd), maxZoom);
                    smoothZoomTo(zoom,
                            zoomX - ((dx1 + dx2) * 0.5f) / zoom,
                            zoomY - ((dy1 + dy2) * 0.5f) / zoom
                    );

                }
                break;
            default:
                pinching = false;
                break;

        }

        // Children get CANCEL for every two-finger event, so none of them treats a pinch as a tap
        // or a scroll.
        ev.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(ev);

    }

    private float clamp(float min, float value, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Steps toward desired by at most amount: 1 toward 2 by 0.3 gives 1.3. A gap smaller than
     * amount snaps to desired.
     */
    private float bias(float current, float desired, float amount) {
        float delta = desired - current;
        return Math.abs(delta) >= amount ?
                current + (amount * Math.signum(delta)) : desired;
    }

    /**
     * curr 0, next 10, amount 0.25 gives 2.5.
     */
    private float lerp(float curr, float next, float amount) {
        return curr + (next - curr) * amount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is cached here for smoothZoomTo, which reads width and height.
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        height = View.MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from the base class counts as no interception, so the
        // gesture stays with the child.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(mPosX, mPosY);
        canvas.scale(mScaleFactor, mScaleFactor);
        canvas.restore();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();

        // At scale 1 the offset is cleared, so an unzoomed view is not left shifted.
        if (mScaleFactor == 1) {
            mPosX = 0;
            mPosY = 0;
        }
        canvas.translate(mPosX, mPosY);
        canvas.scale(mScaleFactor, mScaleFactor);
        super.dispatchDraw(canvas);
        canvas.restore();
        // This requests another draw after each pass, so scale and offset changes appear without a
        // separate invalidate.
        invalidate();
    }

}
