/*
 * Stand-in for TuxGuitar's tempo: quarter notes a minute.
 */
package org.qualezo.tuxguitar.song.models;

public class Tempo {

	private int value = 120;

	public int getValue() {
		return this.value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
