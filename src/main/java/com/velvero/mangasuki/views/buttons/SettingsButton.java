/*
 * A ViewGroup that, when built from XML, inflates the settings_button layout as its own children;
 * its styled attributes are obtained and recycled without any value being read. Its touch handler
 * returns false so touch events are never consumed here, and its click handler does nothing.
 */
package com.velvero.mangasuki.views.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velvero.mangasuki.R;

public class SettingsButton extends ViewGroup implements View.OnTouchListener, View.OnClickListener {

    public SettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SettingsButton,
                0, 0).recycle();

        View.inflate(getContext(), R.layout.settings_button, this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {


    }
}
