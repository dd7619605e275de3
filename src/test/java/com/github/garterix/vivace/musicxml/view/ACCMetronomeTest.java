/*
 * Opens the metronome activity with MediaPlayer shadowed and records each player it creates. Tests
 * drive the bottom dial with synthetic touch events and read its private fields by reflection.
 * They cover starting and stopping with centre taps, dragging around the ring with tempo clamped
 * to 10..300, tap tempo, and beat and rhythm picks reaching the tick schedule. advance moves the
 * main looper's clock, while until polls in real time for state the view changes on its own
 * threads.
 */
package com.github.garterix.vivace.musicxml.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.github.garterix.vivace.musicxml.activity.ACCMetronomeActivity;
import com.ralleza.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The metronome screen through ACCMetronomeActivity and R.layout.metronome. The view package is
 * instrumented so that System.currentTimeMillis (tap tempo) follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class,
    instrumentedPackages = "com.github.garterix.vivace.musicxml.view")
public class ACCMetronomeTest {

  private ACCMetronomeFinalBottomLinearLayout dial;
  private ACCMetronomeFinalTopLinearLayout detail;
  private ACCMetronomeFinalTopLinearLayout select;
  /**
   * The list is synchronized because players may be created on the view's threads while the test
   * thread reads it.
   */
  private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());

  @Before
  public void setUp() {
    // Each click sound reports a 20 ms duration and no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20, 0));
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    ACCMetronomeActivity activity = Robolectric.buildActivity(ACCMetronomeActivity.class).setup().get();
    dial = activity.findViewById(R.id.ll_metronome_bottom);
    detail = activity.findViewById(R.id.ll_metronome_top_detail);
    select = activity.findViewById(R.id.ll_metronome_top_select);
    // Idling runs pending layout and posted work, so the dial has its size and centre before tests
    // read them.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void centreTapStartsTicksAndSecondTapStopsThem() throws Exception {
    float cx = this.<Float>get("centerX");
    float cy = this.<Float>get("centerY");
    tap(cx, cy);
    // the first click of the bar is playing
    until(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
    // scheduleRunning is already true once the first click has started.
    assertTrue(this.<Boolean>get("scheduleRunning"));

    advance(400); // past the double-tap window
    tap(cx, cy);
    until(() -> !this.<Boolean>get("scheduleRunning"));
  }

  @Test
  public void ringDragChangesTempoWithinTenToThreeHundred() throws Exception {
    float step = (float) (Math.PI / 30); // one bpm per 6 degrees
    float top = (float) (Math.PI / 2) - 0.03f; // off the axis, where the angle is undefined
    drag(top, top + 10.5f * step); // counter-clockwise lowers the tempo
    // The tempo starts at 108; 10.5 steps of 6 degrees lower it by 10, and the half step does not
    // count.
    assertEquals(108 - 10, detail.getCurrentTempo());
    drag(top, top + 12 * (float) Math.PI); // six turns down
    // 108 minus 360 steps would go far below the floor, so the tempo clamps at 10.
    assertEquals(10, detail.getCurrentTempo());
    drag(top, top - 12 * (float) Math.PI); // six turns up
    // Six turns up from 10 clamp at the 300 ceiling.
    assertEquals(300, detail.getCurrentTempo());
  }

  @Test
  public void tapsHalfASecondApartGive120AndTheDialKeepsIt() throws Exception {
    float x = 5;
    float y = dial.getHeight() - 5; // a corner outside the ring
    long t = SystemClock.uptimeMillis();
    // Two quick taps 100 ms apart in a corner switch the dial into tap mode, which is awaited
    // before the timed tap.
    dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
    dial.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
    dial.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 130, MotionEvent.ACTION_UP, x, y, 0));
    waitFor("tapping", true);
    advance(500);
    // This tap comes 500 ms after the previous one: 60000 / 500 = 120 bpm.
    tap(x, y);
    assertEquals(120, detail.getCurrentTempo());

    advance(2100); // tap mode ends after two quiet seconds
    waitFor("tapping", false);
    RectF upper = get("upperRect");
    tap(upper.centerX(), Math.max(upper.top, 0) + 1); // +1 from the tapped tempo
    assertEquals(121, detail.getCurrentTempo());
  }

  @Test
  public void beatAndRhythmPicksReachTheSchedule() throws Exception {
    RectF rhythmIcon = get("tempoUpRect");
    RectF beatIcon = get("tempoDownRect");
    tap(rhythmIcon.centerX(), rhythmIcon.centerY()); // rhythm 0 -> 1, two clicks a beat
    advance(400);
    tap(beatIcon.centerX(), beatIcon.centerY()); // beat 4 -> 5
    advance(400);
    tap(this.<Float>get("centerX"), this.<Float>get("centerY"));
    // tickSchedule stays null until clicks start, so it is polled before being read.
    until(() -> get("tickSchedule") != null);
    String[][] schedule = get("tickSchedule");
    // There is one row per beat (5), and two entries per row because rhythm 1 gives two clicks a
    // beat; the first row's sound differs from the others.
    assertEquals(5, schedule.length);
    assertEquals(2, schedule[0].length);
    assertEquals("tick/jiepaiqi1.wav", schedule[0][0]);
    assertEquals("tick/jiepaiqi2.wav", schedule[1][0]);
    assertEquals("tick/jiepaiqi3.wav", schedule[1][1]);
    // 60000 / 108 = 555 ms a beat, halved for two clicks: 277 ms in integer division.
    assertEquals(60000 / 108 / 2, (int) this.<Integer>get("tickDelayMs"));

    // picking 3 in the select panel's digit grid while running
    Field boxes = ACCMetronomeFinalTopLinearLayout.class.getDeclaredField("beatTextBoxes");
    boxes.setAccessible(true);
    RectF three = ((com.github.garterix.vivace.musicxml.model.SelectableText[]) boxes.get(select))[3].getBounds();
    long t = SystemClock.uptimeMillis();
    select.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, three.centerX(), three.centerY(), 0));
    select.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, three.centerX(), three.centerY(), 0));
    until(() -> this.<String[][]>get("tickSchedule").length == 3); // rebuilt before the next click
    // The dial's bitmaps are released at the end of the test.
    dial.releaseBitmaps();
  }

  /** Presses the ring at angle from, moves along it in small steps to angle to, and lifts. */
  private void drag(float from, float to) {
    float cx = (Float) getQuiet("centerX");
    float cy = (Float) getQuiet("centerY");
    // (circleSize + innerSize) / 4 is the mean of their halves, for example 400 and 200 give 150,
    // so the touch path runs between the two sizes.
    float r = ((Float) getQuiet("circleSize") + (Float) getQuiet("innerSize")) / 4;
    long t = SystemClock.uptimeMillis();
    // Moves are at most 0.2 rad each; 10.5 × π/30 ≈ 1.1 rad gives 6 moves.
    int steps = (int) Math.ceil(Math.abs(to - from) / 0.2f);
    dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
        (float) (cx + r * Math.cos(from)), (float) (cy - r * Math.sin(from)), 0));
    float a = from;
    for (int i = 1; i <= steps; i++) {
      a = from + (to - from) * i / steps;
      dial.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
          (float) (cx + r * Math.cos(a)), (float) (cy - r * Math.sin(a)), 0));
    }
    dial.dispatchTouchEvent(MotionEvent.obtain(t, t + steps + 1, MotionEvent.ACTION_UP,
        (float) (cx + r * Math.cos(a)), (float) (cy - r * Math.sin(a)), 0));
    // The wait goes past the double-tap window, so the next touch is not read as a second tap.
    advance(400);
  }

  private void waitFor(String flag, boolean value) throws Exception {
    until(() -> this.<Boolean>get(flag) == value);
  }

  /** Waits (real time, for the view's own threads) until the condition holds, failing after 5 s. */
  private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
    long end = System.nanoTime() + 5_000_000_000L;
    while (!condition.call()) {
      // The assertion fails as soon as the 5 s deadline passes, so the loop cannot hang.
      assertTrue("timed out", System.nanoTime() < end);
      Thread.sleep(20);
    }
  }

  private Object getQuiet(String name) {
    try {
      return get(name);
    } catch (Exception e) {
      // Reflection's checked exceptions are wrapped so drag, which declares no exceptions, can
      // read fields.
      throw new AssertionError(e);
    }
  }

  private void advance(long ms) {
    // Advancing the main looper runs tasks posted within the span and moves SystemClock and,
    // through the instrumented package, currentTimeMillis.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private void tap(float x, float y) {
    long t = SystemClock.uptimeMillis();
    dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // UP is stamped 50 ms after DOWN, and the looper is then advanced 50 ms so the clock catches
    // up with the event time.
    dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    advance(50);
  }

  @SuppressWarnings("unchecked")
  private <T> T get(String name) throws Exception {
    // Fields are looked up by name on the dial's class, so renaming any of them breaks these tests
    // at run time.
    Field f = ACCMetronomeFinalBottomLinearLayout.class.getDeclaredField(name);
    f.setAccessible(true);
    return (T) f.get(dial);
  }
}
