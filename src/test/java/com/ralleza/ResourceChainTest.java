/*
 * Checks that app resources can be reached through the generated R class under Robolectric, using
 * a plain Application.
 */
package com.ralleza;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's R, made by aapt, reaches the resources that Robolectric loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceChainTest {

    @Test
    public void appResourcesLoadThroughR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Ralleza", context.getString(R.string.app_name));
        // Pins the id aapt gave this attribute, the first attr in the app's 0x7f package, so a
        // change in resource order or package id shows up here.
        assertEquals(0x7f010000, R.attr.controller_layout_id);
        assertEquals("com.ralleza", context.getPackageName());
    }
}
