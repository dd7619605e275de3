/*
 * Synthesises sine windows at 44.1 kHz and runs them through YinPitchDetector and then
 * StringTuner, the same path the tuner's bottom bar uses. A tone 12 cents above A2 must land on
 * string index 5 with a positive offset near 12 cents. Silence must give pitch -1 from the
 * detector and no hit at all from the tuner.
 */
package com.github.garterix.vivace.musicxml.pitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.github.garterix.vivace.musicxml.canvas.StringTuner;
import com.github.garterix.vivace.musicxml.model.FretPosition;
import com.github.garterix.vivace.musicxml.pitch.dsp.YinPitchDetector;
import com.renvoza.guitartuner.AudioSample;
import com.renvoza.guitartuner.data.SampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Detector and string mapping, fed the way ACCTunnerManager feeds them: raw 16-bit values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TunerPitchTest {

    private static final int RATE = 44100;
    /**
     * 3528 samples at 44100 Hz make an 80 ms window.
     */
    private static final int SIZE = 3528;

    /** Three windows of the tone through YIN into a StringTuner, as the tuner's bottom bar does. */
    private static FretPosition tune(double hz) {
        YinPitchDetector detector = new YinPitchDetector(RATE, SIZE);
        AudioSample sample = new AudioSample(440.0);
        StringTuner tuner = new StringTuner();
        for (int w = 0; w < 3; w++) {
            float[] window = new float[SIZE];
            for (int i = 0; i < SIZE; i++) {
                // The phase index w * SIZE + i runs on across windows, so the three windows form
                // one continuous tone; an amplitude of 12000 stays within the 16-bit range.
                window[i] = (float) (12000 * Math.sin(2 * Math.PI * hz * (w * SIZE + i) / RATE));
            }
            SampleData data = detector.detectPitch(window);
            sample.setFrequency(data.getPitch());
            // The tuner sees both the sample with its frequency updated and the detector's raw
            // data, once per window.
            tuner.onSample(sample, data);
        }
        return tuner.getStrongestHit();
    }

    @Test
    public void sharpToneGivesPositiveCents() {
        // 110 × 2^(12/1200) ≈ 110.76 Hz; the 9 to 15 cent window leaves room for detector error
        // around the nominal 12.
        FretPosition sharp = tune(110.0 * Math.pow(2, 12 / 1200.0));
        assertEquals(5, sharp.getStringIndex());
        assertTrue("cents " + sharp.getCentsOffset(),
                sharp.getCentsOffset() >= 9 && sharp.getCentsOffset() <= 15);
    }

    @Test
    public void silenceGivesNoPitch() {
        SampleData data = new YinPitchDetector(RATE, SIZE).detectPitch(new float[SIZE]);
        // For an all-zero window the detector reports -1 rather than 0 Hz.
        assertEquals(-1f, data.getPitch(), 0f);
        // tune(0) feeds three silent windows, so no string is ever hit and the strongest hit stays
        // null.
        assertNull(tune(0));
    }
}
