/*
 * Stand-in for TuxGuitar's GTP format base (TuxGuitar is not served by any registry): holds the
 * GTP settings and the song factory a reader is opened with.
 */
package org.qualezo.tuxguitar.gtp;

import org.qualezo.tuxguitar.song.factory.SongFactory;

public abstract class LayoutContext {

	private final GtpSettings settings;

	protected SongFactory factory;

	public LayoutContext(GtpSettings settings) {
		this.settings = settings;
	}

	public void init(SongFactory factory) {
		this.factory = factory;
	}

	public GtpSettings getSettings() {
		return this.settings;
	}
}
