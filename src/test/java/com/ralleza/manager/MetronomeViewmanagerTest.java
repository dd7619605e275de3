/*
 * Mounts RCTMetronomeView through the React host, taps the centre of its dial to start ticking,
 * then sets isActive to false and waits for the ticking to stop. Private fields on the dial are
 * read through reflection, and until polls in real time, since the ticks run on their own thread
 * and not on Robolectric's looper.
 */
package com.ralleza.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.github.garterix.vivace.musicxml.view.ACCMetronomeFinalBottomLinearLayout;
import com.ralleza.MainActivity;
import com.ralleza.MainApplication;
import com.ralleza.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MetronomeViewmanagerTest {

  @Test
  public void mountedMetronomeTicksUntilIsActiveTurnsFalse() throws Exception {
    // Every media source reports a 20 ms duration, so the metronome's players can prepare under
    // Robolectric.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20, 0));
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactInstanceManager host = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    JavaOnlyMap props = new JavaOnlyMap();
    props.putBoolean("isHome", true);
    props.putBoolean("isActive", true);
    View view = host.createView("RCTMetronomeView", props);
    shadowOf(Looper.getMainLooper()).idle();
    // The dial is looked up after the looper has run, once the view's layout is in place.
    ACCMetronomeFinalBottomLinearLayout dial = view.findViewById(R.id.ll_metronome_bottom);

    // The dial's centre is private and is read through reflection so the tap lands on it.
    float cx = (Float) field(dial, "centerX");
    float cy = (Float) field(dial, "centerY");
    long t = SystemClock.uptimeMillis();
    dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
    // A down followed by an up at the same point 30 ms later is the tap that starts the schedule.
    dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, cx, cy, 0));
    until(() -> (Boolean) field(dial, "scheduleRunning"));

    JavaOnlyMap inactive = new JavaOnlyMap();
    inactive.putBoolean("isActive", false);
    // Turning isActive off through a prop update is expected to stop the running schedule.
    host.updateView(view, inactive);
    until(() -> !(Boolean) field(dial, "scheduleRunning"));
  }

  /** Waits (real time, for the dial's tick thread) until the condition holds, failing after 5 s. */
  private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
    // The deadline is 5 s in nanoseconds; the condition is polled every 20 ms and the test fails
    // once time runs out.
    long end = System.nanoTime() + 5_000_000_000L;
    while (!condition.call()) {
      assertTrue("timed out", System.nanoTime() < end);
      Thread.sleep(20);
    }
  }

  private static Object field(Object target, String name) throws Exception {
    // The field is looked up on ACCMetronomeFinalBottomLinearLayout itself, so it must be declared
    // in that class and not inherited.
    Field f = ACCMetronomeFinalBottomLinearLayout.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(target);
  }
}
