/*
 * Shows a tall page in a plain ImageView inside a container whose height is set to match the
 * image's aspect ratio at screen width. setupBeforeLoading resets the container to full-screen
 * size and shows the spinner. Glide then delivers the page as a file to a LongPanelTarget, which
 * hides the spinner, shows the file, decodes it once to read its size and resizes the container
 * through scaleToFitImage. Both sizing steps read the screen metrics through the layout's context,
 * which must be an Activity.
 */
package com.velvero.mangasuki.ui.reader.pageHolders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.velvero.mangasuki.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class LongPanelPageHolder extends PageHolder {

    final ImageView imageView;
    final ImageView loadFailedImage;
    final ProgressBar loadingImage;
    final ConstraintLayout constraintLayout;

    public LongPanelPageHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.longPanelView);
        loadFailedImage = itemView.findViewById(R.id.load_failed);
        loadingImage = itemView.findViewById(R.id.chapter_image_loading);
        constraintLayout = itemView.findViewById(R.id.con_layout);
    }

    /**
     * Runs before each load on a possibly recycled holder: the previous page's height and drawable
     * are dropped, so the container starts at one screen of space with the spinner showing.
     */
    @Override
    public void setupBeforeLoading() {
        // The cast below requires the container's context to be an Activity; any other context
        // throws ClassCastException.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) constraintLayout.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        loadingImage.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = constraintLayout.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = displayMetrics.heightPixels;
        imageView.setImageDrawable(null);
        imageView.refreshDrawableState();
    }


    /**
     * Does the same metrics lookup as setupBeforeLoading, with the same Activity requirement;
     * scaleToFitImage uses it to get the screen width.
     */
    public DisplayMetrics getScreenDisplayMetrics(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) constraintLayout.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    @Override
    public Target<File> makeGlideTarget(Context context) {
        return new LongPanelTarget(this,context);
    }

    /**
     * Keeps explicit references to its holder and to the context, and reaches the holder's views
     * through viewHolder.
     */
    private class LongPanelTarget extends CustomTarget<File>{
        final LongPanelPageHolder viewHolder;
        final Context context;

        LongPanelTarget(LongPanelPageHolder viewHolder,Context context){
            this.viewHolder=viewHolder;
            this.context=context;
        }

        @Override
        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {

            Timber.e("File path:%s",resource.getAbsolutePath());
            if (viewHolder.imageView == null)
                return;

            if (viewHolder.loadingImage == null)
                return;

            viewHolder.loadingImage.setVisibility(View.GONE);
            // The ImageView decodes and shows the file by itself; the bitmap below is decoded only
            // to learn the page's width and height.
            viewHolder.imageView.setImageURI(Uri.fromFile(resource));

            //Get width and height information
            try (InputStream inputStream = new FileInputStream(resource)){
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // A file that does not decode leaves the container at its full-screen size.
                if (bitmap != null) {
                    scaleToFitImage(bitmap);
                    // Recycled as soon as its size has been read, because the ImageView displays
                    // its own decode from setImageURI.
                    bitmap.recycle();
                }
            }catch (FileNotFoundException e){
                // A missing file is only logged, and the page keeps the full-screen container set
                // by setupBeforeLoading.
                Timber.e("No file");
            }catch (IOException e){
                Timber.e(e);
            }

            // Log the measured layout size
            Timber.e("View Dimensions: (%d x %d)",viewHolder.constraintLayout.getMeasuredWidth(),
                    viewHolder.constraintLayout.getMeasuredHeight());
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }

        /**
         * Sets the container to the screen width and to a height that keeps the image's
         * proportions. Example: an 800 x 4000 image on a 1080-pixel-wide screen gives 4000 * 1080
         * / 800 = 5400 pixels. The multiplication runs first so that integer division does not
         * round the ratio away.
         */
        public void scaleToFitImage(Bitmap bitmap){

            Timber.e("Image dimensions: (%d x %d)",bitmap.getWidth(),bitmap.getHeight());

            DisplayMetrics displayMetrics = getScreenDisplayMetrics();
            ViewGroup.LayoutParams layoutParams = viewHolder.constraintLayout.getLayoutParams();
            layoutParams.width = displayMetrics.widthPixels;
            layoutParams.height = bitmap.getHeight()*displayMetrics.widthPixels/bitmap.getWidth();

            viewHolder.constraintLayout.refreshDrawableState();
        }
    }
}
