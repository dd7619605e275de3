package com.github.garterix.vivace.musicxml.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** The microphone recorded into a WAV file, up to the duration limit that ends a take. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ACCRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearSource() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsAWavFileUpToTheLimit() throws Exception {
        // A 441 Hz tone at amplitude 8000, delivered in paced reads like a microphone.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 441 * n / 44100.0));
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        File out = new File(tmp.getRoot(), "take.wav");
        final boolean[] limit = new boolean[1];
        ACCRecorder recorder = ACCRecorder.create(false);
        recorder.setMaxDurationMillis(200);
        recorder.setLimitListener(() -> limit[0] = true);
        recorder.setOutputPath(out.getPath());
        recorder.prepare();
        recorder.start();
        long end = System.nanoTime() + 5_000_000_000L;
        while (!limit[0] && System.nanoTime() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("limit reached", limit[0]);
        int peak = recorder.getAmplitude();
        assertTrue("amplitude " + peak, peak > 7000 && peak <= 8000);
        recorder.stop();
        recorder.release();

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav.array(), 8, 4, "US-ASCII"));
        assertEquals(wav.capacity() - 8, wav.getInt(4));
        assertEquals(1, wav.getShort(22));           // mono
        assertEquals(44100, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        int dataBytes = wav.getInt(40);
        assertEquals(wav.capacity() - 44, dataBytes);
        // 200 ms at 44.1 kHz is 8820 samples; the last read may run past it by one buffer
        assertTrue("samples " + dataBytes / 2, dataBytes / 2 >= 8820 && dataBytes / 2 < 8820 + 8192);

        try {
            ACCRecorder.create(false).stop();
            fail("stop without a recording must throw");
        } catch (IllegalStateException expected) {
        }
    }
}
