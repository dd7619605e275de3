/*
 * Lays out as a normal RelativeLayout, then stretches every ACCGameInfoLinearLayout and
 * ACCGameBackgroundLinearLayout child to cover its full bounds. Other children keep the positions
 * RelativeLayout gave them.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ACCRealGameRelativeLayout extends RelativeLayout {

    private float width;
    private float height;

    public ACCRealGameRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super runs first so that the full-size layout below replaces the positions it assigned
        // to those children.
        super.onLayout(changed, l, t, r, b);

        height = b - t;
        width = r - l;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof ACCGameInfoLinearLayout) {
                child.layout(0, 0, (int) width, (int) height);

            }else if(child instanceof ACCGameBackgroundLinearLayout){
                child.layout(0, 0, (int) width, (int) height);

            }
        }

    }

}
