/*
 * Paints a background chosen by the paper color code in the bound staff layout's notation engine.
 * Codes 0 and 1 fill the canvas with a solid color, codes 2 to 4 set a drawable as the view
 * background, and any other code does nothing. The painting happens in dispatchDraw, which does
 * not call super, so this method draws no children.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralleza.R;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

public class ACCMusicRealBackgroundLinearLayout extends LinearLayout {

	public ACCMusicRealBackgroundLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//确定背景类型
	private int backgroundType;
	
	//设置背景的配置类，里面有个notationEngine【数据类】
	private TabStaffLayout scoreConfig;


	/**
	 * Requires bindScore to have stored scoreConfig first; postInvalidate schedules a redraw with
	 * the new code.
	 */
	public void refreshBackgroundType(){
		backgroundType = scoreConfig.getNotationEngine().getPaperColor();
		postInvalidate();
	}
	
	public void bindScore(ScoreRoot root, TabStaffLayout scoreConfig){
		this.scoreConfig = scoreConfig;
		refreshBackgroundType();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		switch (backgroundType) {
		case 0:
			canvas.drawColor(0xFFF8F8F8);
			break;
		case 1:
			canvas.drawColor(0xFFFAF4E9);
			break;
		case 2:
			// The drawable becomes the view background, which View.draw paints before dispatchDraw
			// on later frames.
			setBackgroundResource(R.drawable.score_bg_beach);
			break;
		case 3:
			setBackgroundResource(R.drawable.score_bg_green);
			break;
		case 4:
			setBackgroundResource(R.drawable.score_bg_fruit);
			break;
		default:
			break;
		}
	}
	
	public int getBackgroundType(){
		return backgroundType;
	}
	
	/**
	 * Only stores the code; it takes effect on the next redraw, and the next refreshBackgroundType
	 * overwrites it with the config's value.
	 */
	public void setBackgroundType(int b){
		this.backgroundType = b;
	}
}
