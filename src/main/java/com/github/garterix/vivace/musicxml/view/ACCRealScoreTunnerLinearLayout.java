package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralleza.R;

/**
 * The tuner panel of the score player: holds the tuner's top and bottom bars (ll_tunner_top,
 * ll_tunner_bottom) and links them to each other, as the tuner screens do.
 */
public class ACCRealScoreTunnerLinearLayout extends LinearLayout {

	public ACCRealScoreTunnerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize() {
		ACCTunnerTopLinearLayout topLayout = (ACCTunnerTopLinearLayout) findViewById(R.id.ll_tunner_top);
		ACCTunnerBottomLinearLayout bottomLayout = (ACCTunnerBottomLinearLayout) findViewById(R.id.ll_tunner_bottom);
		bottomLayout.setACCTunnerTopLinearLayout(topLayout);
		topLayout.setACCTunnerBottomLinearLayout(bottomLayout);
	}
}
