/*
 * Stand-in for TuxGuitar's duration division (tuplets): "enters" notes in the time of "times".
 */
package org.qualezo.tuxguitar.song.models;

public class Division {

	private int enters = 1;
	private int times = 1;

	public int getEnters() {
		return this.enters;
	}

	public void setEnters(int enters) {
		this.enters = enters;
	}

	public int getTimes() {
		return this.times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
