/*
 * Feeds a synthesized sine tone into Robolectric's shadow microphone, starts the tuner activity
 * with recording permission, and checks the texts its pitch detail view draws. feedTone installs
 * the audio source, waitForText idles the main looper and redraws through drawnTexts until the
 * wanted text shows up, and tearDown removes the source so it cannot leak into later tests.
 */
package com.github.garterix.vivace.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.ralleza.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;

/** The microphone fed with a tone, and what the tuner screens then draw. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACCTunnerActivityTest {

    /** A microphone that hears a sine of the given frequency, in real time. */
    public static void feedTone(final double hz) {
        // A one-element array lets the anonymous source advance the sample counter, so the sine
        // keeps its phase from one read to the next.
        final long[] n = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int rate = record.getSampleRate();
                for (int i = 0; i < size; i++, n[0]++) {
                    // Sample n lies at time n / rate, with an amplitude of 12000 out of the short
                    // range of 32767; at 44100 Hz a 110 Hz period spans about 401 samples.
                    data[offset + i] = (short) (12000 * Math.sin(2 * Math.PI * hz * n[0] / rate));
                }
                try {
                    // Sleeps for as long as the samples would take to play, so the reader gets
                    // audio no faster than real time; 4410 samples at 44100 Hz sleep 100 ms.
                    Thread.sleep(size * 1000L / rate);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the catch cleared, so the recording thread
                    // can still see that it was asked to stop.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** The texts a view draws. */
    public static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is captured, so text drawn
        // through any other overload is not listed.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        view.draw(canvas);
        return texts;
    }

    /** Runs the main looper until the view draws the given text, for at most 5 s. */
    public static List<String> waitForText(View view, String text) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        // Gives 250 rounds of 20 ms, about 5 s, and returns early once the text is present.
        for (int i = 0; i < 250 && !texts.contains(text); i++) {
            Thread.sleep(20);
            // Runs the tasks posted to the main thread, such as the pitch results, before the view
            // is drawn again.
            shadowOf(Looper.getMainLooper()).idle();
            texts = drawnTexts(view);
        }
        return texts;
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void pitchDetailShowsTheHeardString() throws Exception {
        // The permission is granted before setup, so the activity can open the microphone as soon
        // as it starts.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 110 Hz is exactly A2, so the detail view should show A2 at 0 cents.
        feedTone(110.0);
        ActivityController<ACCTunnerActivity> controller =
                Robolectric.buildActivity(ACCTunnerActivity.class).setup();

        List<String> texts = waitForText(controller.get().findViewById(R.id.v_pitch_detail), "A2");
        // The activity is torn down before the asserts, so its recording stops even if a check
        // fails.
        controller.pause().stop().destroy();
        assertTrue(texts.toString(), texts.contains("A2"));
        assertTrue(texts.toString(), texts.contains("0 cents   110.0 Hz"));
    }
}
