package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * The icon inside a SelectButtonLinearLayout; the button sets its image and alpha.
 */
public class ButtonImageView extends ImageView {

    public ButtonImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
