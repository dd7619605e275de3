package com.github.garterix.vivace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.garterix.vivace.musicxml.activity.ACCMetronomeActivity;
import com.github.garterix.vivace.musicxml.view.ACCMusicRealRelativeLayout;
import com.github.garterix.vivace.musicxml.view.ACCProgressLinearLayout;
import com.github.garterix.vivace.musicxml.view.TempoControlLinearLayout;
import com.github.garterix.vivace.musicxml.view.ToolSelectLinearLayout;
import com.ralleza.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The standalone score player: its file, its own buttons and panels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class ACCRealMusicActivityTest {

    private ACCRealMusicActivity activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACCRealMusicActivity.class)
                .putExtra("FILE_URI", new File("src/main/assets/xml/TEST.xml").getAbsolutePath());
        activity = Robolectric.buildActivity(ACCRealMusicActivity.class, intent).setup().get();
        pass(200);
    }

    @Test
    public void fileFromTheExtraIsShownWithTheToolbar() {
        ACCMusicRealRelativeLayout music = activity.findViewById(R.id.rl_music);
        assertNotNull(music.getScorePartwise());
        assertEquals(2, music.getScorePartwise().getParts().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_score_main).getVisibility());
        assertTrue(activity.findViewById(R.id.ll_play).isShown());
    }

    @Test
    public void playMovesTheProgressAndPauseStopsIt() {
        ACCProgressLinearLayout progress = activity.findViewById(R.id.ll_progress);
        tap(R.id.ll_play);
        pass(3000);
        float played = ReflectionHelpers.getField(progress, "progress");
        assertTrue("progress " + played, played > 0);
        tap(R.id.ll_play);
        pass(300);
        float paused = ReflectionHelpers.getField(progress, "progress");
        pass(2000);
        assertEquals(paused, (float) ReflectionHelpers.getField(progress, "progress"), 0f);
    }

    @Test
    public void tempoPanelOpensAndSetsTheTempo() {
        tap(R.id.ll_tempo);
        TempoControlLinearLayout tempo = activity.findViewById(R.id.ll_tempo_control);
        assertEquals(View.VISIBLE, tempo.getVisibility());
        activity.onTempoChanged(0.5f);
        assertEquals(45, (int) ReflectionHelpers.getField(activity.findViewById(R.id.ll_score_main), "currentTempo"));
    }

    @Test
    public void toolPanelStartsTheTunerAndTheMetronome() {
        tap(R.id.ll_tool);
        ToolSelectLinearLayout tools = activity.findViewById(R.id.ll_tool_select);
        pass(1500);
        assertEquals(View.VISIBLE, tools.getVisibility());
        float third = tools.getWidth() / 3f, y = tools.getHeight() / 2f;
        tapAt(tools, third / 2, y);
        assertEquals(com.github.garterix.vivace.musicxml.activity.ACCTunnerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tapAt(tools, third * 1.5f, y);
        assertEquals(ACCMetronomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        tapAt(activity.findViewById(id), 5, 5);
    }

    /** Lets time pass as on a phone, where the screen is drawn each frame (the score plays as it draws). */
    private void pass(long ms) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
