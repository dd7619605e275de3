/*
 * Checks that the tuner component, mounted active through the React host, names the note of a tone
 * on the audio input. With RECORD_AUDIO granted, a tone is fed through the tuner-activity test
 * helper and "RCTTunerView" is mounted with isActive true. The texts under ll_tunner_top are
 * collected until "G3" shows, and "0" must be among them.
 */
package com.ralleza.manager;

import static com.github.garterix.vivace.activity.ACCTunnerActivityTest.feedTone;
import static com.github.garterix.vivace.activity.ACCTunnerActivityTest.waitForText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.ralleza.MainActivity;
import com.ralleza.MainApplication;
import com.ralleza.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TunnerViewManagerTest {

    @After
    public void tearDown() {
        // The fed audio source is held statically, so clearing it keeps this tone out of later
        // tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void activeTunerViewNamesTheHeardStrings() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ReactInstanceManager host = ((MainApplication) controller.get().getApplication())
                .getReactNativeHost().getReactInstanceManager();
        // 196 Hz is G3 in standard pitch, with A4 at 440 Hz.
        feedTone(196.0);
        JavaOnlyMap props = new JavaOnlyMap();
        props.putBoolean("isActive", true);

        View tuner = host.createView("RCTTunerView", props);
        List<String> texts = waitForText(tuner.findViewById(R.id.ll_tunner_top), "G3");
        // Destroying the activity makes the host drop the mounted tuner; doing it before the
        // asserts means it still happens when they fail.
        controller.pause().stop().destroy();
        assertTrue(texts.toString(), texts.contains("G3"));
        assertTrue(texts.toString(), texts.contains("0"));
    }
}
