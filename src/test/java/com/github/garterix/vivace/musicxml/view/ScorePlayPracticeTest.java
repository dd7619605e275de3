/*
 * Hosts the ScorePlay view through the app's React Native instance. TEST.xml is copied into
 * external storage, and every AudioRecord is fed a sine at toneHz. Device events the view emits
 * are captured in events instead of reaching JavaScript. mount creates the view, sets xmlFileName
 * and waits for the score's adapter; startPractice then begins a run. pass and waitFor advance the
 * main looper in 20 ms slices while sleeping real time, so the audio and analysis threads make
 * progress alongside the UI.
 */
package com.github.garterix.vivace.musicxml.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralleza.MainActivity;
import com.ralleza.MainApplication;
import com.ralleza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * ScorePlay with the bundled TEST.xml (TAB bar 1: C3 E3 G3 C4) and a microphone fed with tones:
 * practice counts the matching notes right, challenge counts the missed ones wrong, the score is
 * right * 100 / total; a recording's upload emits commitGame with its WAV file; back emits
 * commitTainning. Play with no score does nothing; the metronome setting sets the bar's switch and
 * whether clicks start.
 */
@RunWith(RobolectricTestRunner.class)
public class ScorePlayPracticeTest {
    /**
     * These are the frequencies of the first two notes of bar 1, in Hz.
     */
    private static final double C3 = 130.81, E3 = 164.81;

    private ActivityController<MainActivity> controller;
    private ReactInstanceManager host;
    private final List<Object[]> events = new ArrayList<>();
    /**
     * The field is volatile because the audio thread reads it while the test thread changes it
     * mid-run.
     */
    private volatile double toneHz;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // every AudioRecord hears toneHz (silence at 0), paced like a microphone
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter carries over between reads, so the tone's phase stays continuous
            // across buffers.
            long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int rate = record.getSampleRate();
                for (int i = 0; i < size; i++, n++) {
                    // The amplitude is 8000, and a tone of 0 or below writes zeros.
                    data[offset + i] = (short) (toneHz <= 0 ? 0 : 8000 * Math.sin(2 * Math.PI * toneHz * n / rate));
                }
                try {
                    // Each read sleeps for the buffer's real duration, for example 4410 samples at
                    // 44100 Hz sleep 100 ms, and at least 1 ms.
                    Thread.sleep(Math.max(1, size * 1000L / rate));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // The activity is built first, because the React host and its context come from its
        // application.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = ((MainApplication) controller.get().getApplication()).getReactNativeHost().getReactInstanceManager();
        // Every (name, data) pair sent through the device event emitter is appended to events for
        // later checks.
        host.getCurrentReactContext().registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(new Object[]{name, data}));
        // TEST.xml goes into score-acc-data/musicXml in public external storage, and mount then
        // names it through the xmlFileName prop.
        File dir = new File(Environment.getExternalStoragePublicDirectory("score-acc-data"), "musicXml");
        dir.mkdirs();
        Files.copy(new File("src/main/assets/xml/TEST.xml").toPath(), new File(dir, "TEST.xml").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void tearDown() {
        // The tone is reset and the provider dropped so the next test starts silent, with no stale
        // source.
        toneHz = 0;
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void practiceCountsMatchedNotesRight() throws Exception {
        View score = mount(0);
        ACCPracticeResultlLinearLayout result = score.findViewById(R.id.ll_practice_result);
        // The tone is set before starting, so the first note is heard right away.
        toneHz = C3;
        startPractice(score);
        waitFor(() -> result.getRightNumber() == 1, 5000);
        // The switch to E3 happens only after the first note counted, so it matches the next note.
        toneHz = E3;
        waitFor(() -> result.getRightNumber() == 2, 5000);
        assertEquals(0, result.getWrongNumber());
        assertTrue(result.getTotalNumber() > 2);
        // Integer division: a total of 4 gives 2 * 100 / 4 = 50.
        assertEquals(2 * 100 / result.getTotalNumber(), result.getScore());
    }

    @Test
    public void challengeCountsMissedNotesWrong() throws Exception {
        View score = mount(1);
        ACCPracticeResultlLinearLayout result = score.findViewById(R.id.ll_practice_result);
        // only C3 sounds: the first note is right, the next one (E3) goes by wrong
        toneHz = C3;
        startPractice(score);
        // The wrong count comes only after E3's time passes unheard, so the wait is longer than in
        // practice mode.
        waitFor(() -> result.getWrongNumber() >= 1, 8000);
        assertEquals(1, result.getRightNumber());
        assertEquals(1, result.getWrongNumber());
        // One right out of the total, for example 100 / 4 = 25.
        assertEquals(100 / result.getTotalNumber(), result.getScore());
    }

    @Test
    public void recordingUploadEmitsCommitGameWithTheFileAndScore() throws Exception {
        View score = mount(0);
        ACCPracticeResultlLinearLayout result = score.findViewById(R.id.ll_practice_result);
        ACCScoreBottomNormalLinearLayout bottom = score.findViewById(R.id.ll_music_bottom_normal);
        ACCScoreBottomRecordLinearLayout record = score.findViewById(R.id.ll_music_bottom_record);
        // Recording is switched on before starting, so the record bar replaces the normal one.
        bottom.setRecord(true);
        toneHz = C3;
        startPractice(score);
        assertEquals(View.VISIBLE, record.getVisibility());
        waitFor(() -> result.getRightNumber() == 1, 5000);
        // The wait lets the take run long enough for a length of at least 1 in the upload.
        pass(1200);
        float w = record.getWidth(), h = record.getHeight();
        // The centre control is 165/375 of the bar width, the rest is split into four gaps, and
        // the row sits at 54/90 of the height; a 375-wide bar gives opWidth 165, gap 52.5, stop at
        // 348.75 and play at 78.75.
        float opWidth = w * 165 / 375f, gap = (w - opWidth) / 4, y = h * 54 / 90f;
        tap(record, w / 2 + opWidth / 2 + gap * 3 / 2, y);      // the red stop square
        assertEquals(View.VISIBLE, record.getVisibility());    // finished: close, play, upload
        tap(record, gap * 3 / 2, y);                             // play the take back
        pass(200);
        tap(record, gap * 3 / 2, y);                             // and stop it
        tap(record, w - gap / 2, y);                             // upload
        Object[] game = last("commitGame");
        ReadableMap data = (ReadableMap) game[1];
        File wav = new File(data.getString("filePath"));
        // WAV is little-endian; bytes 0 to 3 hold "RIFF" and the int at offset 40 is the data
        // chunk size in the standard 44-byte header.
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes.array(), 0, 4, "US-ASCII"));
        assertTrue("WAV data " + bytes.getInt(40), bytes.getInt(40) > 0);
        assertEquals(result.getScore(), data.getInt("score"));
        assertTrue(data.getInt("score") > 0);
        assertEquals(3, data.getInt("trainingType"));      // practice mode
        assertTrue(data.getInt("length") >= 1);
    }

    @Test
    public void countdownSettingStartsPracticeAfterTheCountdown() throws Exception {
        View score = mount(0);
        ACCPracticeResultlLinearLayout result = score.findViewById(R.id.ll_practice_result);
        ACCScoreCurrentMarkLinearLayout mark = score.findViewById(R.id.ll_score_current);
        // The countdown default is set before play, so the first press goes into the countdown.
        mark.getMusicConfig().getNotationEngine().setCountdownByDefault(true);
        ACCScoreBottomNormalLinearLayout bottom = score.findViewById(R.id.ll_music_bottom_normal);
        bottom.getChildAt(0).performClick();                       // play
        View countdown = score.findViewById(R.id.ll_countdown_real);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The result panel stays hidden while counting down and appears once practice starts.
        assertTrue(result.getVisibility() != View.VISIBLE);
        waitFor(() -> result.getVisibility() == View.VISIBLE, 8000);
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    public void playWithNoScoreDoesNothing() throws Exception {
        // Empty props mean no challenge type and no xmlFileName, so no score is loaded.
        View score = host.createView("ScorePlay", new JavaOnlyMap());
        pass(100);
        ACCScoreBottomNormalLinearLayout bottom = score.findViewById(R.id.ll_music_bottom_normal);
        bottom.getChildAt(0).performClick();                       // play
        // Play must leave the bar not playing.
        assertFalse(bottom.isMusicPlaying());
    }

    @Test
    public void metronomeSettingSetsTheSwitchAndTheClicks() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // The list is not cleared between rounds, so the round with the metronome on relies on the
        // round with it off having created no player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (boolean on : new boolean[]{false, true}) {
            View score = mount(0);
            ACCScoreCurrentMarkLinearLayout mark = score.findViewById(R.id.ll_score_current);
            mark.getMusicConfig().getNotationEngine().setSetting(1, 1);  // performance: the clicks go with the player
            ACCScoreBottomNormalLinearLayout bottom = score.findViewById(R.id.ll_music_bottom_normal);
            // In the first round the default is still off; the line at the end of the loop turns
            // it on for the second round's new view.
            assertEquals(on, bottom.getAccScoreBottomNormalMetronomeLinearLayout().isMetronomeOn());
            bottom.getChildAt(0).performClick();                   // play
            pass(200);
            // A player exists exactly when the clicks started with play.
            assertEquals(on, !players.isEmpty());
            bottom.getChildAt(0).performClick();                   // stop
            mark.getMusicConfig().getNotationEngine().setMetronomeByDefault(true);   // 默认开启节拍器, for the next score
        }
    }

    @Test
    public void backEmitsCommitTainningOnce() throws Exception {
        View score = mount(0);
        ACCRealMusicTopLinearLayout top = score.findViewById(R.id.ll_music_top);
        float h = top.getHeight();
        // The back icon's x is 18/375 of the width plus 9/70 of the height, for example 27 for a
        // 375 × 70 bar.
        tap(top, top.getWidth() * 18f / 375f + 9f * h / 70f, h / 2);
        // Destroying after back checks that teardown does not emit a second commitTainning.
        controller.pause().stop().destroy();
        int count = 0;
        for (Object[] e : events) {
            if (e[0].equals("commitTainning")) {
                count++;
                ReadableMap data = (ReadableMap) e[1];
                assertTrue(data.getInt("startDate") > 0);
                assertTrue(data.getInt("length") >= 0);
                // There is no recording in this run, so the file path is empty.
                assertEquals("", data.getString("filePath"));
            }
        }
        assertEquals(1, count);
    }

    private View mount(int challengeType) throws Exception {
        JavaOnlyMap props = new JavaOnlyMap();
        props.putInt("challengeType", challengeType);
        View view = host.createView("ScorePlay", props);
        pass(100);   // laid out before the score arrives
        JavaOnlyMap file = new JavaOnlyMap();
        file.putString("xmlFileName", "TEST.xml");
        // The score file is set as a separate prop update after the first layout.
        host.updateView(view, file);
        ACCScoreCurrentMarkLinearLayout mark = view.findViewById(R.id.ll_score_current);
        // A non-null adapter shows the score has been parsed and bound.
        waitFor(() -> mark.getTuxAdapter() != null, 5000);
        return view;
    }

    private void startPractice(View score) throws Exception {
        ((ACCScoreCurrentMarkLinearLayout) score.findViewById(R.id.ll_score_current)).startPractice();
        pass(100);
    }

    private Object[] last(String name) {
        // The search runs from the end, so the latest matching event wins.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i)[0].equals(name)) {
                return events.get(i);
            }
        }
        throw new AssertionError("no " + name + " in " + events.size() + " events");
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        // Idling 50 ms between DOWN and UP brings the clock to UP's time, and the final idle runs
        // any click handlers posted by UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass: the UI looper's clock in 20 ms slices, other threads in real time. */
    private static void pass(long ms) throws InterruptedException {
        // Time passes in whole 20 ms slices, so 50 ms runs as three slices, 60 ms in all.
        for (long done = 0; done < ms; done += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        // The condition is checked before each slice, so the wait ends early, and the assertion
        // re-checks it after a timeout.
        for (long done = 0; done < ms && !condition.getAsBoolean(); done += 20) {
            pass(20);
        }
        assertTrue("condition not reached in " + ms + " ms", condition.getAsBoolean());
    }
}
