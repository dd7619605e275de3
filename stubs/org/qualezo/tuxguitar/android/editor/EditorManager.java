/*
 * Stand-in for TuxGuitar's Android editor: holds the caret and the track it follows.
 */
package org.qualezo.tuxguitar.android.editor;

import org.qualezo.tuxguitar.song.models.Track;
import org.qualezo.tuxguitar.util.AppContext;
import org.qualezo.tuxguitar.util.singleton.SingletonFactory;
import org.qualezo.tuxguitar.util.singleton.SingletonUtil;

public class EditorManager {

	private final Caret caret = new Caret();

	public static EditorManager getInstance(AppContext context) {
		return SingletonUtil.getInstance(context, EditorManager.class.getName(), new SingletonFactory<EditorManager>() {
			@Override
			public EditorManager createInstance(AppContext context) {
				return new EditorManager();
			}
		});
	}

	public Caret getCaret() {
		return this.caret;
	}

	public void setTrack(Track track) {
		this.caret.setTrack(track);
	}
}
