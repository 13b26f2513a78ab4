package com.velvero.mangasuki.ui.reader.utils;

import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import timber.log.Timber;

/**
 * Initial scale and position of a loaded page in a SubsamplingScaleImageView. Each method does
 * nothing while the view or the image has no size yet.
 */
public class SsivUtils {

    private static final float DEFAULT_MAX_SCALE = 2f;

    /**
     * Fits the image height to the view, showing its left edge.
     */
    public static void setScaleHeightLeft(SubsamplingScaleImageView view) {
        if (!hasSizes(view)) return;
        float scale = view.getHeight() / (float) view.getSHeight();
        applyScale(view, scale, new PointF(view.getWidth() / 2f / scale, view.getSHeight() / 2f));
    }

    /**
     * Fits the image height to the view, showing its right edge.
     */
    public static void setScaleHeightRight(SubsamplingScaleImageView view) {
        if (!hasSizes(view)) return;
        float scale = view.getHeight() / (float) view.getSHeight();
        applyScale(view, scale, new PointF(view.getSWidth() - view.getWidth() / 2f / scale, view.getSHeight() / 2f));
    }

    /**
     * Fits the image width to the view, showing its top.
     */
    public static void setScaleWidthTop(SubsamplingScaleImageView view) {
        if (!hasSizes(view)) return;
        float scale = view.getWidth() / (float) view.getSWidth();
        applyScale(view, scale, new PointF(view.getSWidth() / 2f, view.getHeight() / 2f / scale));
    }

    /**
     * Shows the image at its source size, one image pixel per screen pixel, centered.
     */
    public static void setScaleZoomSrc(SubsamplingScaleImageView view) {
        if (!hasSizes(view)) return;
        applyScale(view, 1f, new PointF(view.getSWidth() / 2f, view.getSHeight() / 2f));
    }

    /**
     * Fits the whole image inside the view, centered.
     */
    public static void setScaleFit(SubsamplingScaleImageView view) {
        if (!hasSizes(view)) return;
        view.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        view.resetScaleAndCenter();
    }

    /**
     * The minimum scale is the smaller of the requested one and the whole-image fit, so the page
     * can still be zoomed out to full view; the maximum leaves room to zoom in past the request.
     * The view keeps the centre inside the image bounds.
     */
    private static void applyScale(SubsamplingScaleImageView view, float scale, PointF center) {
        float fitInside = Math.min(view.getWidth() / (float) view.getSWidth(), view.getHeight() / (float) view.getSHeight());
        view.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        view.setMinScale(Math.min(scale, fitInside));
        view.setMaxScale(Math.max(DEFAULT_MAX_SCALE, scale * DEFAULT_MAX_SCALE));
        view.setScaleAndCenter(scale, center);
    }

    private static boolean hasSizes(SubsamplingScaleImageView view) {
        if (view.getWidth() == 0 || view.getHeight() == 0 || view.getSWidth() == 0 || view.getSHeight() == 0) {
            Timber.e("Scale skipped, view or image has no size");
            return false;
        }
        return true;
    }
}
