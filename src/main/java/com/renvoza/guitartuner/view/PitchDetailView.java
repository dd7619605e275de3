/*
 * Displays the tuner's current reading: each sample from the tuner manager goes to a StringTuner,
 * its strongest hit is kept as the position to show, and the view redraws. A stop clears the
 * tuner's hits and the position, so the view falls back to a dash. onDraw reads only position, so
 * it shows whatever the last sample or stop left there.
 */
package com.renvoza.guitartuner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.garterix.vivace.musicxml.canvas.StringTuner;
import com.github.garterix.vivace.musicxml.model.FretPosition;
import com.github.garterix.vivace.musicxml.pitch.ACCTunnerManager;
import com.renvoza.guitartuner.AudioSample;
import com.renvoza.guitartuner.data.SampleData;

/**
 * Shows the string the tuner hears, its cents offset and its frequency, or "-" while nothing is
 * heard.
 */
public class PitchDetailView extends View implements ACCTunnerManager.TunerListener {

    private final StringTuner stringTuner = new StringTuner();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FretPosition position;

    public PitchDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSample(AudioSample audioSample, SampleData sampleData) {
        stringTuner.onSample(audioSample, sampleData);
        position = stringTuner.getStrongestHit();
        invalidate();
    }

    @Override
    public void onStop() {
        stringTuner.clearHits();
        position = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        // The size is reset on every draw because the detail line below shrinks the shared paint;
        // without this the note name would be drawn small after the first frame.
        paint.setTextSize(getHeight() / 6f);
        if (position == null) {
            canvas.drawText("-", x, getHeight() / 2f, paint);
            return;
        }
        canvas.drawText(position.getNoteName(), x, getHeight() * 0.45f, paint);
        paint.setTextSize(getHeight() / 14f);
        canvas.drawText(position.getCentsText() + " cents   " + position.getFrequency() + " Hz", x,
                getHeight() * 0.65f, paint);
    }
}
