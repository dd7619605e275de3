/*
 * Stand-in for TuxGuitar's duration: a note value (1 whole, 2 half, 4 quarter ...), dotted, with a
 * tuplet division; its length in ticks at 960 ticks a quarter.
 */
package org.qualezo.tuxguitar.song.models;

public class Duration {

	public static final long QUARTER_TIME = 960;

	private int value = 4;
	private boolean dotted;
	private final Division division = new Division();

	public int getValue() {
		return this.value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setDotted(boolean dotted) {
		this.dotted = dotted;
	}

	public Division getDivision() {
		return this.division;
	}

	public long getTime() {
		long time = QUARTER_TIME * 4 / this.value;
		if (this.dotted) {
			time += time / 2;
		}
		return time * this.division.getTimes() / this.division.getEnters();
	}

	public void copyFrom(Duration other) {
		this.value = other.value;
		this.dotted = other.dotted;
		this.division.setEnters(other.division.getEnters());
		this.division.setTimes(other.division.getTimes());
	}
}
