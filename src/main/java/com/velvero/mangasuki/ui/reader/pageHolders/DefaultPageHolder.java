/*
 * Shows one reader page in a SubsamplingScaleImageView once Glide has fetched its image as a file.
 * makeGlideTarget hands Glide a DefaultPageTarget; when the file arrives, the target hides the
 * spinner, attaches an SsivImageEventListener and starts a tiled load from the file path. When the
 * view reports the image loaded, the listener reads the scale type and reading direction from the
 * shared preferences, sets pan and zoom, applies the matching SsivUtils scale and fades the page
 * in. scaleMode and direction are holder fields that the listener writes and the target reads for
 * logging.
 */
package com.velvero.mangasuki.ui.reader.pageHolders;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.tools.ReaderConfig;
import com.velvero.mangasuki.ui.reader.utils.SsivUtils;

import java.io.File;

import timber.log.Timber;

public class DefaultPageHolder extends PageHolder {

    final SubsamplingScaleImageView imageView;
    final ImageView loadFailedImage;
    final ProgressBar loadingImage;
    final ConstraintLayout constraintLayout;
    final SharedPreferences sharedPreferences;

    /**
     * Refreshed from the preferences on every onImageLoaded, so a changed setting shows on the
     * next page that loads; before the first load scaleMode is 0.
     */
    int scaleMode;
    int direction;

    /**
     * The views are looked up once here and kept for every page this recycled holder later shows;
     * sharedPreferences is the object PageHolderFactory passes in.
     */
    public DefaultPageHolder(View itemView, SharedPreferences sharedPreferences){
        super(itemView);
        imageView = itemView.findViewById(R.id.imageView);
        loadFailedImage = itemView.findViewById(R.id.load_failed);
        loadingImage=itemView.findViewById(R.id.chapter_image_loading);
        constraintLayout = itemView.findViewById(R.id.con_layout);
        this.sharedPreferences=sharedPreferences;
    }

    @Override
    public Target<File> makeGlideTarget(Context context) {
        return new DefaultPageTarget();
    }


    /**
     * Glide target that receives the page as a file on disk rather than as a bitmap, so the scale
     * view can decode it itself.
     */
    private class DefaultPageTarget extends CustomTarget<File>{
        @Override
        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
            Timber.e("File path: %s", resource.getAbsolutePath());

            // If the layout lacks either view, nothing is updated and the page stays as it was.
            if(imageView==null||loadingImage==null)return;

            // scaleMode here still holds the value from the previous onImageLoaded, because it is
            // only refreshed after the new image has loaded.
            Timber.e("Scale mode: %d",scaleMode);

            loadingImage.setVisibility(View.GONE);
            // Without this listener, none of the preference-based scaling, the pan and zoom
            // settings or the fade-in would be applied to the page.
            imageView.setOnImageEventListener(new SsivImageEventListener());
            // tilingEnabled lets the view decode large pages in tiles rather than as one full-size
            // bitmap.
            imageView.setImage(ImageSource.uri(resource.getAbsolutePath()).tilingEnabled());

        }

        /**
         * The target holds no drawable of its own, so a cleared load has nothing to release.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }
    }


    /**
     * Only onImageLoaded does any work; every other callback is empty, so load errors leave the
     * page exactly as it was.
     */
    private class SsivImageEventListener implements SubsamplingScaleImageView.OnImageEventListener {

        @Override
        public void onReady() {
        }

        @Override
        public void onImageLoaded() {

            // Defaults when unset: SCALE_FIT and RIGHT_TO_LEFT.
            scaleMode=sharedPreferences.getInt("scale_type",ReaderConfig.SCALE_FIT);
            direction=sharedPreferences.getInt("reading_direction",ReaderConfig.RIGHT_TO_LEFT);

            // Continuous vertical reading overrides scale_type with SCALE_FIT_W and turns zoom off.
            // Panning stays on in both branches.
            if (direction == ReaderConfig.VERTICAL_CONTINUES){
                scaleMode=ReaderConfig.SCALE_FIT_W;
                imageView.setPanEnabled(true);
                imageView.setZoomEnabled(false);
            }
            else{
                imageView.setPanEnabled(true);
                imageView.setZoomEnabled(true);
            }

            // Right to left, the height fit anchors right instead of left: SCALE_FIT_H becomes
            // SCALE_FIT_H_REV, which runs setScaleHeightRight.
            if (scaleMode == ReaderConfig.SCALE_FIT_H && direction == ReaderConfig.RIGHT_TO_LEFT)
                scaleMode = ReaderConfig.SCALE_FIT_H_REV;

            Timber.e("Width: %d", imageView.getWidth());
            Timber.e("Width2: %d", imageView.getSWidth());

            // Example: scale_type SCALE_FIT_H with direction RIGHT_TO_LEFT reaches this switch as
            // SCALE_FIT_H_REV and calls setScaleHeightRight; with VERTICAL_CONTINUES, any
            // scale_type arrives as SCALE_FIT_W and calls setScaleWidthTop.
            switch (scaleMode) {
                case ReaderConfig.SCALE_FIT_H:
                    Timber.e("SCALE_FIT_H");
                    SsivUtils.setScaleHeightLeft(imageView);
                    break;
                case ReaderConfig.SCALE_FIT_H_REV:
                    Timber.e("SCALE_FIT_H_REV");
                    SsivUtils.setScaleHeightRight(imageView);
                    break;
                case ReaderConfig.SCALE_FIT_W:
                    Timber.e("SCALE_FIT_W");
                    SsivUtils.setScaleWidthTop(imageView);
                    break;
                case -1:
                    Timber.e("SCALE_ZOOM");
                    SsivUtils.setScaleZoomSrc(imageView);
                    break;
                case ReaderConfig.SCALE_FIT:
                    Timber.e("SCALE FIT");
                    SsivUtils.setScaleFit(imageView);
                    break;
                // Any stored value that matches no case falls back to centre-inside as the minimum
                // scale type.
                default:
                    imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
                    break;
            }

            // Fades the page from fully transparent to opaque over 100 ms, played once, each time
            // an image finishes loading.
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(100);
            animation.setRepeatCount(0);
            imageView.startAnimation(animation);
        }

        @Override
        public void onPreviewLoadError(Exception e) {

        }

        @Override
        public void onImageLoadError(Exception e) {

        }

        @Override
        public void onTileLoadError(Exception e) {

        }

        @Override
        public void onPreviewReleased() {

        }
    }
}
