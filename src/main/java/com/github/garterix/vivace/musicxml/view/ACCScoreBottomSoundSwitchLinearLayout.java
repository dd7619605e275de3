package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A bottom bar of the score player; the score layout places it in the bottom band like the other
 * bottom bars. Nothing else uses it.
 */
public class ACCScoreBottomSoundSwitchLinearLayout extends LinearLayout {

	public ACCScoreBottomSoundSwitchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
