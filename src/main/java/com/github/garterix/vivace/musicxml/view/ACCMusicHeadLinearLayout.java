/*
 * Transparent layout whose drawing is delegated to a HeaderBlock built from a score and its staff
 * layout in setScore; nothing is drawn before then.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.garterix.vivace.musicxml.layout.HeaderBlock;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

public class ACCMusicHeadLinearLayout extends LinearLayout {

	public ACCMusicHeadLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 这个时候必须是透明，不然会遮挡下层的东西
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Replaced with a fresh header block on every setScore call.
	 */
	private HeaderBlock headRenderer;

	public void setScore(ScoreRoot root, TabStaffLayout scoreConfig) {
		headRenderer = new HeaderBlock();
		headRenderer.initialize(root, scoreConfig);
	}

	/**
	 * Setting a background in the constructor lets this ViewGroup's onDraw run at all.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(null != headRenderer){
			headRenderer.draw(canvas);
		}
	}

}
