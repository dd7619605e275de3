package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A transparent layer over the score that hands its touches to a loop selector while a loop is
 * being chosen.
 */
public class ACCLoopSelectMaskLinearLayout extends LinearLayout {

    private OnLoopTouchListener listener;

    public ACCLoopSelectMaskLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchEventListener(OnLoopTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            return listener.onLoopTouch(event);
        }
        return super.onTouchEvent(event);
    }

    public interface OnLoopTouchListener {
        boolean onLoopTouch(MotionEvent event);
    }
}
