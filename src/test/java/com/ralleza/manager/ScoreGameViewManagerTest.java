/*
 * Checks that a score component mounted through the React host lays out the file named by the
 * launching intent. A bundled test resource is copied to a temporary file, and its absolute path
 * goes to MainActivity as the "FILE" extra. "RCTScoreGameView" is then mounted with no props and
 * queued main-looper work is run. The note layout inside the game view must then hold two measure
 * blocks.
 */
package com.ralleza.manager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.github.garterix.vivace.musicxml.view.ACCGameRealLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCGameRealNoteLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCGameRealNoteScrollView;
import com.ralleza.MainActivity;
import com.ralleza.MainApplication;
import com.ralleza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A fixed 720 by 360 dp landscape screen, so the layout is computed for one known size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h360dp-land")
public class ScoreGameViewManagerTest {

    @Test
    public void mountedGameLaysOutTheFileNamedByTheHostIntent() throws Exception {
        File file = File.createTempFile("tab", ".xml");
        try (InputStream in = getClass().getResourceAsStream("/game/tab.xml")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent().putExtra("FILE", file.getAbsolutePath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ReactInstanceManager host = ((MainApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager();

        View view = host.createView("RCTScoreGameView", null);
        ShadowLooper.idleMainLooper();

        ACCGameRealLinearLayout game = (ACCGameRealLinearLayout) view.findViewById(R.id.ll_game);
        // The note layout is expected as the first child of the game layout's second child; if
        // that order changes, these casts throw ClassCastException.
        ACCGameRealNoteLinearLayout notes = (ACCGameRealNoteLinearLayout)
                ((ACCGameRealNoteScrollView) game.getChildAt(1)).getChildAt(0);
        assertEquals(2, notes.getGameMusicInfoConfig().getLayout().getMeasureBlocks().size());
    }
}
