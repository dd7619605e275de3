package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The game's background layer: ACCRealGameRelativeLayout stretches it over the whole game.
 */
public class ACCGameBackgroundLinearLayout extends LinearLayout {

    public ACCGameBackgroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
