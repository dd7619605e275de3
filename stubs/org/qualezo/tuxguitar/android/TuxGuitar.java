/*
 * Stand-in for TuxGuitar's Android application object: one per context; starts the MIDI player
 * and gives the editor (caret) and the player.
 */
package org.qualezo.tuxguitar.android;

import org.qualezo.tuxguitar.android.context.AndroidContext;
import org.qualezo.tuxguitar.android.editor.EditorManager;
import org.qualezo.tuxguitar.player.base.MidiPlayer;
import org.qualezo.tuxguitar.util.AppContext;
import org.qualezo.tuxguitar.util.singleton.SingletonFactory;
import org.qualezo.tuxguitar.util.singleton.SingletonUtil;

public class TuxGuitar {

	private final AppContext context;
	private AndroidContext androidContext;
	private MidiPlayer player;

	private TuxGuitar(AppContext context) {
		this.context = context;
	}

	public static TuxGuitar getInstance(AppContext context) {
		return SingletonUtil.getInstance(context, TuxGuitar.class.getName(), new SingletonFactory<TuxGuitar>() {
			@Override
			public TuxGuitar createInstance(AppContext context) {
				return new TuxGuitar(context);
			}
		});
	}

	public void initialize(AndroidContext androidContext) {
		this.androidContext = androidContext;
	}

	/** Makes the player, once. */
	public void start() {
		if (this.player == null) {
			this.player = new MidiPlayer(this.context);
		}
	}

	public AppContext getContext() {
		return this.context;
	}

	public EditorManager getEditor() {
		return EditorManager.getInstance(this.context);
	}

	public MidiPlayer getPlayer() {
		return this.player;
	}
}
