/*
 * Stand-in for TuxGuitar's song importer: a file format reader that builds a song from a stream.
 */
package org.qualezo.tuxguitar.io.base;

import org.qualezo.tuxguitar.song.factory.SongFactory;
import org.qualezo.tuxguitar.song.models.Song;

import java.io.InputStream;

public interface SongImporter {

	void open(SongFactory factory, InputStream stream);

	boolean checkVersion();

	FileFormat getFileFormat();

	Song importSong();
}
