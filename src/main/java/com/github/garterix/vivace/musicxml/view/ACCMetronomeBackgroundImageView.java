package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The background picture behind the tuner; ACCTunnerRelativeLayout stretches it over the whole
 * area.
 */
public class ACCMetronomeBackgroundImageView extends ImageView {

    public ACCMetronomeBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
