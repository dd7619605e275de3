/*
 * Lays out a toolbar whose children each get an equal slice of the width and the full height,
 * regardless of their own measured sizes. It records its measured height in a static field that
 * other code can read.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class HoneyCombToolbarLinearLayout extends LinearLayout {

	public HoneyCombToolbarLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Slice edges are truncated separately, so with width 100 and 3 children the children span
	 * 0-33, 33-66 and 66-100, with no gaps.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count=getChildCount();
		int height=b-t;
		float viewWidth=r-l;
		float groupWidth=viewWidth*1.0f/count;
		
		for(int i=0;i<count;i++){
			int viewLeft=(int) (groupWidth*i);
			int viewRight=(int) (groupWidth*(i+1));
			
			View v=getChildAt(i);
			v.layout(viewLeft, 0, viewRight, height);
		}
	}

	/**
	 * Shared by every instance; holds whichever toolbar was measured most recently.
	 */
	public static int toolbarHeight=0;
		
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		toolbarHeight=this.getMeasuredHeight();
	}
	
	
}
