package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 三个面板(选择, 详情, 调整)上下排列的翻页视图
 * 
 * Every child gets the full size of this view and the children are stacked from top to bottom in
 * child order, so page i is the child bound with scroll index i (select 0, detail 1, adjust 2).
 * Only one page shows at a time; scrollToIndex slides to another page.
 */
public class ACCMetronomeStereoView extends ViewGroup {

	private static final int SCROLL_DURATION = 300;

	// 当前页, 开始时显示详情面板
	private int currentIndex = 1;
	private Scroller scroller;

	public ACCMetronomeStereoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, i * height, width, (i + 1) * height);
		}
		// A new size moves the pages, so the shown page is realigned unless a slide is running.
		if (scroller.isFinished()) {
			scrollTo(0, currentIndex * height);
		}
	}

	/**
	 * Slides to the page at index, clamped to the existing pages.
	 */
	public void scrollToIndex(int index) {
		if (index < 0) {
			index = 0;
		} else if (index > getChildCount() - 1) {
			index = getChildCount() - 1;
		}
		currentIndex = index;
		int targetY = index * getHeight();
		scroller.forceFinished(true);
		scroller.startScroll(0, getScrollY(), 0, targetY - getScrollY(), SCROLL_DURATION);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

}
