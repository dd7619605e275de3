/*
 * Places three kinds of child by hand. An ACCTunnerTopLinearLayout goes in the top 1/2.5 of the
 * height, inset by the frame padding. An ACCTunnerBottomLinearLayout fills the rest, and an
 * ACCMetronomeBackgroundImageView covers the whole area. onMeasure reads the padding dimension so
 * it is set before onLayout uses it.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralleza.R;

public class ACCTunnerRelativeLayout extends RelativeLayout
{
	private float framePadding;

	public ACCTunnerRelativeLayout(Context context)
	{
		super(context, null);
	}

	public ACCTunnerRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void initFramePadding()
	{
		float screenHeight = getMeasuredHeight();

		framePadding = getResources().getDimension(R.dimen.tunner_padding_frame);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int count = getChildCount();

		int totalWidth = r - l;
		int totalHeight = b - t;

		// For example, height 1000 gives 400: the top panel ends at 400 minus the padding and the
		// bottom panel spans 400 to 1000.
		float heightDeco = totalHeight / 2.5f;

		int left = (int) framePadding;
		int top = (int) framePadding;
		int rightFinal = (int) (totalWidth - framePadding);
		int bottomFinal = (int) (heightDeco - framePadding);

		// Children of any other type are not laid out here.
		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);

			if (child instanceof ACCTunnerTopLinearLayout)
			{
				child.layout(left, top, rightFinal, bottomFinal);
			} else if (child instanceof ACCTunnerBottomLinearLayout)
			{
				child.layout(0, (int) heightDeco, totalWidth, totalHeight);
			} else if (child instanceof ACCMetronomeBackgroundImageView)
			{
				child.layout(0, 0, totalWidth, totalHeight);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Reading the padding here means framePadding is set before the next layout pass.
		initFramePadding();
	}
}
