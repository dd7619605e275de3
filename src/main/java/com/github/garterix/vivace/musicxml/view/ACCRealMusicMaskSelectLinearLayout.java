/*
 * Shows a mask of three stacked, horizontally centred mode buttons and hands the chosen mode to
 * the top bar. initViews lays out the first three children, which must be
 * ACCMusicScoreModelButtonLinearLayout, gives each a label and a drawable, and registers this view
 * as their click listener. onModelClick turns the clicked drawable id into mode 0, 1 or 2, passes
 * it to the top bar set through setAccRealMusicTopLinearLayout, and hides the mask, so that setter
 * must run before any button is clicked.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralleza.R;

public class ACCRealMusicMaskSelectLinearLayout extends ACCBaseLinearLayout implements ACCMusicScoreModelButtonLinearLayout.ModelClickListener {
	
	
	private ACCRealMusicTopLinearLayout accRealMusicTopLinearLayout;
	
	public ACCRealMusicMaskSelectLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void layoutButtons() {
		
    	float offset = 0.0f;
    	// Landscape: the height sets the size, keeping a 62:241 ratio of height to width. For
    	// example, a height of 652 gives buttons 124 high and 482 wide, with tops at 1, 126 and
    	// 251 after each 1-pixel gap.
    	float buttonHeight = 62f * height / 326f;
    	float buttonWidth = 241f * buttonHeight / 62f;
    	float left = width / 2 - buttonWidth / 2;
    	float right = width / 2 + buttonWidth / 2;
    	for (int i = 0; i < 3; i++) {
    		RectF rect = new RectF(left, offset + 1, right, offset + 1 + buttonHeight);
    		offset = offset + 1 + buttonHeight;
    		ACCMusicScoreModelButtonLinearLayout button = (ACCMusicScoreModelButtonLinearLayout) getChildAt(i);
    		button.layout((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
    		if (i == 0) {
    			button.setup("练习模式", R.drawable.score_practice_icon);
    		} else if (i == 1) {
    			button.setup("表演模式", R.drawable.score_perform_icon);
    		} else {
    			button.setup("挑战模式", R.drawable.score_challenge);
    		}
    		button.setOnClickListener(this);
    	}
		
	}

	@Override
	public void onModelClick(int id) {
		// The id is compared with the drawables passed to setup, so the practice, perform and
		// challenge buttons give modes 0, 1 and 2. An unmatched id changes nothing but still hides
		// the mask.
		if (id == R.drawable.score_challenge) {
			accRealMusicTopLinearLayout.setMode(2);
		} else if (id == R.drawable.score_perform_icon) {
			accRealMusicTopLinearLayout.setMode(1);
		} else if (id == R.drawable.score_practice_icon) {
			accRealMusicTopLinearLayout.setMode(0);
		}
		hide();
	}

	@Override
	public void initViews() {
		super.initViews();
		// landscape sizes the buttons from the height, portrait from the width
		if (this.width > this.height) {
			layoutButtons();
		} else {
	    	float offset = 0.0f;
	    	// Portrait: the width sets the size, with each button 241/375 of it. For example, a
	    	// width of 750 gives buttons 482 wide and 124 high, spanning x from 134 to 616.
	    	float buttonWidth = 241f * width / 375f;
	    	float buttonHeight = 62f * buttonWidth / 241f;
	    	float left = width / 2 - buttonWidth / 2;
	    	float right = width / 2 + buttonWidth / 2;
	    	for (int i = 0; i < 3; i++) {
	    		RectF rect = new RectF(left, offset + 1, right, offset + 1 + buttonHeight);
	    		offset = offset + 1 + buttonHeight;
	    		ACCMusicScoreModelButtonLinearLayout button = (ACCMusicScoreModelButtonLinearLayout) getChildAt(i);
	    		button.layout((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
	    		if (i == 0) {
	    			button.setup("练习模式", R.drawable.score_practice_icon);
	    		} else if (i == 1) {
	    			button.setup("表演模式", R.drawable.score_perform_icon);
	    		} else {
	    			button.setup("挑战模式", R.drawable.score_challenge);
	    		}
	    		button.setOnClickListener(this);
	    	}
		}
	}
	
	public void show() {
		setVisibility(View.VISIBLE);
		
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		hide();
		// Returning true marks the tap as handled; the mask closes with no mode change.
		return true;
	}

	public ACCRealMusicTopLinearLayout getAccRealMusicTopLinearLayout() {
		return accRealMusicTopLinearLayout;
	}

	public void setAccRealMusicTopLinearLayout(ACCRealMusicTopLinearLayout accRealMusicTopLinearLayout) {
		this.accRealMusicTopLinearLayout = accRealMusicTopLinearLayout;
	}

	/**
	 * Paints no background or content of its own.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
	}
}
