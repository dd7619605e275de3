/*
 * Stand-in for TuxGuitar's MIDI output to the sound device. There is no synthesizer here: the
 * device takes the messages and sounds nothing.
 */
package org.qualezo.tuxguitar.player.base;

public class MidiTransmitter {

	public void sendNoteOn(int channel, int key, int velocity, int voice, boolean bendMode) {
	}

	public void sendNoteOff(int channel, int key, int velocity, int voice, boolean bendMode) {
	}
}
