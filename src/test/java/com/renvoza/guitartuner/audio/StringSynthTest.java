/*
 * Tests the plucked-string synthesizer both through StringPlayer's thread and on its own.
 * TappedSynth keeps the samples rendered after the first pluck and trips a latch when its buffer
 * is full. pitchOf estimates their fundamental, and the first test expects an audible C3 from a
 * DoubleNum command. The second test mutes a plucked string directly and expects its peak to drop
 * a hundredfold.
 */
package com.renvoza.guitartuner.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringSynthTest {

    /** Records what the player's synth thread renders from the first pluck on. */
    static class TappedSynth extends StringSynth {
        final double[] samples = new double[8192];
        final CountDownLatch full = new CountDownLatch(1);
        /**
         * volatile lets the flag set in pluck be seen by the thread that calls nextSample. count
         * and samples need no volatile, because the test reads them only after await returns, and
         * await sees every write made before countDown.
         */
        volatile boolean plucked;
        int count;

        TappedSynth() {
            super(0.993);
        }

        @Override
        public void pluck(double frequency, double pickPosition, int soundHole) {
            super.pluck(frequency, pickPosition, soundHole);
            plucked = true;
        }

        @Override
        public double nextSample() {
            double value = super.nextSample();
            if (plucked && count < samples.length) {
                samples[count++] = value;
                if (count == samples.length) full.countDown();
            }
            return value;
        }
    }

    /** Frequency of the strongest autocorrelation lag between 40 and 1000 Hz, refined by a parabola. */
    static double pitchOf(double[] x, int rate) {
        int best = 0;
        double bestValue = 0;
        // For a rate of 8000, r has 202 slots: lags 8 (1000 Hz) to 200 (40 Hz) are searched, and
        // slot 201 only serves as the parabola's right neighbour.
        double[] r = new double[rate / 40 + 2];
        for (int lag = rate / 1000; lag < r.length; lag++) {
            for (int i = 0; i + lag < x.length; i++) r[lag] += x[i] * x[i + lag];
            // Dividing by the number of products keeps long lags, which overlap less, from scoring
            // lower just for that.
            r[lag] /= x.length - lag;
        }
        // the first peak after the autocorrelation falls below zero
        int lag = rate / 1000;
        while (lag < r.length - 1 && r[lag] > 0) lag++;
        for (; lag < r.length - 1; lag++) {
            if (r[lag] > bestValue) { bestValue = r[lag]; best = lag; }
        }
        // This is the vertex of the parabola through the best lag and its two neighbours. For
        // example, values 1, 3, 2 give shift 0.5 × (1 − 2) / (1 − 6 + 2) ≈ 0.17 lag.
        double shift = 0.5 * (r[best - 1] - r[best + 1]) / (r[best - 1] - 2 * r[best] + r[best + 1]);
        return rate / (best + shift);
    }

    @Test
    public void doubleNumCommandPlaysTheStringAndFretPitch() throws Exception {
        TappedSynth synth = new TappedSynth();
        StringPlayer player = new StringPlayer(synth, 0.66);
        player.start();
        Command command = new Command();
        command.type = Command.CommandType.DoubleNum;
        command.values = new int[]{5, 3}; // A string, third fret: C3
        player.addCommand(command);
        assertTrue(synth.full.await(10, TimeUnit.SECONDS));
        player.stop();

        double peak = 0;
        for (double v : synth.samples) peak = Math.max(peak, Math.abs(v));
        assertTrue("audible: " + peak, peak > 0.05 && peak < 1);
        assertEquals(130.813, pitchOf(synth.samples, AudioConfig.sampleRate), 1.5);
    }

    @Test
    public void muteSilencesTheStringWithinAFewMilliseconds() {
        StringSynth synth = new StringSynth(0.993);
        synth.pluck(110.0, 0.66, 4);
        double before = 0;
        for (int i = 0; i < 2000; i++) before = Math.max(before, Math.abs(synth.nextSample()));
        synth.mute(4);
        for (int i = 0; i < 2205; i++) synth.nextSample(); // 50 ms
        double after = 0;
        for (int i = 0; i < 1000; i++) after = Math.max(after, Math.abs(synth.nextSample()));
        assertTrue(before > 0.05);
        // A hundredfold drop in peak is 40 dB, measured over the 1000 samples that follow the 2205
        // after the mute.
        assertTrue("after mute: " + after, after < before / 100);
    }
}
