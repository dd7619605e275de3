/*
 * Hosts the settings panel and lets its scrolling be paused during a mixer drag. While paused,
 * each touch is shifted down by the scroll offset into the panel's coordinates and handed to the
 * panel instead of scrolling. setAccRealScoreSettingLinearLayout must run before scrolling is
 * disabled.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ACCRealScoreSettingScrollView extends ScrollView
{

	private ACCRealScoreSettingLinearLayout scoreLayout;
	private boolean scrollEnabled;

	public ACCRealScoreSettingScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initScrollEnabled();
	}

	private void initScrollEnabled()
	{
		scrollEnabled = true;
	}

	public void disableScrolling()
	{
		scrollEnabled = false;
	}

	public void enableScrolling()
	{
		scrollEnabled = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (scrollEnabled)
		{
			return super.onTouchEvent(event);
		}
		else
		{
			event.offsetLocation(0, getScrollY());
			scoreLayout.onTouchEvent(event);
			return true;
		}
	}

	public void setAccRealScoreSettingLinearLayout(ACCRealScoreSettingLinearLayout accRealScoreSettingLinearLayout)
	{
		this.scoreLayout = accRealScoreSettingLinearLayout;
	}

}
