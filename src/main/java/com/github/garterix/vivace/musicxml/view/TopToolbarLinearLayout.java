/*
 * Toolbar that stores its measured height in a static field read by other panels, and places its
 * first three children by sixths of its width: child 0 in the first sixth, child 1 in the fifth,
 * child 2 in the last.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TopToolbarLinearLayout extends LinearLayout {
	public static int viewHeight;
	public TopToolbarLinearLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight(); 
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child takes the full height; the second to fourth sixths stay empty.
		int viewHeight = b - t;
		float itemWidth = (r - l) * 1f / 6f;
		View leftView = getChildAt(0);
		leftView.layout(0, 0, (int)(itemWidth), viewHeight);
		
		View middleView  = getChildAt(1);
		middleView.layout((int)(itemWidth * 4f), 0, (int)(itemWidth * 5f), viewHeight);
		
		View rightView  = getChildAt(2);
		rightView.layout((int)(itemWidth * 5f), 0, (int)(itemWidth * 6f), viewHeight);
	}
}
