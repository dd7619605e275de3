/*
 * Builds a password-protected zip under the public score-acc-data/musicXml folder and mounts
 * ScorePlay with the zip's name as xmlFileName. The view is expected to unpack it with a password
 * taken from the file name, parse both parts, delete the extracted XML, keep the zip and hide its
 * progress indicator. Loading runs off the main thread, so each test polls with short sleeps and
 * drains the main looper between them. The first test also swaps in a device event emitter, to
 * check that tearing down the activity sends commitTainning.
 */
package com.ralleza.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.github.garterix.vivace.musicxml.view.ACCMusicRealRelativeLayout;
import com.ralleza.MainActivity;
import com.ralleza.MainApplication;
import com.ralleza.R;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** ScorePlay opens a password zip from score-acc-data/musicXml, shows the score and cleans up. */
@RunWith(RobolectricTestRunner.class)
public class ScoreDetailViewManagerTest {

    @Test
    public void passwordZipLoadsIntoTheScoreView() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory("score-acc-data"), "musicXml");
        // mkdirs returns false when the folder already exists, so isDirectory covers that case.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        // The source XML goes in the parent folder, so any GuitarSong01.xml found in musicXml can
        // only come from unpacking the zip.
        File xml = new File(folder.getParentFile(), "GuitarSong01.xml");
        Files.copy(new File("src/main/assets/xml/TEST.xml").toPath(), xml.toPath());
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword("guitarsong"); // the base name's first ten letters, lower case
        new ZipFile(new File(folder, "GuitarSong01.zip")).addFile(xml, parameters);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Reading the zip needs this permission to be granted.
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ReactInstanceManager host = ((MainApplication) controller.get().getApplication())
                .getReactNativeHost().getReactInstanceManager();
        final List<String> events = new ArrayList<>();
        // A lambda stands in for the JS emitter and records only the event names.
        host.getCurrentReactContext().registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(name));
        JavaOnlyMap props = new JavaOnlyMap();
        props.putString("xmlFileName", "GuitarSong01.zip");
        ACCMusicRealRelativeLayout view = (ACCMusicRealRelativeLayout) host.createView("ScorePlay", props);

        File extracted = new File(folder, "GuitarSong01.xml");
        // Up to 200 rounds of 25 ms (5 s), stopping once the score is set and the extracted file
        // is gone; the looper is drained each round so posted UI work runs.
        for (int i = 0; i < 200 && (view.getScorePartwise() == null || extracted.exists()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getScorePartwise());
        assertEquals(2, view.getScorePartwise().getParts().size());
        assertFalse("the unpacked entry is deleted", extracted.exists());
        assertTrue(new File(folder, "GuitarSong01.zip").exists());
        assertEquals(View.GONE, view.findViewById(R.id.ll_indicator_progress).getVisibility());
        // Pausing, stopping and destroying the activity is what triggers the training report.
        controller.pause().stop().destroy();
        assertTrue("leaving reports the training", events.contains("commitTainning"));
    }

    @Test
    public void zipWithAShortNameLoadsWithTheWholeNameAsPassword() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory("score-acc-data"), "musicXml");
        assertTrue(folder.mkdirs() || folder.isDirectory());
        File xml = new File(folder.getParentFile(), "Etude.xml");
        Files.copy(new File("src/main/assets/xml/TEST.xml").toPath(), xml.toPath());
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        // Etude has only five letters, so the whole base name in lower case becomes the password.
        parameters.setPassword("etude");
        new ZipFile(new File(folder, "Etude.zip")).addFile(xml, parameters);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ReactInstanceManager host = ((MainApplication) controller.get().getApplication())
                .getReactNativeHost().getReactInstanceManager();
        JavaOnlyMap props = new JavaOnlyMap();
        props.putString("xmlFileName", "Etude.zip");
        ACCMusicRealRelativeLayout view = (ACCMusicRealRelativeLayout) host.createView("ScorePlay", props);

        // This test waits only for the score to load, not for the extracted file to be removed.
        for (int i = 0; i < 200 && view.getScorePartwise() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getScorePartwise());
        assertEquals(2, view.getScorePartwise().getParts().size());
    }
}
