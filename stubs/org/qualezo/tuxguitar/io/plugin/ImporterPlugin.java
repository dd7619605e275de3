/*
 * Stand-in for TuxGuitar's importer plug-in (TuxGuitar is not served by any registry): a named
 * plug-in that makes the song importer of its file format for a context.
 */
package org.qualezo.tuxguitar.io.plugin;

import org.qualezo.tuxguitar.io.base.SongImporter;
import org.qualezo.tuxguitar.util.AppContext;

public abstract class ImporterPlugin {

	public abstract String getName();

	protected abstract SongImporter createImporter(AppContext context);
}
