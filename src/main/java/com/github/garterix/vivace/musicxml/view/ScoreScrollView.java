/*
 * A scroll view that works together with a loop-range selector. Touches scroll normally unless
 * scrolling is disabled while the selector is dragging, in which case they go to the selector.
 * Every layout request also posts a forced remeasure and relayout at the current bounds.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScoreScrollView extends ScrollView {

	/**
	 * Re-measures the children exactly at the current size and lays them out again without
	 * changing this view's bounds.
	 */
	private final Runnable relayoutTask=new Runnable() {
		
		@Override
		public void run() {
			measure(
					MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
			layout(getLeft(), getTop(), getRight(), getBottom());
		}
	};
	
	private boolean scrollEnabled;

	public ACCRealLoopSelectLinearLayout realLoopSelect;

	public ScoreScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroll();
	}

	public void disableScroll(){
		scrollEnabled=false;
	}

	public void enableScroll(){
		scrollEnabled=true;
	}
	
	private void initScroll() {
		scrollEnabled=true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result=false;
		// Without a selector attached, neither branch runs and the touch is not handled, so the
		// view does not scroll.
		if(realLoopSelect!=null&&scrollEnabled){
			switch(ev.getAction()){
			case MotionEvent.ACTION_UP:
				realLoopSelect.hideCurrentMark();
				break;
			default:
				break;
			}
			result=super.onTouchEvent(ev);
		}
		else if(realLoopSelect!=null){
			//游标被选中是不能滚动的
			if(!realLoopSelect.isDragging()){
				//if not dragging
				scrollEnabled=true;
				// Re-entering with scrolling now enabled takes the first branch, so this same
				// event scrolls the view.
				onTouchEvent(ev);
			}
			else{
				realLoopSelect.handleTouch(ev,true,false);
			}
			
			result=true;
		}	
		
		return result;
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
		post(relayoutTask);
	}

	public void setAccRealLoopSelectLinearLayout(ACCRealLoopSelectLinearLayout realLoopSelect){
		this.realLoopSelect = realLoopSelect;
	}
	
}
