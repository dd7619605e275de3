package com.github.garterix.vivace.file;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The players open a file only when its extension reads "xml" or "zip". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MusicFileTest {

    @Test
    public void shortNamesKeepTheirExtension() {
        // the base name also occurs inside the extension
        MusicFile listed = new MusicFile(Uri.fromFile(new File("/sdcard/score-acc-data/x.xml")));
        assertEquals("x", listed.getName());
        assertEquals("xml", listed.getExtension());
        assertEquals("zip", new MusicFile("/sdcard/score-acc-data/musicXml/z.zip").getExtension());
    }
}
