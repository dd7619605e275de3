package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The game's info layer: ACCRealGameRelativeLayout stretches it over the whole game.
 */
public class ACCGameInfoLinearLayout extends LinearLayout {

    public ACCGameInfoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
