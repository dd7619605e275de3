package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of R.layout.metronome. Its children are the top container (ACCMetronomeTopContainerLinearLayout),
 * a divider and, at child index 2, the dial (ACCMetronomeFinalBottomLinearLayout), which the top
 * container looks up through getChildAt(2).
 */
public class ACCMetronomeAllRelativeLayout extends RelativeLayout {

	public ACCMetronomeAllRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
