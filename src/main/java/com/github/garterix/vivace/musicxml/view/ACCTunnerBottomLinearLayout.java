/*
 * Draws six tuner string controls (a tilted bar, a knob and a note label for each string) around a
 * child head image, and turns taps and pitch samples into a selected string. onLayout finds the
 * head image and hint children and sizes them, then builds the paint and every rectangle from the
 * head image's circle geometry; strings 4, 5 and 6 sit on the left, and 1, 2 and 3 are their
 * mirror images on the right. onSingleTapUp hit-tests those rectangles to select a string or clear
 * the selection. onSample feeds audio to a StringTuner and marks a string once its strongest hit
 * reaches a count of three. onDraw paints each string in its selected or normal style, as the head
 * image reports it. The top layout, head image and hint layout all share the selection state, so
 * the top layout must be set through its setter before any tap or sample arrives.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralleza.R;
import com.renvoza.guitartuner.AudioSample;
import com.renvoza.guitartuner.data.SampleData;
import com.github.garterix.vivace.musicxml.canvas.StringTuner;
import com.github.garterix.vivace.musicxml.pitch.ACCTunnerManager;
import com.github.garterix.vivace.musicxml.util.HitTest;
import com.github.garterix.vivace.musicxml.model.FretPosition;
import com.github.garterix.vivace.musicxml.model.SelectableText;

import java.lang.ref.WeakReference;

/**
 * Receives its own touch events through the gesture listener and audio callbacks through the tuner
 * listener; both paths end in the same selection flag, head image index and a redraw.
 */
public class ACCTunnerBottomLinearLayout extends LinearLayout implements GestureDetector.OnGestureListener, ACCTunnerManager.TunerListener {

    // UI rectangles for string visualizations
    private RectF fourStringBar, fourStringKnob;
    private RectF fiveStringBar, fiveStringKnob;
    private RectF sixStringBar, sixStringKnob;
    private RectF threeStringBar, threeStringKnob;
    private RectF twoStringBar, twoStringKnob;
    private RectF oneStringBar, oneStringKnob;

    // Selectable text elements for note names
    private SelectableText fourStringNote, fiveStringNote, sixStringNote;
    private SelectableText threeStringNote, twoStringNote, oneStringNote;

    // Drawing properties
    private Paint paint;
    /**
     * Loaded in layoutStringButtons; onDraw switches each label between these two colors according
     * to whether the head image reports that string as selected.
     */
    private int textColorNormal, textColorSelected;
    private float textSize;

    // Head image view reference
    private ACCTunnerHeadImageView headImageView;
    /**
     * Set in onLayout from the view's bounds; every rectangle below is computed from them, so they
     * stay zero until the first layout pass.
     */
    private float width, height;

    // Gesture and tracking
    private GestureDetector gestureDetector = new GestureDetector(getContext(), this);
    /**
     * Written by the thread that startCooldown starts and read in onPitchDetected, so it is
     * volatile.
     */
    private volatile boolean inCooldown;
    /**
     * Receives every sample that arrives outside cooldown; its strongest hit and that hit's count
     * drive selection in onSample, and clearSelection empties its hits.
     */
    private StringTuner pitchTracker = new StringTuner();

    // Hint layout display
    private ACCTunnerHintLinearLayout hintLayout;

    // Bitmap caching with weak references
    private WeakReference<Bitmap> nonSelectBitmapRef, selectBitmapRef;

    // Reference to top layout for status display
    private ACCTunnerTopLinearLayout topLayout;

    // Selection state tracking
    private boolean stringSelected;

    /**
     * Field initializers, including the GestureDetector that calls getContext(), run after the
     * super constructor, so the context is already set; paint, children and rectangles all wait
     * for onLayout.
     */
    public ACCTunnerBottomLinearLayout(Context context, AttributeSet set){
        super(context, set);
    }

    /**
     * Scales a rectangle around its center point
     * @param originalRect Rectangle to scale
     * @param scaleFactor Scaling factor
     * @return Scaled rectangle
     */
    private RectF scaleRect(RectF originalRect, float scaleFactor) {
        float width = originalRect.width();
        float height = originalRect.height();
        float centerX = originalRect.centerX();
        float centerY = originalRect.centerY();

        // Example: a 100 by 50 rectangle at (0,0) with factor 1.2 keeps its center at (50,25) and
        // becomes 120 by 60, giving (-10,-5,110,55); the input rectangle is not changed because a
        // new one is returned.
        float scaledWidth = width * scaleFactor;
        float scaledHeight = height * scaleFactor;

        float newLeft = centerX - scaledWidth / 2;
        float newTop = centerY - scaledHeight / 2;
        float newRight = centerX + scaledWidth / 2;
        float newBottom = centerY + scaledHeight / 2;

        return new RectF(newLeft, newTop, newRight, newBottom);
    }

    /**
     * Initializes the paint object for drawing
     */
    private void initPaint() {
        // Recreated on every layout pass; it must exist before layoutStringButtons, which hands it
        // to each note label's layout. This method also passes the head image to the hint layout,
        // so both children must already have been found.
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Set up hint layout
        hintLayout.setACCTunnerHeadImageView(headImageView);
    }

    /**
     * Calculates positions for all string buttons based on head image dimensions
     */
    private void layoutStringButtons() {
        // Get reference rectangles from head image
        RectF refCircle = headImageView.getFourStringCircleRectF();
        // All sizes scale from the head image's ring radius; with a radius of 20, the bar is 28
        // tall, the knob 38 wide and 76 tall, and the note label a 56 by 56 square.
        float ringRadius = headImageView.getBarCircleRadius();
        float barHeight = ringRadius * 0.7f;
        float capsuleWide = ringRadius * 1.9f;
        float capsuleHigh = ringRadius * 1.4f;
        float capsuleHalf = capsuleWide * 0.5f;
        RectF sixthCircle = headImageView.getSixStringCircleRectF();
        // hintHeight keeps a fixed 138 to 117 ratio to the sixth circle's left offset; an offset
        // of 117 gives a height of 138.
        float hintHeight = sixthCircle.left * 138 / 117;

        // Calculate base positions for 4-string (starting point for all others)
        float startX = width / 2f - headImageView.getTotalWidth() / 2f;
        float endX = startX + refCircle.left;
        float startY = height - headImageView.getTotalHeight();
        float topY = startY + refCircle.centerY() - barHeight;
        float bottomY = topY + barHeight * 2;

        // 4-string indicators (base position)
        fourStringBar = new RectF(startX - ringRadius, topY, endX, bottomY);
        // The knob is centered on the bar's left end and is twice as tall as it is wide.
        float capsuleLeft = fourStringBar.left - capsuleWide / 2;
        float capsuleRight = fourStringBar.left + capsuleWide / 2;
        float capsuleTop = fourStringBar.centerY() - capsuleWide;
        float capsuleBottom = fourStringBar.centerY() + capsuleWide;
        fourStringKnob = new RectF(capsuleLeft, capsuleTop, capsuleRight, capsuleBottom);
        fourStringNote = new SelectableText();
        // The label square sits left of the knob with a gap of half a knob width, and is centered
        // vertically on the knob.
        float noteRight = fourStringKnob.left - capsuleHalf;
        float noteTop = fourStringKnob.centerY() - capsuleHigh;
        float noteBottom = noteTop + capsuleHigh * 2;
        float noteLeft = noteRight - capsuleHigh * 2;
        fourStringNote.setBounds(new RectF(noteLeft, noteTop, noteRight, noteBottom));
        // Strings 5 and 6 reuse the fourth string's shapes, shifted by the difference between
        // their circles' top-left corners in the head image.
        float deltaXFrom4To5 = headImageView.getFiveStringCircleRectF().left - headImageView.getFourStringCircleRectF().left;
        float deltaYFrom4To5 = headImageView.getFiveStringCircleRectF().top - headImageView.getFourStringCircleRectF().top;

        // 5-string indicators (offset from 4-string)
        fiveStringBar = new RectF(fourStringBar);
        fiveStringBar.offset(deltaXFrom4To5, deltaYFrom4To5);
        fiveStringKnob = new RectF(fourStringKnob);
        fiveStringKnob.offset(deltaXFrom4To5, deltaYFrom4To5);
        fiveStringNote = new SelectableText();
        fiveStringNote.setBounds(new RectF(fourStringNote.getBounds()));
        fiveStringNote.getBounds().offset(deltaXFrom4To5, deltaYFrom4To5);

        // 6-string indicators (offset from 4-string)
        float dxFrom4To6 = headImageView.getSixStringCircleRectF().left - headImageView.getFourStringCircleRectF().left;
        float dyFrom4To6 = headImageView.getSixStringCircleRectF().top - headImageView.getFourStringCircleRectF().top;
        sixStringBar = new RectF(fourStringBar);
        sixStringBar.offset(dxFrom4To6, dyFrom4To6);
        sixStringKnob = new RectF(fourStringKnob);
        sixStringKnob.offset(dxFrom4To6, dyFrom4To6);
        sixStringNote = new SelectableText();
        sixStringNote.setBounds(new RectF(fourStringNote.getBounds()));
        sixStringNote.getBounds().offset(dxFrom4To6, dyFrom4To6);

        // 3-string (4-string mirrored to the right side)
        threeStringBar = new RectF(fourStringBar);
        // offsetTo(width - left - w) reflects a rectangle across the view's vertical center line;
        // with width 1000, a rectangle at left 100 that is 50 wide moves to left 850 and ends at
        // 900.
        threeStringBar.offsetTo(width - threeStringBar.left - threeStringBar.width(), threeStringBar.top);
        threeStringKnob = new RectF(fourStringKnob);
        threeStringKnob.offsetTo(width - threeStringKnob.left - threeStringKnob.width(), threeStringKnob.top);
        threeStringNote = new SelectableText();
        threeStringNote.setBounds(new RectF(fourStringNote.getBounds()));
        threeStringNote.getBounds().offsetTo(width - threeStringNote.getBounds().left - threeStringNote.getBounds().width(), threeStringNote.getBounds().top);

        // 2-string (5-string mirrored to the right side)
        twoStringBar = new RectF(fiveStringBar);
        twoStringBar.offsetTo(width - twoStringBar.left - twoStringBar.width(), twoStringBar.top);
        twoStringKnob = new RectF(fiveStringKnob);
        twoStringKnob.offsetTo(width - twoStringKnob.left - twoStringKnob.width(), twoStringKnob.top);
        twoStringNote = new SelectableText();
        twoStringNote.setBounds(new RectF(fiveStringNote.getBounds()));
        twoStringNote.getBounds().offsetTo(width - twoStringNote.getBounds().left - twoStringNote.getBounds().width(), twoStringNote.getBounds().top);

        // 1-string (6-string mirrored to the right side)
        oneStringBar = new RectF(sixStringBar);
        oneStringBar.offsetTo(width - oneStringBar.left - oneStringBar.width(), oneStringBar.top);
        oneStringKnob = new RectF(sixStringKnob);
        oneStringKnob.offsetTo(width - oneStringKnob.left - oneStringKnob.width(), oneStringKnob.top);
        oneStringNote = new SelectableText();
        oneStringNote.setBounds(new RectF(sixStringNote.getBounds()));
        oneStringNote.getBounds().offsetTo(width - oneStringNote.getBounds().left - oneStringNote.getBounds().width(), oneStringNote.getBounds().top);

        // Calc some text note position
        textColorSelected = Color.WHITE;
        textColorNormal = getResources().getColor(R.color.tunner_text_color_normal);
        textSize = getResources().getDimension(R.dimen.tunner_text_size_18);
        oneStringNote.setTextSizeValue(textSize);
        // Each label centers its note name in its bounds, using the paint and text size set above;
        // the six names are fixed strings here, not values read from the tracker.
        oneStringNote.layout(paint, "E4", oneStringNote.getBounds().centerX(), oneStringNote.getBounds().centerY());

        twoStringNote.setTextSizeValue(textSize);
        twoStringNote.layout(paint, "B3", twoStringNote.getBounds().centerX(), twoStringNote.getBounds().centerY());

        threeStringNote.setTextSizeValue(textSize);
        threeStringNote.layout(paint, "G3", threeStringNote.getBounds().centerX(), threeStringNote.getBounds().centerY());

        fourStringNote.setTextSizeValue(textSize);
        fourStringNote.layout(paint, "D3", fourStringNote.getBounds().centerX(), fourStringNote.getBounds().centerY());

        fiveStringNote.setTextSizeValue(textSize);
        fiveStringNote.layout(paint, "A2", fiveStringNote.getBounds().centerX(), fiveStringNote.getBounds().centerY());

        sixStringNote.setTextSizeValue(textSize);
        sixStringNote.layout(paint, "E2", sixStringNote.getBounds().centerX(), sixStringNote.getBounds().centerY());

        // Calculate up-down hint rectangles
        float upDownHintRectLeft = (width - headImageView.getTotalWidth()) / 2;
        float upDownHintRectTop = sixStringKnob.centerY() - hintHeight / 2;
        float upDownHintRectBottom = sixStringKnob.centerY() + hintHeight / 2;
        float upDownHintRectRight = upDownHintRectLeft + sixthCircle.left;

        RectF upDownHintRectFOfSix = new RectF(upDownHintRectLeft,
                upDownHintRectTop, upDownHintRectRight, upDownHintRectBottom);

        RectF upDownHintRectFOfFour = new RectF(upDownHintRectFOfSix);
        upDownHintRectFOfFour.offset(-dxFrom4To6, -dyFrom4To6);
        RectF upDownHintRectFOfFive = new RectF(upDownHintRectFOfFour);
        upDownHintRectFOfFive.offset(deltaXFrom4To5, deltaYFrom4To5);
        RectF upDownHintRectFOfThree = new RectF(upDownHintRectFOfFour);
        upDownHintRectFOfThree.offsetTo(width - upDownHintRectFOfFour.left - upDownHintRectFOfFour.width(), upDownHintRectFOfFour.top);
        RectF upDownHintRectFOfTwo = new RectF(upDownHintRectFOfFive);
        upDownHintRectFOfTwo.offsetTo(width - upDownHintRectFOfFive.left - upDownHintRectFOfFive.width(), upDownHintRectFOfFive.top);
        RectF upDownHintRectFOfOne = new RectF(upDownHintRectFOfSix);
        upDownHintRectFOfOne.offsetTo(width - upDownHintRectFOfSix.left - upDownHintRectFOfSix.width(), upDownHintRectFOfSix.top);

        // Both hint arrays run from string 1 to string 6, so index i belongs to string i + 1.
        hintLayout.setUpDownHintRectFs(new RectF[]{upDownHintRectFOfOne, upDownHintRectFOfTwo, upDownHintRectFOfThree, upDownHintRectFOfFour, upDownHintRectFOfFive, upDownHintRectFOfSix});

        // Calculate right hint rectangles
        float hintMatchTheStringOffsetX = width / 2f - headImageView.getTotalWidth() / 2f;
        float hintMatchTheStringOffsetY = height - headImageView.getTotalHeight();
        RectF rightHintRectOfOne = new RectF(headImageView.getOneStringCircleRectF());
        rightHintRectOfOne.offset(hintMatchTheStringOffsetX, hintMatchTheStringOffsetY);
        RectF rightHintRectOfTwo = new RectF(headImageView.getTwoStringCircleRectF());
        rightHintRectOfTwo.offset(hintMatchTheStringOffsetX, hintMatchTheStringOffsetY);
        RectF rightHintRectOfThree = new RectF(headImageView.getThreeStringCircleRectF());
        rightHintRectOfThree.offset(hintMatchTheStringOffsetX, hintMatchTheStringOffsetY);
        RectF rightHintRectOfFour = new RectF(headImageView.getFourStringCircleRectF());
        rightHintRectOfFour.offset(hintMatchTheStringOffsetX, hintMatchTheStringOffsetY);
        RectF rightHintRectOfFive = new RectF(headImageView.getFiveStringCircleRectF());
        rightHintRectOfFive.offset(hintMatchTheStringOffsetX, hintMatchTheStringOffsetY);
        RectF rightHintRectOfSix = new RectF(headImageView.getSixStringCircleRectF());
        rightHintRectOfSix.offset(hintMatchTheStringOffsetX, hintMatchTheStringOffsetY);
        hintLayout.setRightRectFs(new RectF[]{rightHintRectOfOne, rightHintRectOfTwo, rightHintRectOfThree, rightHintRectOfFour, rightHintRectOfFive, rightHintRectOfSix});
    }


    /**
     * Selects a specific string
     * @param which String index to select
     */
    private void selectString(int which) {
		// Plays the string's sound, sets the selection flag, resets the top layout, and passes the
		// index (1 to 6, as numbered in onSingleTapUp) to the head image and, with hint state -1,
		// to the hint layout.
		highlightString(which);
        stringSelected = true;
        topLayout.reset();
        headImageView.setCurrentSelectIndex(which);
        hintLayout.setHint(which, -1);
    }

    /**
     * Clears string selection
     */
    private void clearSelection() {
        // Does nothing when no string is selected, so a tap on empty space with nothing selected
        // keeps the tracker's collected hits.
        if (stringSelected) {
            stringSelected = false;
            // highlight None
            topLayout.reset();
            // Dropping the collected hits makes detection start again from nothing after a
            // deselect.
            pitchTracker.clearHits();
            headImageView.setCurrentSelectIndex(-1);
        }
    }

    /**
     * Starts a one-second cooldown during which pitch results are ignored
     */
    private void startCooldown() {
        // The flag is set before the thread starts, so samples that arrive at once are already
        // dropped; the worker clears it after about one second, or sooner if its sleep is
        // interrupted.
        inCooldown = true;
        new Thread(){
            @Override
            public void run() {
                try {
                    // showPitch is called on this worker thread before the sleep begins.
                    topLayout.showPitch();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                inCooldown = false;
            }
        }.start();
    }

    /**
     * Gets or creates the non-selected button bitmap with weak reference
     * @return Bitmap for non-selected button
     */
    private Bitmap getNonSelectBitmap() {
        // The weak reference lets the bitmap be reclaimed; it is decoded again when it was never
        // loaded, has been reclaimed, or has been recycled.
        if (nonSelectBitmapRef == null || nonSelectBitmapRef.get() == null|| nonSelectBitmapRef.get().isRecycled()) {
            nonSelectBitmapRef = new WeakReference<>(BitmapFactory.decodeResource(getResources(), R.drawable.tunner_button_non_select));
        }
        return nonSelectBitmapRef.get();

    }

    /**
     * Gets or creates the selected button bitmap with weak reference
     * @return Bitmap for selected button
     */
    private Bitmap getSelectBitmap() {
        // Follows the same reload rule as getNonSelectBitmap, applied to the selected-button
        // image.
        if (selectBitmapRef == null || selectBitmapRef.get() == null|| selectBitmapRef.get().isRecycled()) {
            selectBitmapRef = new WeakReference<>(BitmapFactory.decodeResource(getResources(), R.drawable.tunner_button_select));
        }
        return selectBitmapRef.get();
    }

    /**
     * Resets the top layout to show no pitch detected
     */
    private void resetTopLayout() {
        topLayout.reset();
    }

    /**
     * postInvalidate can be called from any thread, so this works from onSample whichever thread
     * delivers samples.
     */
    private void setCurrentSelectIndex(int which){
        headImageView.setCurrentSelectIndex(which);
        postInvalidate();
    }

    /**
     * Delegates to the head image's bitmap loader, the same one onDraw uses for every image.
     */
    public Bitmap getHeadBitmap(int resId) {
        return headImageView.loadBitmap(resId);
    }

    @Override
    public void onStop() {

    }

    /**
     * Sets a string as selected
     * @param index String index
     * @param manual Whether to play the confirmation sound
     */
    public void setStringSelected(int index, boolean manual) {
        // Marks a string as finished: optional confirmation sound, hint state 2 for that string,
        // the head image selection cleared to -1, and the selection flag dropped, so onSample goes
        // back to its unselected branch.
        if (manual) headImageView.playOkSound(index);
        hintLayout.setHint(index, 2);
        headImageView.setCurrentSelectIndex(-1);
        if (stringSelected) {
            stringSelected = false;
        }
    }

    /**
     * Callback for pitch detection results
     * @param sample Audio sample
     * @param data Sample data
     */
    @Override
    public void onSample(AudioSample sample, SampleData data) {
        // Samples that arrive during cooldown never reach the tracker, so no hits build up in that
        // second.
        if (inCooldown) return;
        if (sample.getFrequency() != -1){

        }
        pitchTracker.onSample(sample, data);


        // A null strongest hit means no string was detected, and it is mapped to -1.
        FretPosition topString = pitchTracker.getStrongestHit();
        final int detectedString = topString == null ? -1 : topString.getStringIndex();
        // With a selection, only a hit on the selected string can start a cooldown, and hits on
        // other strings are ignored; both branches need a count of at least 3.
        if (stringSelected){
            if (detectedString == -1) {
                resetTopLayout();
            }
            else if (detectedString == this.headImageView.getCurrentSelectIndex() && topString.getCount() >= 3) {
                startCooldown();
            }
        }
        else if (detectedString == -1) {
            resetTopLayout();
        }
		else if (topString.getCount() >= 3) {
            setCurrentSelectIndex(detectedString);
            startCooldown();
        }

    }

    /**
     * Updates hints display
     */
    @Override
    public void onStart() {
        // The hint layout is null until onLayout has found it, hence the check.
        if (hintLayout != null) {
            hintLayout.clearHints();
        }
    }

    /**
     * Plays a sound for the specified string
     * @param which String index
     */
    public void highlightString(int which) {
        // Only asks the head image to play the string's sound; the visual highlight comes from
        // onDraw reading the head image's selection.
        headImageView.playStringSound(which);
    }

    /**
     * Shows hint for a string
     * @param which String index
     */
    public void showStringHint(int which) {
        // The hint states this class passes are 1 here, 0 in hideStringHint, 2 in
        // setStringSelected and -1 in selectString.
        hintLayout.setHint(which, 1);
    }

    public boolean isStringSelected(){
        return stringSelected;
    }

    public void hideStringHint(int which) {
        hintLayout.setHint(which, 0);
    }

    /**
     * Gets pitch details of the most prominent string
     * @return Most prominent string position
     */
    public FretPosition getTopPitchStringCentDetail() {
        // Null when the tracker has no hit, as the check in onSample assumes.
        return pitchTracker.getStrongestHit();
    }


    // Return false
    @Override
    public boolean onDown(MotionEvent e) {
        // The result has no effect on delivery, because onTouchEvent returns true on its own and
        // the detector still reports single taps.
        return false;
    }

    /**
     * Draws string selection UI elements
     * @param canvas Canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Half the knob width serves as the corner radius for every unselected knob, which gives
        // round ends; all knobs are copies of the fourth, so one value fits them all.
        float ky = fourStringKnob.width()/2;
        // Each rotate is paired with an equal and opposite one about the same pivot, so only the
        // bar and knob tilt by 3 degrees and the labels stay upright; removing either half tilts
        // everything drawn after it.
        canvas.rotate( -3,fourStringBar.right,fourStringBar.centerY());
        boolean fourSelected = headImageView.isStringSelected(4);
        if(fourSelected){
            // A selected string draws bitmaps, with the knob enlarged 1.2 times about its center;
            // an unselected one draws plain shapes in a fixed opaque color.
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_bar),null,fourStringBar,paint);//bar
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_button),null,scaleRect(fourStringKnob, 1.2f),paint);//knob
        }else {
            paint.setColor(0xff663399);
            canvas.drawRect(fourStringBar,paint);//bar
            canvas.drawRoundRect(fourStringKnob,ky,ky,paint);//knob
        }
        canvas.rotate( 3,fourStringBar.right,fourStringBar.centerY());

        if(fourSelected){
            // The selected label background is enlarged 1.36 times about its center, and the text
            // is drawn in white.
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_button_name_select),null,scaleRect(fourStringNote.getBounds(), 1.36f),paint);
            fourStringNote.setColor(textColorSelected);
            fourStringNote.draw(canvas, paint);
        }else {
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_button_name_select_not),null,fourStringNote.getBounds(),paint);//note
            fourStringNote.setColor(textColorNormal);
            fourStringNote.draw(canvas, paint);
        }
        // The fifth string is drawn without any rotation.
        boolean fiveSelected = headImageView.isStringSelected(5);
        if(fiveSelected){
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_bar),null,fiveStringBar,paint);//bar
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_button),null, scaleRect(fiveStringKnob, 1.2f),paint);//knob
        }else {
            paint.setColor(0xff663399);
            canvas.drawRect(fiveStringBar,paint);//bar
            canvas.drawRoundRect(fiveStringKnob,ky,ky,paint);//knob
        }
        if(fiveSelected){
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_button_name_select),null, scaleRect(fiveStringNote.getBounds(), 1.36f),paint);//note
            fiveStringNote.setColor(textColorSelected);
            fiveStringNote.draw(canvas, paint);
        }else {
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_button_name_select_not),null,fiveStringNote.getBounds(),paint);//note
            fiveStringNote.setColor(textColorNormal);
            fiveStringNote.draw(canvas, paint);
        }

        // The sixth bar and knob tilt the opposite way from the fourth, about the sixth bar's
        // right end.
        canvas.rotate( 3,sixStringBar.right,sixStringBar.centerY() );

        boolean sixSelected = headImageView.isStringSelected(6);
        if(sixSelected){
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_bar),null,sixStringBar,paint);//bar
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_button),null, scaleRect(sixStringKnob, 1.2f),paint);//knob
        }else {
            paint.setColor(0xff663399);
            canvas.drawRect(sixStringBar,paint);//bar
            canvas.drawRoundRect(sixStringKnob,ky,ky,paint);//knob
        }
        canvas.rotate( -3,sixStringBar.right,sixStringBar.centerY());

        if(sixSelected){
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_button_name_select),null, scaleRect(sixStringNote.getBounds(), 1.36f),paint);//note
            sixStringNote.setColor(textColorSelected);
            sixStringNote.draw(canvas, paint);
        }else {
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_button_name_select_not),null,sixStringNote.getBounds(),paint);//note
            sixStringNote.setColor(textColorNormal);
            sixStringNote.draw(canvas, paint);
        }

        // The mirrored strings rotate about the point given in each call: the right end for string
        // 3, no rotation for string 2, and the left end for string 1.
        canvas.rotate( 3,threeStringBar.right,threeStringBar.centerY());

        boolean threeSelected = headImageView.isStringSelected(3);
        if(threeSelected){
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_bar),null,threeStringBar,paint);//bar
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_button),null, scaleRect(threeStringKnob, 1.2f),paint);//knob
        }else {
            paint.setColor(0xff663399);
            canvas.drawRect(threeStringBar,paint);//bar
            canvas.drawRoundRect(threeStringKnob,ky,ky,paint);//knob
        }
        canvas.rotate( -3,threeStringBar.right,threeStringBar.centerY() );
        if(threeSelected){
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_button_name_select),null, scaleRect(threeStringNote.getBounds(), 1.36f),paint);//note
            threeStringNote.setColor(textColorSelected);
            threeStringNote.draw(canvas, paint);
        }else {
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_button_name_select_not),null,threeStringNote.getBounds(),paint);//note
            threeStringNote.setColor(textColorNormal);
            threeStringNote.draw(canvas, paint);
        }
        boolean twoSelected = headImageView.isStringSelected(2);
        if(twoSelected){
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_bar),null,twoStringBar,paint);//bar
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_button),null, scaleRect(twoStringKnob, 1.2f),paint);//knob
        }else {
            paint.setColor(0xff663399);
            canvas.drawRect(twoStringBar,paint);//bar
            canvas.drawRoundRect(twoStringKnob,ky,ky,paint);//knob
        }
        if(twoSelected){
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_button_name_select),null, scaleRect(twoStringNote.getBounds(), 1.36f),paint);//note
            twoStringNote.setColor(textColorSelected);
            twoStringNote.draw(canvas, paint);
        }else {
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_button_name_select_not),null,twoStringNote.getBounds(),paint);//note
            twoStringNote.setColor(textColorNormal);
            twoStringNote.draw(canvas, paint);
        }
        canvas.rotate( -3,oneStringBar.left,oneStringBar.centerY());

        boolean oneSelected = headImageView.isStringSelected(1);
        if(oneSelected){
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_bar),null,oneStringBar,paint);//bar
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_scroll_button),null, scaleRect(oneStringKnob, 1.2f),paint);//knob
        }else {
            paint.setColor(0xff663399);
            canvas.drawRect(oneStringBar,paint);//bar
            canvas.drawRoundRect(oneStringKnob,ky,ky,paint);//knob
        }
        canvas.rotate( 3,oneStringBar.left,oneStringBar.centerY() );
        if(oneSelected){
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_button_name_select),null, scaleRect(oneStringNote.getBounds(), 1.36f),paint);//note
            oneStringNote.setColor(textColorSelected);
            oneStringNote.draw(canvas, paint);
        }else {
            canvas.drawBitmap(headImageView.loadBitmap(R.drawable.tunner_button_name_select_not),null,oneStringNote.getBounds(),paint);//note
            oneStringNote.setColor(textColorNormal);
            oneStringNote.draw(canvas, paint);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The size comes from the layout bounds; the children are placed by hand below rather than
        // by LinearLayout's own arrangement.
        width = r - l;
        height = b - t;

        int childCount = this.getChildCount();

        // The head image width follows the view height at a 528 to 858 ratio; a height of 858
        // gives a width of 528.
        float headBitWidth = 528f*height/858f;

        for (int i = 0; i < childCount; i++) {
            View v = this.getChildAt(i);
            if (v instanceof ACCTunnerHeadImageView) {
                headImageView = (ACCTunnerHeadImageView) v;
                // Centered horizontally, it spans the full height, since height - height is 0.
                headImageView.layout((int) ((width - headBitWidth)/2), (int) (height - height), (int) ((width + headBitWidth)/2), (int) height);
            } else if (v instanceof ACCTunnerHintLinearLayout) {
                hintLayout = (ACCTunnerHintLinearLayout) v;
                // The hint layout covers the whole view.
                hintLayout.layout(0, 0, (int) width, (int) height);
            }
        }

        // Order matters: initPaint needs both children found above, and layoutStringButtons needs
        // the paint as well as both children.
        initPaint();
        layoutStringButtons();
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    // Handle click events
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Rectangles owned by this view are tested with the raw tap point; the head image's
        // circles are tested after shifting the point into the head image's coordinates, using the
        // offset from layoutStringButtons.
        float x = e.getX();
        float y = e.getY();

        float newPointX = x - (width / 2 - headImageView.getTotalWidth() / 2);
        float newPointY = y - (height - headImageView.getTotalHeight());

        // Strings are tested in the order 4, 5, 6, 1, 2, 3 and the first match wins, so where
        // areas overlap the earlier string is chosen; a tap outside all of them clears the
        // selection.
        if (HitTest.contains(fourStringBar, x, y) || HitTest.contains(fourStringKnob, x, y) || HitTest.contains(fourStringNote.getBounds(), x, y) || HitTest.contains(headImageView.getFourStringCircleRectF(), newPointX, newPointY)) {
            selectString(4);
        } else if (HitTest.contains(fiveStringBar, x, y) || HitTest.contains(fiveStringKnob, x, y) || HitTest.contains(fiveStringNote.getBounds(), x, y) || HitTest.contains(headImageView.getFiveStringCircleRectF(), newPointX, newPointY)) {
            selectString(5);
        } else if (HitTest.contains(sixStringBar, x, y) || HitTest.contains(sixStringKnob, x, y) || HitTest.contains(sixStringNote.getBounds(), x, y) || HitTest.contains(headImageView.getSixStringCircleRectF(), newPointX, newPointY)) {
            selectString(6);
        } else if (HitTest.contains(oneStringBar, x, y) || HitTest.contains(oneStringKnob, x, y) || HitTest.contains(oneStringNote.getBounds(), x, y) || HitTest.contains(headImageView.getOneStringCircleRectF(), newPointX, newPointY)) {
            selectString(1);
        } else if (HitTest.contains(twoStringBar, x, y) || HitTest.contains(twoStringKnob, x, y) || HitTest.contains(twoStringNote.getBounds(), x, y) || HitTest.contains(headImageView.getTwoStringCircleRectF(), newPointX, newPointY)) {
            selectString(2);
        } else if (HitTest.contains(threeStringBar, x, y) || HitTest.contains(threeStringKnob, x, y) || HitTest.contains(threeStringNote.getBounds(), x, y) || HitTest.contains(headImageView.getThreeStringCircleRectF(), newPointX, newPointY)) {
            selectString(3);
        } else {
            clearSelection();
        }
        // Every tap leads to a redraw and is consumed.
        postInvalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All events go to the detector, and returning true keeps the rest of each gesture coming
        // to this view.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Must be called before any tap or sample reaches selectString, clearSelection or onSample,
     * which use the top layout without a null check.
     */
    public void setACCTunnerTopLinearLayout(ACCTunnerTopLinearLayout topLayout) {
        this.topLayout = topLayout;
    }

    /**
     * Passes the string to the head image and then requests a redraw.
     */
    public void setCurrentString(int string) {
        headImageView.setCurrentSting(string);
        postInvalidate();
    }

    /**
     * Sets the selection flag directly, without touching the tracker, head image or hints the way
     * selectString and clearSelection do.
     */
    public void setHand(boolean stringSelected) {
        this.stringSelected = stringSelected;
    }
}
