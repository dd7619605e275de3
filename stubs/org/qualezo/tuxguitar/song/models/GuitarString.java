/*
 * Stand-in for TuxGuitar's instrument string: number (1 = highest) and open-string MIDI value.
 */
package org.qualezo.tuxguitar.song.models;

public class GuitarString {

	private int number;
	private int value;

	public int getNumber() {
		return this.number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getValue() {
		return this.value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
