/*
 * Drives the standalone score player under Robolectric on a landscape 800 × 480 dp mdpi screen:
 * each test opens the bundled TEST.xml through the FILE_URI extra, then taps, drags or calls the
 * activity and reads results from views and from private fields by reflection. Touches go either
 * to the window, where the topmost view gets them, or straight to the score view. Because the
 * score plays as it is drawn, time is advanced with pass, which idles the main looper, draws the
 * whole window and sleeps in 50 ms steps.
 */
package com.github.garterix.vivace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.garterix.vivace.musicxml.activity.ACCMetronomeActivity;
import com.github.garterix.vivace.musicxml.view.ACCMusicRealRelativeLayout;
import com.github.garterix.vivace.musicxml.view.ACCProgressLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCScoreMainLinearLayout;
import com.github.garterix.vivace.musicxml.view.TempoControlLinearLayout;
import com.github.garterix.vivace.musicxml.view.ToolSelectLinearLayout;
import com.ralleza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The standalone score player: its file, its own buttons and panels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class ACCRealMusicActivityTest {

    private ActivityController<ACCRealMusicActivity> controller;
    private ACCRealMusicActivity activity;

    @Before
    public void setUp() {
        // Both permissions are granted before the activity starts, so ordinary tests raise no
        // request prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The extra carries an absolute path, resolved against the working directory the tests run
        // in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACCRealMusicActivity.class)
                .putExtra("FILE_URI", new File("src/main/assets/xml/TEST.xml").getAbsolutePath());
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // views are laid out and findViewById works at once.
        controller = Robolectric.buildActivity(ACCRealMusicActivity.class, intent).setup();
        activity = controller.get();
        // A few frames let the score draw and lay out before any test measures it.
        pass(200);
    }

    /** Ends the screen, so its tone generator and note timers do not run on into later tests. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void fileFromTheExtraIsShownWithTheToolbar() {
        ACCMusicRealRelativeLayout music = activity.findViewById(R.id.rl_music);
        assertNotNull(music.getScorePartwise());
        // The bundled score holds two parts; the play button must really be on screen, not merely
        // VISIBLE, since isShown checks every ancestor too.
        assertEquals(2, music.getScorePartwise().getParts().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_score_main).getVisibility());
        assertTrue(activity.findViewById(R.id.ll_play).isShown());
    }

    @Test
    public void playMovesTheProgressAndPauseStopsIt() {
        ACCProgressLinearLayout progress = activity.findViewById(R.id.ll_progress);
        // The first tap on the play button starts playback; three seconds of frames must move the
        // private progress value above zero.
        tap(R.id.ll_play);
        pass(3000);
        float played = ReflectionHelpers.getField(progress, "progress");
        assertTrue("progress " + played, played > 0);
        // The same button pauses; after 300 ms to settle, two more seconds must leave progress
        // exactly unchanged, hence the zero delta.
        tap(R.id.ll_play);
        pass(300);
        float paused = ReflectionHelpers.getField(progress, "progress");
        pass(2000);
        assertEquals(paused, (float) ReflectionHelpers.getField(progress, "progress"), 0f);
    }

    @Test
    public void tempoSliderSetsTheTempo() {
        // Opens the tempo panel; the short pass lets it lay out before its width is used for the
        // tap.
        tap(R.id.ll_tempo);
        TempoControlLinearLayout tempo = activity.findViewById(R.id.ll_tempo_control);
        pass(100);
        assertEquals(View.VISIBLE, tempo.getVisibility());
        // the slider's middle: the right-hand sixth, half the panel above the bottom toolbar
        tapAt((View) activity.findViewById(R.id.ll_play).getParent(), tempo.getWidth() * 11 / 12f, -TempoControlLinearLayout.viewHeight / 2f);
        assertEquals(63, (int) ReflectionHelpers.getField(activity.findViewById(R.id.ll_score_main), "currentTempo"));
        // above the top label: the highest tempo, 1.5 times the score's
        tapAt((View) activity.findViewById(R.id.ll_play).getParent(), tempo.getWidth() * 11 / 12f, 5 - TempoControlLinearLayout.viewHeight);
        // Both sides truncate to int, so a base tempo of 90 expects 135.
        assertEquals((int) (1.5f * (int) ReflectionHelpers.getField(activity.findViewById(R.id.ll_score_main), "baseTempo")),
                (int) ReflectionHelpers.getField(activity.findViewById(R.id.ll_score_main), "currentTempo"));
    }

    @Test
    public void toolPanelStartsTheTunerAndTheMetronome() {
        tap(R.id.ll_tool);
        ToolSelectLinearLayout tools = activity.findViewById(R.id.ll_tool_select);
        pass(1500);
        assertEquals(View.VISIBLE, tools.getVisibility());
        // The panel is split into three equal slots; a tap at half a third hits the first slot's
        // centre and one at 1.5 thirds the second's, e.g. 600 px wide gives x = 100 and 300.
        float third = tools.getWidth() / 3f, y = tools.getHeight() / 2f;
        tapAt(tools, third / 2, y);
        assertEquals(com.github.garterix.vivace.musicxml.activity.ACCTunnerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so this check sees only the second
        // start.
        tapAt(tools, third * 1.5f, y);
        assertEquals(ACCMetronomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedMicrophoneIsAskedForOnceAndTheScoreStays() {
        // Builds a second activity of its own with the microphone denied; the one from setUp stays
        // open and is torn down afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACCRealMusicActivity.class)
                .putExtra("FILE_URI", new File("src/main/assets/xml/TEST.xml").getAbsolutePath());
        ActivityController<ACCRealMusicActivity> controller = Robolectric.buildActivity(ACCRealMusicActivity.class, intent).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        View score = controller.get().findViewById(R.id.rl_music);
        // the user says no, and the prompt closing resumes the screen
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        // The same request object shows that resuming after a refusal does not ask again, and the
        // same score view shows the screen was not rebuilt.
        assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
        assertSame(score, controller.get().findViewById(R.id.rl_music));
        controller.pause().stop().destroy();
    }

    @Test
    public void tapOnTheFourthNoteOfABarSeeksToIt() {
        ACCScoreMainLinearLayout main = activity.findViewById(R.id.ll_score_main);
        // Example: measureBegin 40, padding 10 and width 200 give 40 + 10 + 0.75 × 180 + 1 = 186,
        // just past three quarters of the bar's width between its paddings, which must select note
        // index 3 of measure 0.
        tapScore(main, main.getMeasureBegin() + main.getMeasurePadding() + 0.75f * (main.getPerMeasureWidth() - 2 * main.getMeasurePadding()) + 1, main.getTopPadding() + 10);
        assertEquals(0, (int) ReflectionHelpers.getField(main, "currentMeasure"));
        assertEquals(3, (int) ReflectionHelpers.getField(main, "currentNote"));
    }

    @Test
    public void tapInTheSecondColumnSeeksIntoThatMeasure() {
        ACCScoreMainLinearLayout main = activity.findViewById(R.id.ll_score_main);
        // Two measures per line; the pass lets the score lay out again before its geometry is
        // read.
        main.setColumnNumber(2);
        pass(100);
        // just inside the second measure of the first line
        tapScore(main, main.getMeasureBegin() + main.getPerMeasureWidth() + main.getMeasurePadding() + 1, main.getTopPadding() + 10);
        assertEquals(1, (int) ReflectionHelpers.getField(main, "currentMeasure"));
    }

    @Test
    public void doubleTapOnANoteMarksThatNote() {
        ACCScoreMainLinearLayout main = activity.findViewById(R.id.ll_score_main);
        float x = main.getMeasureBegin() + main.getMeasurePadding() + 0.75f * (main.getPerMeasureWidth() - 2 * main.getMeasurePadding());
        float y = main.getTopPadding() + 10;
        long now = SystemClock.uptimeMillis();
        // Two taps 200 ms apart, each held for 50 ms, make a double tap at the fourth note's
        // position.
        for (long t = now; t < now + 400; t += 200) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // the mark stands past the bar's first note, at the fourth
        assertTrue(main.getDurationRectFs().get(0).left > main.getMeasureBegin() + main.getMeasurePadding());
    }

    @Test
    public void progressDraggedToTheEndSeeksToTheLastMeasure() {
        View bar = activity.findViewById(R.id.ll_progress);
        long now = SystemClock.uptimeMillis();
        // Pressing mid-bar and dragging to the right edge at y = 4 must seek to measure index 3.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 4, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, bar.getWidth(), 4, 0));
        assertEquals(3, (int) ReflectionHelpers.getField(activity.findViewById(R.id.ll_score_main), "currentMeasure"));
    }

    @Test
    public void loopGoesBackToTheStartOnTheUiThread() {
        ACCScoreMainLinearLayout main = activity.findViewById(R.id.ll_score_main);
        // A copy-on-write list, since the thread that runs the scroll callback is what is tested
        // and it may write from off the main thread.
        List<Thread> scrolledToTop = new CopyOnWriteArrayList<>();
        ((View) main.getParent().getParent()).setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if (y == 0) scrolledToTop.add(Thread.currentThread());
        });
        tap(R.id.ll_loop);
        // the last bar, a whole note of 1.3 s at tempo 90
        activity.onProgressChanged(0.8f);
        tap(R.id.ll_play);
        // Up to 100 passes of 50 ms, about 5 s of frames, stopping once a scroll to the top has
        // been seen.
        for (int i = 0; i < 100 && scrolledToTop.isEmpty(); i++) {
            pass(50);
        }
        // The list must hold exactly one entry, the main thread: a single return to the top, made
        // on the UI thread.
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), scrolledToTop);
    }

    @Test
    public void displayModeChangeKeepsTheToneGenerator() {
        ACCScoreMainLinearLayout main = activity.findViewById(R.id.ll_score_main);
        Object first = ReflectionHelpers.getField(main, "toneGenerator");
        activity.onFiveLineChanged(false);
        assertSame(first, ReflectionHelpers.getField(main, "toneGenerator"));
    }

    /** Taps the score view itself: the current-note layer above it takes the screen's touches. */
    private void tapScore(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share the down time, with the release 50 ms later, so the view reads a
        // single short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Touches the screen where (x, y) of the view is shown; whatever lies on top there gets it. */
    private void tapAt(View view, float x, float y) {
        int[] at = new int[2];
        // Converts the view-relative point to window coordinates; y may be negative to reach
        // content drawn above the view.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        // Runs the click handlers the touch posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        View view = activity.findViewById(id);
        tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Lets time pass as on a phone, where the screen is drawn each frame (the score plays as it draws). */
    private void pass(long ms) {
        View screen = activity.getWindow().getDecorView();
        // A window-sized ARGB bitmap serves as the frame buffer that every step draws into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps of 50 ms; a length that is not a multiple of 50 rounds up, e.g. pass(120) runs
        // three steps, 150 ms.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
            try {
                // A real sleep as well, so work timed by the wall clock on other threads keeps
                // pace with the looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
