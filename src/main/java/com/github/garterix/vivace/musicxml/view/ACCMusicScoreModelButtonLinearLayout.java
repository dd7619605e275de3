/*
 * Draws one selectable row: a grey label on the left and an image button on the right, both sized
 * from the view's width and height against a 241 by 62 reference. Pressing dims the button until
 * release or cancel. A tap passes the row's integer value to a ModelClickListener.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.garterix.vivace.musicxml.model.ImageSprite;
import com.github.garterix.vivace.musicxml.model.StyledText;

public class ACCMusicScoreModelButtonLinearLayout extends ACCBaseLinearLayout {

    private StyledText label;
    private ImageSprite button;
    private int value;
    private ModelClickListener clickListener;

    public ACCMusicScoreModelButtonLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs width, height, paint and context from the base class, and must run before the first
     * draw because dispatchDraw uses label and button. At 241 by 62 the horizontal padding is 25,
     * the text size 18 and the button 20, with its right edge at width - 25.
     */
    public void setup(String label, int value) {
        final float horizontalPadding = width * 25f / 241f;
        final float verticalPadding = height * 18f / 62f;
        final float buttonSize = height * 20f / 62f;

        this.value = value;

        // create label
        this.label = new StyledText();
        this.label.setTextSizeValue(verticalPadding);
        this.label.setColor(Color.DKGRAY);
        this.label.layoutCentered(paint, label, horizontalPadding, height / 2f);

        // create button
        RectF buttonBounds = new RectF(width - horizontalPadding - buttonSize,
                (height / 2f) - (buttonSize / 2f),
                width - horizontalPadding,
                (height / 2f) + (buttonSize / 2f));
        // The same integer serves both as the value reported on tap and as the sprite's image
        // argument.
        button = new ImageSprite(context, paint, this.value, buttonBounds);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        label.draw(canvas, paint);
        button.draw(canvas);
    }

    /**
     * Reports the value on a tap; the tap counts as handled even with no listener set.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (clickListener != null) {
            clickListener.onModelClick(value);
        }
        return true;
    }

    /**
     * Always returns true, so this view keeps getting the rest of the gesture, while the
     * superclass still sees each event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                button.setDimmed(true);
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                button.setDimmed(false);
                postInvalidate();
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Takes a ModelClickListener, so this overloads rather than replaces View.setOnClickListener.
     */
    public void setOnClickListener(ModelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ModelClickListener {
        void onModelClick(int v);
    }

}
