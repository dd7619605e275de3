/*
 * Builds the tuner activity under Robolectric with microphone permission granted and a 110 Hz tone
 * fed in. It waits for the background layout of the top bar, then checks that the texts name the
 * note, its cents offset and the frequency. ShadowAudioRecord's source is cleared after each test
 * so no later test hears the tone.
 */
package com.github.garterix.vivace.musicxml.activity;

import static org.junit.Assert.assertTrue;
import static com.github.garterix.vivace.activity.ACCTunnerActivityTest.feedTone;
import static com.github.garterix.vivace.activity.ACCTunnerActivityTest.waitForText;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACCTunnerActivityTest {

    @After
    public void tearDown() {
        // Clearing the shared static source keeps one test's audio out of the next test in the
        // same JVM.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void heardAStringIsNamedWithItsCents() throws Exception {
        // The permission is granted before the activity is built, so it is already in place when
        // setup runs the activity's lifecycle.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 110 Hz is exactly A2 with A4 at 440 Hz (440 / 4), so the expected offset is 0 cents.
        feedTone(110.0);
        ActivityController<ACCTunnerActivity> controller = Robolectric.buildActivity(ACCTunnerActivity.class).setup();

        // showPitch lays the texts out on a background thread, the frequency after the note name.
        List<String> texts = waitForText(controller.get().findViewById(R.id.ll_tunner_top), "110.0Hz");
        // The controller is torn down before the assertions, so the activity is destroyed even
        // when one of them fails.
        controller.pause().stop().destroy();
        assertTrue(texts.toString(), texts.contains("A2"));
        assertTrue(texts.toString(), texts.contains("0"));
        assertTrue(texts.toString(), texts.contains("110.0Hz"));
    }
}
