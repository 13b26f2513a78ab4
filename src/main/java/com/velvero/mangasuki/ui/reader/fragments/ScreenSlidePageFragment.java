/*
 * Shows one reader page. It inflates the page layout, applies the saved minimum scale type, then
 * downloads the image with Glide, sending a Referer header. On success the bitmap goes to the
 * subsampling view and the loading indicator is hidden; on failure the indicator is hidden and a
 * failure image is shown. The URL and referer come only from the two-argument constructor.
 */
package com.velvero.mangasuki.ui.reader.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.tools.CookiesManager;

import timber.log.Timber;

public class ScreenSlidePageFragment extends Fragment {
    /**
     * An empty default makes onCreateView skip the download when the no-argument constructor is
     * used.
     */
    String imageUrl = "";
    String referer = "";

    SubsamplingScaleImageView imageView;
    ImageView loadFailedImage;

    ProgressBar loadingImage;
    CookiesManager manager;
    private SharedPreferences sharedPreferences;

    public ScreenSlidePageFragment() {
    }

    /**
     * The values live only in these fields, not in an arguments Bundle, so the no-argument
     * constructor leaves them empty.
     */
    public ScreenSlidePageFragment(String url, String referer) {
        this.imageUrl = url;
        this.referer= referer;
    }

    public static ScreenSlidePageFragment newInstance() {
        return new ScreenSlidePageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.reader_view, container, false);
        // A missing "scale_type" entry falls back to 1, which is passed as is to the image view.
        sharedPreferences = this.getActivity().getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        imageView = rootView.findViewById(R.id.imageView);
        loadFailedImage = rootView.findViewById(R.id.load_failed);
        loadingImage = rootView.findViewById(R.id.chapter_image_loading);
        imageView.setMinimumScaleType(sharedPreferences.getInt("scale_type", 1));
        Timber.e("Image URL:" + imageUrl);
        // A null or empty URL starts no request, and the layout is returned as inflated.
        if (this.imageUrl != null && this.imageUrl.length() > 0) {
            // The Referer header is attached to this one request.
            GlideUrl gUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                    .addHeader("Referer", referer)
                    .build());
            // The bitmap skips Glide's memory cache, so it is not kept there between pages, while
            // the disk cache keeps both source data and decoded results.
            RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL);
            // A size-less CustomTarget asks for the original image size, and Glide.with(this) ties
            // the request to this fragment's lifecycle.
            Glide.with(this).asBitmap().apply(requestOptions).load(gUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    loadingImage.setVisibility(View.GONE);
                    imageView.setImage(ImageSource.bitmap(bitmap));
                }
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    loadingImage.setVisibility(View.GONE);
                    loadFailedImage.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
        return rootView;
    }
}
