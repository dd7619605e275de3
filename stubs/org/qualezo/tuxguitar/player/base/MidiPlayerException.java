/*
 * Stand-in for TuxGuitar's MIDI player exception. Unchecked here: callers catch it around play,
 * pause, reset and the channel updates, and call reset elsewhere without a handler.
 */
package org.qualezo.tuxguitar.player.base;

public class MidiPlayerException extends RuntimeException {

	public MidiPlayerException(String message) {
		super(message);
	}
}
