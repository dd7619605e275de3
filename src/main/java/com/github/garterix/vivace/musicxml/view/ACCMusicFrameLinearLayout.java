/*
 * Transparent layout whose drawing is delegated to a TabRenderer built from a score and its staff
 * layout in setScore; nothing is drawn before then.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.garterix.vivace.musicxml.layout.TabRenderer;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

public class ACCMusicFrameLinearLayout extends LinearLayout {

	public ACCMusicFrameLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 这个时候必须是透明，不然会遮挡下层的东西
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Replaced with a fresh renderer on every setScore call.
	 */
	private TabRenderer frameRenderer;

	public void setScore(ScoreRoot root, TabStaffLayout scoreConfig) {
		frameRenderer = new TabRenderer();
		frameRenderer.init(root, scoreConfig);
	}

	/**
	 * Setting a background in the constructor lets this ViewGroup's onDraw run at all.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(null != frameRenderer){
			frameRenderer.draw(canvas);
		}
	}

}
