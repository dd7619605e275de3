/*
 * Stand-in for TuxGuitar's document manager: holds the context's current song.
 */
package org.qualezo.tuxguitar.document;

import org.qualezo.tuxguitar.song.models.Song;
import org.qualezo.tuxguitar.util.AppContext;
import org.qualezo.tuxguitar.util.singleton.SingletonFactory;
import org.qualezo.tuxguitar.util.singleton.SingletonUtil;

public class DocumentManager {

	private Song song;

	public static DocumentManager getInstance(AppContext context) {
		return SingletonUtil.getInstance(context, DocumentManager.class.getName(), new SingletonFactory<DocumentManager>() {
			@Override
			public DocumentManager createInstance(AppContext context) {
				return new DocumentManager();
			}
		});
	}

	public Song getSong() {
		return this.song;
	}

	public void setSong(Song song) {
		this.song = song;
	}
}
