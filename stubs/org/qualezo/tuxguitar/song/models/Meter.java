/*
 * Stand-in for TuxGuitar's time signature: a numerator of denominator-valued beats.
 */
package org.qualezo.tuxguitar.song.models;

public class Meter {

	private int numerator = 4;
	private final Duration denominator = new Duration();

	public int getNumerator() {
		return this.numerator;
	}

	public void setNumerator(int numerator) {
		this.numerator = numerator;
	}

	public Duration getDenominator() {
		return this.denominator;
	}

	public void copyFrom(Meter other) {
		this.numerator = other.numerator;
		this.denominator.copyFrom(other.denominator);
	}
}
