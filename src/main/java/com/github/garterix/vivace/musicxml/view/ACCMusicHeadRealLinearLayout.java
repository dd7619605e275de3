/*
 * Swaps the parent's header drawing for a TuningInfoLine built in setScore. Neither override calls
 * super, so the parent's HeaderBlock is never created or drawn.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.layout.TuningInfoLine;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

public class ACCMusicHeadRealLinearLayout extends ACCMusicHeadLinearLayout {

	public ACCMusicHeadRealLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private TuningInfoLine realHeadRenderer;

	/**
	 * Builds a fresh tuning line on each call, leaving the parent's renderer null.
	 */
	@Override
	public void setScore(ScoreRoot root, TabStaffLayout scoreConfig) {
		realHeadRenderer = new TuningInfoLine();
		realHeadRenderer.initialize(root, scoreConfig);
	}

	/**
	 * Draws nothing until setScore has run.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(null != realHeadRenderer){
			realHeadRenderer.draw(canvas);
		}
	}

}
