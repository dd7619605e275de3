/*
 * Sizes itself to a height set from outside and lays every child over its full area, stacked at
 * the origin.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 根据总高度来进行布局<br>
 */
public class ACCScoreLinearLayout extends LinearLayout
{
    private float totalHeight;

    public ACCScoreLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int count = getChildCount();
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            // Every child gets the same full rectangle, so later children draw over earlier ones.
            child.layout(0, 0, width, height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The height is totalHeight truncated to int. Children are not measured here.
        // setTotalHeight does not request a layout, so callers must trigger one.
        setMeasuredDimension(widthMeasureSpec, (int) totalHeight);
    }

    public void setTotalHeight(float totalHeight)
    {
        this.totalHeight = totalHeight;
    }
}
