package com.velvero.mangasuki.views.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for the manga cover on the details screen; Glide loads the cover into it.
 */
public class MangaCoverView extends AppCompatImageView {

    public MangaCoverView(Context context) {
        super(context);
    }

    public MangaCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
