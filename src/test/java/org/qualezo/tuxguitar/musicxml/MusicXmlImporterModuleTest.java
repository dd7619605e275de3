/*
 * Checks the module route into the importer: its importer opens the bundled TEST.xml stream with a
 * new SongFactory. importSong must then give two tracks, several measure headers and several
 * measures in the first track. The stream is closed before importSong, so everything needed must
 * already be read in open.
 */
package org.qualezo.tuxguitar.musicxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualezo.tuxguitar.io.base.SongImporter;
import org.qualezo.tuxguitar.song.factory.SongFactory;
import org.qualezo.tuxguitar.song.models.Song;
import org.qualezo.tuxguitar.util.AppContext;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MusicXmlImporterModuleTest {

    @Test
    public void moduleImportsAMusicXmlStreamIntoASong() throws IOException {
        SongImporter importer = new MusicXmlImporterModule().createImporter(new AppContext());
        try (InputStream in = new FileInputStream("src/main/assets/xml/TEST.xml")) {
            importer.open(new SongFactory(), in);
        }

        Song song = importer.importSong();
        assertEquals(2, song.countTracks());
        assertTrue(song.countMeasureHeaders() > 1);
        assertTrue(song.getTrack(0).countMeasures() > 1);
    }
}
