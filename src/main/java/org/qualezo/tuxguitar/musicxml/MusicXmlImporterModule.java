/*
 * Import plugin that builds a new MusicXmlImporter for each request.
 */
package org.qualezo.tuxguitar.musicxml;

import org.qualezo.tuxguitar.io.base.SongImporter;
import org.qualezo.tuxguitar.io.plugin.ImporterPlugin;
import org.qualezo.tuxguitar.util.AppContext;

/**
 * Creates the importer for the music xml format.
 *
 */
public class MusicXmlImporterModule extends ImporterPlugin {
	
	/**
	 * Passed to the importer's constructor, which does not keep it.
	 */
	private static final String[] VERSION_INFO = new String[] {
		"music xml v1.0 by acme...",
	};
	
	@Override
	public String getName() {
		return "";
	}

	@Override
	protected SongImporter createImporter(AppContext context) {
		// With null settings the importer still creates its parser and reads the stream given to
		// open.
		return new MusicXmlImporter(null, VERSION_INFO);
	}
}
